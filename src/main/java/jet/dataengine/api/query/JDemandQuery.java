/*
 * Names the catalog, data source and query to build, and the tables to join. hasInputStreamFactory
 * is the only accessor declared without DSException, so it can be asked before
 * getInputStremFactory.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.datasource.InputStreamFactory;
import jet.universe.JetUUniverse;

/**
 * A raw data query that the catalog builds on demand from the tables it joins (join list).
 */
public interface JDemandQuery extends JRawDataQuery {
    JetUUniverse getCatalog() throws DSException;

    void setCatalog(JetUUniverse catalog) throws DSException;

    String getDataSourceName() throws DSException;

    void setDataSourceName(String dataSourceName) throws DSException;

    String getQueryName() throws DSException;

    void setQueryName(String queryName) throws DSException;

    String[] getJoinList() throws DSException;

    void setJoinList(String[] joinList) throws DSException;

    /**
     * Spelled getInputStremFactory, as in JDataSourceQuery; implementations must use this exact
     * name.
     */
    InputStreamFactory getInputStremFactory() throws DSException;

    boolean hasInputStreamFactory();

    void setInputStreamFactory(InputStreamFactory factory) throws DSException;
}
