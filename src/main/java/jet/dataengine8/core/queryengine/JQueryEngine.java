/*
 * Declares what every engine in the query engine package offers a caller. A caller runs execute
 * before reading getRelation, and cancel may arrive while execute is still running.
 */
package jet.dataengine8.core.queryengine;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;

/**
 * Runs one raw data query: execute() fetches its rows, getRelation() hands them on as relation
 * data, and cancel() stops a running fetch.
 */
public interface JQueryEngine {

    void execute() throws DSException;

    IRelationData getRelation() throws DSException;

    /**
     * Gives the info the engine was built from. The base engine returns whatever a subclass stored
     * there.
     */
    AQueryInfo getQueryInfo() throws DSException;

    void cancel(CancelEvent event) throws DSException;
}
