package jet.report.xls;

/**
 * A block of merged cells, from (rowFrom, colFrom) to (rowTo, colTo), both corners included.
 */
public class Region
{
	private short rowFrom;
	private short colFrom;
	private short rowTo;
	private short colTo;

	public Region(short rowFrom, short colFrom, short rowTo, short colTo)
	{
		this.rowFrom = rowFrom;
		this.colFrom = colFrom;
		this.rowTo = rowTo;
		this.colTo = colTo;
	}

	public short getRowFrom() { return rowFrom; }
	public short getColumnFrom() { return colFrom; }
	public short getRowTo() { return rowTo; }
	public short getColumnTo() { return colTo; }
}
