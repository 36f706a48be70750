/*
 * Declares the life cycle shared by every data engine query: an id, a type name, checking,
 * dumping, copying under a new id, closing and cancelling. It also holds the parameter values and
 * the Java formula environment the query runs with. Through JCanBeChange, a query can be changed
 * until the engine runs it.
 */
package jet.dataengine.api.query;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.formula.JavaFormula;

/**
 * A query of the data engine, known by its id. It may be changed until the engine runs it; check tells whether it is complete.
 */
public interface JQuery extends JCanBeChange {
    int getQueryId() throws DSException;

    String getQueryType();

    boolean isClosed();

    /**
     * Besides DSException, check may throw JRStopEngineException, so a caller must handle both.
     */
    void check() throws DSException, JRStopEngineException;

    void dump() throws DSException;

    /**
     * The copy takes the given id instead of this query's own.
     */
    JQuery copy(int queryId) throws DSException;

    void close() throws DSException;

    void cancel(CancelEvent event) throws DSException;

    ParameterValueList getParameterValues() throws DSException;

    void setParameterValues(ParameterValueList parameterValues) throws DSException;

    JavaFormula getJavaFormula() throws DSException;

    void setJavaFormula(JavaFormula javaFormula) throws DSException;

    AQueryOption getQueryOption() throws DSException;
}
