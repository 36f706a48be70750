package jet.report.xls;

/**
 * A hyperlink on a block of cells. TYPE_URL (3) links to a URL or file; TYPE_LOCATION (8) links to
 * a place in this workbook written as "sheetN!A12" (N the 1-based sheet number) or "'Name'!B5".
 * A link made with only a value and a type is placed by whoever holds it (a picture).
 */
public class HLink implements Biff
{
	public static final int TYPE_URL = 3;
	public static final int TYPE_LOCATION = 8;

	private short rowF;
	private short rowL;
	private short colF;
	private short colL;
	private String value;
	private int type;

	public HLink(short rowF, short rowL, short colF, short colL, String value, int type)
	{
		this.rowF = rowF;
		this.rowL = rowL;
		this.colF = colF;
		this.colL = colL;
		this.value = value;
		this.type = type;
	}

	public HLink(String value, int type)
	{
		this((short)-1, (short)-1, (short)-1, (short)-1, value, type);
	}

	public short getRowF() { return rowF; }
	public short getRowL() { return rowL; }
	public short getColF() { return colF; }
	public short getColL() { return colL; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public int getType() { return type; }
}
