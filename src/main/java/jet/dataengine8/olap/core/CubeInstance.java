/*
 * Builds and queries an in-memory cube for one cube query. build reads each record of the relation
 * once and forms the list of its dimension values. Each new combination gets a leaf node, numbered
 * from 0, into which the leaf aggregators fold the record's measures, and each dimension's
 * distinct members are recorded. The nodes then move into a swapped node map backed by a data
 * cache and are reached through keys. getValue answers a member selection by merging the matching
 * leaves and asking the measure's calculator; View, Edge, DimView and DimCursor let callers lay
 * dimensions on edges and walk them, with the cube cursor turning cursor positions into that
 * selection.
 */
package jet.dataengine8.olap.core;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStep;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStepManager;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.dataengine8.olap.core.node.AAggregatorNode;
import jet.dataengine8.olap.core.node.ACalculator;
import jet.dataengine8.olap.core.node.ALeafNodeAggregator;
import jet.dataengine8.olap.core.node.ANode;
import jet.dataengine8.olap.core.node.BigDecimalAggregator;
import jet.dataengine8.olap.core.node.ComparableAggregator;
import jet.dataengine8.olap.core.node.CountCalculatorBaseDetail;
import jet.dataengine8.olap.core.node.LeafNodeAggregator;
import jet.dataengine8.olap.core.node.Node;
import jet.dataengine8.olap.core.node.NodeMetaData;
import jet.dataengine8.olap.core.node.SwapedNodeHashMap;
import jet.dataengine8.olap.util.DataValue;
import jet.dataengine8.util.dataswap.DataCache;
import jet.dataengine8.util.dataswap.DataCacheManagerImpl;

/**
 * The cube of one cube query: a leaf node for each combination of dimension members found in the
 * records of its raw data, into which the node aggregators fold each measure; a value over some
 * members is computed by the measure's calculator from the leaf nodes merged into a total node.
 * The measure functions are the cube query's codes (0 count, 1 sum, 2 min, 3 max, 4 distinct
 * count, 5 avg, 6 population standard deviation, 7 population variance, 8 standard deviation, 9
 * variance, 10 percentage of the measure's sum over all records).
 */
public class CubeInstance {

	/**
	 * Indexed by a measure's function code, so the order must match the codes listed above: code 5
	 * picks AVERAGE and code 10 picks PERCENTAGE.
	 */
	private static final AggregationType[] TYPES = { AggregationType.COUNT, AggregationType.SUM,
			AggregationType.MIN, AggregationType.MAX, AggregationType.DISTINCTCOUNT, AggregationType.AVERAGE,
			AggregationType.POPULATIONSTDDEV, AggregationType.POPULATIONVARIANCE, AggregationType.STDDEV,
			AggregationType.VARIANCE, AggregationType.PERCENTAGE };

	private final int cubeQueryId;

	private final String[] dimensionNames;

	private final String[] measureNames;

	/**
	 * The function code of each measure by measure index, used as an index into TYPES.
	 */
	private final int[] functions;

	/** Dimension value list (one per dimension) to its leaf node's key, in order of first appearance. */
	private Map keys = new LinkedHashMap();

	/** The leaf nodes by key, kept in a data cache. */
	private SwapedNodeHashMap nodes;

	/**
	 * Opened in build and closed in destroy; it is null before build and after destroy, and
	 * destroy uses that to tell whether nodes exist.
	 */
	private DataCache dataCache;

	/** Per dimension, its distinct members in order of first appearance. */
	private List[] members;

	/**
	 * Cleared in build as soon as one record is read, so it stays true for an empty relation or a
	 * cube that was never built.
	 */
	private boolean noRecord = true;

	/**
	 * Per measure, these fold one node into another when a selection covers several leaves;
	 * numeric measures merge as BigDecimal, and other types merge by comparison.
	 */
	private AAggregatorNode[] nodeAggregators;

	/**
	 * Per measure, these compute the aggregation from a node; they are created in build around the
	 * relation data, which they keep.
	 */
	private ACalculator[] calculators;

	CubeInstance(int cubeQueryId, String[] dimensionNames, String[] measureNames, int[] functions) {
		this.cubeQueryId = cubeQueryId;
		this.dimensionNames = dimensionNames;
		this.measureNames = measureNames;
		this.functions = functions;
		// Each dimension starts with an empty member list, so getMembers returns a list even when
		// build finds no records.
		members = new List[dimensionNames.length];
		for (int i = 0; i < members.length; i++)
			members[i] = new ArrayList();
	}

