/*
 * Turns a cube view and its layout model into a cursor. A view that has no ordinate edges gets
 * them from the model; a view that already has edges keeps them untouched and only gets its cursor
 * made.
 */
package jet.rptservice.engine.accessor.cube;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;

/**
 * Makes the cursor of a cube view. A view whose edges the drill filter did not lay out yet gets
 * them here from the model: the column dimensions and then the measures on the first edge, the
 * row dimensions on the second, as the drill filter lays them out.
 */
class CursorBuilder {

	private CursorBuilder() {
	}

	static CubeCursor builder(CubeView cubeView, CubeViewModel model) throws DSException {
		if (cubeView.getOrdinateEdges().isEmpty()) {
			EdgeView colEdgeView = cubeView.createOrdinateEdge();
			// Creation order decides the roles: the first edge created takes the column dimensions
			// and the second takes the rows.
			EdgeView rowEdgeView = cubeView.createOrdinateEdge();
			addDimensions(colEdgeView, model.getColDimensions());
			addDimensions(rowEdgeView, model.getRowDimensions());
			// The measure view is added after all the column dimensions, so with columns Year and
			// Region the first edge reads Year, Region, then the measures.
			colEdgeView.addDimensionView(colEdgeView.createMeasreView());
		}
		return cubeView.createCursor();
	}

	private static void addDimensions(EdgeView edge, RptDimensionView[] dims) throws DSException {
		for (int i = 0; i < dims.length; i++) {
			// Dimension views are created by name alone; the mapping name and sort type of
			// RptDimensionView aren't used here.
			DimensionView view = edge.createDimensionView(dims[i].getName());
			edge.addDimensionView(view);
		}
	}
}
