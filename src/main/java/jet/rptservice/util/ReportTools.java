package jet.rptservice.util;

import com.mirevo.util.JRLog;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.connect.DbArray;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.controls.ColumnableMapping;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnName;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetVector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.groupengine.GroupModel;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.UserException;
import jet.formula.Aggregation;
import jet.formula.FormulaContainer;
import jet.formula.FormulaInfo;
import jet.formula.FormulaQueue;
import jet.formula.FormulatoJava;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;
import jet.formula.ParamDesc;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptColAttr;
import jet.report.JetRptCrosstab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptPicture;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValueContainer;
import jet.report.JetRptView;
import jet.report.JetRptViews;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.util.GetValueTools;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.exception.UniverseFileException;
import jet.upgrade.JUpgradeNotSupportedException;
import jet.upgrade.UpgradeUtil;
import jet.util.DbValueComparer;
import jet.util.EngineRuntimeInfo;
import jet.util.HashVector;
import jet.util.RuntimeInfo;
import jet.util.TreeIterater;

/**
 * Utility methods for loading report sets, building filter expressions
 * and preparing reports for browsing.
 */
public class ReportTools
{

    public static final int DATA_CONTAINER_COMMON = 0;
    public static final int DATA_CONTAINER_SECTION_OBJECT = 1;
    public static final int DATA_CONTAINER_CROSSTABLE = 2;
    public static final int DATA_CONTAINER_TABLE = 3;
    public static final int DATA_CONTAINER_REPORT_BODY = 4;
    public static final int DATA_CONTAINER_PARAGRAPH = 5;
    public static final int DATA_CONTAINER_TABULAR = 6;
    public static final int DATA_CONTAINER_TABULAR_CELL = 7;
    public static final int DATA_CONTAINER_MULTIVALUE_CONTAINER = 8;

    public static final int FORMULA_TYPE_CONSTANT_LEVER = 100;
    public static final int FORMULA_TYPE_PAGE_LEVER = 101;
    public static final int FORMULA_TYPE_GLOBAL_LEVER = 102;
    public static final int FORMULA_TYPE_GROUP_LEVER = 103;
    public static final int FORMULA_TYPE_RECORD_LEVER_PASS1 = 104;
    public static final int FORMULA_TYPE_RECORD_LEVER_PASS2 = 105;
    
    public static final int MAPPING_TYPE_DBFIELD = 0;
    public static final int MAPPING_TYPE_PARAMETER = 1;
    public static final int MAPPING_TYPE_FORMULA = 2;

    private static Hashtable logicCache = new Hashtable();

    /**
     * get DataConatiner Logic
     */
    public static DataContainerLogic getDataContainerLogic(int containerType)
    {
        DataContainerLogic dataContainerLogic = null;
        String instId = String.valueOf(containerType);
        if (logicCache.contains(instId))
        {
            return (DataContainerLogic) logicCache.get(instId);
        }
        switch (containerType)
        {
            case DATA_CONTAINER_SECTION_OBJECT:
                dataContainerLogic = ObjectLogicFactory.getSectionObjectLogic();
                break;

            case DATA_CONTAINER_CROSSTABLE:
                dataContainerLogic = ObjectLogicFactory.getCrosstabLogic();
                break;

            case DATA_CONTAINER_REPORT_BODY:
                dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
                break;

            case DATA_CONTAINER_TABLE:
                dataContainerLogic = ObjectLogicFactory.getTableLogic();
                break;

            case DATA_CONTAINER_PARAGRAPH:
                dataContainerLogic = ObjectLogicFactory.getParagraphLogic();
                break;

            case DATA_CONTAINER_TABULAR:
                dataContainerLogic = ObjectLogicFactory.getTabularLogic();
                break;

            case DATA_CONTAINER_TABULAR_CELL:
                dataContainerLogic =
                    ObjectLogicFactory.getMultiValueContainerLogic();
                break;

            case DATA_CONTAINER_MULTIVALUE_CONTAINER:
                dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
                break;
                
            default:
                dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
                break;
        }
        logicCache.put(instId, dataContainerLogic);
        return dataContainerLogic;

    }
    
   private static int getContainerType(JetRptDataContainer dataContainer) 
   {
       int containerType = -1;
       boolean isAppropriate = true;
       
       if ( dataContainer instanceof JetRptSectionObject )
       {
           containerType = DATA_CONTAINER_SECTION_OBJECT;
       }
       else if ( dataContainer instanceof JetRptCrosstab  )
       {
           containerType = DATA_CONTAINER_CROSSTABLE;
       }
       else if ( dataContainer instanceof JetRptReportBody  )
       {
           containerType = DATA_CONTAINER_REPORT_BODY; 
       }
       else if ( dataContainer instanceof JetRptNewTable  )
       {
           containerType = DATA_CONTAINER_TABLE; 
       }
       else if ( dataContainer instanceof JetRptParagraph  )
       {
           containerType = DATA_CONTAINER_PARAGRAPH; 
       }
       else if ( dataContainer instanceof JetRptTabular  )
       {
           containerType = DATA_CONTAINER_TABULAR; 
       }
       else if ( dataContainer instanceof JetRptTabularCell  )
       {
           containerType = DATA_CONTAINER_TABULAR_CELL; 
       }
       else if ( dataContainer instanceof JetRptMultiValueContainer  )
       {
           containerType = DATA_CONTAINER_MULTIVALUE_CONTAINER; 
       }
       else
       {
           isAppropriate = false;
       }
       
       if ( isAppropriate )
       {
           return containerType;
       }
       else
       {
           return -1;
       }
   }

    /**
     * get DataConatiner Logic
     */
    public static DataContainerLogic getDataContainerLogic(
            JetRptDataContainer dataContainer)
    {
        int containerType = getContainerType(dataContainer);
        return getDataContainerLogic(containerType);
    }

    /**
     * get the used dataSet by target component
     *
     * @param targetComp
     */
    public static DataSet getDataSet(JetRptObject targetComp)
    {
        if (targetComp == null) return null;
        JetRptDataContainer dataContainer = null;
        if (targetComp instanceof JetRptDataContainer)
        {
            dataContainer = (JetRptDataContainer) targetComp;
        }
        else
        {
            dataContainer = getDataContainerLogic(DATA_CONTAINER_COMMON).getDataContainer(targetComp, true);
        }

        if (dataContainer == null) return null;
        DataSet dataSet = getDataContainerLogic(dataContainer).getUsedDataSet(dataContainer);
        return dataSet;
    }

    /**
     * get the used dataSet by data container
     *
     * @param dataContainer
     */
    public static DataSet getDataSet(JetRptDataContainer dataContainer)
    {
        return getDataContainerLogic(dataContainer).getUsedDataSet(dataContainer);
    }

    /**
     * get the Data Container that the Target Component used
     *
     * @param targetComp
     */
    public static JetRptDataContainer getDataContainer(JetRptObject targetComp,
            boolean is_containerType)
    {

        if (is_containerType && targetComp instanceof JetRptDataContainer)
        {
            return (JetRptDataContainer)targetComp;
        }
        else
        {
            return getDataContainerLogic(DATA_CONTAINER_COMMON).getDataContainer(targetComp, true);
        }
    }

    /**
     * get Data Source Name used by Data Container
     *
     * @param dataContainer
     * @return dataSource name
     */
    public static String getDataSourceName(JetRptDataContainer dataContainer)
    {
        return getDataContainerLogic(dataContainer).getUsedDatasourceName(dataContainer);
    }

    /**
     * load universe by given universe name
     *
     * @param universeName
     */
    public static JetUUniverse loadUniverse(String universeName) throws
            ReadFailureException, UniverseFileException
    {
        JetUUniverse universe = null;
        JRLog.trace(6,
                "ReportTools.loadUniverse()... catName=" + universeName);
        universe = JetUUniverse.LoadUniverse(universeName);
        JRLog.trace(6,
                "End of ReportTools.loadUniverse()... catName = " + universeName+
                " universe = " + universe);
        return universe;

    }

    /**
     * load report set, upgrading an old report panel when needed
     *
     * @param rptSetName
     * @param styleFileName
     * @param bCache
     * @param universe
     */
    public static JetRptReportSet loadReportSet(String rptSetName,
            String styleFileName, boolean bCache, JetUUniverse universe) throws
            ReadFailureException
    {
        long starttime = System.currentTimeMillis();
        JRLog.trace(6,
                "ReportTools.loadReportSet()..." + " rptSetName=" + rptSetName +
                " styleGroupName = " + styleFileName + " bCache: " + bCache +
                " universe: " + universe);
        JetRptReportSet rptSet = null;
        try
        {
            JetObject jetobj = null;
            String path = null;
            if (bCache)
            {
                ReportLoader loader = new ReportLoader(rptSetName);
                loader.setEditable(true);
                jetobj = loadWithUniverse(loader, universe);
                path = loader.getFilePath();
            }
            else
            {
                LoaderNoCache loader = new LoaderNoCache(rptSetName);
                jetobj = loadWithUniverse(loader, universe);
                path = loader.getFilePath();
            }
            if (jetobj instanceof JetRptReportSet)
            {
                rptSet = (JetRptReportSet) jetobj;
                rptSet.setPath(path);
            }
            else if (jetobj instanceof JetRptReportPanel)
            {
                JRLog.trace(6,
                        "convert report panel to report set.");

                JetRptReportPanel rptPanel = (JetRptReportPanel) jetobj;
                try
                {
                    if (rptPanel.isBundled())
                    {

                        rptSet =
                                (JetRptReportSet) UpgradeUtil.upgradeRpt(
                                (JetRptObject) jetobj);
                    }
                    else
                    {
                        if (universe == null)
                        {
                            JUpgradeNotSupportedException ne = new
                                    JUpgradeNotSupportedException(
                                    215003);
                            throw new ReadFailureException(ne);
                        }
                        rptSet =
                                (JetRptReportSet) UpgradeUtil.upgradeRpt(
                                (JetRptObject) jetobj, universe);
                    }
                }
                catch (JUpgradeNotSupportedException re)
                {
                    throw new ReadFailureException();
                }

            }
            else
            {
                throw new ReadFailureException();
            }

        }
        catch (ReadFailureException re)
        {
            JRLog.error(1, re);
            throw re;
        }
        rptSet.setFullFileName(rptSetName);
        long endtime = System.currentTimeMillis();
        JRLog.trace(6,
                "ReportTools.loadReportSet()#######! cost time =" +
                (endtime - starttime));
        JRLog.trace(6,
                "End of ReportTools.loadReportSet()! rptSet=" + rptSet);
        return rptSet;
    }
    
    private static synchronized JetObject loadWithUniverse (LoaderNoCache loader,JetUUniverse universe)
    throws ReadFailureException
    {
        JetUUniverse univCached = JetUUniverse.GetCurrentUniverse();
        JetUUniverse.setUniverse(universe);
        JetObject jetobj = loader.load();
        JetUUniverse.setUniverse(univCached);
        return jetobj;
    }

    /**
     * get names of the rpt and view that is currently selected
     *
     * @param rptSet
     * @return String[] -which contains currRptName and currViewName
     */
    public static String[] getCurrentReportName(JetRptReportSet rptSet)
    {
        String[] names = new String[2];
        String currRptName = rptSet.getCurReportId();
        JetRptReport rpt = rptSet.getReport(currRptName);
        String currViewName = rpt.getCurViewName();

        names[0] = currRptName;
        names[1] = currViewName;
        return names;

    }

