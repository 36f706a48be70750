package jet.reportLogic.objectLogic;

import jet.report.tabular.JetRptTabular;

/**
 * The logic of tabulars: grids of cells with grid rows and columns.
 */
public interface TabularLogic extends DataContainerLogic {

	/**
	 * A new tabular of rows x columns cells.
	 */
	public JetRptTabular createTabular(int rows, int columns);

	/**
	 * Sets the tabular's width (in units), spreading it over its grid columns.
	 */
	public void setTotalWidth(JetRptTabular tabular, int width);

	/**
	 * Sets the tabular's height (in units), spreading it over its grid rows.
	 */
	public void setTotalHeight(JetRptTabular tabular, int height);

	/**
	 * Places the cells on the grid: each cell gets the position and size (in units) of the grid
	 * rows and columns it covers, and the tabular the size of its grid.
	 */
	public void layout(JetRptTabular tabular);
}
