/*
 * A raw Vector of columns appended in call order; the public field is also read directly.
 */
package jet.export.excel.v7x.xlsAffix;

import java.util.Vector;

/**
 * One row of the sheet: its columns in order.
 */
public class Record
{
	public Vector columns = new Vector();

	public void addColumn(Column column)
	{
		columns.addElement(column);
	}
}
