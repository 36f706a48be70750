/*
 * Declares read-only access to a query run once per row of its base query: the base id, catalog,
 * data source and query names, the input mapping names bound to each base row, the mapping names
 * it yields, and its special fields.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.universe.JetUUniverse;

/**
 * A query that runs again for each row of the query it is based on, binding its input mapping names to that row.
 */
public interface JIterativeQuery extends JQuery {
    int getBaseId() throws DSException;

    JetUUniverse getCatalog() throws DSException;

    String getDataSourceName() throws DSException;

    String getQueryName() throws DSException;

    String[] getInputMappingNames() throws DSException;

    String[] getMappingNames() throws DSException;

    SpecialFields getSpecialFields() throws DSException;
}
