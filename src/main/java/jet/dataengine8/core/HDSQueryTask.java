/*
 * Runs a grouping engine over the output of an HDSEngine that the constructor builds from the same
 * query. Unlike GroupQueryTask, the DataBuffer is created inside doTask from the dependent task's
 * ParallelDbBuffer result, so it stays null until the task has run past its cancel checks.
 */
package jet.dataengine8.core;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.dbbuffer.HDSEngine;
import jet.dataengine8.dbbuffer.ParallelDbBuffer;

public class HDSQueryTask extends AGroupQueryTask
{
  private final JHDSQuery query;
  private DataBuffer dataBuffer;

  public HDSQueryTask(JHDSQuery query, DataEngineOption engineOption) throws DSException
  {
    super("HDS_GroupEngine" + query.getQueryId(), query, engineOption, new HDSEngine(query, engineOption));
    // Inherited flag set so that this task is treated as single-threaded.
    isSingleThread = true;
    this.query = query;
  }

  protected Object getCrroectResult() throws DSException, JRStopEngineException
  {
    return dataBuffer.getRoot();
  }

  protected void doTask() throws DSException, JRStopEngineException
  {
    dependTask.execute();
    if (isCanceled()) return;
    // The dependent result must be a ParallelDbBuffer; the buffer is built from it together with
    // the query.
    ParallelDbBuffer root = (ParallelDbBuffer) dependTask.getResult();
    if (isCanceled()) return;
    dataBuffer = new DataBuffer(root, query);
    dataBuffer.start(taskName);
  }

  protected void onClose() throws DSException
  {
    super.onClose();
    // The buffer may never have been built, for example when a cancel came before doTask created
    // it.
    if (dataBuffer == null) return;
    dataBuffer.clear();
    dataBuffer = null;
  }

  protected void onCancel(CancelEvent ce) throws DSException
  {
    super.onCancel(ce);
    if (dataBuffer != null) dataBuffer.cancel(ce);
    // The cancel is passed on to the HDS dependency only when it has not already been cancelled or
    // failed.
    if (!dependTask.isCanceled() && !dependTask.isError()) dependTask.cancel(ce);
  }

  protected int getQueryId() throws DSException
  {
    return query.getQueryId();
  }

  protected void setGTReuse(boolean resuse) throws DSException
  {
    if (dataBuffer == null) throw new DSException(1144);
    dataBuffer.setGTResuse(resuse);
  }

  protected DataBuffer getGroupEngine()
  {
    return dataBuffer;
  }
}