    /**
     * Make all reports in report set to Open status
     *
     * @param rptSet
     */
    public static void openAllReportView(JetRptReportSet rptSet)
    {
        synchronized (rptSet)
        {
            String[] allRptNames = rptSet.getAllReportsName();
            if (allRptNames == null || allRptNames.length == 0)
            {
                return;
            }
            for (int i = 0; i < allRptNames.length; i++)
            {
                JetRptReport rpt = rptSet.getReport(allRptNames[i]);
                rpt.setStatus(0);
                JetRptViews views = rpt.getViews();
                String[] viewNames = views.getAllViewNames();
                if (viewNames != null)
                {
                    for (int j = 0; j < viewNames.length; j++)
                    {
                        views.getRptView(viewNames[j]).setStatus(0);
                    }
                }
            }
        }

    }

    /**
     * get the opened views of the given reports
     *
     * @param rptSet
     * @param rptNames
     * @return Vector[] -every Vector contains the opened views' name of the
     * corresponding rpt
     */
    public static Vector[] getOpenReportViews(JetRptReportSet rptSet,
            String[] rptNames)
    {
        if (rptSet == null)
        {
            JRLog.trace(6,
                    "ReportTools.getOperReportViews()..., Error: rptSet can't be null.");
            return null;
        }
        if (rptNames == null)
        {
            return null;
        }

        Vector[] vRptViews = new Vector[rptNames.length];
        for (int i = 0; i < rptNames.length; i++)
        {
            vRptViews[i] = new Vector();
            JetRptReport rpt = rptSet.getReport(rptNames[i]);
            String[] nameArr = rpt.getOpenedViewNames();

            if (nameArr == null || nameArr.length == 0)
            {
                continue;
            }
            for (int j = 0; j < nameArr.length; j++)
            {
                vRptViews[i].addElement(nameArr[j]);
            }

        }
        return vRptViews;
    }

    /**
     * Make the given reports and all their views to Open status
     *
     * @param rptSet
     * @param rptNames
     */
    public static void openReports(JetRptReportSet rptSet, String[] rptNames)
    {
        if (rptSet == null || rptNames == null)
        {
            JRLog.trace(6,
                    "ReportTools.openReports(), rptSet = " + rptSet +
                    " rptNames = " + rptNames);
            return;
        }
        for (int i = 0; i < rptNames.length; i++)
        {
            JetRptReport report = rptSet.getReport(rptNames[i]);
            report.setStatus(0);
            String[] viewName = report.getAllViewName();
            for (int j = 0; j < viewName.length; j++)
            {
                JetRptView view = report.getViewObject(viewName[j]);
                view.setStatus(0);
            }
        }

    }

    /**
     * Make all reports and views to Open status that are selected
     *
     * @param rptSet
     * @param rptNames
     * @param vRptViews
     */
    public static void openReportViews(JetRptReportSet rptSet,
            String[] rptNames, Vector[] vRptViews)
    {
        if (rptSet == null || rptNames == null)
        {
            JRLog.trace(6,
                    "ReportTools.openReports(), rptSet = " + rptSet +
                    " rptNames = " + rptNames + " vRptViews = " + vRptViews);
            return;
        }
        if (rptNames.length != vRptViews.length)
        {
            JRLog.trace(6,
                    "ReportTools.openReports(), rptNames.length = " +
                    rptNames.length + " vRptViews.length = " +
                    vRptViews.length);
            return;
        }
        for (int i = 0; i < rptNames.length; i++)
        {
            JetRptReport report = rptSet.getReport(rptNames[i]);
            report.setStatus(0);
            String[] viewNames = (String[]) vRptViews[i].toArray(new String[0]);
            for (int j = 0; j < viewNames.length; j++)
            {
                JetRptView view = report.getViewObject(viewNames[j]);
                view.setStatus(0);
            }
        }

    }

    /**
     * Make the report and view that are selected to current report and view
     *
     * @param rptSet
     * @param rptName
     * @param viewName
     */
    public static void setCurrentReportView(JetRptReportSet rptSet,
            String rptName, String viewName)
    {
        //change current report to the one selected
        rptSet.setCurReportId(rptName);
        JetRptReport report = rptSet.getReport(rptName);
        if (report.getStatus() != 0)
        {
            report.setStatus(0);
        }

        //change current view to the one selected
        report.setCurViewName(viewName);
        JetRptView view = report.getViewObject(viewName);
        if (view.getStatus() != 0)
        {
            view.setStatus(0);
        }
    }

    public static IBooleanExpression getExpression(JDetailContainer container,
            JetUUniverse ju) throws JRScheduleException, ConditionException
    {
        IBooleanExpression joinExpr = null;

        DataSet ds = container.getDataSet();
        String jdb = ds.getDataSourceName();
        String jfq = ds.getQueryName();
        

        DbValueComparer join = container.getJoin();
        if (join != null)
        {
            joinExpr = getExpression(join,ju,jdb,jfq);
        }

        IBooleanExpression conditionExpr = combineConditions(container.getCondition(),
            container.getLogics(), ju,jdb,jfq);

        if (conditionExpr == null)
        {
            return joinExpr;
        }
        else
        {
            return ExpressionToolKit.buildAndExpression(joinExpr, conditionExpr);
        }
    }

    private static IBooleanExpression combineConditions(Vector condition,
            int[] logics,JetUUniverse universe, String datasourceResourceName, String queryEntityResourceName) throws
            JRScheduleException, ConditionException
    {
        IBooleanExpression expr = null;
        if (condition == null || condition.size() == 0) return expr;
        IBooleanExpression aExpr = null;
        Vector ex = new Vector();
        for (int i = 0; i < condition.size(); i++)
        {
            DbValueComparer conditionItem = (DbValueComparer) condition.elementAt(i);
            IBooleanExpression newExpr = getExpression(conditionItem,universe,datasourceResourceName, queryEntityResourceName);

            //first concatenate these conditions by "and" logic.
            if (aExpr == null)
            {
                aExpr = newExpr;
            }
            else
            {
                aExpr = combineAnd(aExpr, newExpr);
            }

            // logic 1 or 2 closes the current "and" group
            if (logics[i] == 1 ||
                logics[i] == 2)
            {
                ex.addElement(aExpr);
                //reset expr
                aExpr = null;
            }
        }

        // the groups are then concatenated by "or" logic
        for (int i = 0; i < ex.size(); i++)
        {
            IBooleanExpression iex = (IBooleanExpression) ex.elementAt(i);
            if (expr == null)
            {
                expr = iex;
            }
            else
            {
                expr = combineOr(expr, iex);
            }
        }

        return expr;

    }

    public static IBooleanExpression getExpression(JSubLinkContainer container,
            JetUUniverse universe) throws JRScheduleException, ConditionException
    {
        JRLog.trace(6,
                "ReportTools.getExpression(JSubLinkContainer,JetUUniverse)...");
        List sls = container.getSubLinks();
        if (sls == null || sls.size() == 0)
        {
            JRLog.trace(6, "return: null.");
            JRLog.trace(6,
                    "End of ReportTools.getExpression(JSubLinkContainer,JetUUniverse).");
            return null;
        }

        DataSet ds = container.getDataSet();
        String jdb = ds.getDataSourceName();
        String jfq = ds.getQueryName();
        
        IBooleanExpression expr = null;
        for (int i = 0; i < sls.size(); i++)
        {
            DbValueComparer conditionItem = (DbValueComparer) sls.get(i);

            IBooleanExpression newExpr = getExpression(conditionItem,universe,jdb,jfq);
            expr = combineAnd(expr, newExpr);
        }

        JRLog.trace(6,
                "return: " + expr.toString());
        JRLog.trace(6,
                "End of ReportTools.getExpression(JSubLinkContainer,JetUUniverse).");
        return expr;
    }

    public static IExpression getExpression(IExpression iex,
            JSubLinkContainer container, JetUUniverse universe) throws
            JRScheduleException, ConditionException
    {
        IBooleanExpression expr = getExpression(container, universe);
        return getAndExpression(iex, expr);

    }

    public static IExpression getExpression(IBooleanExpression iex, List sls,
            JetUUniverse universe, String datasourceResourceName, String queryEntityResourceName) throws
            JRScheduleException, ConditionException
    {
        if (sls == null || sls.size() == 0) return iex;

        IBooleanExpression expr = iex;
        for (int i = 0; i < sls.size(); i++)
        {
            DbValueComparer conditionItem = (DbValueComparer) sls.get(i);

            IBooleanExpression newExpr = getExpression(conditionItem,universe,datasourceResourceName, queryEntityResourceName);
            if (expr == null)
            {
                expr = newExpr;
            }
            else
            {
                expr = combineAnd(expr, newExpr);
            }
        }
        return expr;
    }

    public static IExpression getOrExpression(IBooleanExpression iex, List sls,
            JetUUniverse universe, 
            String datasourceResourceName, String queryEntityResourceName) throws
            JRScheduleException, ConditionException
    {
        if (sls == null || sls.size() == 0) return iex;

        IBooleanExpression expr = iex;
        for (int i = 0; i < sls.size(); i++)
        {
            DbValueComparer conditionItem = (DbValueComparer) sls.get(i);

            IBooleanExpression newExpr = getExpression(conditionItem,universe,datasourceResourceName, queryEntityResourceName);
            if (expr == null)
            {
                expr = newExpr;
            }
            else
            {
                expr = combineOr(expr, newExpr);
            }
        }
        return expr;
    }

