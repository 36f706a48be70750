/*
 * Declares a cell's identity and grid position as numeric report properties; a new cell is cell 0
 * at row 0, column 0, covering one row and one column.
 */
package jet.report.tabular;

import jet.controls.JetNumber;
import jet.report.JetRptDataContainer;

/**
 * A cell of a tabular; it holds the objects shown there. cellId names the cell among those of its
 * tabular (the row and column groups list their cells by it); the cell covers rowSpan grid rows
 * from row and columnSpan grid columns from column, counted from 0.
 */
public class JetRptTabularCell extends JetRptDataContainer
{
	public JetNumber cellId;
	public JetNumber row;
	public JetNumber column;
	public JetNumber rowSpan;
	public JetNumber columnSpan;

	public JetRptTabularCell()
	{
		cellId = new JetNumber( this, "CellId", 0 );
		row = new JetNumber( this, "Row", 0 );
		column = new JetNumber( this, "Column", 0 );
		// Spans default to 1, so a new cell covers exactly its own grid slot; a row span of 2 from
		// row 3 covers rows 3 and 4.
		rowSpan = new JetNumber( this, "RowSpan", 1 );
		columnSpan = new JetNumber( this, "ColumnSpan", 1 );
		setObjectType( 47 );
	}

	public String getInstancePrefix()
	{
		return "TabularCell";
	}
}
