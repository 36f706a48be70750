/*
 * Paired getters and setters name the catalog data source and query to read and how to narrow it.
 * Every accessor may throw DSException except hasInputStreamFactory, which lets a caller check
 * before calling getInputStremFactory.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.datasource.InputStreamFactory;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;

/**
 * A raw data query on a query of a catalog data source, with a where portion, the pass 1 formulas and the security policy.
 */
public interface JDataSourceQuery extends JRawDataQuery {
    JetUUniverse getCatalog() throws DSException;

    void setCatalog(JetUUniverse catalog) throws DSException;

    String getDataSourceName() throws DSException;

    void setDataSourceName(String dataSourceName) throws DSException;

    String getQueryName() throws DSException;

    void setQueryName(String queryName) throws DSException;

    String getWherePortion() throws DSException;

    void setWherePortion(String wherePortion) throws DSException;

    JetRptFormula[] getPass1Formulas() throws DSException;

    /**
     * The pass 1 formulas are handed over as formula objects, not as names.
     */
    void setPass1Formulas(JetRptFormula[] pass1Formulas) throws DSException;

    String getPolicy() throws DSException;

    void setPolicy(String policy) throws DSException;

    /**
     * Spelled getInputStremFactory; implementations and callers must use this exact name.
     */
    InputStreamFactory getInputStremFactory() throws DSException;

    boolean hasInputStreamFactory();

    void setInputStreamFactory(InputStreamFactory factory) throws DSException;
}