    public static String getWhereString(JSubLinkContainer container)
    {
        List sls = container.getSubLinks();
        if (sls == null || sls.size() == 0)
        {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        int size = sls.size();
        for (int i = 0; i < sls.size(); i++)
        {
            DbValueComparer conditionItem = (DbValueComparer) sls.get(i);
            String colName = conditionItem.getColumnName();
            sb.append(colName + " ");

            String op = conditionItem.getOperString();
            sb.append(op + " ");

            String value = conditionItem.getValueString();
            sb.append(value + " ");
            if(i!=size-1)
            sb.append("and ");

        }
        return sb.toString();
    }

    private static IBooleanExpression combineAnd(IBooleanExpression before,
            IBooleanExpression after) throws ConditionException
    {
        if (before == null) return after;
        if (after == null) return before;
        return ExpressionToolKit.buildAndExpression(before, after);
    }

    private static IBooleanExpression combineOr(IBooleanExpression before,
            IBooleanExpression after) throws ConditionException
    {
        if (before == null) return after;
        if (after == null) return before;
        return (IBooleanExpression) ExpressionToolKit.buildOrExpression(before,
                after);
    }

    public static IExpression getAndExpression(IExpression before,
            IBooleanExpression after) throws ConditionException
    {
        if (before == null) return after;
        if (after == null) return before;
        ISetExpression se = null;
        IBooleanExpression innerExpression = null;
        if (ExpressionToolKit.isBooleanExp(before.expressionType()))
        {
            return ExpressionToolKit.buildAndExpression( (
                    IBooleanExpression) before, after);
        }
        else if (ExpressionToolKit.isSetExp(before.expressionType()))
        {
            se = findLastSetExpression(before);
        }
        // descend through the set expressions to the inner tuple expression
        IExpression iex = before;
        while (iex != null && !ExpressionToolKit.isTupleExp(iex.expressionType()))
        {
            if (!ExpressionToolKit.isSetExp(iex.expressionType()))
                throw new RuntimeException();

            iex = ( (ISetExpression) iex).getExpression();
        }
        innerExpression = (IBooleanExpression) iex;
        if (innerExpression == null)
        {
            se.setExpression( (IExpression) after);
        }
        else
        {
            se.setExpression(ExpressionToolKit.buildAndExpression(
                    innerExpression, after));
        }
        return before;
    }

    private static ISetExpression findLastSetExpression(IExpression before)
    {
        if (!ExpressionToolKit.isSetExp(before.expressionType())) return null;
        IExpression iex = ( (ISetExpression) before).
                                         getExpression();
        ISetExpression setExpr = null;
        IExpression innerExpr = before;
        while (iex != null && !ExpressionToolKit.isTupleExp(iex.expressionType()))
        {

            innerExpr = iex;
            iex = ( (ISetExpression) iex).getExpression();
        }
        setExpr = (ISetExpression) innerExpr;
        return setExpr;
    }

    public static IBooleanExpression getExpression(DbValueComparer conditionItem,
        JetUUniverse universe, String datasourceResourceName, String queryEntityResourceName)
        throws ConditionException, JRScheduleException {

        JRLog.trace(6,
         "ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String)...");
         JRLog.trace(6,
         "colName: " + conditionItem.getColumnName() + " op: " +
         conditionItem.getOperString() + " value: " +
         (conditionItem.getValue() == null ? "null" :
         Tools.toString(valueToList(conditionItem.getValue()).toArray())) +
         " dataSourceName: " + datasourceResourceName + " queryName: " +
         queryEntityResourceName);



        IExpressionFactory ief = ExpressionFactoryCreator.getIExpressionFactory(universe, datasourceResourceName);
        IOperatorFactory iof = ExpressionFactoryCreator.getIOperatorFactory();
        ExpressionFactoryCreator.getIOperatorInforFactory();

        String colName = conditionItem.getColumnName();
        
        int op;
        switch (conditionItem.operator) {
        case 0:
            // equals
            op = 556793872;
            break;
        case 1:
            // not equals
            op = 556793888;
            break;
        case 2:
            // less than
            op = 556794112;
            break;
        case 3:
            // more than
            op = 556793920;
            break;
        case 4:
            // less than or equals
            op = 556794368;
            break;
        case 5:
            // more than or equals
            op = 556793984;
            break;
        case 6:
            // in
            op = 556793857;
            break;
        default:
            throw new JRScheduleException(220004,
                    new String[]{String.valueOf(conditionItem.operator)}, null);

        }

        IVariableExpression mapping = null;
        int mappingNameType = getMappingNameType(universe, datasourceResourceName, queryEntityResourceName, colName);
        switch (mappingNameType) {
        case MAPPING_TYPE_DBFIELD:
            mapping = ief.createReference(colName);
            break;
        case MAPPING_TYPE_PARAMETER:
            mapping = ief.createParameter(colName, false);
            break;
        case MAPPING_TYPE_FORMULA:
            mapping = ief.createFormula(colName);
            break;
        default:
            JRLog.trace(6,
                        "invalid type of mapping type, return null.");
            JRLog.trace(6,
                        "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
            return null;
        }

        IVariableExpression ce = null;
        DbValue value = conditionItem.getValue();
        if (value == null) {
            JRLog.trace(6, "value is null, return null.");
            JRLog.trace(6,
                         "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
            return null;
        }
        if (value.isNull()){
            ISingleConditionExpression expr =  ief.createSingleConditionExp(iof.createSingleConsitionOp(288358401), mapping);
            JRLog.trace(6,
                    "value.isNull()=ture, return: " + expr.toExpString());
            JRLog.trace(6,
             "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
            return expr;

        }

        List values = valueToList(value);
        if (values == null || values.size() == 0) {
            JRLog.trace(6,
                    "value list is null or blank, return null.");
            JRLog.trace(6,
                    "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");

            return null;
        }
        IBinaryConditionExpression expression;
        // the constants take the value's type, as a parameter's do when it is pushed down: a text is quoted in the SQL
        int type = com.mirevo.api.datatypes.Types.sqlTypeToType(value.getSqlType());
        if ( op == 556793857) {
            IIn conditionOperator = iof.createInOp();
            IVariableList vl = ief.createVariableList("");
            for (int i = 0; i < values.size(); i++) {
                ce = ief.createConstant( (String) values.get(i));
                ce.setDataType(type);
                vl.addConstant( ( (IConstant) ce));
            }
            expression = ief.createBinaryInExp( conditionOperator, mapping, vl);
        } else {
            IBinaryConditionOperator conditionOperator =
                    iof.createBinaryConditionOp(op);
            ce = ief.createConstant((String) values.get(0));
            ce.setDataType(type);
            expression = ief.createBinaryConditionExp(conditionOperator, mapping, ce);
        }
        JRLog.trace(6,
             "return: " + expression.toExpString());
        JRLog.trace(6,
             "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
        return expression;

    }

    public static void saveToXml(JetRptObject o, String fileName) throws
            WriteFailureException
    {
        JRLog.trace(6,
                "saveToXml.saveToXml()..., o: " + o + " file: " + fileName);
        try
        {
            ReportLoader.save(o, "", fileName);
        }
        catch (WriteFailureException wce)
        {
            JRLog.error(2, wce);
            throw wce;
        }

        JRLog.trace(6,
                "save sucessfully!");
    }

    /**
     * @param field JetRptField
     * @return Vector
     */
    public static Vector getLinkedTargetComp(JRObjectTemplate field)
    {
        Vector vRet = null;
        if (field instanceof JetRptField)
        {
            vRet = ( (JetRptField) field).linkTargetCompInst.get();
            return vRet;
        }
        return vRet;
    }

    /**
     * use the sepcified data sources to create a new report set
     * @param reportSet JetRptReportSet
     * @param dataSourceNames Vector
     * @param is_deep boolean
     * @return JetRptReportSet
     */
    public static JetRptReportSet shrinkReportSet(JetRptReportSet reportSet,
        Vector dataSourceNames,
        boolean is_deep)
    {
        JetRptReportSet retrptSet = null;
        ReportSetLogic reportSetLogic = ObjectLogicFactory.getReportSetLogic();
        if (!is_deep)
        {
            retrptSet = reportSetLogic.shrinkReportSet(reportSet,dataSourceNames);
        }
        else
        {
            retrptSet = (JetRptReportSet)reportSet.deepDupWithName();
            retrptSet = reportSetLogic.shrinkReportSet(retrptSet,dataSourceNames);
        }

        return retrptSet;
    }
    
    private static List valueToList(DbValue value) {
        if(value.bNull){
            List valueList = new ArrayList();
            String sValue = value.toString();
            valueList.add(sValue);
            return valueList;
        }
        
    	if (value.desc == null || !value.desc.isArray()) {
    		List valueList = new ArrayList();
    		String sValue = null;
    		if(value instanceof DbDateTime){
    			String sFormat = null;
    			if (value instanceof DbDate) {
					sFormat = "yyyy-MM-dd";
				}else if (value instanceof DbTime) {
                    sFormat = "HH:mm:ss";
				}else {
					sFormat = "yyyy-MM-dd HH:mm:ss";
				}	
    			sValue = ((DbDateTime)value).toFormatString(sFormat);
    		}
    		else{
    			sValue = value.toString();
    		}
    		valueList.add(sValue);
    		return valueList;
        }
    	return arrayToList((DbArray)value);
    }

    private static List arrayToList(DbArray dbArray) {
    	ArrayList aValues = new ArrayList();
        int type = dbArray.getColDesc().sqlType;
    	switch (type) {
    	case Types.BIGINT:{
    		long[] value = (long[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.BIT:{
    		boolean[] value = (boolean[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.TINYINT:{
    		byte[] value = (byte[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.CHAR:
    	case Types.LONGVARCHAR:
    	case Types.VARCHAR:{
    		String[] value = (String[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(value[i]);
			}
			break;
    	}
    	case Types.DECIMAL:
    	case Types.NUMERIC:{
    		BigDecimal[] value = (BigDecimal[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.INTEGER:{
    		int[] value = (int[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.SMALLINT:{
    		short[] value = (short[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.REAL:
    	case Types.FLOAT:{
    		float[] value = (float[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.DOUBLE:{
    		double[] value = (double[]) dbArray.getValue();
			for (int i = 0; i < value.length; i++) {
				aValues.add(String.valueOf(value[i]));
			}
			break;
    	}
    	case Types.DATE:
    	case Types.TIME:
    	case Types.TIMESTAMP:{
    		long[] value = (long[]) dbArray.getValue();
			int[] nanos = null;
			SimpleDateFormat sdf = null;
			if (type == Types.DATE) {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}else if (type == Types.TIME) {
				sdf = new SimpleDateFormat("HH:mm:ss");
			}else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				nanos = dbArray.getNanos();
			}
			if (type == Types.TIMESTAMP) {
		    	for (int i = 0; i < value.length; i++) {
					Date date = new Date(value[i] + (nanos[i]/1000000));
					aValues.add(sdf.format(date));
		    	}	
			}else {
		    	for (int i = 0; i < value.length; i++) {
					Date date = new Date(value[i]);
					aValues.add(sdf.format(date));
		    	}	
			}
			break;
    	}
    	default:
    		JRLog.trace(6, "invalid sql type: " + type);
    	}
    	return aValues;
    }

    /**
     * judge subreport if has sublink
     *
     * @param sr
     */
    public static boolean hasSubLink(JetRptSubReport sr)
    {
        return hasSubLink(sr, null);
    }

    /**
     * judge subreport if has sublink
     *
     * @param sr
     * @param dataContainer
     */
    public static boolean hasSubLink(JetRptSubReport sr,
                                     JetRptDataContainer dataContainer)
    {
        boolean b = false;
        List links = sr.getSubLinkContainers();
        String instName = null;
        if (dataContainer != null)
        {
            instName = dataContainer.getInstName();
        }
        if (links != null)
        {
            JetRptSubLinkContainer slc = null;
            for (int i = 0; i < links.size(); i++)
            {
                slc = (JetRptSubLinkContainer) links.get(i);
                if (instName != null)
                {
                    if (slc.targetCompInst != null &&
                        slc.targetCompInst.get().contains(instName))
                    {
                        return true;
                    }
                }
                else
                {
                    List sls = slc.getSubLinks();
                    if (sls != null && sls.size() > 0)
                    {

                        return true;
                    }
                }
            }
        }

        if (instName == null)
        {
            List paramLinks = sr.getParameterLinks();
            if (paramLinks != null && paramLinks.size() > 0)
            {
                return true;
            }
        }

        List subReturnValueContainers = sr.getSubReturnValueContainers();
        if (subReturnValueContainers != null)
        {
            JetRptSubReturnValueContainer sc = null;
            for (int i = 0; i < subReturnValueContainers.size(); i++)
            {
                sc = (JetRptSubReturnValueContainer) subReturnValueContainers.
                     get(i);
                if (instName != null)
                {
                    if (sc.returnValueComponent != null &&
                        sc.returnValueComponent.get().equals(instName))
                    {
                        return true;
                    }
                }
                else
                {
                    List rvs = sc.getReturnVlaues();
                    if (rvs != null && rvs.size() > 0)
                    {
                        return true;
                    }
                }

            }

        }

        return b;
    }

    public static List getDBFieldNameList(JetUUniverse universe, String datasourceName, JetUFormulaInterface formula)
    {
        Vector nameList = new Vector();
        addDBFieldNames(universe, datasourceName, formula, nameList);
        return nameList;
    }
    

    private static void addDBFieldNames(JetUUniverse universe, String datasourceName,JetUFormulaInterface formula,
                                    Vector nameList)
    {
        FormulaInfo fi = formula.getFormulaInfo();
        Vector items = fi.refDBfield;
        Vector formulas = fi.refFormula;
        for (int i = 0; i < items.size(); i++)
        {
            String name = ((String)items.elementAt(i)).toUpperCase();
            if (!nameList.contains(name))
            {
                nameList.addElement(name);
            }
        }
        int size = formulas.size();
        for (int i = 0; i < size; i++)
        {
            JetUResourceEntity resourceEntity = universe.getResourceByName(datasourceName, (String)formulas.elementAt(i));
            if(resourceEntity!=null&&resourceEntity instanceof JetUFormulaInterface)
            {
                addDBFieldNames(universe, datasourceName, (JetUFormulaInterface)resourceEntity, nameList);
            }
            
        }
    }

    public static List getParamNameList(JetUUniverse universe,String datasourcename,JetUFormulaInterface formula)
    {
        Vector paramList = new Vector();
        addParameter(universe,datasourcename,formula,paramList);
        return paramList;
    }

    private static void addParameter(JetUUniverse universe,String datasourcename,JetUFormulaInterface formula,
                                     Vector paramList)
    {
        FormulaInfo fi = formula.getFormulaInfo();
        Vector paramItems = fi.refParameter;
        Vector formulas = fi.refFormula;
        for (int i = 0; i < paramItems.size(); i++)
        {
            String name = ((String)paramItems.elementAt(i)).toUpperCase();
            if (!paramList.contains(name))
            {
                paramList.addElement(name);
            }
        }
        int size = formulas.size();
        for (int i = 0; i < size; i++)
        {
            JetUResourceEntity resourceEntity = universe.getResourceByName(datasourcename, (String)formulas.elementAt(i));
            if(resourceEntity!=null&&resourceEntity instanceof JetUFormulaInterface)
            {
                addParameter(universe, datasourcename, (JetUFormulaInterface)resourceEntity, paramList);
            }
        }
    }

    public static HashVector getRefUFmls(JetUUniverse universe,String datasourceName,JetUFormula fml)
    {
        HashVector refUfmls = new HashVector();
        addFormula(universe,datasourceName, fml, refUfmls);
        return refUfmls;
    }

    private static void addFormula(JetUUniverse universe,String datasourceName,JetUFormula ufml,HashVector refUfmls)
    {

        String ufmlName = ufml.getResourceName().toUpperCase();
        if (!refUfmls.contains(ufmlName))
        {

            refUfmls.put(ufmlName, ufml);
            FormulaInfo fi = ufml.getFormulaInfo();
            Vector refFormulas = fi.refFormula;
            int size = refFormulas.size();
            for (int j = 0; j < size; j++)
            {
                JetUResourceEntity resourceEntity = universe.getResourceByName(datasourceName, (String)refFormulas.elementAt(j));
                if(resourceEntity!=null&&resourceEntity instanceof JetUFormula)
                {
                    addFormula(universe,datasourceName, (JetUFormula)resourceEntity, refUfmls);
                }
            }
        }
    }

    public static int getFormulaType(JetUUniverse universe,String datasourceName,JetUFormula formula)
    {
        int formulaType = -1;
        if (formula.isParsedOK() == false)
        {
            return  formulaType;
        }
        FormulaInfo fi = formula.formulainfo;
        if(fi.formulatype.getAttr()==0x09)
        {
            formulaType = FORMULA_TYPE_CONSTANT_LEVER;
        }
        else if (fi.isUsePageVar() ||fi.isNextPrev() 
                 ||fi.isNoRecordCalled() )
        {
            formulaType = FORMULA_TYPE_PAGE_LEVER;
        }
        else if (fi.formulatype.IsSum())
        {
            formulaType = FORMULA_TYPE_GROUP_LEVER;
        }
        else if (fi.isGlobal  &&
            (fi.isSysVar()==false
            && fi.refDBfield.size() < 1&&fi.refFormula.size()<1
            )
            )
        {
            formulaType = FORMULA_TYPE_GLOBAL_LEVER;
        }
        
        else if(fi.isGroupby )
        {
            formulaType = FORMULA_TYPE_RECORD_LEVER_PASS2;
        }
        else
        {
            formulaType = FORMULA_TYPE_RECORD_LEVER_PASS1;
        }
        return formulaType;
    }

    public static IExpression getIExpression(JetRptDataContainer dataContainer, JSubLinkContainer slc,SubLinkProcessor processor, JetUUniverse ju)
            throws JRScheduleException
    {

        String dcname = dataContainer.getInstName();

        IBooleanExpression linkExpr = null;

        if (slc != null)
        {
            List dataContainers = slc.getDataContainerNames();
            if (dataContainers != null && dataContainers.contains(dcname))
            {
                try{
                    linkExpr = processor.getExpression(slc, ju);
                }catch(ConditionException ce)
                {
                    throw new JRScheduleException(225002,
                    new String[]{" DataContainer [" + dataContainer.getInstName()+"]"},ce);
                }
            }
        }
        if (linkExpr != null)
        {
            return linkExpr;
        }
        else
        {
            return null;
        }
    }
    
    public static int getMappingNameType(JetUUniverse universe, String datasourceName, 
            String queryEntityName, String mappingName) throws JRScheduleException{
    	
    	JetUQueriable query = universe.getQueriableByResourceName(datasourceName, queryEntityName);
        if(query != null && query.getFieldByResourceName(mappingName) != null){
        	return MAPPING_TYPE_DBFIELD;
        }
        
        JetUDatabase db = universe.getDatabase(datasourceName);
        if (db == null) {
        	throw new JRScheduleException(220021,
            		new String[]{mappingName, datasourceName, queryEntityName},null);
        }
        
        JetUResourceEntity obj = db.getResourceByName(mappingName);
        if (obj == null) {
        	throw new JRScheduleException(220021,
            		new String[]{mappingName, datasourceName, queryEntityName},null);
        }else if (obj instanceof JetUParameter) {
			return MAPPING_TYPE_PARAMETER;
		}else if (obj instanceof JetUFormula) {
			return MAPPING_TYPE_FORMULA;
		}
        throw new JRScheduleException(220021,
        		new String[]{mappingName, datasourceName, queryEntityName},null);
    }
    
    /**
     * Adds the mapping name if it is not blank and not yet contained.
     */
    public static void addMappingNames(Vector containedMappingNames, String mappingName){
    	 if(mappingName != null && mappingName.trim().length() > 0 ){
    		  if(!containedMappingNames.contains(mappingName)){
      			    containedMappingNames.add(mappingName);
      			
      		  }
    	}
    }
    
    /**
     * Groups the formulas by their related branch; mode 0 stores the formula
     * names, any other mode stores the column descriptors.
     * @param formulas
     * @param formulasRelatedBranchs
     * @param is_containerType
     */
    public static Hashtable getBranchToFmls(Vector formulas, 
    							Hashtable formulasRelatedBranchs,
    							int is_containerType)
    {
    	Hashtable formulasGroupByBranch = new Hashtable();
    	
    	if(formulas == null)
    	{
    		return formulasGroupByBranch;
    	}
    	
    	for(int i = 0; i < formulas.size(); i ++)
    	{
    		JetRptFormula formula = (JetRptFormula)formulas.elementAt(i);
    		String formulaName = formula.getName();
    		String currBranch = "";
    		if(formulasRelatedBranchs != null && formulasRelatedBranchs.containsKey(formulaName))
    		{
    			currBranch = (String)formulasRelatedBranchs.get(formulaName);
    		}
    		
    		Vector v = (Vector)formulasGroupByBranch.get(currBranch);
    		if(v == null)
    		{
    			v = new Vector();
    			formulasGroupByBranch.put(currBranch, v);
    		}
    		if(is_containerType == 0)
    		{
    			v.addElement(formula.name.get());
    		}
    		else
    		{
    			v.addElement(formula.getColDesc());
    		}
    	}
    	
    	return formulasGroupByBranch;
    	
    }
    
    public static void getBranchToFilter(String targetInstName, Hashtable columnBranches, Hashtable paramBranches,
    		JSubLinkContainer slc, Hashtable branchToFilter, Hashtable paramHolder, JetUUniverse ju)
    {
    	if(slc == null)
    	{
    		return;
    	}
    	List dataContainers = slc.getDataContainerNames();
        if(dataContainers!= null && dataContainers.contains(targetInstName))
        {
            List r = slc.getSubLinks();
            getBranchToDbValueComparer(columnBranches, paramBranches, r, branchToFilter, paramHolder);
        }
    }
    
    public static void getBranchToDbValueComparer(Hashtable columnBranches, Hashtable paramBranches,
       List r, Hashtable branchToFilter, Hashtable paramHolder)
    {
    	if(r != null && r.size() > 0)
        {
    		for(int i = 0; i < r.size(); i ++)
    		{
    			DbValueComparer comparer = (DbValueComparer)r.get(i);
    			String colName = comparer.columnName;
    			
    			if(paramHolder.containsKey(colName.toUpperCase()))
    			{
    				((ParamDesc)paramHolder.get(colName.toUpperCase())).set(comparer.getValue());
    			}
    			else
    			{
	    			String currBranch = getAvailableBranch(colName, columnBranches, paramBranches);
	    			
	    			//convert to hashtable <String branchName, Vector<DbValueComparer dvs> obj>
	    			Vector dvs = (Vector)branchToFilter.get(currBranch);
	    			if(dvs == null)
	    			{
	    				dvs = new Vector();
	    				branchToFilter.put(currBranch, dvs);
	    			}
	    			
	    			DbValueComparer currDbValueCompa = new DbValueComparer();
	    			currDbValueCompa.columnName = comparer.columnName;
	    			currDbValueCompa.value = (DbValue)((comparer.value).clone());
	    			currDbValueCompa.operator = comparer.operator;
	    			dvs.addElement(currDbValueCompa);
	    		}
    		}
        }
    	
    }
    
    public static String getAvailableBranch(String colName, Hashtable columnBranches, Hashtable paramBranches)
	{
		String availableBranch = "";
		if(columnBranches != null)
		{
			String key = (String)columnBranches.get(colName);
			if(key != null)
			{
				availableBranch = key;
			}
			else
			{
				if(paramBranches != null)
				{
					String paramBranch = (String)paramBranches.get(colName);
					if(paramBranch != null)
					{
						availableBranch = paramBranch;
					}
				}
			}
		}
		return availableBranch;
	}
    
    public static Hashtable mergeBranchToFilter(Hashtable branchToFilter, Hashtable anotherBranchToFilter)
    {
    	Hashtable branchToDbCompa = new Hashtable();
    	if(branchToFilter != null && branchToFilter.size() > 0)
		{
    		Enumeration keys = branchToFilter.keys();
    		while(keys.hasMoreElements())
    		{
    			String currBranch = (String)keys.nextElement();
    			Vector currVector = (Vector)branchToFilter.get(currBranch);
    			Vector tempVector = new Vector();
    			for(int i = 0; i < currVector.size(); i ++)
    			{
    				tempVector.addElement(currVector.elementAt(i));
    			}
    			branchToDbCompa.put(currBranch, tempVector);
    		}
		}
    	if(anotherBranchToFilter != null && anotherBranchToFilter.size() > 0)
    	{
    		Enumeration keys = anotherBranchToFilter.keys();
    		while(keys.hasMoreElements())
    		{
    			String currBranch = (String)keys.nextElement();
    			Vector currVector = (Vector)anotherBranchToFilter.get(currBranch);
    			Vector currVector2 = (Vector)branchToDbCompa.get(currBranch);
    			if(currVector2 == null)
    			{
    				currVector2 = new Vector();
    				branchToDbCompa.put(currBranch, currVector2);
    			}
    			for(int i = 0; i < currVector.size(); i ++)
        		{
        			currVector2.addElement(currVector.elementAt(i));
        		}
    		}
    	}
    	return branchToDbCompa;
    }
    
    /**
     * Extract all filter conditions from given IExpression. 
     * Each condition is returned as a String[4] of source, operator,
     * target value and the logic operator that follows it.
     * @param compiled - IExpression to be extract.
     * @throws ConditionException
     * 				if there is any error during getting information.
     * @throws UserException
     * 				if the filter type is not supported.
     */
    public static List extractResourceFromIExpression(ITupleExpression compiled)
			throws ConditionException, UserException {
		int type;
		Vector container = new Vector();
		IExpression exp = compiled;
		type = exp.expressionType();
		if (ExpressionToolKit.isBinaryLogicExp(type)) {
			extractBinaryLogic(container, (IBinaryLogicExpression) exp, "");
		} else if (ExpressionToolKit.isBinaryConditionExp(type)) {
			extractBinaryCondition(container, (IBinaryConditionExpression) exp, "");
		} else if (ExpressionToolKit.isSingleConditionExp(type)) {
			extractSingleCondition(container, (ISingleConditionExpression) exp, "");
		} else if (ExpressionToolKit.isTripleConditonExp(type)) {
			extractTripleCondition(container, (ITripleConditionExpression) exp, "");
		} else {
			throw new UserException(
					210505);
		}
		return container;
	}

    private static void extractBinaryLogic(List container, IBinaryLogicExpression exp,
			String pre) throws ConditionException, UserException {
		IExpression left = exp.getExpression1();
		String operator = OperatorTypes.getOpTypeName(exp.getOperator()
				.operatorType());
		IExpression right = exp.getExpression2();
		int leftType = left.expressionType();
		int rightType = right.expressionType();
		if (ExpressionToolKit.isBinaryExp(leftType)
				&& ExpressionToolKit.isBooleanExp(leftType)) {
			if (ExpressionToolKit.isBinaryConditionExp(rightType)) {
				if (ExpressionToolKit.isConditionExp(leftType)) {
					extractBinaryCondition(container, (IBinaryConditionExpression) left,
							operator);
				} else {
					extractBinaryLogic(container, (IBinaryLogicExpression) left,
							operator);
				}
				extractBinaryCondition(container, (IBinaryConditionExpression) right, pre);
			} else if (ExpressionToolKit.isSingleConditionExp(rightType)) {
				if (ExpressionToolKit.isConditionExp(leftType)) {
					extractBinaryCondition(container, (IBinaryConditionExpression) left,
							operator);
				} else {
					extractBinaryLogic(container, (IBinaryLogicExpression) left,
							operator);
				}
				extractSingleCondition(container, (ISingleConditionExpression) right, pre);
			} else if (ExpressionToolKit.isTripleConditonExp(rightType)) {
				if (ExpressionToolKit.isConditionExp(leftType)) {
					extractBinaryCondition(container, (IBinaryConditionExpression) left,
							operator);
				} else {
					extractBinaryLogic(container, (IBinaryLogicExpression) left,
							operator);
				}
				extractTripleCondition(container, (ITripleConditionExpression) right,
						pre);
			} else {
				throw new UserException(
						210506);
			}
		} else if (ExpressionToolKit.isSingleConditionExp(leftType)) {
			if (ExpressionToolKit.isBinaryConditionExp(rightType)) {
				extractSingleCondition(container, (ISingleConditionExpression) left, operator);
				extractBinaryCondition(container, (IBinaryConditionExpression) right, pre);
			} else if (ExpressionToolKit.isSingleConditionExp(rightType)) {
				extractSingleCondition(container, (ISingleConditionExpression) left, operator);
				extractSingleCondition(container, (ISingleConditionExpression) right, pre);
			} else if (ExpressionToolKit.isTripleConditonExp(rightType)) {
				extractSingleCondition(container, (ISingleConditionExpression) left, operator);
				extractTripleCondition(container, (ITripleConditionExpression) right,
						pre);
			} else {
				throw new UserException(
						210506);
			}
		} else if (ExpressionToolKit.isTripleConditonExp(leftType)) {
			if (ExpressionToolKit.isBinaryConditionExp(rightType)) {
				extractTripleCondition(container, (ITripleConditionExpression) left,
						operator);

				extractBinaryCondition(container, (IBinaryConditionExpression) right, pre);
			} else if (ExpressionToolKit.isSingleConditionExp(rightType)) {
				extractTripleCondition(container, (ITripleConditionExpression) left,
						operator);
				extractSingleCondition(container, (ISingleConditionExpression) right, pre);
			} else if (ExpressionToolKit.isTripleConditonExp(rightType)) {
				extractTripleCondition(container, (ITripleConditionExpression) left,
						operator);
				extractTripleCondition(container, (ITripleConditionExpression) right,
						pre);
			} else {
				throw new UserException(
						210506);
			}
		} else {
			throw new UserException(
					210507);
		}

	}

    private static void extractBinaryCondition(List container,
			IBinaryConditionExpression exp, String pre)
			throws ConditionException, UserException {
		String sourcevalue = null;
		IExpression left = exp.getExpression1();
		IExpression right = exp.getExpression2();
		if (ExpressionToolKit.isReference(left.expressionType())) {
			if(ExpressionToolKit.isConstant(right.expressionType())){
				// n2[0]源
				sourcevalue = variableToString((IVariableExpression)left);
				// n2[1]操作符
				String op = OperatorTypes.getOpTypeName(exp.getOperator()
						.operatorType());
				
				String targetvalue;
				// n2[2]目标值
	            targetvalue = variableToString((IVariableExpression)right);
				container.add(new String[] {sourcevalue,op,targetvalue, pre });
			}
			else if(ExpressionToolKit.isVariableList(right.expressionType())){
	            // n2[0]源
	            sourcevalue = variableToString((IVariableExpression)left);
	            // n2[1]操作符
	            String op = OperatorTypes.getOpTypeName(exp.getOperator()
	                    .operatorType());
        
	            // n2[2]目标值
	            String targetvalue = variableListToString((IVariableList)right);

	            container.add(new String[] {sourcevalue,op,targetvalue, pre });
			}
			else {
            	throw new UserException(
            		210509);
            }


		}else {
        	throw new UserException(
        		210508);
        }
	}
    
    private static void extractSingleCondition(List container,
			ISingleConditionExpression exp, String pre)
			throws ConditionException, UserException {
    	
    	if (OperatorToolKit.isNotNull(exp.getOperator().operatorType())
    			|| OperatorToolKit.isNull(exp.getOperator().operatorType())) {
			String str0 = null;
			
    		// n2[0] sourcevalue
    		IExpression target = exp.getExpression();
    		if (ExpressionToolKit.isVariableList(target.expressionType())) {
    			str0 = variableListToString((IVariableList) target);
    		} else if(ExpressionToolKit.isReference(target.expressionType())){
            	str0 = variableToString((IVariableExpression) target);
            } else {
            	throw new UserException(
            		210509);

            }
    		// n2[1] operator
    		String op = OperatorTypes.getOpTypeName(exp.getOperator()
    				.operatorType());
    		// n2[2] Target value
    		String str2 = null;
    		
    		container.add(new String[] { str0, op, str2, pre });
    	} else {
    		throw new UserException(
    				210505);

    	}
    }

    private static void extractTripleCondition(List container,
			ITripleConditionExpression exp, String pre)
			throws ConditionException, UserException {
		if (OperatorToolKit.isBetween(exp.getOperator().operatorType())
				|| OperatorToolKit.isNotBetween(exp.getOperator().operatorType())) {
			String[] n2 = new String[4];
			// n2[0]Source Value
			IExpression target = exp.getExpression1();
			if(ExpressionToolKit.isVariableList(target.expressionType())){
				n2[0] = variableListToString((IVariableList) target);
			}
			else if(ExpressionToolKit.isReference(target.expressionType())){
				n2[0] = variableToString((IVariableExpression) target);
			}
            else {
            	throw new UserException(
            		210509);

            }
			// n2[1]操作符
			String op = OperatorTypes.getOpTypeName(exp.getOperator()
					.operatorType());

			n2[1] = op;
			String str1 = null;
            target = exp.getExpression2();
            if(ExpressionToolKit.isVariableList(target.expressionType())){
            	str1 = variableListToString((IVariableList) target);
			}
			if(ExpressionToolKit.isVariableExp(target.expressionType())){
				str1 = variableToString((IVariableExpression) target);
			}
			else{
				throw new UserException(
            		210509);

			}
			// n2[2]目标值
			String str2 = null;
            target = exp.getExpression3();
            if(ExpressionToolKit.isVariableList(target.expressionType())){
            	str2 = variableListToString((IVariableList) target);
			}
            else if(ExpressionToolKit.isConstant(target.expressionType())){
				str2 = variableToString((IVariableExpression) target);
			}
			else{
            	throw new UserException(
        			210509);

            }
            // both bounds are separated by a backspace character
            n2[2] = str1 + '\b' + str2;
			n2[3] = pre;
			container.add(n2);
		} else {
			throw new UserException(
					210505);
		}

	}
    
    private static String variableToString(IVariableExpression variable)
			throws ConditionException, UserException {
		int type = variable.expressionType();
		String str = "";
		// n2[0]Source Value
		if (ExpressionToolKit.isConstant(type)) {
			str = ((IConstant) variable).getValue();
		} else if (ExpressionToolKit.isFormula(type)) {
			str = ((IFormula) variable).getName();
		} else if (ExpressionToolKit.isParameter(type)) {
			str = ((IParameter) variable).getName();
		} else if (ExpressionToolKit.isReference(type)) {
			str = ((IReference) variable).getAttributeName();
		} else if (ExpressionToolKit.isVariableList(type)) {
			IVariableList vlist = (IVariableList) variable;
			int size = vlist.size();
			if (size == 0) {
				throw new UserException(210510);
			}
			// elements are separated by the bell character
			StringBuffer sb = new StringBuffer(size * 4);
			for (int i = 0; i < size - 1; i++) {
				sb.append(variableToString(vlist.getVariableExp(i)))
						.append(String.valueOf('\007'));
			}
			sb.append(variableToString(vlist.getVariableExp(size - 1)));
			str = sb.toString();
		} else {
        	throw new UserException(
        		210511);

		}
		return str;
	}
    
    private static String variableListToString(IVariableList vlist)
			throws ConditionException, UserException {
		int size = vlist.size();
		StringBuffer ret = new StringBuffer(vlist.getName());
		IExpression ce;
		for (int i = 0; i < size; i++) {
			ce = vlist.getVariableExp(i);
			if (ExpressionToolKit.isConstant(ce.expressionType())) {
				ret.append('\007');
				ret.append(variableToString((IVariableExpression) ce));
			}
		}
		return ret.toString();
	}
    
    public static ITupleExpression buildIExpressionUseResource(JetUUniverse universe,String dataSourceName,
    		List container) 
    			throws ConditionException, UserException {
    	
		ITupleExpression resultExpression = null;
		int size = container.size() - 1;
		if (size >= 0) {
			
			resultExpression = buildLogicExpression(
					container,
					size,
					ExpressionFactoryCreator
							.getIExpressionFactory(universe, dataSourceName),
					ExpressionFactoryCreator.getIOperatorFactory());
			
		} else {
			throw new UserException(210512);
		}
		
		return resultExpression;
	}
    
    private static IBooleanExpression buildConditionExpression(List container, int index, IExpressionFactory iep,
			IOperatorFactory iof) throws ConditionException, UserException {
		IBooleanExpression resultExpression = null;
		IVariableExpression source = null;
		IVariableExpression target;
		String[] n2 = (String[]) container.get(index);
		int oper = toOperatorCode(n2[1]);
		String str0 = n2[0];
		// The Source Value
		if (str0.indexOf('\007') >= 0) {
			source = iep.createVariableList(str0);
		} else {
			source = iep.createReference(str0);
		}
		if (oper == 288358402
				|| oper == 288358401) {
			// single Condition (NOT ISNULL, ISNULL)
			resultExpression = iep.createSingleConditionExp(iof
					.createSingleConsitionOp(oper), source);

		} else if (oper == 1093664770
				|| oper == 1093664769) {
			// Triple Condition (NOT BETWEEN, BETWEEN)
			String str1 = n2[2].substring(0, n2[2].indexOf('\b'));
			String str2 = n2[2].substring(n2[2].indexOf('\b') + 1);
			StringTokenizer stn;
			if (str1.indexOf('\007') > 0) {
				stn = new StringTokenizer(str1, String.valueOf('\007'));
				if (str1.startsWith(String.valueOf('\007'))) {
					target = iep.createVariableList("");
				} else {
					target = iep.createVariableList(stn.nextToken());
				}
				while (stn.hasMoreTokens()) {
					((IVariableList) target).addConstant(iep
							.createConstant(stn.nextToken()));
				}

			} else {
				// constant
				target = iep.createConstant(str1);
			}
			IVariableExpression target2;
			if (str2.indexOf('\007') > 0) {
				stn = new StringTokenizer(str2, String.valueOf('\007'));
				if (str2.startsWith(String.valueOf('\007'))) {
					target2 = iep.createVariableList("");
				} else {
					target2 = iep.createVariableList(stn.nextToken());
				}
				while (stn.hasMoreTokens()) {
					((IVariableList) target2).addConstant(iep
							.createConstant(stn.nextToken()));
				}
			} else {
				target2 = iep.createConstant(str2);
			}
			resultExpression = iep.createTripleConditionExp(iof
					.createTripleConditionOp(oper), source, target, target2);
		} else {
			// Binary Condition
			int op = toOperatorCode(n2[1]);
			IBinaryConditionOperator bco = iof.createBinaryConditionOp(op);

			if (op == 556793857
					|| op == 556793858) {
				// in, not in
				StringTokenizer st = new StringTokenizer(n2[2], String
						.valueOf('\007'));
				if (n2[2].startsWith(String.valueOf('\007'))) {
					target = iep.createVariableList("");
				} else {
					target = iep.createVariableList(st.nextToken());
				}
				while (st.hasMoreTokens()) {
					((IVariableList) target).addConstant(iep.createConstant(st
							.nextToken()));
				}
			} else {
				target = iep.createConstant(n2[2]);
			}
			resultExpression = iep
					.createBinaryConditionExp(bco, source, target);
		}
		return resultExpression;
	}
    
    private static IBooleanExpression buildLogicExpression(List container, int index, IExpressionFactory iep,
			IOperatorFactory iof) throws ConditionException, UserException {
		IBooleanExpression resultExpression;
		IBooleanExpression left;
		IBooleanExpression right = buildConditionExpression(container, index,
				iep, iof);
		if (index == 0) {
			resultExpression = right;
		} else {
			left = buildLogicExpression(container, index - 1, iep, iof);
			int op = toOperatorCode(((String[]) container.get(index - 1))[3]);
			resultExpression = iep.createBinaryLogicExp(iof
					.createBinaryLogicOp(op), left, right);
		}
		return resultExpression;
	}
    
    private static int toOperatorCode(String op) throws UserException {
    	if (op.equals("NOT")){
    		return 290455553;
    	}
    	if (op.equals("AND")) {
			return 558891010;
		}
    	if (op.equals("OR")){
    		return 558891012;
    	}
		if (op.equals("EQUALS")) {
			return 556793872;
		}
		if (op.equals("NOT EQUALS")) {
			return 556793888;
		}
		if (op.equals("MORE THAN")) {
			return 556793920;
		}
		if (op.equals("MORE THAN EQUALS")) {
			return 556793984;
		}
		if (op.equals("LESS THAN")) {
			return 556794112;
		}
		if (op.equals("LESS THAN EQUALS")) {
			return 556794368;
		}
		if (op.equals("ISNULL")) {
			return 288358401;
		}
		if (op.equals("NOT ISNULL")) {
			return 288358402;
		}
		if (op.equals("IN")) {
			return 556793857;
		}
		if (op.equals("NOT IN")) {
			return 556793858;
		}
		if (op.equals("LIKE")) {
			return 556793860;
		}
		if (op.equals("NOT LIKE")) {
			return 556793864;
		}
		if (op.equals("BETWEEN")) {
			return 1093664769;
		}
		if (op.equals("NOT BETWEEN")) {
			return 1093664770;
		}

		//联合操作符
		if(op.equals("SORT")){
			return 301989889;
		}
		
		if(op.equals("TOP N")){
			return 301989890;
		}
		
		if(op.equals("SELECT")){
			return 402653185;
		}
		
		if(op.equals("SORT")){
			return 402653186;
		}
		
		if(op.equals("PROJECT")){
			return 402653188;
		}
		
		if(op.equals("EXTEND")){
			return 402653192;
		}
		
		if(op.equals("CARTESIAN")){
			return 671089664;
		}
		
		if(op.equals("JOIN")){
			return 671090688;
		}
		
		if(op.equals("THETA JOIN")){
			return 671090689;
		}
		throw new UserException(
    				210513);
	}
    
    public static JetRptSummary buildRptFormula(String formulaName, MeasureInfo currMeasureInfo, FormulaContainer dataSrc)
	throws FormulaSyntaxErrorException
	{
    	String fs_trim_upper = formulaName.toUpperCase();
		
		JetRptSummary aFormula = new JetRptSummary();
		aFormula.setName(fs_trim_upper);
		aFormula.setDataSource(dataSrc);
		
		String dynamicSummary = null;
	
		String aggFunction = currMeasureInfo.getAggFunction();
		String groupByLevel = "0";
		String refMappingName = currMeasureInfo.getRefMappingName();
		if(dynamicSummary != null && dynamicSummary.length() > 0)
		{
			aFormula.setExpression(aggFunction,refMappingName,groupByLevel,dynamicSummary);
		}
		else
		{
			aFormula.setExpression(aggFunction,refMappingName,groupByLevel);
		}
		
		aFormula.parseFormula(new FormulatoJava("",null));
		
		return aFormula;
	}
    
    public static JetRptFormula buildRptFormula(String fs, JetUFormulaInterface ufi, FormulaContainer container)
        throws FormulaSyntaxErrorException {

        JetRptFormula formula = null;
        boolean bUseDS = isUseDynamicSummary(ufi);
        if (ufi instanceof JetUSummary) {
            JetUSummary eachSummary = (JetUSummary) ufi;
            formula = new JetRptSummary();
            formula.setDataSource(container);
            formula.setName(fs);
            String dynamicSummary = eachSummary.getSpecFuncKey();
            String groupByLevel = eachSummary.getGroupByFld();
            if (bUseDS) {
                try {
                    int i = Integer.parseInt(groupByLevel);
                    if (i > 0) {
                        i = 0;
                    }
                    groupByLevel = ( (Integer) i).toString();

                }
                catch (NumberFormatException nfe) {
                    throw new FormulaSyntaxErrorException(fs,
                        " Group by value error. It is not integer value for dynamic summary!");
                }
            }

            if (dynamicSummary != null && dynamicSummary.length() > 0) {

                ( (JetRptSummary) formula).setExpression(eachSummary.getFunction(),
                    eachSummary.getFieldName(), groupByLevel, dynamicSummary);
            }
            else {
                ( (JetRptSummary) formula).setExpression(eachSummary.getFunction(),
                    eachSummary.getFieldName(), groupByLevel);
            }
        }
        else {
            formula = new JetRptFormula(fs, ufi.getExpression(), container);
        }

        formula.parseFormula(new FormulatoJava("", null)); ;

        return formula;
    }

    

    public static boolean isUseDynamicSummary(JetUFormulaInterface ufi)
    {
        boolean isDS = false;
        if (ufi != null)
        {
            FormulaInfo fi = ufi.getFormulaInfo();

            Vector vec = fi.refAggregation;
            int len = vec.size();
            for (int i = 0; i < len; i++)
            {
                Aggregation aggregation = (Aggregation)vec.elementAt(i);
                if (aggregation.getAggDesc().isDynamicSummary())
                {
                    return true;
                }
            }
        }
        return isDS;
    }

	public static JetProperty getBLPropertyUseColumnName(JetObject jobj, String columnName)
	{
		JetProperty property = null;
		String blColumnName = ColumnableMapping.getBLColumnNameByColumnName(jobj, columnName);
		if(blColumnName != null)
		{
			JetProperty tempProperty = jobj.nameToProperty(blColumnName);
			if(tempProperty != null && tempProperty instanceof JetBLColumnable)
			{
				if(useProperty(tempProperty))
				{
					property = tempProperty;
				} 
			}
		}
		return property;
	}
	
    public static boolean useProperty(JetProperty property)
	{
		boolean useProperty = false;
		if(property != null)
		{
			String value = null;
			if(property instanceof JetBLColumnName || property instanceof JetColumnName)
			{
				value = property.toString();
			}
			else if(property instanceof JetVector)
			{
				Vector vValue = ((JetVector)property).get();
				if(vValue != null && vValue.size() > 0)
				{
					value = (String)vValue.firstElement();
				}
			}
			
			if(value != null && !value.equals(""))
			{
				useProperty = true;
			}
		}
		return useProperty;
	}
    
    public static Object getResourceEntity(JetUUniverse universe, String datasourceName, String queryEntityName, 
    		String resourceName, String className, boolean uvUseBusinessLogic)
    {
        Object moResc = null;
        if(universe != null)
        {
        	if(!uvUseBusinessLogic)
        	{
        		moResc = universe.getResourceByName(datasourceName, queryEntityName, resourceName);
        	}
        	else
        	{
				//when use business logic mapping name to field
				JBusinessLogic jbl = getBL(universe, datasourceName, queryEntityName, "");
				if(jbl != null)
				{
					moResc = jbl.get(resourceName);
				}
				else
				{
					moResc = getResourceEntity(universe, datasourceName, queryEntityName, resourceName, className, false);
				}
			}
        }
        return moResc;
    }
    
    public static JBusinessLogic getBL(JetUUniverse universe, String dataSourceName, String queryName,String className)
    {
        JBusinessLogic jbl = null;
        JetUQueriable uquery = universe.getQueriableByResourceName(dataSourceName, queryName);
        if (uquery instanceof JetUQuery)
        {
            jbl = ((JetUQuery)uquery).getBL();
        }
        else if (uquery instanceof JetUFileQuery)
        {
            jbl = ((JetUFileQuery)uquery).getBL();
        }
        else if (uquery instanceof JetUProcedure)
        {
            jbl = ((JetUProcedure)uquery).getBL();
        }
        else if (uquery instanceof JetUUserDataSource)
        {
            jbl = ((JetUUserDataSource)uquery).getBL();
        }
        return jbl;
	}
    
	public static BLNode getBLNode(JetUUniverse universe, String dataSourceName, String queryName, String className, String blName)
	{
		BLNode blNode = null;
		JBusinessLogic jbl = getBL(universe, dataSourceName, queryName, className);
		if(jbl != null)
		{
			blNode = jbl.get(blName);
		}
		return blNode;
	}
	
	public static GroupModel getGroupModelByGMIndex(GroupModel gms, int gmIndex)
	{	
		GroupModel moRet = null;
		if(gmIndex >= 0)
		{
			GroupModel gm = gms;
			while(gm != null)
			{
				int gml_gmIndex = gm.getGroupIndex();
				if(gml_gmIndex == gmIndex)
				{
					moRet = gm;
					break;
				}
				gm = gm.nextToMe();
			}
		}
		return moRet;
	}
    
    public static String getDisplayName(DataSet dataset, String colName, boolean is_binLogic,   
			 ReportViewCenter rvCenter) 
	throws JRScheduleException
	{
		if(colName == null)
		{
			return null;
		}
		
		String colName_trim_upper = colName.toUpperCase();
		
		String displayName = "";
		
		if(is_binLogic)
		{
			BLNode blNode = ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataset, colName);
			if(blNode != null && blNode instanceof DataElementInfo)
			{
				DataElementInfo dataElementInfo = (DataElementInfo)blNode;
				displayName = dataElementInfo.getDisplayName();
				dataElementInfo.getRefMappingName();
		    }			
		}
		else
		{
			if(!dataset.hasDisplayName())
			{
				displayName = colName_trim_upper;
			}
			else
			{
				displayName = getDisplayName(dataset, colName_trim_upper, rvCenter);
			}
			
			if(displayName == null || displayName.equals(""))
			{
				displayName = colName_trim_upper; 
			}
		}
		
		return displayName;
	}
	
	private static String getDisplayName(DataSet ds, String colName, ReportViewCenter rvCenter) 
	throws JRScheduleException
	{
		Vector vColAttrs = ds.getResourceAttrs();
		for(int i = 0; i < vColAttrs.size(); i ++)
		{
			JetRptColAttr eachColAttr = (JetRptColAttr)vColAttrs.elementAt(i);
			String resname = eachColAttr.resourceName.get();
			if(colName.compareToIgnoreCase(resname) == 0)
			{
				String displayName = "";
				if(eachColAttr.displayName.isChangeByOther())
				{
					JRptSetEngine rptEngine = rvCenter.getReportViewEngine().getRptSetEngine();
					
					List v_displayname;
					try
					{
						v_displayname = GetValueTools.getFormulaValueList(rptEngine, ds, 
							eachColAttr.displayName.getChangeByObjectName().toUpperCase(),
								0, 1);

					}
					catch(DSException dse)
					{
						throw new JRScheduleException(dse);
					}				
					catch(JRScheduleException jre)
					{
						throw jre;
					}
					if(v_displayname != null && v_displayname.size() > 0)
					{
						displayName = v_displayname.get(v_displayname.size() - 1).toString();
					}
				}
				else
				{
					displayName = eachColAttr.displayName.get();
				}
				 
				return displayName;
			}
		}
		return null;
	}
	
	/**
	 * Whether the data container is a non-parallel section object or table.
	 */
   public static boolean isDrillPathComponent(JetRptDataContainer dc) 
   {
       if (dc == null) {
           return false;
       }
       boolean drillAvailable = false;
       if ( (dc instanceof JetRptSectionObject ) || (dc instanceof JetRptNewTable) )
       {   
           if (ObjectLogicFactory.getDataContainerLogic().isParallel(dc)){
               drillAvailable = false;
           } else {
               drillAvailable = true;
           }
           
       } 
       return drillAvailable;
   }
   
   public static IExpression cloneIExpression(IExpression exp) 
   throws ConditionException
   {
       return ExpressionToolKit.cloneExpression(exp);
   }    
   
   /**
    * Support Browse Action
    */
   private static Vector browseActionClassNames = new Vector();
   static
   {
	   browseActionClassNames.addElement( JetRptSectionObject.class.getName() );
	   browseActionClassNames.addElement( JetRptNewTable.class.getName() );
   }
   
   public static boolean supportBrowseAction(JetObject jobject)
   {
	   return browseActionClassNames.contains( jobject.getClass().getName() );
   }
   
   
   /**
    * collect the names of the summary formulas from the given group level on
    */
   public static Vector getGroupLevelValue(FormulaQueue fml, int start_level)
   {
	   Vector rExpressions = new Vector();
	   if( fml !=null )
	   {
		   for( int gl = start_level; gl<fml.getGroupSize(); gl++ )
		   {
			   Vector queueVector = fml.getSumFmlQueue(1,gl);
			   Vector vHSumQueue = fml.getGlobalHSumQueue(gl);
			   Vector vFSumQueue = fml.getGlobalFSumQueue(gl);
			   
			   // put the formula names into rExpressions
			   addFormulaNames(rExpressions,queueVector);
			   addFormulaNames(rExpressions,vHSumQueue);
			   addFormulaNames(rExpressions,vFSumQueue);
		   }
	   }
	   
	   return rExpressions;
   }
   
   private static void addFormulaNames( Vector rExpressions, Vector queueVector )
   {
	   int size = queueVector == null ? 0 : queueVector.size();
	   for( int i = 0; i< size; i++ )
	   {
		   JetRptFormula formula = (JetRptFormula)queueVector.elementAt( i );
		   if( !rExpressions.contains( formula.getName() ) )
		   {
			   rExpressions.addElement( formula.getName() );
		   }
	   }
   }
   
   
   /**
    * get the actual export style group by source object  
    */
   public static final String getActualExportStyleGroup(String oriExportStyleGroup, JetRptReport currReport)
   {
	   Vector origKeys = new Vector();
		String styleGroup = oriExportStyleGroup;
		String[] branchKeys = new String[] { "defined\u0007dhtml\u0007export\u0007style", "defined\u0007rst\u0007export\u0007style",
				"defined\u0007html\u0007export\u0007style", "defined\u0007excel\u0007export\u0007style",
				"defined\u0007pdf\u0007export\u0007style", "defined\u0007text\u0007export\u0007style",
				"defined\u0007rtf\u0007export\u0007style", "defined\u0007xml\u0007export\u0007style",
				"defined\u0007ps\u0007export\u0007style", "defined\u0007fax\u0007export\u0007style"};
		for(int i = 0; i < branchKeys.length; i ++)
		{
			origKeys.addElement(branchKeys[i]); 
		}
		int currKeyIndex = origKeys.indexOf(styleGroup);
		if(currKeyIndex != -1)
    	{
			switch (currKeyIndex)
			{
	    		case 0:
	    			styleGroup = currReport.stlGrpOfDHTML.get();
	    			break;
				case 1:
					styleGroup = currReport.stlGrpOfRST.get();
					break;
				case 2:
					styleGroup = currReport.stlGrpOfHTML.get();
					break;
				case 3:
					styleGroup = currReport.stlGrpOfExcel.get();
					break;	
				case 4:
					styleGroup = currReport.stlGrpOfPDF.get();
					break;
				case 5:
					styleGroup = currReport.stlGrpOfText.get();
					break;
				case 6:
					styleGroup = currReport.stlGrpOfRTF.get();
					break;
				case 7:
					styleGroup = currReport.stlGrpOfXML.get();
					break;	
				case 8:
					styleGroup = currReport.stlGrpOfPS.get();
					break;
				case 9:
					styleGroup = currReport.stlGrpOfFax.get();
					break;							
				default:
					break;
			}
    	}
		
		return styleGroup;
   }
   
   
   /**
    * compare two runtime infos, resolving the export style groups of the report
    */
   public static final boolean equals(RuntimeInfo info1, RuntimeInfo info2, JetRptReport currReport)
   {
	   if(currReport == null)
	   {
		   throw new NullPointerException();
	   }
	   
	   RuntimeInfo adjustedInfo1 = info1;
	   if(!currReport.precisionSense.get() && (info1.isHighPrecision() != info2.isHighPrecision()))
	   {
		   adjustedInfo1 = EngineRuntimeInfo.createEngineRuntimeInfo(info1);
	   
		   adjustedInfo1.setHighPrecision(info2.isHighPrecision());
	   }
	   
	   if(Tools.equals(adjustedInfo1, info2))
	   {
		   return true;
	   }
	   else
	   {
		   if(adjustedInfo1.isHighPrecision() != info2.isHighPrecision())
		   {
			   return false;
		   }
		   else
		   {
			   String actualStyleGroup1 = getActualExportStyleGroup(adjustedInfo1.getExportStyleGroup(), currReport);
			   String styleGroupInInfo2 = info2.getExportStyleGroup();
			   String actualStyleGroup2 = getActualExportStyleGroup(styleGroupInInfo2, currReport);
			   
			   return Tools.equals(actualStyleGroup1, actualStyleGroup2);
		   }
	   }
   }
   
   /**
    * createReportSet
    */
   public static final JetRptReportSet createReportSet(JetRptReportSet rptSet,
    		JetRptReport rpt,
            String dataContainerName,
            String[] removedContainerName)
   {
	   ReportSetLogic rptSetLogic = ObjectLogicFactory.getReportSetLogic();
	   BasicComponentLogic componentLogic = ObjectLogicFactory.getBasicComponentLogic();
	   
	   JetRptReportSet dstRptSet = rptSetLogic.createReportSet(rptSet.getUniverse());
       JetRptReport old_rpt = rpt;
       JetRptReport newRpt = (JetRptReport) old_rpt.deepDupWithName();
       newRpt.getRptBody().dataSet.set(null);
       Vector children = newRpt.getRptBody().getChildren();
       if(children != null)
       {
           for(int i = children.size();i-- > 0;)
           {
        	   componentLogic.remove((JetObject)children.elementAt(i));
           }
       }
       JetRptDataContainer old_sec  = (JetRptDataContainer)old_rpt.nameToObject( dataContainerName );
       
       JetRptDataSet newDataSet = (JetRptDataSet)((JetRptDataSet)ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(old_sec)).deepDupWithName();
       try{
           newDataSet.setIExpression(null);
           newDataSet.setPreIExpression(null);
       }catch(ConditionException ce){JRLog.trace(5, ce);}
       newDataSet.setMappingListSrc(1);
       
       // remove sub reports and clear the link properties
       JetRptDataContainer newSection = (JetRptDataContainer)old_sec.deepDupWithName();
       
       TreeIterater ti = new TreeIterater( newSection,false );
       JetObject jobj = null;
       while( ( jobj =(JetObject)ti.next() )!= null ){
    	   if( jobj instanceof JetRptSubReport ){
    		   componentLogic.remove( jobj );
    		   continue;
    	   }
    	   clearLinkFields( jobj );
       }
       
       // filter removed data container  
       if( removedContainerName!=null && removedContainerName.length>0 ){
           for( int i=0;i<removedContainerName.length;i++ ){
               JetObject removeObj = findByInstName( newSection,removedContainerName[i] );
               if( removeObj != null ) componentLogic.remove( removeObj ); 
           }
       }
       
       // clear expression
       DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
       dataContainerLogic.clearBrowserIExpression(newSection, 4098);
       dataContainerLogic.clearDrillIExpression(newSection);
       dataContainerLogic.clearIExpression(newSection);
       newSection.dataSet.setObject(newDataSet);
       newSection.dataInherit.set(false);
       
       
       // add reportsection and dataset to report set
       newSection.x.setUnitValue(0);
       newSection.y.setUnitValue(0);
       
       newSection.dataInherit.set(false);
       newSection.dataSet.setObject(newDataSet);
       
       
       dstRptSet.addReport(newRpt);
       if(ObjectLogicFactory.getPageLogic().getPage(old_sec)!=null)
       {
    	    JetRptPagePanel pPanel = new JetRptPagePanel();
       		pPanel.setEditable();
       		componentLogic.add((JetContainable)newRpt.getRptBody(), 
       			(JetObject)pPanel );
    	   
	       JetRptPageStart pageStart = new JetRptPageStart();
	       pageStart.setPagePanel( pPanel );
	       componentLogic.add((JetContainable)newRpt.getRptBody(), (JetObject)pageStart);
	    	   
	       componentLogic.add((JetContainable)newRpt.getRptBody(), (JetObject)newSection );
	       JetRptPageEnd pageEnd = new JetRptPageEnd();
	       pageEnd.setPagePanel( pPanel );
	       componentLogic.add((JetContainable)newRpt.getRptBody(), (JetObject)pageEnd);
	       String oriPageMode = newRpt.getCurrentViewObject().getPageMode();
	       newRpt.getCurrentViewObject().setPageMode(JetRptView.LOGIC_PAGE);
	       if(!oriPageMode.equals(JetRptView.LOGIC_PAGE))
	          resetBlockIndexes(newSection);
       }
       dstRptSet.addDataSet(newDataSet);
       
       return dstRptSet; 
   }
   
   private static final void resetBlockIndexes(JetRptDataContainer dc)
   {
       TreeIterater tree = new TreeIterater( dc,true );
       
       JetObject jobj = null;
       
       while( (jobj =(JetObject)tree.next() )!= null )
       {
           if ( jobj instanceof JetRptGroupPanel )
           {
               ((JetRptGroupPanel)jobj).currentBlockIndex.set(0);
               ((JetRptGroupPanel)jobj).itemsPerBlock.set(-1);
           }
           else if (jobj instanceof JetRptDetailPanel)
           {
               ((JetRptDetailPanel)jobj).currentBlockIndex.set(0);
               ((JetRptDetailPanel)jobj).itemsPerBlock.set(-1);
           }
           else if (jobj instanceof JetRptTableDetail)
           {
               ((JetRptTableDetail)jobj).currentBlockIndex.set(0);
               ((JetRptTableDetail)jobj).itemsPerBlock.set(-1);
           }
       }
   }
   
   public static final void doGoToDetail(JetRptReport currentReport,String targetComponent)
   {
	   GoToComponentInfo info = new GoToComponentInfo(currentReport,targetComponent);
	   JetObject source_obj = null;
       while ( ( source_obj = (JetObject)info.iterater.next() ) != null )
       {
    	   
           if  ( source_obj instanceof JetRptSection  )
           {
        	   if ( info.sections.contains( source_obj ) )
        	   {
        		   setSectionSuppressed( (JetRptSection)source_obj,false,false );
        	   }
        	   else
        	   {
        		   setSectionSuppressed( (JetRptSection)source_obj,true,true );
        	   }
           }
       }
   }
   
   public static final void doGoTo(JetRptReport currentReport,String targetComponent)
   {
	   GoToComponentInfo info = new GoToComponentInfo(currentReport,targetComponent);
	   JetObject source_obj = null;
       while ( ( source_obj = (JetObject)info.iterater.next() ) != null )
       {
           if  ( source_obj instanceof JetRptSection  )
           {
        	   if ( info.sections.contains( source_obj ) )
        	   {
        		   if ( !info.startObject.getChildren().contains( source_obj ) )
        		   	setSectionSuppressed( (JetRptSection)source_obj,false,false );
        	   }
        	   else
        	   {
        		   setSectionSuppressed( (JetRptSection)source_obj,true,true );
        	   }
           }
       }
   }
   
   public static final void doGoUp(JetRptReport currentReport,String targetComponent)
   {
	   GoToComponentInfo info = new GoToComponentInfo(currentReport,targetComponent);
	   JetObject source_obj = null;
       while ( ( source_obj = (JetObject)info.iterater.next() ) != null )
       {
           if  ( source_obj instanceof JetRptSection  )
           {
        	   if ( info.sections.contains( source_obj ) )
        	   {
        		   if ( !info.startObject.getChildren().contains( source_obj ) )
        		   	setSectionSuppressed( (JetRptSection)source_obj,false,false );
        	   }
        	   else
        	   {
        		   setSectionSuppressed( (JetRptSection)source_obj,true,true );
        	   }
           }
       }
   }
   
   public static final void doGoDown(JetRptReport currentReport,String targetComponent)
   {
	   GoToComponentInfo info = new GoToComponentInfo(currentReport,targetComponent);
	   JetObject source_obj = null;
       while ( ( source_obj = (JetObject)info.iterater.next() ) != null )
       {
           if  ( source_obj instanceof JetRptSection  )
           {
        	   if ( info.sections.contains( source_obj ) )
        	   {
        		   if ( !info.startObject.getChildren().contains( source_obj ) )
        		   	setSectionSuppressed( (JetRptSection)source_obj,false,false );
        	   }
        	   else
        	   {
        		   setSectionSuppressed( (JetRptSection)source_obj,true,true );
        	   }
           }
       }
   }
   
   private static final JetObject findByInstName(JetObject dc,String instName)
   {
       TreeIterater tree = new TreeIterater( dc,false );
       JetObject rJobj = null;
       JetObject jobj = null;
       while( (jobj =(JetObject)tree.next() )!= null )
       {
           if ( jobj.getInstName().equals(instName) )
           {
               rJobj = jobj;
               break;
           }
       }
       return rJobj;
   }
   
   private static final void setSectionSuppressed(JetRptSection old_sec,boolean drillbrowser_suppressed,boolean goto_suppressed)
   {
       old_sec.suppressed.set( drillbrowser_suppressed );
       old_sec.invisible.set( goto_suppressed );
   }
   
   /**
    * Clears the link properties of a field or picture.
    * @param ele
    */
   private static final void clearLinkFields( JetObject ele){
       if (ele == null){
           return;
       }
       if( ele instanceof JetRptField ){
           ((JetRptField)ele).link.set("");
           ((JetRptField)ele).detailRpt.set("");
           ((JetRptField)ele).masterJoin.set("");
           ((JetRptField)ele).joinOp.set("");
           ((JetRptField)ele).detailJoin.set("");
           ((JetRptField)ele).masterCols.set("");
           ((JetRptField)ele).ops.set("");
           ((JetRptField)ele).detailCols.set("");
           ((JetRptField)ele).logics.set("");
           ((JetRptField)ele).detailTargetCompInst.set("");
           ((JetRptField)ele).sameEnc.set("");
           ((JetRptField)ele).paraValInMaster.set("");
           ((JetRptField)ele).paraInDetail.set("");
       }else if( ele instanceof JetRptPicture ){
           ((JetRptPicture)ele).link.set("");
           ((JetRptPicture)ele).detailRpt.set("");
           ((JetRptPicture)ele).masterJoin.set("");
           ((JetRptPicture)ele).joinOp.set("");
           ((JetRptPicture)ele).detailJoin.set("");
           ((JetRptPicture)ele).masterCols.set("");
           ((JetRptPicture)ele).ops.set("");
           ((JetRptPicture)ele).detailCols.set("");
           ((JetRptPicture)ele).logics.set("");
           ((JetRptPicture)ele).detailTargetCompInst.set("");
           ((JetRptPicture)ele).sameEnc.set("");
           ((JetRptPicture)ele).paraValInMaster.set("");
           ((JetRptPicture)ele).paraInDetail.set("");
       }
   }
   
   public static int getGroupPanelType( JetRptGroupPanel jgp )
   {
	   return jgp.groupType.get();
   }
  
  /**
   * Search whether the summary is referenced in this formula
   * @param fml
   * @param universe
   * @param dataSource
   * @param queryName
   */
 public static boolean isSummaryRefernced (JetRptFormula fml, JetUUniverse universe, String dataSource, String queryName){
     FormulaInfo info = fml.formulainfo;
     if (info.refAggregation.size() > 0){
         return true;
     }
     String mappingName;
     JetUResourceEntity resourceEntity;
     for (int i=0; i<info.refFormula.size(); i++){
         mappingName = (String) info.refFormula.elementAt(i);
         resourceEntity = universe.getResourceByName(dataSource, queryName,mappingName);
         if(resourceEntity!=null&&resourceEntity instanceof JetUFormula){
             if ( resourceEntity instanceof JetUSummary ){
                 return true;
             }
             if ( isSummaryRefernced(((JetUFormula)resourceEntity).getRptFormula(),universe, dataSource, queryName) ){
                 return true;
             }
         }
     }
     return false;
 }
  
  private static final class GoToComponentInfo
  {
	  private JetRptObject startObject = null;
	  private Vector sections = null;
	  private TreeIterater iterater = null;
	  
	  private GoToComponentInfo(JetRptReport currRpt, String targetInstName)
	  {
		  sections = new Vector();
		  startObject = (JetRptObject)findByInstName(
				  currRpt, targetInstName);
		  
		  // climb up to the enclosing section object
		  JetObject ref_obj = startObject;
		  if( !( ref_obj instanceof JetRptSectionObject ) && 
	       		  (!(ref_obj instanceof JetRptNewTable )))
	        {
	          	while( ( ref_obj != null ) && 
	          			( !( ( ref_obj = (JetObject)ref_obj.getParent() ) instanceof JetRptSectionObject  )
	          			&& !(ref_obj instanceof JetRptNewTable ))
	          				);
	        }
		  
		  collectSections(sections,startObject);
		  
		  iterater = new TreeIterater(ref_obj, false);
	  }
	  
	  private void collectSections( Vector section,JetObject parent )
	    {
	    	Vector v = parent.getChildren();
	    	for (int i=0; i<v.size(); i++) 
	    	{
	    		JetObject cell = ( JetObject ) v.get(i);
	    		if ( cell instanceof JetRptSection ){
	    			section.add( cell );
	    		} else if ( cell instanceof JetRptGroupPanel ){
	    			collectSections(  section, cell );
	    		}    		
	    	}
	    }
  }
}
