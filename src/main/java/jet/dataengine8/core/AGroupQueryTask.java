package jet.dataengine8.core;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.groupengine.DataBuffer;

/**
 * A task that groups the records of the task it depends on into a group tree, kept by its group
 * engine.
 */
public abstract class AGroupQueryTask extends ADependentQueryTask {

    protected AGroupQueryTask(String taskName, JQuery query, DataEngineOption option, AQueryTask dependTask)
            throws DSException {
        super(taskName, query, option, dependTask);
    }

    /** Whether the group tree may be walked again from the start; DSException 1144 before it exists. */
    protected abstract void setGTReuse(boolean reuse) throws DSException;

    protected abstract DataBuffer getGroupEngine();
}
