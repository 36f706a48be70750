/*
 * Keeps one built cube per cube query id in a synchronized Hashtable. buildCubeInstance creates
 * the cube, fills it from the records and stores it. createCubeView looks the cube up and makes
 * views over it. removeCubeInstance drops the cube from the table.
 */
package jet.dataengine8.olap.core;

import com.mirevo.dataservice.relational.IRelationData;

import java.util.Hashtable;
import java.util.Map;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine8.query.CubeQuery;

/**
 * Keeps the cube instances of a data engine by cube query id: a cube query's task builds its
 * instance from the raw data of its base query, and views are made over it.
 */
public class CubeInstanceManager {

	private final Map instances = new Hashtable();

	public CubeInstanceManager() {
	}

	/** Builds the cube of the query from the records and keeps it under the cube query id. */
	public void buildCubeInstance(IRelationData data, JCubeQuery query) throws DSException {
		// The query must be this engine's CubeQuery; any other JCubeQuery fails the cast with
		// ClassCastException.
		CubeQuery cubeQuery = (CubeQuery) query;
		CubeInstance instance = new CubeInstance(cubeQuery.getCubeQueryId(), cubeQuery.getDimensionNames(),
				cubeQuery.getMeasureNames(), cubeQuery.getMeasureFunctions());
		instance.build(data, cubeQuery.getDimensionMappingNames(), cubeQuery.getMeasureMappingNames());
		// The cube is stored only after build returns, and a later build for the same id replaces
		// the earlier entry in the table.
		instances.put(new Integer(cubeQuery.getCubeQueryId()), instance);
	}

	/** The cube instance of that cube query, or null. */
	public CubeInstance getCubeInstance(int cubeQueryId) {
		return (CubeInstance) instances.get(new Integer(cubeQueryId));
	}

	/** Forgets the instance; null is ignored. */
	public void removeCubeInstance(CubeInstance instance) {
		if (instance != null)
			instances.remove(new Integer(instance.getCubeQueryId()));
	}

	/** A new view over the cube of that query; DSException 1147 when it was not built. */
	public CubeView createCubeView(int cubeQueryId) throws DSException {
		CubeInstance instance = getCubeInstance(cubeQueryId);
		if (instance == null)
			throw new DSException(1147, new Object[] { String.valueOf(cubeQueryId) });
		return instance.createCubeView();
	}
}
