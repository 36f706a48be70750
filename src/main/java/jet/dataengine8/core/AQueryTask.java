package jet.dataengine8.core;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JQuery;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;

/**
 * A task that runs one query of the data engine. Tasks that work on another task's output
 * (filter and sort, group, cube, iterative) pass on its constant formula values, its fetch
 * progress and its dump file.
 */
public abstract class AQueryTask extends ATask {

    protected final JQuery query;

    protected final DataEngineOption engineOption;

    protected AQueryTask(String taskName, JQuery query, DataEngineOption engineOption) {
        super(taskName);
        this.query = query;
        this.engineOption = engineOption;
        // A query whose option asks for one thread runs on the caller's thread: its group engine
        // then reads the tree without waiting for another thread to fill it.
        try {
            isSingleThread = query != null && query.getQueryOption() != null && query.getQueryOption().isSingleThread();
        } catch (DSException e) {
            isSingleThread = false;
        }
    }

    /** The values of the query's constant formulas, one per constant column. */
    protected abstract DbValue[] getConstantFormulaValues();

    protected abstract void writeDmtFile(String tempDir, String tempFileIdentify) throws DSException;

    /** How far fetching the data has got; throws when the task failed, was canceled or closed. */
    public abstract FetchMessage getFetchMessage() throws DSException, JRStopEngineException;

    /** The description of the query the task sends; null for a task that only works on another's output. */
    public AQueryInfo getQueryinfo() throws DSException {
        return null;
    }
}
