/*
 * Adapts RptPsqlNameFinder to the parser's NameFinder by passing each call straight through. It
 * adds no caching or checks, so its results, including nulls, are the wrapped finder's.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import jet.universe.psql.RptPsqlNameFinder;

/**
 * Lets the search-condition parser of this engine resolve mapping names through the name finder
 * of a catalog query's PSQL query.
 */
public class DataEngineV8NameFinder implements NameFinder {

    private final RptPsqlNameFinder finder;

    public DataEngineV8NameFinder(RptPsqlNameFinder finder) {
        this.finder = finder;
    }

    public Object find(String name) {
        return finder.find(name);
    }

    public boolean isLocal(Object obj) {
        return finder.isLocal(obj);
    }
}
