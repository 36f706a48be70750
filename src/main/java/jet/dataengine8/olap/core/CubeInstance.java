package jet.dataengine8.olap.core;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStep;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStepManager;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;

/**
 * The cube of one cube query: the records of its raw data grouped on the dimension columns, each
 * cell keeping per measure its count, distinct values, sum, square sum, min and max, from which
 * getValue gives the measure's function (0 count, 1 sum, 2 min, 3 max, 4 distinct count, 5 avg,
 * 6 population standard deviation, 7 population variance, 8 standard deviation, 9 variance).
 */
public class CubeInstance {

	private final int cubeQueryId;

	private final String[] dimensionNames;

	private final String[] measureNames;

	private final int[] functions;

	/** Dimension value list (one per dimension) to its Cell, in order of first appearance. */
	private Map cells = new LinkedHashMap();

	/** Per dimension, its distinct members in order of first appearance. */
	private List[] members;

	private boolean noRecord = true;

	CubeInstance(int cubeQueryId, String[] dimensionNames, String[] measureNames, int[] functions) {
		this.cubeQueryId = cubeQueryId;
		this.dimensionNames = dimensionNames;
		this.measureNames = measureNames;
		this.functions = functions;
		members = new List[dimensionNames.length];
		for (int i = 0; i < members.length; i++)
			members[i] = new ArrayList();
	}

	/** One cell of the cube: the aggregates of each measure over its records. */
	static class Cell {
		final long[] counts;
		final Set[] distinct;
		final double[] sums;
		final double[] squareSums;
		final Comparable[] mins;
		final Comparable[] maxs;

		Cell(int n) {
			counts = new long[n];
			distinct = new Set[n];
			sums = new double[n];
			squareSums = new double[n];
			mins = new Comparable[n];
			maxs = new Comparable[n];
			for (int i = 0; i < n; i++)
				distinct[i] = new HashSet();
		}

		void add(int m, Object value) {
			if (value instanceof DbValue)
				value = ((DbValue) value).isNull() ? null : ((DbValue) value).getObject();
			if (value == null)
				return;
			counts[m]++;
			distinct[m].add(value);
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				sums[m] += d;
				squareSums[m] += d * d;
			}
			if (value instanceof Comparable) {
				Comparable c = (Comparable) value;
				if (mins[m] == null || c.compareTo(mins[m]) < 0)
					mins[m] = c;
				if (maxs[m] == null || c.compareTo(maxs[m]) > 0)
					maxs[m] = c;
			}
		}

