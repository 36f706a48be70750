/*
 * Holds one sort key as two properties, Column and Ascending, with Ascending true by default;
 * getColumn and isAsc read their current values.
 */
package jet.report;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * One sort key of a data container: a column, ascending or not.
 */
public class JetRptSort extends JetRptObject
{
	public JetString column;
	public JetBoolean asc;

	public JetRptSort()
	{
		column = new JetString( this, "Column" );
		asc = new JetBoolean( this, "Ascending", true );
	}

	public String getInstancePrefix()
	{
		return "Sort";
	}

	public String getColumn()
	{
		return column.get();
	}

	public boolean isAsc()
	{
		return asc.get();
	}
}
