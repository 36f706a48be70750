/*
 * Builds a grouping engine over the relation that a dependent task produces, and runs it when this
 * task executes. The constructor reads the dependent task's result at once. It wraps that result
 * in a paged buffer adapter sized by the group query's option and creates the DataBuffer. doTask
 * then runs the dependent task, passes the option's DMT file and report name to writeDmtFile, and
 * starts the buffer. Cancel, close, reuse and result calls all share that one DataBuffer, which
 * close sets to null.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.MetaDataTool;

public class GroupQueryTask extends AGroupQueryTask
{
  private JRawDataQuery rawDataQuery;
  private final JGroupQuery groupQuery;
  private final boolean baseCube;
  private DataBuffer dataBuffer;

  public GroupQueryTask(JGroupQuery groupQuery, DataEngineOption engineOption, AQueryTask task,
                        JRawDataQuery rawDataQuery) throws DSException
  {
    super("GroupQueryTask[" + groupQuery.hashCode() + "] id = " + groupQuery.getQueryId(), groupQuery, engineOption, task);
    this.rawDataQuery = rawDataQuery;
    this.groupQuery = groupQuery;
    this.baseCube = false;

    IRelationData iRelationData;
    try
    {
        // A JRStopEngineException from the dependent result becomes DSException 1145, so
        // construction fails and no task is built without a buffer.
        iRelationData = (IRelationData) task.getResult();
    }
    catch (JRStopEngineException e)
    {
      throw new DSException(1145);
    }
    // The fast-pass flag is read from the raw data query's option, while paging and zip settings
    // below come from the group query's option.
    boolean fastPass = rawDataQuery.getOption().isFastPass();
    // the records kept in memory and the swap cache as the group query's option asks
    JDbBufferData newData = new DbBufferDataAdapterRelation(iRelationData, fastPass, getConstantFormulaValues(),
        groupQuery.getOption().getRecordsPerPage(), groupQuery.getOption().getMaxPageNumber(), groupQuery.getOption().isCacheZip());
    // The buffer's relation metadata is converted from the adapter's record model, so its columns
    // follow the wrapped relation.
    dataBuffer = new DataBuffer(groupQuery, groupQuery.getJavaFormula(), newData, MetaDataTool.convert2RelationMetaData(newData.getRecordModel()));
  }

  protected void doTask() throws DSException, JRStopEngineException
  {
    long time = System.currentTimeMillis();
    String queryName = String.valueOf(groupQuery.getQueryId());
    try
    {
      log.outline(1002, new Object[]{"GroupQueryTask", queryName});
      dependTask.execute();
      // Checked after the dependent task returns, so a cancel raised during it skips both the DMT
      // write and the buffer start.
      if (isCanceled()) return;
      if (baseCube)
      {
        assert !baseCube : "cannot base cube query";
      }
      else
      {
        // baseCube is set to false in the constructor, so this branch is the one that runs.
        writeDmtFile(groupQuery.getOption().getDmtFile(), groupQuery.getOption().getReportName());
      }
      if (isCanceled()) return;
      // taskName is the string built in the constructor from the query's hash code and id.
      dataBuffer.start(taskName);
    }
    finally
    {
      // Being in finally, the end entry with elapsed milliseconds is logged even on an early
      // return after cancel or on an exception.
      log.outline(1003, new Object[]{"GroupQueryTask", queryName, String.valueOf(System.currentTimeMillis() - time)});
    }
  }

  public synchronized Object getCrroectResult() throws DSException, JRStopEngineException
  {
    return dataBuffer.getRoot();
  }

  protected void onCancel(CancelEvent ce) throws DSException
  {
    super.onCancel(ce);
    // The null check covers a cancel that arrives after onClose has dropped the buffer.
    if (dataBuffer != null) dataBuffer.cancel(cancelEvent);
  }

  protected void onClose() throws DSException
  {
    super.onClose();
    if (dataBuffer != null)
    {
      // The listener is detached and the buffer cleared before the reference is dropped; a
      // repeated close finds null and does nothing.
      dataBuffer.setQueryListener(null);
      dataBuffer.clear();
      dataBuffer = null;
    }
  }

  protected int getQueryId() throws DSException
  {
    return groupQuery.getQueryId();
  }

  protected void setGTReuse(boolean resuse) throws DSException
  {
    // Reuse can only be set while the buffer exists; once closed this reports DSException 1144.
    if (dataBuffer == null) throw new DSException(1144);
    dataBuffer.setGTResuse(resuse);
  }

  protected DataBuffer getGroupEngine()
  {
    return dataBuffer;
  }
}
