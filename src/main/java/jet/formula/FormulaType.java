/*
 * A value class held by FormulaInfo: a data type code, the RECORD or CONSTANT attribute and a
 * summary flag, all plain fields that can be set.
 */
package jet.formula;

/**
 * The kind of a parsed formula: its value's data type (see DataTypeDef), whether it is a summary
 * over groups, and its attribute: CONSTANT when it needs no record, RECORD otherwise.
 */
public class FormulaType implements Cloneable
{
	public static final int RECORD = 0;
	public static final int CONSTANT = 9;

	private int dataType;
	/**
	 * A new formula starts as RECORD, with data type 0, and not as a summary.
	 */
	private int attr = RECORD;
	private boolean sum;

	public int getDataType()
	{
		return dataType;
	}

	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}

	public int getAttr()
	{
		return attr;
	}

	public void setAttr(int attr)
	{
		this.attr = attr;
	}

	public boolean IsSum()
	{
		return sum;
	}

	public void setSum(boolean sum)
	{
		this.sum = sum;
	}

	/**
	 * A field-by-field copy is complete, because every field is primitive.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
