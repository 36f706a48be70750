/*
 * Looks up the catalog queriable behind a raw data query by data source name and query name. The
 * query-taking form reads the catalog and both names off the query and defers to the name-taking
 * form.
 */
package jet.dataengine8.core.queryengine;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;

/**
 * Finds the catalog query (query, file query, procedure or user data source) a raw data query
 * reads.
 */
public class RawDataQueryTools {

    private RawDataQueryTools() {
    }

    /** The queriable of that name in the data source; null when there is none. */
    public static JetUQueriable getJetUQueriable(JetUUniverse catalog, String dataSourceName, String queryName) {
        // A missing catalog also gives null, so callers test one result instead of catching.
        return catalog == null ? null : catalog.getQueriableByResourceName(dataSourceName, queryName);
    }

    public static JetUQueriable getJetUQueriable(JDataSourceQuery query) throws DSException {
        return getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
    }
}
