/*
 * A plain record of one symbol, filled in a single setInfo call and read mostly through its public
 * fields.
 */
package jet.formula;

/**
 * What a formula knows of a name it uses (a parameter, variable or field): its data type code
 * (see DataTypeDef), its kind and where it is defined.
 */
public class SymbolInfo
{
	public String name;
	public Object value;
	/** The data type code. */
	public int type;
	/**
	 * length and index hold -1 until setInfo gives them values.
	 */
	public int length = -1;
	public int kind;
	public int index = -1;
	public boolean defined;

	public void setInfo(String name, Object value, int type, int length, int kind, int index, boolean defined)
	{
		this.name = name;
		this.value = value;
		this.type = type;
		this.length = length;
		this.kind = kind;
		this.index = index;
		this.defined = defined;
	}

	public int getDataType()
	{
		return type;
	}
}
