/*
 * Describes one summary for an Aggregation to compute, carrying names and codes but no running
 * values. FUNCTIONS is the one table both mapping methods go through, so its order fixes the codes
 * Aggregation switches on.
 */
package jet.formula;

/**
 * What a summary computes: the function (aggCode), the field it is taken over and the group it is
 * taken by. A summary over ranges names its group by a special function after the group name, joined
 * by delim; a dynamic summary names its group by a level.
 */
public class AggDesc implements Cloneable
{
	public static final String delim = ";";

	/** The summary functions, by aggCode. */
	public static final String[] FUNCTIONS = {"Sum", "Count", "Average", "Maximum", "Minimum", "DistinctCount", "StdDev",
		"PopulationStdDev", "Variance", "PopulationVariance"};

	/**
	 * An index into FUNCTIONS, from 0 for Sum to 9 for PopulationVariance.
	 */
	public int aggCode;
	public String fieldname;
	/** The group name; "" or null for the whole report. */
	public String groupName;
	/** The special function key of a dynamic summary, or null. */
	public String specFunc;
	public int sumSqlType;
	/** Whether fieldname names a formula (then the summary is computed after it) or a field. */
	public boolean onFml;
	/** The pass of the summary: 0 over fields, one after the pass of the formula it is over. */
	public int pass;

	public AggDesc(int aggCode, String fieldname, String groupName, String specFunc)
	{
		this.aggCode = aggCode;
		this.fieldname = fieldname;
		this.groupName = groupName;
		this.specFunc = specFunc;
	}

	/** The name of a function code, such as "Sum" for 0; null for an unknown code. */
	public static String mapCodeToString(int aggCode)
	{
		// A negative or too large code gives null instead of an exception; toString then prints
		// "null" as the function.
		return aggCode >= 0 && aggCode < FUNCTIONS.length ? FUNCTIONS[aggCode] : null;
	}

	/** The code of a function name (case ignored), -1 for an unknown name. */
	public static int mapStringToCode(String function)
	{
		// A null name matches nothing and gives -1.
		for (int i = 0; i < FUNCTIONS.length; i++)
			if (FUNCTIONS[i].equalsIgnoreCase(function))
				return i;
		return -1;
	}

	public String getFullGroupName()
	{
		// Group "Region" with specFunc "Q" gives "Region;Q"; a null or empty specFunc leaves the
		// group name alone.
		return specFunc != null && specFunc.length() > 0 ? groupName + delim + specFunc : groupName;
	}

	/** Whether the group is a level: 0 the group of the panel the summary is placed in, -n n levels up. */
	public boolean isDynamicSummary()
	{
		try
		{
			// "0" and "-1" parse and count as dynamic; a name, "" or null throw
			// NumberFormatException and give false.
			Integer.parseInt(groupName);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public void setSumSqlType(int sqlType)
	{
		this.sumSqlType = sqlType;
	}

	public Object clone()
	{
		try
		{
			// A field by field copy suffices, as every field is a primitive or an immutable
			// String.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		return mapCodeToString(aggCode) + "(" + fieldname + ", " + getFullGroupName() + ")";
	}
}
