/*
 * Flattens a CubeModel into parallel arrays (dimension names and mappings, then measure names,
 * mappings and function types) and passes them with the two query ids to
 * JDataEngine.createCubeQuery.
 */
package jet.rptservice.engine.accessor.cube;

import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JCubeQuery;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;

/**
 * Makes the cube query of a data set from its cube model, over the data set's raw data query. The
 * query runs when the data set runs (JRptSetEngine.runDataSet).
 */
public class CubeQueryBuilder
{
	private CubeQueryBuilder()
	{
	}

	public static JCubeQuery buildCubeQuery( JDataEngine dataEngine, int rawDataId, int cubeQueryId, CubeModel model )
		throws DSException
	{
		RptDimension[] dims = model.getDimensions();
		RptMeasure[] measures = model.getMeasures();
		String[] dimNames = new String[dims.length];
		String[] dimMappings = new String[dims.length];
		// Filled index by index, so position i of dimNames and dimMappings describes the same
		// dimension in the model's order.
		for( int i = 0; i < dims.length; i++ )
		{
			dimNames[i] = dims[i].getName();
			dimMappings[i] = dims[i].getmappingName();
		}
		String[] mNames = new String[measures.length];
		String[] mMappings = new String[measures.length];
		int[] functions = new int[measures.length];
		// For measures A over x and B over y, mNames is [A, B], mMappings is [x, y], and functions
		// holds their two codes in the same order.
		for( int i = 0; i < measures.length; i++ )
		{
			mNames[i] = measures[i].getName();
			mMappings[i] = measures[i].getmappingName();
			functions[i] = measures[i].getFunctionType();
		}
		return dataEngine.createCubeQuery( cubeQueryId, rawDataId, dimNames, dimMappings, mNames, mMappings,
			functions );
	}
}