		Object value(int m, int function) {
			long n = counts[m];
			switch (function) {
			case 0:
				return new Long(n);
			case 1:
				return new Double(sums[m]);
			case 2:
				return mins[m];
			case 3:
				return maxs[m];
			case 4:
				return new Long(distinct[m].size());
			case 5:
				return n == 0 ? null : new Double(sums[m] / n);
			case 6:
			case 7:
			case 8:
			case 9: {
				long d = (function == 6 || function == 7) ? n : n - 1;
				if (d <= 0)
					return null;
				double mean = sums[m] / n;
				double var = (squareSums[m] - n * mean * mean) / d;
				if (var < 0)
					var = 0;
				return new Double((function == 6 || function == 8) ? Math.sqrt(var) : var);
			}
			default:
				return null;
			}
		}
	}

	/** Reads every record of the relation into the cells; columns are found by mapping name. */
	void build(IRelationData data, String[] dimensionMappings, String[] measureMappings) throws DSException {
		ARelation relation = data.createRelation();
		try {
			JRelationMetaData meta = relation.getMetaData();
			int[] dimColumns = columns(meta, dimensionMappings);
			int[] measureColumns = columns(meta, measureMappings);
			relation.beforeFirst();
			while (relation.next()) {
				noRecord = false;
				List key = new ArrayList(dimColumns.length);
				for (int i = 0; i < dimColumns.length; i++) {
					Object v = dimColumns[i] > 0 ? relation.getObject(dimColumns[i]) : null;
					if (v instanceof DbValue)
						v = ((DbValue) v).isNull() ? null : ((DbValue) v).getObject();
					key.add(v);
					if (!members[i].contains(v))
						members[i].add(v);
				}
				Cell cell = (Cell) cells.get(key);
				if (cell == null) {
					cell = new Cell(measureColumns.length);
					cells.put(key, cell);
				}
				for (int m = 0; m < measureColumns.length; m++) {
					if (measureColumns[m] > 0)
						cell.add(m, relation.getObject(measureColumns[m]));
				}
			}
		} finally {
			relation.close();
		}
	}

	private static int[] columns(JRelationMetaData meta, String[] names) throws DSException {
		int[] cols = new int[names.length];
		for (int i = 0; i < names.length; i++)
			cols[i] = meta.findColumn(names[i]);
		return cols;
	}

	public int getCubeQueryId() {
		return cubeQueryId;
	}

	public boolean isNoRecord() {
		return noRecord;
	}

	/** The members of the dimension of that name, or an empty list. */
	public List getMembers(String dimensionName) {
		int i = Arrays.asList(dimensionNames).indexOf(dimensionName);
		return i < 0 ? new ArrayList() : members[i];
	}

	/**
	 * The value of measure m over the records whose dimension values match: a null entry of
	 * values (or a shorter array) leaves that dimension unrestricted.
	 */
	public Object getValue(Object[] values, int m) {
		Cell total = new Cell(measureNames.length);
		for (java.util.Iterator it = cells.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List key = (List) e.getKey();
			boolean match = true;
			for (int i = 0; values != null && i < values.length && match; i++)
				match = values[i] == null || values[i].equals(key.get(i));
			if (match)
				merge(total, (Cell) e.getValue(), m);
		}
		return total.value(m, functions[m]);
	}

	private static void merge(Cell into, Cell from, int m) {
		into.counts[m] += from.counts[m];
		into.distinct[m].addAll(from.distinct[m]);
		into.sums[m] += from.sums[m];
		into.squareSums[m] += from.squareSums[m];
		if (from.mins[m] != null && (into.mins[m] == null || from.mins[m].compareTo(into.mins[m]) < 0))
			into.mins[m] = from.mins[m];
		if (from.maxs[m] != null && (into.maxs[m] == null || from.maxs[m].compareTo(into.maxs[m]) > 0))
			into.maxs[m] = from.maxs[m];
	}

	public String[] getMeasureNames() {
		return measureNames;
	}

	/** Frees the cells. */
	public void destroy() {
		cells = new LinkedHashMap();
		for (int i = 0; i < members.length; i++)
			members[i] = new ArrayList();
	}

	/** A new view over this cube. */
	CubeView createCubeView() {
		return new View();
	}

	/** A view: ordinate edges, each with the dimension views placed on it. */
	class View implements CubeView {
		private final List edges = new ArrayList();

		public EdgeView createOrdinateEdge() {
			Edge edge = new Edge();
			edges.add(edge);
			return edge;
		}

		public List getOrdinateEdges() {
			return edges;
		}

		public CubeCursor createCursor() {
			final List edgeCursors = new ArrayList();
			for (int i = 0; i < edges.size(); i++) {
				final Edge edge = (Edge) edges.get(i);
				edgeCursors.add(new EdgeCursor() {
					public List getDimensionCursor() {
						List c = new ArrayList();
						for (int j = 0; j < edge.views.size(); j++)
							c.add(new DimCursor((DimView) edge.views.get(j)));
						return c;
					}
				});
			}
			return new CubeCursor() {
				public List getOrdinateEdge() {
					return edgeCursors;
				}

				public boolean isNoRecord() {
					return noRecord;
				}

				public void close() {
				}
			};
		}
	}

	class Edge implements EdgeView {
		final List views = new ArrayList();

		public DimensionView createDimensionView(String dimensionName) {
			return new DimView(dimensionName);
		}

		/** The measures of the cube, laid along the edge as one more dimension. */
		public DimensionView createMeasreView() {
			return new DimView(null);
		}

		public void addDimensionView(DimensionView view) {
			views.add(view);
		}
	}

	/** A dimension (or, with a null name, the measures) on an edge, with its member steps. */
	class DimView implements DimensionView {
		final String name;
		final List steps = new ArrayList();

		DimView(String name) {
			this.name = name;
		}

		public DimensionStepManager createDimensionStepManager() {
			return new DimensionStepManager() {
				public DimensionStep createDimensionStep(DimensionStepType type) {
					DimensionStep step = new DimensionStep() {
					};
					steps.add(step);
					return step;
				}
			};
		}

		List members() {
			return name == null ? Arrays.asList(measureNames) : getMembers(name);
		}
	}

	/** Walks the members of one dimension view. */
	class DimCursor implements DimensionCursor {
		private final DimView view;
		private int position = -1;

		DimCursor(DimView view) {
			this.view = view;
		}

		public void beforeFirst() {
			position = -1;
		}

		public boolean next() {
			return ++position < view.members().size();
		}

		public Object getMember() {
			return position >= 0 && position < view.members().size() ? view.members().get(position) : null;
		}
	}
}
