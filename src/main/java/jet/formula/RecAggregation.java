/*
 * Adds group filter tests on top of a plain aggregation. mapCode picks the base aggregation code
 * from the filter's ID and builds a single filter. reset and add keep the base aggregation running
 * and also record whether any record has satisfied the comparer. getValue then either tests the
 * base value or reports that flag.
 */
package jet.formula;

import jet.connect.DbValue;
import jet.util.DbValueComparer;

/**
 * A group filter computed over the records of a group: RECMIN and RECMAX compare the smallest or
 * largest value of the field with the comparer's value, and give true when the comparison's
 * result is the expected one; RECSATISFY gives true when some record's value satisfies the
 * comparer, RECNOTSATISFY when none does. Its value is a boolean.
 */
public class RecAggregation extends Aggregation
{
	private String aggID;
	private DbValueComparer comparer;
	private boolean expected;
	private boolean satisfied;

	public RecAggregation(String aggID, AggDesc desc, DbValueComparer comparer, boolean expected)
	{
		super(desc);
		// The ID is upper-cased once here, so getValue can compare it exactly whatever case
		// mapCode received.
		this.aggID = aggID.toUpperCase();
		this.comparer = comparer;
		this.expected = expected;
	}

	/**
	 * The filters of the code over the field by the group. recordLevel and distinct are not
	 * used; expected applies to RECMIN and RECMAX.
	 */
	public static Aggregation[] mapCode(String aggID, String field, String group, boolean recordLevel,
		DbValueComparer comparer, boolean expected, boolean distinct)
	{
		// RECMIN uses code 4, RECMAX code 3, and any other ID uses code 1.
		int code = aggID.equalsIgnoreCase("RECMIN") ? 4 : aggID.equalsIgnoreCase("RECMAX") ? 3 : 1;
		return new Aggregation[] {new RecAggregation(aggID, new AggDesc(code, field, group, null), comparer, expected)};
	}

	/** Whether the value satisfies the comparer (a NULL value never does). */
	private boolean satisfies(DbValue v)
	{
		if (v == null || v.isNull())
			return false;
		// The sign of compareTo with the comparer's value is matched against the operator; an
		// operator that is not listed never matches.
		int c = v.compareTo(comparer.value);
		switch (comparer.operator)
		{
			case DbValueComparer.EQUALS:
				return c == 0;
			case DbValueComparer.NOT_EQUALS:
				return c != 0;
			case DbValueComparer.LESS:
				return c < 0;
			case DbValueComparer.MORE:
				return c > 0;
			case DbValueComparer.LESS_EQUALS:
				return c <= 0;
			case DbValueComparer.MORE_EQUALS:
				return c >= 0;
			default:
				return false;
		}
	}

	public void reset()
	{
		super.reset();
		// Clearing the flag on reset keeps one group's match from carrying over into the next
		// group.
		satisfied = false;
	}

	public void add(DbValue value)
	{
		super.add(value);
		if (satisfies(value))
			satisfied = true;
	}

	public DbValue getValue()
	{
		if (aggID.equals("RECMIN") || aggID.equals("RECMAX"))
			return JavaFormula.bool(satisfies(super.getValue()) == expected);
		// Every ID other than RECSATISFY, RECMIN and RECMAX gives the negated flag.
		return JavaFormula.bool(aggID.equals("RECSATISFY") ? satisfied : !satisfied);
	}
}
