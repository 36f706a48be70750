/*
 * Runs a second query over the relation produced by a dependent task. The constructor reads that
 * relation as a JDBC ResultSet and binds each input mapping name to a column index by
 * case-insensitive name. It then builds a locked DynamicQuery whose pass-1 formulas are the
 * catalog formulas for every mapping name that is not an input name, and creates the query engine
 * from it. doTask runs the dependent task first and then this engine, and the task's result is the
 * engine's relation.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.JQueryEngine;
import jet.dataengine8.core.queryengine.QueryEngineFactory;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.query.QueryManager;
import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

public class IterativeQueryTask extends ADependentQueryTask
{
  private final JIterativeQuery iterativeQuery;
  private JQueryEngine queryEngine;

  public IterativeQueryTask(JIterativeQuery iterativeQuery, DataEngineOption engineOption, AQueryTask dependentTask)
    throws DSException
  {
    super("IterativeQueryEngine" + iterativeQuery.getQueryId(), iterativeQuery, engineOption, dependentTask);
    this.iterativeQuery = iterativeQuery;
    initQueryEngine();
  }

  private void initQueryEngine() throws DSException
  {
    try
    {
      // The dependent task's result is read here, during construction, not in doTask.
      IRelationData iRelationData = (IRelationData) dependTask.getResult();
      ResultSet rs = new ResultSetAdapterRelationData(iRelationData);
      QueryManager queryManager = new QueryManager(engineOption);
      DynamicQuery query = new DynamicQuery(queryManager, iterativeQuery.getQueryId());
      JetUUniverse universe = iterativeQuery.getCatalog();
      String catalogName = iterativeQuery.getDataSourceName();
      String categoryName = iterativeQuery.getQueryName();
      String[] iterativeNames = iterativeQuery.getInputMappingNames();
      MappingNameBindInfo[] bindInfos = new MappingNameBindInfo[iterativeNames.length];

      try
      {
        ResultSetMetaData meta = rs.getMetaData();
        // For each input name, columns are scanned with JDBC's 1-based indexes, hence the count +
        // 1 bound. A later matching column overwrites an earlier one, and a name with no match
        // leaves a null entry. Example: input names {"ID"} over columns "name", "id" gives the
        // binding ("ID", 2).
        for (int i = 0; i < bindInfos.length; i++)
        {
          int fieldCount = meta.getColumnCount() + 1;
          for (int j = 1; j < fieldCount; j++)
          {
            if (iterativeNames[i].equalsIgnoreCase(meta.getColumnName(j)))
            {
              bindInfos[i] = new MappingNameBindInfo(iterativeNames[i], j);
            }
          }
        }
      }
      catch (SQLException e)
      {
        // On a metadata failure the bindings filled so far are kept, the rest stay null, and
        // construction continues.
        log.debug("ResultSetAdapterRelationData's metaData throw SqlException", e);
      }
      DataDescription dataDescription = DataDescription.create(rs, universe, catalogName, categoryName, bindInfos);
      query.setDataDescription(dataDescription);
      RawDataQueryOption queryOption = new RawDataQueryOption();
      // The inner query is run fast-pass and single-threaded.
      queryOption.setFastPass(true);
      queryOption.setSingleThread(true);
      query.setOption(queryOption);
      String[] mappingNames = iterativeQuery.getMappingNames();
      List names = new ArrayList();

      // Keeps the mapping names that match no input name, ignoring case. Example: mapping names
      // {"A", "B", "F1"} with input names {"a", "b"} leave {"F1"}.
      for (int i = 0; i < mappingNames.length; i++)
      {
        boolean match = false;
        for (int j = 0; j < iterativeNames.length; j++)
        {
          if (mappingNames[i].equalsIgnoreCase(iterativeNames[j]))
          {
            match = true;
            break;
          }
        }
        if (!match) names.add(mappingNames[i]);
      }
      String[] formulaNames = new String[names.size()];
      names.toArray(formulaNames);
      JetRptFormula[] rptFormulas = new JetRptFormula[names.size()];

      for (int i = 0; i < rptFormulas.length; i++)
      {
        // Each remaining name is looked up in the catalog under the data source name, and the cast
        // requires the entry to be a JetUFormula.
        JetUResourceEntity entity = iterativeQuery.getCatalog().getResourceByName(catalogName, null, formulaNames[i]);
        assert entity instanceof JetUFormula;
        rptFormulas[i] = ((JetUFormula) entity).getRptFormula();
      }
      query.setPass1Formulas(rptFormulas);
      query.setParameterValues(iterativeQuery.getParameterValues());
      // The full mapping-name list is set here, including the input names left out of the formula
      // list.
      query.setMappingNames(iterativeQuery.getMappingNames());
      query.setJavaFormula(iterativeQuery.getJavaFormula());
      query.setSpecialFields(iterativeQuery.getSpecialFields());
      // The query is locked before check and engine creation, matching the rule RawDataQueryTask
      // enforces by rejecting a changeable query with 1082.
      query.setCannotBeChange();
      query.check();
      // The engine has no tuple or sort expression and shares the dependent task's FetchMessage.
      queryEngine = QueryEngineFactory.getInstance(query, null, null, true, dependTask.getFetchMessage());
    }
    catch (JRStopEngineException e)
    {
      // A stop signal while reading the dependent result or its fetch message becomes DSException
      // 1146.
      throw new DSException(1146);
    }
  }

  protected void doTask() throws DSException, JRStopEngineException
  {
    long time = System.currentTimeMillis();
    String queryName = String.valueOf(iterativeQuery.getQueryId());
    try
    {
      log.outline(1018, new Object[]{"IterativeQueryTask", queryName});
      dependTask.execute();
      if (isCanceled()) return;
      // The engine runs only after the dependent task has finished and no cancel has been seen.
      queryEngine.execute();
      if (isCanceled()) return;
    }
    finally
    {
      log.outline(1019, new Object[]{"IterativeQueryTask", queryName, String.valueOf(System.currentTimeMillis() - time)});
    }
  }

  protected int getQueryId() throws DSException
  {
    return iterativeQuery.getQueryId();
  }

  public synchronized Object getCrroectResult() throws DSException
  {
    return queryEngine.getRelation();
  }

  protected void onCancel(CancelEvent ce) throws DSException
  {
    super.onCancel(ce);
    if (queryEngine != null) queryEngine.cancel(cancelEvent);
  }

  protected void onClose() throws DSException
  {
    super.onClose();
    // Only the engine reference is dropped; nothing here closes the relation it returned.
    if (queryEngine != null) queryEngine = null;
  }
}
