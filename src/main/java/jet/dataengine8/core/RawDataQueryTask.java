/*
 * Executes a raw data query through an engine that the constructor builds. The engine's relation
 * is exposed as the result, cached on first access and closed on close. The FetchMessage created
 * here goes to the engine factory, and writeDmtFile later sets its DMT file and report name.
 * Dependent tasks get that FetchMessage through getFetchMessage, which refuses once the task has
 * failed, been cancelled or been closed.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.JQueryEngine;
import jet.dataengine8.core.queryengine.QueryEngineFactory;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;

public class RawDataQueryTask extends AQueryTask
{
  private JQueryEngine queryEngine;
  private IRelationData relation = null; //计算的结果
  private JRawDataQuery rawDataQuery;
  private AQueryInfo queryInfo;
  private FetchMessage fetchMessage = new FetchMessage();

  public RawDataQueryTask(JRawDataQuery rawDataQuery, DataEngineOption engineOption) throws DSException
  {
    this(rawDataQuery, engineOption, null, null);
  }

  public RawDataQueryTask(JRawDataQuery rawDataQuery, DataEngineOption engineOption, ITupleExpression iTupleExpr,
                          ISortExpression iSortExpr) throws DSException
  {
    super("RawDataQueryTask[" + rawDataQuery.hashCode() + "] id = " + rawDataQuery.getQueryId(), rawDataQuery,
      engineOption);
    // A query that can still be changed is rejected with 1082 carrying its id, so callers must
    // lock the query before building this task.
    if (rawDataQuery.canBeChange()) throw new DSException(1082, new Object[]{String.valueOf(rawDataQuery.getQueryId())});
    this.rawDataQuery = rawDataQuery;
    long time = System.currentTimeMillis();

    // The engine is created in the constructor, and its build time is logged at debug level below.
    queryEngine = QueryEngineFactory.getInstance(rawDataQuery, iTupleExpr, iSortExpr, true, fetchMessage);

    queryInfo = queryEngine.getQueryInfo();
    // This check runs only when assertions are enabled.
    assert queryInfo != null : "RawDataQueryTask queryinfo is null";

    log.debug("create query engine(id:" + rawDataQuery.getQueryId() + ") time(ms):" + (System.currentTimeMillis() - time));
  }

  protected void doTask() throws DSException, JRStopEngineException
  {
    long time = System.currentTimeMillis();
    String rawdataQueryId = String.valueOf(rawDataQuery.getQueryId());
    log.outline(1002, new Object[]{"RawDataQueryTask", rawdataQueryId});
    queryEngine.execute();
    log.outline(1003, new Object[]{"RawDataQueryTask", rawdataQueryId, String.valueOf(System.currentTimeMillis() - time)});
  }

  public Object getCrroectResult() throws DSException
  {
    // The relation is fetched from the engine once and the same instance is returned afterwards
    // until onClose closes it and resets the field.
    if (relation == null)
    {
      relation = queryEngine.getRelation();
    }
    return relation;
  }

  public AQueryInfo getQueryinfo() throws DSException
  {
    checkClose();
    return queryInfo;
  }

  JQueryEngine getQueryEngine() throws DSException
  {
    checkClose();
    return queryEngine;
  }

  protected DbValue[] getConstantFormulaValues()
  {
    // Read from queryInfo, which onClose sets to null.
    return queryInfo.getConstantFormulaValues();
  }

  protected void onClose() throws DSException
  {
    // The engine reference is kept; close only closes the cached relation and drops the query and
    // query-info references.
    if (relation != null)
    {
      relation.close();
      relation = null;
    }
    rawDataQuery = null;
    queryInfo = null;
  }

  protected void writeDmtFile(String file, String dsName) throws DSException
  {
    // Only records the values on the FetchMessage that was handed to the engine factory in the
    // constructor.
    fetchMessage.setDmtFile(file);
    fetchMessage.setRptName(dsName);
  }

  public FetchMessage getFetchMessage() throws DSException, JRStopEngineException
  {
    // The error check comes first, so a failed task reports 1085, wrapping the stored exception
    // when there is one, even if it was also cancelled or closed.
    if (isError())
    {
      throw exception == null ? new DSException(1085) : new DSException(1085, exception);
    }
    if (isCanceled())
    {
      throw new JRStopEngineException();
    }
    if (isClosed())
    {
      throw new DSException(1087);
    }
    return fetchMessage;
  }

  protected void onCancel(CancelEvent ce) throws DSException
  {
    super.onCancel(ce);
    // No null check is needed, since the constructor always assigns the engine and onClose never
    // clears it.
    queryEngine.cancel(ce);
  }

  protected void onError(Throwable t)
  {
    super.onError(t);
  }

  protected int getQueryId() throws DSException
  {
    // checkClose runs before rawDataQuery is read, because onClose sets that field to null.
    checkClose();
    return rawDataQuery.getQueryId();
  }
}
