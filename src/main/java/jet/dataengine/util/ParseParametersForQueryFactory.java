package jet.dataengine.util;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.universe.JetUUniverse;

/**
 * Makes the parameter parser of a catalog query.
 */
public class ParseParametersForQueryFactory {
    public static IParseParametersForQuery CreateParseParametersForQuery(JetUUniverse universe,
            String dataSourceName, String queryName) throws DSException {
        return new ParseParametersForQuery(universe, dataSourceName, queryName);
    }
}
