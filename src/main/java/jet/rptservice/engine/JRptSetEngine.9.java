package jet.rptservice.engine;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.NormalGroupBreaker;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.util.Converter;
import jet.util.EngineExecuter;
import jet.util.NLSBundleInfo;
import jet.util.ThreadErrorListener;

public class JRptSetEngine implements EngineListener
{
    // key: report name, value: JRSReportEngine
    protected Hashtable htReportEngine = new Hashtable();
    protected ReportSetCenter rptSetCenter = null;
    private Locale locale;
    private TimeZone timeZone;


    private RSDInfo rsdInfo = null;
    protected String userName;
    protected RSDInfoForSingleRptSet rsdInforForRptSet = null;
    protected JetRptReportSet rptSet;
    protected JetUUniverse universe;
    private Hashtable htDynamicQueryInfo = new Hashtable();
    private DynamicQueryInfo dynamicQueryInfo = null;
    /**
     * Starts as Converter.UNKNOWN.
     */
    private int initParameterState = Converter.UNKNOWN;
    private Properties properties = null;
    private Hashtable asyncronizedSetPriority;
    private Hashtable backupDataStatus;
    protected JDataEngine dataEngine = null;
    private boolean beforeRunFlag = false;
    private ParameterManager parameterManager = null;
    protected SecurityContext secCxt = null;
    protected JReportEngine parentReportEngine;
    private JSubLinkContainer subLinkContainer;
    private LinkInfo linkInfo = null;
    private MasterDetailInfo masterDetailInfo = null;
    private JetRptSystemVariable systemVariable = new JetRptSystemVariable();
    private Locale sysLocale = null;
    private String columnName = null;
    private NLSBundleInfo nlsBundleInfo = null;


    private EngineExecuter engineExecuter = null;

    private JdbcDriversConfig driversConfig = null;

    private boolean createAccessController = false;


