/*
 * Holds the three arrays a cube view is laid out from. CursorBuilder reads them when a view has no
 * edges yet.
 */
package jet.rptservice.engine.accessor.cube;

import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;
import jet.rptservice.engine.accessor.cube.subject.RptMeasureView;

/**
 * The layout of a cube view: the row dimensions and column dimensions in depth order, and the
 * measures.
 */
class CubeViewModel {

	private RptDimensionView[] rowDimensions;
	private RptDimensionView[] colDimensions;
	private RptMeasureView[] measures;

	/**
	 * The arrays are kept as given, not copied, so later changes to them show through.
	 */
	CubeViewModel(RptDimensionView[] rowDimensions, RptDimensionView[] colDimensions, RptMeasureView[] measures) {
		this.rowDimensions = rowDimensions;
		this.colDimensions = colDimensions;
		this.measures = measures;
	}

	RptDimensionView[] getRowDimensions() {
		return rowDimensions;
	}

	RptDimensionView[] getColDimensions() {
		return colDimensions;
	}

	RptMeasureView[] getMeasures() {
		return measures;
	}
}