	/**
	 * Reads every record of the relation into the leaf nodes, then swaps them into the data cache;
	 * columns are found by mapping name. The relation data stays with the calculators, whose
	 * distinct counts reread the rows of a node.
	 */
	void build(IRelationData data, String[] dimensionMappings, String[] measureMappings) throws DSException {
		JRelationMetaData meta = data.getMetaData();
		// Each dimension's column is found by its mapping name, and its generator reads that
		// column's value as the current record's member.
		DimensionMemberGenerator[] generators = new DimensionMemberGenerator[dimensionMappings.length];
		for (int i = 0; i < generators.length; i++) {
			int column = meta.findColumn(dimensionMappings[i]);
			generators[i] = new DimensionMemberGenerator(column, meta.getColumnType(column));
		}
		ALeafNodeAggregator[] leafAggregators = new ALeafNodeAggregator[measureMappings.length];
		nodeAggregators = new AAggregatorNode[measureMappings.length];
		calculators = new ACalculator[measureMappings.length];
		for (int m = 0; m < measureMappings.length; m++) {
			int column = meta.findColumn(measureMappings[m]);
			int type = meta.getColumnType(column);
			leafAggregators[m] = new LeafNodeAggregator(meta.getAttribute(column), m, meta);
			// The node aggregator is chosen by Types.isNumeric on the column type, the same test
			// ACalculator.create uses, so numeric slots are merged and read alike.
			nodeAggregators[m] = Types.isNumeric(type) ? (AAggregatorNode) new BigDecimalAggregator(m)
					: new ComparableAggregator(m);
			calculators[m] = ACalculator.create(new CountCalculatorBaseDetail(data, type, column), m, type);
		}
		// Leaves are first gathered in a plain map keyed by the value list; lists compare by
		// content, so two records with the same members, nulls included, share one node.
		Map built = new LinkedHashMap();
		ARelation relation = data.createRelation();
		try {
			relation.beforeFirst();
			while (relation.next()) {
				noRecord = false;
				List key = new ArrayList(generators.length);
				for (int i = 0; i < generators.length; i++) {
					Object v = generators[i].getDimensionValue(relation);
					key.add(v);
					// The membership test keeps each dimension's members distinct and in order of
					// first appearance; a null value is kept as a member too.
					if (!members[i].contains(v))
						members[i].add(v);
				}
				ANode node = (ANode) built.get(key);
				if (node == null) {
					// Node keys are 0, 1, 2, … in order of first appearance, taken from the number
					// of nodes made so far.
					node = new Node(built.size());
					built.put(key, node);
				}
				// The row id is kept on the node so that the calculators can reach that node's
				// rows.
				node.addRowID(relation.getRowID());
				for (int m = 0; m < leafAggregators.length; m++)
					leafAggregators[m].aggregate(node, relation);
			}
		} finally {
			// The relation is closed even when reading or aggregating throws.
			relation.close();
		}
		dataCache = (DataCache) DataCacheManagerImpl.getInstance().getDataCache();
		nodes = new SwapedNodeHashMap(dataCache, new NodeMetaData(measureMappings.length, true));
		for (java.util.Iterator it = built.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			ANode node = (ANode) e.getValue();
			// keys keeps the same first-appearance order as built and holds each node's key as a
			// Long for lookup in nodes.
			keys.put(e.getKey(), new Long(node.getKey()));
			nodes.put(node.getKey(), node);
		}
	}

	public int getCubeQueryId() {
		return cubeQueryId;
	}

	public boolean isNoRecord() {
		return noRecord;
	}

	/** The members of the dimension of that name, or an empty list. */
	public List getMembers(String dimensionName) {
		// Names match with equals. An unknown name gets a fresh empty list, while a known name
		// returns the cube's own list, so changes to that list change the cube's members.
		int i = Arrays.asList(dimensionNames).indexOf(dimensionName);
		return i < 0 ? new ArrayList() : members[i];
	}