    /**
     * Every checked failure from loadJavaFormula is rethrown as JRScheduleException 220009, with
     * the class name as its only argument and the cause kept.
     */
    private JavaFormula loadFormula(String className)
        throws JRScheduleException
    {
        JavaFormula jformula = null;
        try
        {
            jformula = universe.loadJavaFormula(className);
        }
        catch (ReadFailureException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (FileNotFoundException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (GenerateFormulasCodeException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (IOException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (InstantiationException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (LoadJavaFormulaException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        return jformula;
    }

    /**
     * build a JavaFormula.
     *
     * @param className the name the formula is loaded by.
     * @return a JavaFormula.
     */
    public JavaFormula buildJavaFormula(String className)
        throws JRScheduleException
    {
        JavaFormula jformula = loadFormula(className);
        // collect the current values of the buffered parameters
        Hashtable hashValue = null;
        // params is left null when the buffer is null or empty. Otherwise it is a new table of
        // name to current value, taken now, so later buffer changes are not seen by this formula.
        Hashtable cacheParam = getParamsBuffer();
        if (cacheParam != null && !cacheParam.isEmpty())
        {
            hashValue = new Hashtable(cacheParam.size());
            Enumeration eParam = cacheParam.keys();
            Object key = null;
            while (eParam.hasMoreElements())
            {
                key = eParam.nextElement();
                // Hashtable rejects null values, so a buffered parameter whose value is null makes
                // this put throw NullPointerException.
                hashValue.put(key, ((ParamDesc) cacheParam.get(key)).getValue());
            }
        }
        // With no locale set, the JVM default locale's language is used.
        jformula.LOCAL_LANGUAGE = (locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage());
        jformula.params = hashValue;
        jformula.securityContext.set(secCxt);
        // The user name comes from getUserName(), not from the field of the same name that
        // buildGroupQuery uses.
        String userName = getUserName();
        String reportName = rptSet.getInstName();
        jformula.REPORT_NAME = reportName;
        jformula.__sys__USERNAME.set(userName);

        return jformula;
    }

    /**
     * Creates a GroupQuery that groups on the given column.
     *
     * @param dataSetCenter center holding the data set.
     * @param columnName 字段名。
     * @param dataQueryId id of the base query.
     * @param groupQueryId 组 ID。
     * @return a GroupQuery
     */
    private JGroupQuery buildGroupQuery(DataSetCenter dataSetCenter,
                                        String columnName, int dataQueryId,
                                        int groupQueryId) throws DSException, JRScheduleException
    {

        JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + columnName);
        JetRptDataSet jetDataSet = dataSetCenter.getDataSet();

        String dataSourceName1 = jetDataSet.getDataSourceName();
        String queryName1 = jetDataSet.getQueryName();
        DbColDesc[] otherDbColDesc = null;
        DbColDesc colDesc = universe.
                             getResourceByName(dataSourceName1, queryName1,
                                               columnName).getColDesc();

        // This sets the name on the descriptor object returned by getResourceByName, changing that
        // object itself.
        colDesc.colName = columnName;
        JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + colDesc.getColName());

        // A two-level group model. The root is level 0 and the leaf is level 1, grouped on colDesc
        // and parented to the root. Each level gets its own breaker built on that level.
        GroupModel rootGroup = new GroupModel(null, null, null, 0, -1, -1, -1,
                                              null, -1);
        NormalGroupBreaker nullGroupBreaker = new NormalGroupBreaker(rootGroup);
        rootGroup.setBreaker(nullGroupBreaker);
        LeafGroupModel leafGroup = new LeafGroupModel(colDesc, null,
            rootGroup, 1, -1, 0, -1, null, -1);
        NormalGroupBreaker leafGroupBreaker = new NormalGroupBreaker(leafGroup);
        leafGroup.setBreaker(leafGroupBreaker);
        LeafGroupList leafList = leafGroup.getList();
        GroupModel targetModel = rootGroup;
        // The record has two columns: index 0 is a descriptor with no name, and index 1 is the
        // grouped column.
        DbColDesc[] dbColDesc = new DbColDesc[2];
        dbColDesc[0] = new DbColDesc(null, 4, 0, 0, 2);
        dbColDesc[1] = colDesc;

        RecordModelInfo modelInfo = new RecordModelInfo(dbColDesc);
        modelInfo.setGroupable(leafList);
        // The record info, with the leaf list as its groupable, is attached to the root, and the
        // root is what the query receives.
        targetModel.setRecordModelInfo(modelInfo);
        JGroupQuery groupQuery = dataEngine.createGroupQuery(groupQueryId);
        // The group query with groupQueryId runs on top of the query with dataQueryId.
        groupQuery.setBaseId(dataQueryId);
        groupQuery.setGroupModel(targetModel);

        FormulaQueue formulaQueue = new FormulaQueue();
        groupQuery.setFormulaQueue(formulaQueue);

        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(isSingleThread());
        groupQuery.setOption(option);
        // The formula is loaded by the data source name. Only the user name is set on it here: no
        // parameters, language or security context, unlike buildJavaFormula.
        JavaFormula jformula = loadFormula(dataSourceName1);
        jformula.__sys__USERNAME.set(userName);
        groupQuery.setJavaFormula(jformula);

        return groupQuery;
    }

    /**
     * get report view from sub-engine in sub-report view
     * @param subReport the sub-report.
     * @return Report view.
     */
    public JetRptReport getSubReport(JetRptSubReport subReport)
    {
        JRLog.trace(6, "JRptSetEngine.getSubReport()..., subReport: " + subReport);
        SubReportInfo subRptInfo = null;
        JSubReportEngine subRptEngine = null;
        Vector reportEngines = getAllReportViewEngines();
        for (int index = 0, s = reportEngines.size(); index < s; index++)
        {
            JReportEngine rptEngine = (JReportEngine) reportEngines.
                elementAt(index);
            subRptInfo = rptEngine.getReportViewCenter().getSubRptInfo();
            ITreeIterator it = new PreOrderIterator(subRptInfo);
            // The pre-order walk yields the report's own node first, so it is skipped and only
            // sub-report nodes are compared.
            if (it.hasNext())
            {
                // root node is report engine itself
                it.next();
            }
            SubReportInfo node = null;
            while (it.hasNext())
            {
                node = (SubReportInfo) it.next();
                subRptEngine = node.getSubRptViewEngine();
                // Matching is by reference, not equals. The first match across all view engines
                // wins, and null is returned if none matches.
                if (subReport == node.getSubReport())
                {
                    return subRptEngine.getReportViewCenter().getReportView();
                }
            }
        }
        JRLog.trace(6, "Can't find sub report, subReport: " + subReport);
        return null;
    }


    /**
     * get the parameters of a report, or of all reports when reportName is null.
     * @return Vector the parameters.
     */
    public Vector getParameters(String reportName)
    {
        JRLog.trace(6, "JRptSetEngine.getParameters()..., rptName: " + reportName);
        Vector allParams = null;
        if (reportName == null)
        {
            // A null report name means the parameters of every report in the set, and every report
            // name is then used for sorting.
            allParams = parameterManager.getParameters();
        }
        else
        {
            String[] reportNames = collectParameterNames(reportName);
            allParams = parameterManager.getParameters(reportNames);
        }

        // A null or empty result from parameterManager is returned as is, without sorting.
        if (allParams != null && !allParams.isEmpty())
        {
            ArrayList listRptName = new ArrayList();
            if (reportName == null)
            {
                String[] rptNames = getReportNames();
                for (int i = 0; i < rptNames.length; i++)
                {
                    listRptName.add(rptNames[i]);
                }
            }
            else
                listRptName.add(reportName);

            List listParam = ObjectLogicFactory.
                getReportSetLogic().getSortParameters(rptSet, listRptName);
            if (listParam != null && !listParam.isEmpty())
            {
                Vector vSort = new Vector();
                vSort.addAll(listParam);
                //Sort the parameter
                Vector newParams = new Vector();
                String paramName = null;
                ParamDesc param;
                // Reorders parameters to the sorted name list. For each sorted name, the first
                // parameter matching case-insensitively is moved from allParams to newParams.
                // Whatever is left keeps its original order and goes at the end. Example:
                // allParams [A, B, C] and sort order [C, A] give [C, A, B].
                for (int sortIndex = 0; sortIndex < vSort.size(); sortIndex++)
                {
                    paramName = (String) vSort.elementAt(sortIndex);
                    for (int i = 0; i < allParams.size(); i++)
                    {
                        param = (ParamDesc) allParams.elementAt(i);
                        if (paramName.equalsIgnoreCase(param.getName()))
                        {
                            // This removes entries from the Vector that parameterManager returned,
                            // so that Vector is changed as well.
                            allParams.removeElementAt(i);
                            newParams.addElement(param);
                            break;
                        }
                    }
                }
                newParams.addAll(allParams);
                JRLog.trace(6, "End of JRptSetEngine.getParameters()..., return: " + newParams);
                return newParams;
            }
            else
            {
                JRLog.trace(6, "End of JRptSetEngine.getParameters()..., don't sort, return: " + allParams);
                return allParams;
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.getParameters()..., return blank.");
        return allParams;
    }

    private String[] collectParameterNames(String reportName)
    {
        Vector vecNames = new Vector();

        ReportCenter rptCenter = rptSetCenter.getReportCenter(reportName);
        Vector vecDataSetName = rptCenter.getUsedDataSet();
        for (int index = 0; index < vecDataSetName.size(); index++)
        {
            // Names are collected upper-cased and without duplicates, in order of first
            // appearance: the query's used parameters, then the data set's own, then the current
            // view's parameter keys. A null name vector is skipped.
            DataSet dataSet = (DataSet) rptSet.nameToObject( (String)
                vecDataSetName.elementAt(index));
            Vector vecParamNames = rptSetCenter.getQueryInfo(dataSet.
                getDataSourceName(), dataSet.getQueryName()).getUsedParameter();
            String name;
            for (int i = 0; vecParamNames != null && i < vecParamNames.size();
                 i++)
            {
                name = (String) vecParamNames.elementAt(i);
                name = name.toUpperCase();
                if (!vecNames.contains(name))
                {
                    vecNames.addElement(name);
                }
            }

            vecParamNames = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(dataSet);
            for (int i = 0; vecParamNames != null && i < vecParamNames.size();
                 i++)
            {
                name = (String) vecParamNames.elementAt(i);
                name = name.toUpperCase();
                if (!vecNames.contains(name))
                {
                    vecNames.addElement(name);
                }
            }

            // This loop runs once per data set, so a report with no used data sets contributes no
            // view parameters either. Repeats across data sets are dropped by the contains check.
            for (Enumeration pe = rptCenter.getReportViewCenter(
                     rptCenter.getReport().getCurViewName()).getParameters().keys();
                 pe.hasMoreElements(); )
            {
                name = (String) pe.nextElement();
                name = name.toUpperCase();
                if (!vecNames.contains(name))
                {
                    vecNames.addElement(name);
                }
            }
        }

        String[] strNames = new String[vecNames.size()];
        vecNames.copyInto(strNames);

        return strNames;
    }

    public Vector getParameters()
    {
        return getParameters(null);
    }

    /**
     * @return Vector all parameters in query by dataSourceName, querName
     */
    public Vector getParamNamesUsedInQuery(String dataSourceName, String queryName)
    {
        // Looked up through the main report set engine's center, not this engine's.
        return getMainRptSetEngine().getReportSetCenter().getQueryInfo(
            dataSourceName, queryName).getUsedParameter();
    }

    /**
     * purpose:清除实例
     */
    public void clearEngine(String reportName)
    {
        // Only drops the entry. Unlike clearMem(String), no view memory is released.
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
            htReportEngine.remove(reportName);
    }


    /**
     *
     * @param reportNames names of the reports
     * @param viewNames view names, one Vector per report
     * @return false if any report view engine failed
     */
    public boolean beforeRun(String[] reportNames, Vector[] viewNames,
                             EngineExecuter engineExecuter) throws Exception
    {
        JRLog.trace(6, "JRptSetEngine.beforeRun()..., rptNames: " + Tools.toString(reportNames) + " viewNames: " +Tools.toString(viewNames));
        JReportEngine engine = null;
        boolean result = true;
        // viewNames is read in parallel with reportNames, so it must have at least as many
        // entries. A null reportNames throws NullPointerException here.
        for (int rptIndex = 0; rptIndex < reportNames.length; rptIndex++)
        {
            for (int cnt = 0; cnt < viewNames[rptIndex].size(); cnt++)
            {
                String viewName = (String) viewNames[rptIndex].elementAt(cnt);

                engine = getReportViewEngine(reportNames[rptIndex], viewName);
                // A missing view engine is skipped and does not turn the result false.
                if (engine == null)
                {
                    JRLog.trace(6, "no report view engine for report: " +
                                reportNames[rptIndex] + " and view: " + viewName);
                    continue;
                }
                if (!engine.beforeRun(engineExecuter))
                {
                    JRLog.trace(6, "failed to beforRun for report: " +
                                reportNames[rptIndex] + " and view: " + viewName);
                    // Failure is recorded but the loop goes on, so every view still gets
                    // beforeRun.
                    result = false;
                }
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.beforeRun(), return: " + result);
        return result;
    }

    /**
     *
     * @param reportNames names of the reports
     * @param viewNames view names, one Vector per report
     * @param engineExecuter the executer
     * @return false if nothing was run or any report view engine failed
     * @throws Exception
     */
    public boolean afterInitParameter(String[] reportNames,
                                      Vector[] viewNames,
                                      EngineExecuter engineExecuter) throws
        Exception
    {
        JRLog.trace(6, "JRptSetEngine.afterInitParameter()..., rptNames: " + Tools.toString(reportNames) + " viewNames: " +Tools.toString(viewNames));
        // Returns false when reportNames is null or the engines were cleared. An empty reportNames
        // returns true.
        if (reportNames == null || htReportEngine == null)
            return false;
        JReportEngine engine = null;
        boolean result = true;
        for (int i = 0; i < reportNames.length; i++)
        {
            for (int cnt = 0; cnt < viewNames[i].size(); cnt++)
            {
                String viewName = (String) viewNames[i].elementAt(cnt);

                engine = getReportViewEngine(reportNames[i], viewName);
                if (engine == null)
                {
                    JRLog.trace(6, "no report view engine for report: " +
                                reportNames[i] + " and view: " + viewName);
                    continue;
                }
                // As in beforeRun, a failing view does not stop the remaining views.
                if (!engine.afterInitParameter(engineExecuter))
                {
                    JRLog.trace(6, "failed to afterInitParameter for report: " +
                                reportNames[i] + " and view: " + viewName);
                    result = false;
                }
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.afterInitParameter(), return: " + result);
        return result;
    }

    /**
     * purpose:清空指定报表的内存
     */
    public void clearMem(String reportName)
    {
        JRLog.trace(6, "JRptSetEngine.clearMem()..., rptSetEngine: " + this + " rptName: " + reportName);
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            Vector viewNames = getReportEngine(reportName).getViewNames();
            if (viewNames != null && !viewNames.isEmpty())
            {
                for (int i = 0; i < viewNames.size(); i++)
                {
                    clearViewMem(reportName, (String) viewNames.elementAt(i));
                }
            }
            // The report entry is removed only after its views are cleared, because clearViewMem
            // does nothing for a report name no longer in htReportEngine.
            htReportEngine.remove(reportName);
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
            return;
        }
    }
    
    private void resetParameter(String reportName, String viewName)
    {
        JRLog.trace(6, "JRptSetEngine.resetParameter()..., rptSetEngine: " + this + " rptName: " + reportName + " viewName: " + viewName);
        JRSReportEngine rptEngine;
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            rptEngine = getReportEngine(reportName);
            if (rptSetCenter != null)
            {
                // Forwarded only when the report name is registered in this engine.
                rptSetCenter.resetParameter(reportName, viewName);
            }
            JRLog.trace(6, "End of JRptSetEngine.resetParameter().");
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.resetParameter().");
            return;
        }
    }
    
    private void reset(String reportName, String viewName)
    {
    	long begin = 0;
    	// The start time is read only when trace level 6 is on. The cost line is printed under the
    	// same check, so the zero start is never used.
    	if (JRLog.isTrace(6))
    	{
    	    begin = System.currentTimeMillis(); 
    	    JRLog.trace(6, "JRptSetEngine.reset()..., rptSetEngine: " + this + " rptName: " + reportName + " viewName: " + viewName);
    	}
        JRSReportEngine rptEngine;
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            rptEngine = getReportEngine(reportName);
            if (rptSetCenter != null)
            {
                rptSetCenter.reset(reportName, viewName);
            }
            if (JRLog.isTrace(6))
            {
            JRLog.trace(6, "reset report set engine, cost time: " + (System.currentTimeMillis() - begin) + " [ms]");
            JRLog.trace(6, "End of JRptSetEngine.reset().");
            }
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.reset().");
            return;
        }
    }  
    
    private void clearViewMem(String reportName, String viewName)
    {
        JRLog.trace(6, "JRptSetEngine.clearMem()..., rptSetEngine: " + this + " rptName: " + reportName + " viewName: " + viewName);
        JRSReportEngine rptEngine;
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            rptEngine = getReportEngine(reportName);
            // Release order for one view: the report set center, then the report engine, then the
            // on-demand result set. createAccessController runs last, after the view's memory is
            // released.
            if (rptSetCenter != null)
            {
                rptSetCenter.clearMem(reportName, viewName);
            }
            rptEngine.clearMem(viewName);
            removeDemandResultSet(reportName, viewName);
            createAccessController(reportName, viewName);
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
            return;
        }
    }

    /**
     * After this runs, htReportEngine, rptSetCenter, dataEngine and the other references are null.
     * Methods that check htReportEngine for null then return early or return false.
     */
    public synchronized void clearMem()
    {
        JRLog.trace(6, "JRptSetEngine.clearMem()..., rptSetEngine: " + this);
        if (htReportEngine != null)
        {
            Enumeration engines = htReportEngine.keys();
            JRSReportEngine rptEngine;
            while (engines.hasMoreElements())
            {
                rptEngine = (JRSReportEngine) htReportEngine.get(engines.
                    nextElement());
                rptEngine.clearMem();

            }
            if (htReportEngine != null)
            {
                htReportEngine.clear();
                htReportEngine = null;
            }
        }
        if (rptSetCenter != null)
        {
            rptSetCenter.clearMem();
            rptSetCenter = null;
        }
        this.locale = null;
        this.timeZone = null;
        this.rptSet = null;
        this.universe = null;

        if (htDynamicQueryInfo != null)
        {
            Enumeration item = htDynamicQueryInfo.keys();
            DynamicQueryInfo info = null;
            while (item.hasMoreElements())
            {
                info = (DynamicQueryInfo) htDynamicQueryInfo.get(item.
                    nextElement());
                if ((getType() == 3) &&
                    (info.getResultSet() != null))
                {
                }
                info.clearMem();

            }
            if (htDynamicQueryInfo != null)
            {
                htDynamicQueryInfo.clear();
                htDynamicQueryInfo = null;
            }
        }
        if (dynamicQueryInfo != null)
        {
            if ((getType() == 3) &&
                (dynamicQueryInfo.getResultSet() != null))
            {
            }
            dynamicQueryInfo.clearMem();
            dynamicQueryInfo = null;
        }

        if (properties != null)
            properties = null;
        if (asyncronizedSetPriority != null)
        {
            asyncronizedSetPriority.clear();
            asyncronizedSetPriority = null;
        }
        if (backupDataStatus != null)
        {
            // The inner tables are cleared before the outer table is emptied.
            Enumeration item = backupDataStatus.keys();
            while (item.hasMoreElements())
            {
                ( (Hashtable) backupDataStatus.get(item.nextElement())).clear();
            }
            if (backupDataStatus != null)
            {
                backupDataStatus.clear();
                backupDataStatus = null;
            }
        }
        // A JSubRptSetEngine leaves parameterManager, dataEngine and rsdInfo untouched; only other
        // engines clear and close them.
        if ( ! (this instanceof JSubRptSetEngine) && parameterManager != null)
        {
            parameterManager.clearMem();
        }
        if ( ! (this instanceof JSubRptSetEngine) && dataEngine != null)
        {
            try
            {
                // A close failure is only traced, and the reference is dropped either way.
                dataEngine.close();
            }
            catch (DSException e)
            {
                JRLog.trace(6, e);
            }
            dataEngine = null;
        }
        if (secCxt != null)
        {
            secCxt = null;
        }
        this.parentReportEngine = null;
        this.subLinkContainer = null;
        this.linkInfo = null;
        this.masterDetailInfo = null;

        // rsdInfo is cleared only when rsdInforForRptSet was non-null.
        if (rsdInforForRptSet != null)
        {
            rsdInforForRptSet.clearMem();
            rsdInforForRptSet = null;
            if ( ! (this instanceof JSubRptSetEngine) && rsdInfo != null)
            {
                rsdInfo.clearMem();
                rsdInfo = null;
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.clearMem().");
    }

    public void ThreadException(Thread t, Throwable e)
    {
        // Each error is passed to every listener in list order. The elements must be
        // ThreadErrorListener instances.
        if (getListeners() != null && !getListeners().isEmpty())
        {
            ThreadErrorListener listener = null;
            for (int i = 0; i < getListeners().size(); i++)
            {
                listener = (ThreadErrorListener) getListeners().elementAt(i);
                listener.ThreadException(t, e);
            }
        }
    }
}
