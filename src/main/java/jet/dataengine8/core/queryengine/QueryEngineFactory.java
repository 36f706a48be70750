/*
 * Chooses and builds the engine for a raw data query by testing the query's type in a fixed order,
 * so a caller gets something it can execute without knowing the query's kind. Catalog and
 * on-demand queries share the product engine; the on-demand one is converted first. A dynamic
 * query is first transformed, and the type of the resulting info picks the result-set engine
 * constructor. Any other query or info type ends in DSException 2136 naming that type.
 */
package jet.dataengine8.core.queryengine;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine8.core.queryengine.impl.ProductQueryEngineImpl;
import jet.dataengine8.core.queryengine.impl.ResultSetQueryEngineImpl;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DemandQuery;

/**
 * Makes the engine that runs a raw data query with a filter and a sort: a catalog query, and an
 * on-demand query as its catalog query, runs on its database (the product engine pushes what it
 * can into the SQL); a dynamic query is turned into its query info and runs over the result set
 * that info gives. Progress goes to the fetch message.
 */
public class QueryEngineFactory {

	/**
	 * No instances are made; the class only holds the static factory method.
	 */
	private QueryEngineFactory() {
	}

	/**
	 * batchRun reaches only the dynamic-query transform; the catalog engines are built without it.
	 */
	public static JQueryEngine getInstance(JRawDataQuery query, ITupleExpression filter, ISortExpression sorter,
			boolean batchRun, FetchMessage fetchMessage) throws DSException {
		if (query instanceof JDataSourceQuery) {
			return new ProductQueryEngineImpl((DataSourceQuery) query, filter, sorter, fetchMessage);
		}
		if (query instanceof DemandQuery) {
			// The demand query becomes a data source query, so it takes the same product engine
			// and the same filter and sort pushdown.
			return new ProductQueryEngineImpl(((DemandQuery) query).toDataSourceQuery(), filter, sorter, fetchMessage);
		}
		if (query instanceof JDynamicQuery) {
			AQueryInfo info = QueryTransform.createDynamicQueryInfo((JDynamicQuery) query, filter, sorter, batchRun,
					fetchMessage);
			// The UDCat info is tested first. If an info were also a ResultSetQueryInfo, this
			// order decides which constructor overload runs.
			if (info instanceof UDCatQueryInfo) {
				return new ResultSetQueryEngineImpl((UDCatQueryInfo) info);
			}
			if (info instanceof ResultSetQueryInfo) {
				return new ResultSetQueryEngineImpl((ResultSetQueryInfo) info);
			}
			// An info of neither kind is reported by its class name.
			throw new DSException(2136, new Object[] { "no query engine for " + info.getClass().getName() });
		}
		// A query of none of the three kinds is reported by its query type.
		throw new DSException(2136, new Object[] { "no query engine for " + query.getQueryType() });
	}
}