	/**
	 * The value of measure m over the records whose dimension values match: a null entry of
	 * values (or a shorter array) leaves that dimension unrestricted; null when no record matches.
	 */
	public Object getValue(Object[] values, int m) throws DSException {
		// e.g. function code 1 maps to SUM, and the result is the sum over the matched leaves.
		AggregationType type = TYPES[functions[m]];
		DataValue value = calculate(values, m, type);
		if (value == null || type != AggregationType.PERCENTAGE)
			return value == null ? null : value.getValue();
		// A percentage divides the selection's sum by the sum over all records (a null selection):
		// 25 out of 200 returns 12.5 as a Double. value is non-null here, so at least one leaf
		// exists for the total.
		Number all = (Number) calculate(null, m, type).getValue();
		return new Double(((Number) value.getValue()).doubleValue() * 100 / all.doubleValue());
	}

	/** The leaf nodes that match merged into a total node, and the measure computed on it. */
	private DataValue calculate(Object[] values, int m, AggregationType type) throws DSException {
		ANode total = null;
		for (java.util.Iterator it = keys.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List key = (List) e.getKey();
			boolean match = true;
			// Every leaf key is tested. A dimension past values.length or with a null entry is
			// left open, so a null entry never selects just the leaves whose member is null.
			for (int i = 0; values != null && i < values.length && match; i++)
				match = values[i] == null || values[i].equals(key.get(i));
			if (!match)
				continue;
			ANode node = nodes.get(((Long) e.getValue()).longValue());
			// The first matching node becomes the total, and each later match is folded into it by
			// the measure's node aggregator.
			if (total == null)
				total = node;
			else
				nodeAggregators[m].aggregate(total, node, true);
		}
		// A fresh DataValue is made for each call, and the calculator fills it.
		return total == null ? null : calculators[m].calculate(total, type, new DataValue(0, null));
	}

	public String[] getMeasureNames() {
		return measureNames;
	}

	/** Frees the nodes and their data cache. */
	public void destroy() {
		// The nodes are cleared while their cache is still open, and then the cache is closed. The
		// dataCache check covers a cube that was never built or was already destroyed; a second
		// call only resets the lists.
		keys = new LinkedHashMap();
		if (dataCache != null) {
			nodes.clear();
			dataCache.close();
			dataCache = null;
		}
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
			// Cursors are made for the views placed on each edge at this moment, so views added
			// later are not seen by this cursor; all lists every dimension cursor across the edges
			// in order.
			final List edgeCursors = new ArrayList();
			final List all = new ArrayList();
			for (int i = 0; i < edges.size(); i++) {
				final Edge edge = (Edge) edges.get(i);
				final List c = new ArrayList();
				for (int j = 0; j < edge.views.size(); j++)
					c.add(new DimCursor((DimView) edge.views.get(j)));
				all.addAll(c);
				edgeCursors.add(new EdgeCursor() {
					public List getDimensionCursor() {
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

				public Object getValue(String measureName) throws DSException {
					// Each dimension cursor's current member fills its dimension's slot; a cursor
					// before its first or past its last member gives null, which leaves that
					// dimension open.
					Object[] values = new Object[dimensionNames.length];
					for (int i = 0; i < all.size(); i++) {
						DimCursor c = (DimCursor) all.get(i);
						// When two cursors share a dimension, the later one in all wins.
						int d = Arrays.asList(dimensionNames).indexOf(c.view.name);
						if (d >= 0)
							values[d] = c.getMember();
					}
					// An unknown measure name gives null.
					int m = Arrays.asList(measureNames).indexOf(measureName);
					return m < 0 ? null : CubeInstance.this.getValue(values, m);
				}

				public void close() {
				}
			};
		}
	}

	class Edge implements EdgeView {
		final List views = new ArrayList();

		/**
		 * The view is only created here; addDimensionView places it on the edge, and only placed
		 * views get cursors.
		 */
		public DimensionView createDimensionView(String dimensionName) {
			return new DimView(dimensionName);
		}

		/** The measures of the cube, laid along the edge as one more dimension. */
		public DimensionView createMeasreView() {
			// A null name makes the view walk the measure names instead of dimension members.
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
					// Each step made is recorded on this view in order of creation; the anonymous
					// step has no members of its own.
					steps.add(step);
					return step;
				}
			};
		}

		List members() {
			// Recomputed on every call, so a cursor follows whatever members the cube holds at
			// that time, including the empty lists left after destroy.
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
			// position keeps growing on each call past the end, and getMember then gives null
			// until beforeFirst.
			return ++position < view.members().size();
		}

		public Object getMember() {
			return position >= 0 && position < view.members().size() ? view.members().get(position) : null;
		}
	}
}
