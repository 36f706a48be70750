/*
 * Acts as the per-report-set registry that an engine builds its report, view and data set state
 * around. It keeps ReportCenter objects by report name and DataSetCenter objects by data set name,
 * and most public queries fan out over the report centers and merge their answers. Data set
 * centers are created lazily by refreshDataSetCenter from the data containers of a report view, so
 * data-set lookups return null or nothing until a view has been refreshed. Parameter discovery
 * parses each data set's query, resolves every parameter name to a ParamDesc and records used
 * names on QueryInfo and DataSetInfo caches, several of them held by the main engine's center.
 * clearMem tears everything down and sets the maps and references to null.
 */
package jet.rptservice.engine.infocenter;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.pub.RSDResultSet;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.tools.UniverseTools;
import jet.util.IntKeyHashtable;

/**
 * Apart from the serial counter and clearMem, methods take no lock of their own. The report and
 * data set maps rely on Hashtable's per-call synchronization; the HashMap caches are created and
 * filled on first use.
 */
public class ReportSetCenter
{
    /**
     * Report-status selectors. getUsedDataSet(int) and getParameters(int) accept all three.
     * getMappingFields(int, String, int) and getUseRptView(int, ...) act only on OPEN and ALL and
     * give an empty result for CURRENT.
     */
    public final static int CURRENT = 0;
    public final static int OPEN = 1;
    public final static int ALL = 2;
    /**
     * Field and formula kinds. Of these, only FORMULA_PASS1 and FORMULA_CONSTANT are passed in
     * this class, to DataSetCenter.invalidateFormulas by getConstantPass1Formulas.
     */
    public final static int DBFIELD = 0;
    public final static int PARAMETER = 1;
    public final static int FORMULA_PASS1 = 2;
    public final static int FORMULA_CONSTANT = 3;
    public final static int FORMULA_GLOBAL = 4;
    public final static int FORMULA_PASS2 = 5;
    public final static int FORMULA_GROUP = 6;

    public final static char DELIM_ENGINE_KEYWORD = (char)7;
    public static final int MAIN_ENGINE = 0;
    public static final int SHARED_SUB_ENGINE = 1;
    public static final int NO_SHARED_SUB_ENGINE = 2;

    /**
     * Monitor for serialNo. clearMem sets it to null, so getSerialNo on a center that is not a sub
     * engine's would throw NullPointerException after teardown.
     */
    private Object lock = new Object();

    /**
     * Last serial handed out. It starts at 0 and is pre-incremented, so the first number issued is
     * 1, then 2, 3 and so on.
     */
    private int serialNo = 0;
    private String rptSetName;

    /**
     * Report name to ReportCenter, filled by setReportCenter. Hashtable iteration order is
     * unspecified, so methods that enumerate it visit reports in no fixed order.
     */
    private Hashtable reportCenters = new Hashtable();
    /**
     * Data set name to DataSetCenter, filled only by refreshDataSetCenter.
     */
    private Hashtable dataSetCenters = new Hashtable();

    private JetRptReportSet reportSet;
    private JetUUniverse universe;
    private JRptSetEngine rptSetEngine = null;

    /**
     * Raw data queries that clearMem closes one by one and then discards.
     */
    private Hashtable rawDataQueries = new Hashtable();
    /**
     * Data source name to DataSourceInfo, created on the first getDataSourceInfo call. Each entry
     * holds the QueryInfo objects for that source's queries.
     */
    private HashMap dataSourceInfos;
    /**
     * Fallback holder for the driver that getDataDriver returns when a data set has no non-empty
     * driver of its own.
     */
    private DataSetInfo defaultDataSetInfo;
    /**
     * Data set key to DataSetInfo, holding the driver and the cached used parameter names. The map
     * is created on the first getDataSetInfo call.
     */
    private HashMap dataSetInfos;

    private HashMap dimensionNameManagers;

    /**
     * Set-wide where-portion name and string. The parameter discovery methods fall back to these
     * when the per-query values are null or blank.
     */
    private QueryInfo defaultQueryInfo = new QueryInfo(null, null);

    /**
     * Category number to the list of denied member names; see setDeniedBLColumns and
     * hasPermission.
     */
    private IntKeyHashtable deniedBLColumns;

    /**
     * Leaves the report set, universe and engine null, so methods that dereference them need the
     * engine constructor.
     */
    public ReportSetCenter()
    {
    }

    /**
     * Reads the report set and universe from the engine and registers this center on the engine,
     * so engine and center refer to each other from here on.
     */
    public ReportSetCenter(JRptSetEngine rptSetEngine)
    {
        JRLog.trace(6, "ReportSetCenter(rptSetEngine)...");
        this.reportSet = rptSetEngine.getReportSet();
        this.universe = rptSetEngine.getUniverse();
        rptSetEngine.setReportSetCenter(this);
        this.rptSetEngine = rptSetEngine;
        JRLog.trace(6, "ReportSetCenter()...,rptSet=" + reportSet);
    }

    /**
     * Numbers come from one counter per main engine: a sub engine's center forwards to the main
     * engine's center, which increments under lock. Example: three calls on the main center
     * interleaved with two from sub engines yield 1 through 5 in call order.
     */
    public int getSerialNo()
    {
        // sub report set engines share the serial counter of their main engine
        if (this.rptSetEngine instanceof JSubRptSetEngine)
        {
            return ((JSubRptSetEngine)this.rptSetEngine).getMainRptSetEngine().getReportSetCenter().getSerialNo();
        }
        else
        {
            synchronized (this.lock)
            {
                JRLog.trace(6, "getSerialNo... " + this);
                return ++serialNo;
            }
        }
    }

    public void setRptSetName(String rptSetName)
    {
        this.rptSetName = rptSetName;
    }

    public String getRptSetName()
    {
        return rptSetName;
    }

    /**
     * Picks the first usable name, in order: the report set's file name, then the universe's, then
     * rptSetName. The first two count only when they contain non-whitespace; rptSetName is
     * returned even if empty. Example: a report set name of "  " and a universe name of "u.cat"
     * give "u.cat".
     */
    public String getFullFileName()
    {
        if (reportSet.getFullFileName() != null && reportSet.getFullFileName().trim().length() > 0)
        {
            return reportSet.getFullFileName();
        }
        else if (universe.getFullFileName() != null && universe.getFullFileName().trim().length() > 0)
        {
            return universe.getFullFileName();
        }
        else if (rptSetName != null)
        {
            return rptSetName;
        }

        return null;
    }

    public JetRptReportSet getRptSet()
    {
        return reportSet;
    }

    public ReportCenter getReportCenter(String reportName)
    {
        return (ReportCenter) reportCenters.get(reportName);
    }

    /**
     * Snapshot array of the centers in the map's unspecified order. Later map changes do not
     * affect it.
     */
    public ReportCenter[] getReportCenters()
    {
        return (ReportCenter[]) reportCenters.values().toArray(new ReportCenter[0]);
    }


    /**
     * Null when the report has no center; otherwise whatever that report center returns for the
     * view name.
     */
    public ReportViewCenter getReportViewCenter(String reportName, String viewName)
    {
        ReportCenter reportCenter = getReportCenter(reportName);
        if (reportCenter == null)
            return null;
        return reportCenter.getReportViewCenter(viewName);
    }

    public void setReportCenter(String name, ReportCenter rptCenter)
    {
        // Replaces any center already stored under the same name.
        this.reportCenters.put(name, rptCenter);
    }

    /**
     * Null for any data set that refreshDataSetCenter has not yet seen.
     */
    public DataSetCenter getDataSetCenter(String dataSetName)
    {
        return (DataSetCenter) dataSetCenters.get(dataSetName);
    }

    /**
     * Creates the default DataSetInfo on first use. This driver is the fallback getDataDriver
     * returns for data sets without a non-empty driver of their own.
     */
    public void setDataDriver(String driver)
    {
        if (this.defaultDataSetInfo == null)
        {
            this.defaultDataSetInfo = new DataSetInfo();
        }
        this.defaultDataSetInfo.setDataDriver(driver);
    }

    /**
     * Goes through getDataSetInfo, so the data set's entry is created if absent.
     */
    public void setDataDriver(String dataSetName, String driver)
    {
        getDataSetInfo(dataSetName).setDataDriver(driver);
    }

    /**
     * A per-data-set driver wins when non-empty; an empty string counts as unset. Example: data
     * set "ds1" with "" and a default of "jdbc" gives "jdbc". With neither set the result is null.
     */
    public String getDataDriver(String dataSetNmae)
    {
        if (dataSetInfos != null && dataSetInfos.containsKey(dataSetNmae))
        {
            String ret = ((DataSetInfo) dataSetInfos.get(dataSetNmae)).getDataDriver();
            if (ret != null && ret.length() > 0)
            {
                return ret;
            }
        }

        if (this.defaultDataSetInfo != null)
        {
            String ret = defaultDataSetInfo.getDataDriver();
            if (ret != null && ret.length() > 0)
            {
                return ret;
            }
        }
        return null;
    }

    /**
     * Keeps the report set's ids that already have a DataSetCenter, in the report set's order. A
     * null id array becomes an empty array, and an empty one is returned as is.
     */
    public String[] getDataSetNames()
    {
        String[] dataSetNames = reportSet.getDataSetIds();
        if (dataSetNames == null || dataSetNames.length == 0)
        {
            return (dataSetNames == null ? new String[0] : dataSetNames);
        }

        Vector ds = new Vector();
        for (int i = 0; i < dataSetNames.length; i++)
        {
            if (this.dataSetCenters.containsKey(dataSetNames[i]))
            {
                ds.addElement(dataSetNames[i]);
            }
        }

        return (String[]) ds.toArray(new String[ds.size()]);
    }

    public JRptSetEngine getRptSetEngine()
    {
        return rptSetEngine;
    }

    /**
     * Delegates to the universe. Each listed checked failure is logged at level 2 and becomes
     * null, so callers must treat null as a failed load. Runtime exceptions still propagate.
     */
    public JavaFormula getJavaFormula(String formulaName)
    {
        JRLog.trace(6, "before load java formula, universe: " + universe.hashCode());

        try
        {
            return universe.loadJavaFormula(formulaName);
        }
        catch (ReadFailureException e)
        {
            JRLog.error(2, e);
        }
        catch (FileNotFoundException e)
        {
            JRLog.error(2, e);
        }
        catch (GenerateFormulasCodeException e)
        {
            JRLog.error(2, e);
        }
        catch (ClassNotFoundException e)
        {
            JRLog.error(2, e);
        }
        catch (IOException e)
        {
            JRLog.error(2, e);
        }
        catch (InstantiationException e)
        {
            JRLog.error(2, e);
        }
        catch (IllegalAccessException e)
        {
            JRLog.error(2, e);
        }
        catch (LoadJavaFormulaException e)
        {
            JRLog.error(2, e);
        }

        return null;
    }

    /**
     * The two keys go straight to getQueryInfo, where the first selects a DataSourceInfo and the
     * second a QueryInfo inside it. Parameter discovery reads these values back keyed by a data
     * set's data source name and query name.
     */
    public void setWhereName(String rptName, String viewName, String wheName)
    {
        getQueryInfo(rptName, viewName).setWhereName(wheName);
    }

    public String getWhereName(String rptName, String viewName)
    {
        return this.getQueryInfo(rptName, viewName).getWhereName();
    }

    public void setWherePortion(String rptName, String viewName, String wherePor)
    {
        this.getQueryInfo(rptName, viewName).setWherePortion(wherePor);
    }

    public String getWherePortion(String rptName, String viewName)
    {
        return this.getQueryInfo(rptName, viewName).getWherePortion();
    }


    /**
     * Sets a set-wide default, used by the parameter discovery methods when the per-query where
     * name or portion is null or blank.
     */
    public void setWhereName(String whereName)
    {
        this.defaultQueryInfo.setWhereName(whereName);
    }

    public String getWhereName()
    {
        return this.defaultQueryInfo.getWhereName();
    }

    public void setWherePortion(String wherePortion)
    {
        this.defaultQueryInfo.setWherePortion(wherePortion);
    }

    public String getWherePortion()
    {
        return this.defaultQueryInfo.getWherePortion();
    }

    /**
     * Get-or-create, so each dimension name keeps one DimensionNameManager for the life of this
     * center. The map is created lazily.
     */
    public DimensionNameManager getDimensionNameManager(String dimensionName)
    {
        if (dimensionNameManagers == null)
            dimensionNameManagers = new HashMap();

        DimensionNameManager manager = null;
        if (dimensionNameManagers.containsKey(dimensionName))
            manager = (DimensionNameManager) dimensionNameManagers.get(dimensionName);
        else
        {
            manager = new DimensionNameManager();
            dimensionNameManagers.put(dimensionName, manager);
        }

        return manager;
    }


    /**
     * Resolves report names by status, with CURRENT using the current report id. It then asks each
     * report's center for the data sets used at that status and merges them with Tools.merge. An
     * unknown status is logged at level 3 and gives an empty vector, as does a null or empty name
     * list. Each named report is expected to have a center here.
     */
    public Vector getUsedDataSet(int rptStatus)
    {
        JRLog.trace(6, "ReportSetCenter.getUsedDataSet()..., rptStatus: " + rptStatus);
        Vector usedDataSets = new Vector();
        String[] rptNames = null;

        switch (rptStatus)
        {
            case CURRENT:
                String currRptName = reportSet.getCurReportId();
                rptNames = new String[]{currRptName};
                break;
            case OPEN:
                rptNames = reportSet.getOpenedRptNames();
                break;
            case ALL:
                rptNames = reportSet.getAllReportsName();
                break;
            default:
                JRLog.error(3, "ReportSetCentner.getUsedDataSet()...,invalid rpt status: " + rptStatus);
                return usedDataSets;
        }

        if (rptNames == null || rptNames.length == 0)
            return usedDataSets;

        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) this.reportCenters.get(rptNames[i]);
            Vector v = rptCenter.getUsedDataSet(rptStatus);

            Tools.merge(usedDataSets, v);
        }

        return usedDataSets;
    }

    /**
     * views runs parallel to rptNames: views[i] holds the String view names of rptNames[i].
     * Results are unioned by equals in first-seen order, and reports whose center returns null or
     * nothing are skipped. Example: r1 gives [A,B] and r2 gives [B,C], so the result is [A,B,C].
     */
    public Vector getUsedDataSet(String[] rptNames, Vector[] views)
    {
        Vector usedDataSets = new Vector();

        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) this.reportCenters.get(rptNames[i]);
            Vector v = rptCenter.getUsedDataSet((String[]) views[i].toArray(new String[0]));
            if (v == null || v.size() == 0)
            {
                continue;
            }

            for (int j = 0; j < v.size(); j++)
            {
                if (!usedDataSets.contains(v.elementAt(j)))
                {
                    usedDataSets.addElement(v.elementAt(j));
                }
            }
        }

        return usedDataSets;
    }


    /**
     * Walks every report name of the set and merges each report's mapping fields. Reports without
     * a center are skipped here, unlike in most sibling methods.
     */
    public Vector getMappingFields(int rptMode)
    {
        Vector vRet = new Vector();
        String[] rptNames = reportSet.getAllReportsName();

        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptNames[i]);
            if (rptCenter == null)
                continue;

            Vector mappings = rptCenter.getMappingFields(rptMode);

            Tools.merge(vRet, mappings);
        }
        return vRet;
    }

    /**
     * usedRptViews maps report name to a Vector of view names, the shape returned by
     * getUseRptView. Only those views are asked for mapping fields.
     */
    public Vector getMappingFields(int rptMode, Hashtable usedRptViews)
    {
        Vector vRet = new Vector();

        for (Enumeration e = usedRptViews.keys(); e.hasMoreElements();)
        {
            String rptName = (String) e.nextElement();
            Vector vTemp = (Vector) usedRptViews.get(rptName);

            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptName);

            Vector mappings = rptCenter.getMappingFields(rptMode, vTemp);

            Tools.merge(vRet, mappings);
        }

        return vRet;
    }

    /**
     * Same merge as getMappingFields, limited to opened reports and their opened mapping fields.
     */
    public Vector getOpenedMappingFields(int rptMode)
    {
        Vector vRet = new Vector();
        String[] openedRptNames = reportSet.getOpenedRptNames();

        for (int i = 0; i < openedRptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(openedRptNames[i]);
            Vector mappings = rptCenter.getOpenedMappingFields(rptMode);
            Tools.merge(vRet, mappings);
        }

        return vRet;
    }

    /**
     * Only OPEN and ALL select reports. Any other status, or a null name list, returns an empty
     * vector.
     */
    public Vector getMappingFields(int rptMode, String dataSetName, int rptStatus)
    {
        Vector vRet = new Vector();

        String[] rptNames = null;
        if (rptStatus == OPEN)
        {
            rptNames = reportSet.getOpenedRptNames();
        }
        else if (rptStatus == ALL)
        {
            rptNames = reportSet.getAllReportsName();
        }
        else
        {
            return vRet;
        }

        if (rptNames == null)
            return vRet;

        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptNames[i]);

            Vector mappings = rptCenter.getMappingFields(rptMode, dataSetName, rptStatus);

            Tools.merge(vRet, mappings);
        }

        return vRet;
    }

    /**
     * Enumerates the reports registered in reportCenters rather than the report set's name list,
     * so only reports that have a center take part.
     */
    public Vector getMappingFields(int rptMode, String dsIdStr)
    {
        Vector vRet = new Vector();

        Vector rptNamesVct = new Vector();
        Enumeration enu = reportCenters.keys();
        while (enu.hasMoreElements())
        {
            rptNamesVct.addElement(enu.nextElement());
        }
        String[] rptNames = (String[]) rptNamesVct.toArray(new String[0]);

        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptNames[i]);

            Vector mappings = null;

            mappings = rptCenter.getMappingFields(rptMode, dsIdStr);

            Tools.merge(vRet, mappings);
        }
        return vRet;
    }

    /**
     * Builds report name to Vector of view names that use the data set. A report is included
     * whenever its center returns non-null, even an empty vector. CURRENT and unknown statuses
     * give an empty table.
     */
    public Hashtable getUseRptView(int rptStatus, String dataSetName)
    {
        Hashtable retTable = new Hashtable();
        String[] rptNames = null;
        if (rptStatus == OPEN)
        {
            rptNames = reportSet.getOpenedRptNames();
        }
        else if (rptStatus == ALL)
        {
            rptNames = reportSet.getAllReportsName();
        }
        else
        {
            return retTable;
        }

        if (rptNames == null)
            return retTable;

        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptNames[i]);

            Vector sheets = rptCenter.getUseRptView(rptStatus, dataSetName);

            if (sheets != null)
            {
                retTable.put(rptNames[i], sheets);
            }
        }

        return retTable;
    }

    /**
     * Like the status form, but over every registered report center, keyed by report id.
     */
    public Hashtable getUseRptView(String dataSetName)
    {
        Hashtable retTable = new Hashtable();
        for (Enumeration e = reportCenters.keys(); e.hasMoreElements();)
        {
            String rptId = (String) e.nextElement();
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptId);

            Vector sheets = rptCenter.getUseRptView(dataSetName);

            if (sheets != null)
                retTable.put(rptId, sheets);
        }
        return retTable;
    }


    /**
     * Unions, per report, the views that use any of the given data sets, dropping duplicate view
     * names and empty entries. Example: ds1 gives r1 -> [v1] and ds2 gives r1 -> [v1, v2], so the
     * result is r1 -> [v1, v2]. Null or empty input gives an empty table.
     */
    public Hashtable getUseRptView(String[] dataSetNames)
    {
        if (dataSetNames == null || dataSetNames.length == 0)
            return new Hashtable();

        Hashtable hRet = new Hashtable();
        for (int i = 0; i < dataSetNames.length; i++)
        {
            Hashtable hTemp = this.getUseRptView(dataSetNames[i]);
            if (hTemp == null || hTemp.isEmpty())
                continue;

            for (Enumeration e = hTemp.keys(); e.hasMoreElements();)
            {
                String rptName = (String) e.nextElement();
                Vector vTemp = (Vector) hTemp.get(rptName);
                if (vTemp == null || vTemp.isEmpty())
                    continue;
                Vector vros = null;
                if (hRet.containsKey(rptName))
                {
                    vros = (Vector) hRet.get(rptName);
                } else
                {
                    vros = new Vector();
                    hRet.put(rptName, vros);
                }

                for (int j = 0; j < vTemp.size(); j++)
                {
                    String viewname = (String) vTemp.elementAt(j);
                    if (!vros.contains(viewname))
                        vros.addElement(viewname);
                }
            }
        }

        return hRet;
    }

    /**
     * Same union as the array overload above, restricted by status. Unlike that overload, a null
     * array returns null, while an empty array returns an empty table.
     */
    public Hashtable getUseRptView(int rptStatus, String[] dataSetNames)
    {
        if (dataSetNames == null)
            return null;

        Hashtable hRet = new Hashtable();
        for (int i = 0; i < dataSetNames.length; i++)
        {
            Hashtable hTemp = getUseRptView(rptStatus, dataSetNames[i]);
            if (hTemp == null)
                continue;

            for (Enumeration e = hTemp.keys(); e.hasMoreElements();)
            {
                String rptName = (String) e.nextElement();
                Vector vTemp = (Vector) hTemp.get(rptName);
                if (vTemp == null || vTemp.size() == 0)
                    continue;
                Vector vros = (Vector) hRet.get(rptName);
                if (vros == null)
                {
                    vros = new Vector();
                    hRet.put(rptName, vros);
                }

                for (int j = 0; j < vTemp.size(); j++)
                {
                    if (!vros.contains(vTemp.elementAt(j)))
                        vros.addElement(vTemp.elementAt(j));
                }
            }
        }
        return hRet;
    }

    /**
     * The report must already have a center; its ReportCenter does the refresh for the view.
     */
    public void refreshDataContainer(String reportName, String reportView, Vector dataContainers)
    {
        ReportCenter rptCenter = (ReportCenter) reportCenters.get(reportName);
        rptCenter.refreshDataContainer(reportView, dataContainers);
    }

    /**
     * Collects parameters from the reports selected by status into one table keyed by parameter
     * name. When two reports declare the same name, the first report visited keeps its value. An
     * unknown status or a null name list gives null.
     */
    public Hashtable getParameters(int rptStatus)
    {
        String[] rptNames = null;
        if (rptStatus == CURRENT)
        {
            rptNames = new String[1];
            rptNames[0] = this.reportSet.getCurReportId();
        }
        else if (rptStatus == OPEN)
        {
            rptNames = reportSet.getOpenedRptNames();
        }
        else if (rptStatus == ALL)
        {
            rptNames = reportSet.getAllReportsName();
        }
        else
        {
            return null;
        }

        if (rptNames == null)
            return null;

        Hashtable ret = new Hashtable();
        for (int i = 0; i < rptNames.length; i++)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptNames[i]);
            Hashtable htparas = rptCenter.getParameters(rptStatus);
            if (htparas == null)
                continue;
            for (Enumeration e = htparas.keys(); e.hasMoreElements();)
            {
                String paraName = (String) e.nextElement();
                if (ret.containsKey(paraName))
                    continue;
                ret.put(paraName, htparas.get(paraName));
            }
        }

        return ret;
    }


    /**
     * Same first-wins merge over every registered report center. Map order is unspecified, so
     * which report's value survives a name clash is not fixed.
     */
    public Hashtable getParameters()
    {
        Hashtable ret = new Hashtable();
        for (Enumeration e = this.reportCenters.keys(); e.hasMoreElements();)
        {
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(e.nextElement());
            Hashtable htparas = rptCenter.getParameters();
            if (htparas == null)
                continue;
            for (Enumeration e1 = htparas.keys(); e1.hasMoreElements();)
            {
                String paraName = (String) e1.nextElement();
                if (ret.containsKey(paraName))
                    continue;
                ret.put(paraName, htparas.get(paraName));
            }
        }

        return ret;
    }

    /**
     * paras maps report name to a Vector of view names. Each report's center lists the parameters
     * for those views, and the lists are merged first-wins by name.
     */
    public Hashtable getParameters(Hashtable paras)
    {
        Hashtable ret = new Hashtable();
        for (Enumeration e = paras.keys(); e.hasMoreElements();)
        {
            String rptName = (String) e.nextElement();
            String[] viewNames = (String[]) ((Vector) paras.get(rptName)).toArray(new String[0]);

            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptName);
            Hashtable htparas = rptCenter.getParameters(viewNames);
            if (htparas == null)
                continue;
            for (Enumeration e1 = htparas.keys(); e1.hasMoreElements();)
            {
                String paraName = (String) e1.nextElement();
                if (ret.containsKey(paraName))
                    continue;
                ret.put(paraName, htparas.get(paraName));
            }
        }

        return ret;
    }

    public int getRawDataId(String dataSetName)
    {
        return getRawDataId(dataSetName, null);
    }

    /**
     * Integer.MIN_VALUE marks the absence of a data set center for this id, so callers should
     * compare against it before using the result.
     */
    public int getRawDataId(String dataSetId, JetRptSubReport jrs)
    {
        DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(dataSetId);
        if (dsCenter == null)
            return Integer.MIN_VALUE;
        else
            return dsCenter.getRawDataId();
    }

    public JRawDataQuery getRawDataQuery(int rawDataQueryId)
    {
        return getRawDataQuery(rawDataQueryId, null);
    }

    /**
     * Searches the data set centers linearly for the one whose raw data id matches. Returns null
     * when none matches or the map is null.
     */
    public JRawDataQuery getRawDataQuery(int rawDataQueryId, JetRptSubReport jrs)
    {
        JRLog.trace(6, "ReportSetCenter.getRawDataQuery()..., rptSetEngine: " + rptSetEngine
                + " rptSetCenter: " + this + " rawDataQueryId: " + rawDataQueryId);

        JRawDataQuery ret = null;
        if (this.dataSetCenters == null)
            return ret;

        for (Enumeration e = this.dataSetCenters.keys(); e.hasMoreElements();)
        {
            DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(e.nextElement());

            if (rawDataQueryId == dsCenter.getRawDataId())
            {
                ret = dsCenter.getRawDataQuery();
                break;
            }
        }
        return ret;
    }

    /**
     * Requires a DataSetCenter for the id, which exists only after refreshDataSetCenter has seen
     * the data set.
     */
    public String[] getAllMappingFields(String dataSetId)
    {
        Vector vRet = new Vector();
        DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(dataSetId);

        return dsCenter.getAllMappingName();
    }

    public String[] getDbFieldFormulaMappingFields(String dataSetName)
    {
        Vector vRet = new Vector();
        DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(dataSetName);
        return dsCenter.getDbFieldFormulaMappingNames();
    }

    /**
     * Merges, with Tools.merge, the pass-1 formulas that every registered report contributes for
     * the data set.
     */
    private JetRptFormula[] collectPass1Formulas(String dataSetName)
    {
        Vector v = new Vector();
        for (Enumeration e = reportCenters.keys(); e.hasMoreElements();)
        {
            String rptName = (String) e.nextElement();
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptName);
            Tools.merge(v, rptCenter.getPass1Formula(dataSetName));
        }
        return ((JetRptFormula[]) v.toArray(new JetRptFormula[0]));
    }

    /**
     * Same as collectPass1Formulas, but for constant formulas.
     */
    private JetRptFormula[] collectConstantFormulas(String dataSetName)
    {
        Vector v = new Vector();
        for (Enumeration e = reportCenters.keys(); e.hasMoreElements();)
        {
            String rptName = (String) e.nextElement();
            ReportCenter rptCenter = (ReportCenter) reportCenters.get(rptName);
            Tools.merge(v, rptCenter.getConstantFormula(dataSetName));
        }
        return (JetRptFormula[]) v.toArray(new JetRptFormula[0]);
    }

    /**
     * An empty StringTokenizer serves as an Enumeration with no elements once the map has been
     * cleared.
     */
    public Enumeration getAllDataSetName()
    {
        if (dataSetCenters == null)
            return new StringTokenizer("");
        else
            return dataSetCenters.keys();
    }

    /**
     * Finds the distinct data sets used by the view's data containers, creates a DataSetCenter for
     * any not yet known, then refreshes each one against the view. This must run before data-set
     * lookups such as getDataSetCenter or getRawDataId can succeed for those data sets.
     */
    public void refreshDataSetCenter(ReportViewCenter viewCenter)
    {
        long startTime = 0;
        if (JRLog.isTrace(6))
        {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "ReportSetCenter.refreshDataSetCenter()...");
        }

        JRLog.trace(6, "reportSetCenter.refreshDataSetCenter()..., viewCenter = " + viewCenter);

        String[] dcIds = viewCenter.getAllDataContainerName();
        if (dcIds == null || dcIds.length == 0)
            return;

        Vector dsNames = new Vector();
        // Containers are resolved against the view's original report, as returned by
        // getOriReportView.
        JetRptReport oriReport = viewCenter.getOriReportView();
        for (int i = 0; i < dcIds.length; i++)
        {
            JetRptDataContainer dc = (JetRptDataContainer) oriReport.nameToObject(dcIds[i]);
            DataContainerLogic dcLogic = ReportTools.getDataContainerLogic(dc);
            DataSet ds = dcLogic.getUsedDataSet(dc);

            // Containers not bound to a data set are logged and skipped.
            if (ds == null)
            {
                JRLog.trace(6, "dataSet is null, dataContainer: " + dc + " logic: " + dcLogic);
                continue;
            }
            String tempDsName = ds.getName();
            // Distinct names are kept in first-seen order, so each data set is refreshed once per
            // call even when several containers share it.
            if (!dsNames.contains(tempDsName))
            {
                dsNames.addElement(tempDsName);
            }
        }

        for (int i = 0; i < dsNames.size(); i++)
        {
            String dsName = (String) dsNames.elementAt(i);

            DataSetCenter dsCenter = (DataSetCenter) this.dataSetCenters.get(dsName);

            // A serial number is drawn on every iteration, even when an existing center is reused,
            // so the counter advances once per data set per refresh. Both branches end at the main
            // engine's counter.
            int reportSetCenterSerialNo = this.rptSetEngine instanceof JSubRptSetEngine
                    ? ((JSubRptSetEngine)this.rptSetEngine).getMainRptSetEngine().getReportSetCenter().getSerialNo()
                    : this.getSerialNo();

            boolean isNewDsCenter = false;
            long startTime2 = 0;
            if (dsCenter == null)
            {
                isNewDsCenter = true;
                startTime2 = System.currentTimeMillis();

                dsCenter = new DataSetCenter(dsName, reportSetCenterSerialNo, this);

                // In RSD mode the new center gets the result set and bind info stored under the
                // data set name.
                if (rptSetEngine.isRsd())
                {
                    RSDInfoForSingleRptSet rsdInfo = rptSetEngine.getRSDInfoForRptSet();
                    RSDResultSet rsdResultSet = (RSDResultSet) rsdInfo.getResultSet().get(dsName);
                    String[][] bindInfo = (String[][]) rsdInfo.getBindInfo().get(dsName);
                    dsCenter.setRsdResultSet(rsdResultSet);
                    dsCenter.setBindInfo(bindInfo);
                }

                // Registered before refresh, so the center can already be found by name while the
                // refresh runs.
                this.dataSetCenters.put(dsName, dsCenter);
            }
            // Runs for new and existing centers alike.
            dsCenter.refresh(viewCenter);
            if (isNewDsCenter)
            {
                JRLog.trace(6, "init data set: " + dsName);
                JRLog.trace(6, "SCHEDULE_INDT, [ELAPSED]: "
                            + (System.currentTimeMillis() - startTime2) + " [ms]");
            }
        }
        if (JRLog.isTrace(6))
        {
            JRLog.trace(6,"refresh data set, cost time: " +
                        (System.currentTimeMillis() - startTime) + "[ms]");

            JRLog.trace(6,"End of ReportSetCenter.refreshDataSetCenter().");
        }
    }

    /**
     * Unions the data set names used by all report centers, then maps each name to the report
     * set's DataSet. A name the report set does not define is logged at level 5, and the lookup
     * result is still appended, so the vector has one element per name.
     */
    private Vector getUsedDataSets()
    {
        if (this.reportCenters == null || this.reportCenters.isEmpty())
        {
            return new Vector();
        }

        Vector dsNames = new Vector();
        for (Enumeration e = this.reportCenters.keys(); e.hasMoreElements();)
        {
            ReportCenter rptCenter = (ReportCenter) this.reportCenters.get(e.nextElement());
            Vector v = rptCenter.getUsedDataSet();

            for (int i = 0; i < v.size(); i++)
            {
                if (!dsNames.contains(v.elementAt(i)))
                {
                    dsNames.addElement(v.elementAt(i));
                }
            }
        }

        Vector usedDataSets = new Vector();
        for (int i = 0; i < dsNames.size(); i++)
        {
            String dsName = (String) dsNames.elementAt(i);
            if (this.reportSet.getDataSet(dsName) == null)
            {
                JRLog.trace(5, "template error, used data set [" + dsName
                            + "] don't defined in report set!!!");
            }

            usedDataSets.addElement(this.reportSet.getDataSet(dsName));
        }

        return usedDataSets;

    }

    /**
     * For each used data set, parses its query and returns the distinct ParamDesc objects for the
     * parameters it references, matched by upper-cased name. Each name is also recorded as used on
     * the query's QueryInfo in the main engine's center, which is marked initialised. A parser
     * that cannot be built or fails aborts the whole call with error 220018; a name with no
     * ParamDesc aborts it with 220020.
     */
    public Vector getQueryParameters() throws JRScheduleException
    {
        JRLog.trace(6, "ReportSetCenter.getQueryParameters()...");
        Vector vRet = new Vector();
        Vector vDs = this.getUsedDataSets();
        JRLog.trace(6, "used data set: " + vRet);
        Vector vParaNames = new Vector();
        for (int i = 0; i < vDs.size(); i++)
        {
            JetRptDataSet ds = (JetRptDataSet) vDs.elementAt(i);
            String[] rtparas = null;

            String dsDriver = ds.getDataSourceName();
            String queryName = ds.getQueryName();
            JRLog.trace(6, "dataSourceName: " + dsDriver + " queryName: " + queryName);
            // QueryInfo is keyed by data source, then query name, on the main engine's center, so
            // sub engines share these records.
            QueryInfo queryInfo = rptSetEngine.getMainRptSetEngine().getReportSetCenter().getQueryInfo(dsDriver, queryName);
            queryInfo.setHasInitParams(true);
            // Passed as null to both SQL parameter lookups.
            String speParas = null;

            IParseParametersForQuery queryParser = null;
            try
            {
                queryParser = ParseParametersForQueryFactory.CreateParseParametersForQuery(
                        universe, dsDriver, queryName);
            }
            catch (DSException e)
            {

                throw new JRScheduleException(220018,
                                              new String[]{ds.getName()}, e);
            }

            if (queryParser.isSQLQuery())
            {
                JRLog.trace(6, "sql query.");
                // Where values come from this center's QueryInfo for the same keys, falling back
                // to the set-wide defaults when null or blank.
                String wherePortion = getWherePortion(dsDriver, queryName);
                if (wherePortion == null || wherePortion.trim().length() == 0)
                {
                    wherePortion = getWherePortion();
                }
                String wherePrtName = getWhereName(dsDriver, queryName);
                if (wherePrtName == null || wherePrtName.trim().length() == 0)
                {
                    wherePrtName = getWhereName();
                }
                try
                {
                    // A where name that is non-null after the fallback takes precedence; the
                    // where-portion string is used only when the name is still null.
                    if (wherePrtName != null)
                    {
                        rtparas = queryParser.getParameterNamesInSqlQueryByWherePortionName(wherePrtName,
                                speParas);
                    }
                    else
                    {
                        rtparas = queryParser.getParameterNamesInSqlQueryByWherePortionString(wherePortion,
                                speParas);
                    }
                }
                catch (DSException ex)
                {
                    throw new JRScheduleException(220018,
                                                  new String[]{ds.getName()}, ex);
                }
            }
            else if (queryParser.isProcedureQuery())
            {
                JRLog.trace(6, "procedure query.");
                rtparas = queryParser.getParameterNamesInProcedureQuery();
            }
            else if (queryParser.isUDSQuery())
            {
                JRLog.trace(6, "uds query.");
                try
                {
                    rtparas = queryParser.getParameterNamesInUDSQuery();
                }
                catch (DSException ex)
                {
                    throw new JRScheduleException(220018,
                                                  new String[]{ds.getName()}, ex);
                }
            }
            else if (queryParser.isHDSQuery())
            {
                JRLog.trace(6, "hds query.");
                try
                {
                    rtparas = queryParser.getParameterNamesInHDSQuery();
                }
                catch (DSException ex)
                {
                    throw new JRScheduleException(220018,
                                                  new String[]{ds.getName()}, ex);
                }
            }

            // A query of none of the four kinds leaves rtparas null and contributes nothing.
            if (rtparas != null)
            {
                JRLog.trace(6, "get parameter from data tools: len: " + rtparas.length
                            + " params: " + Tools.toString(rtparas));
                for (int j = 0; j < rtparas.length; j++)
                {
                    String paraName = rtparas[j].toUpperCase();

                    // Deduplication is by upper-cased name across data sets. Example: query A
                    // yields ["id"] and query B yields ["ID","x"], so ParamDescs for ID and X are
                    // returned once each.
                    if (!vParaNames.contains(paraName))
                    {
                        // The lookup is scoped to the data source first, then made universe-wide.
                        ParamDesc paraDesc = UniverseTools.getParamDesc(paraName, this.universe, dsDriver);
                        if (paraDesc == null)
                        {
                            paraDesc = UniverseTools.getParamDesc(paraName, this.universe);
                        }
                        if (paraDesc == null)
                        {
                            throw new JRScheduleException(220020,
                                                          new String[]{paraName, dsDriver}, null);
                        }
                        vParaNames.addElement(paraName);
                        vRet.addElement(paraDesc);
                    }
                    // Recorded for every query that uses the name, even when an earlier query
                    // already added it to the result.
                    if (!queryInfo.containsUsedParameter(paraName))
                    {
                        queryInfo.addUsedParameter(paraName);
                    }
                }
            }
        }

        JRLog.trace(6, "End of ReportSetCenter.getQueryParameters(),return: " + vRet);
        return vRet;
    }

    /**
     * Single-query form of getQueryParameters; the loop body runs once. It returns the upper-cased
     * parameter names as Strings, not ParamDesc, yet each name must still resolve to a ParamDesc
     * or error 220020 is thrown. Errors name the data source.
     */
    public Vector getQueryParameters(String dataSource, String queryName) throws JRScheduleException
    {
        JRLog.trace(6, "ReportSetCenter.getQueryParameters()...");
        Vector vRet = new Vector();
        Vector vParaNames = new Vector();

        for (int i = 0; i < 1; i++)
        {
            String[] rtparas = null;
            JRLog.trace(6, "dataSourceName: " + dataSource + " queryName: " + queryName);
            QueryInfo queryInfo = this.rptSetEngine.getMainRptSetEngine()
                    .getReportSetCenter().getQueryInfo(dataSource, queryName);
            queryInfo.setHasInitParams(true);

            String speParas = null;

            IParseParametersForQuery queryParser = null;
            try
            {
                queryParser = ParseParametersForQueryFactory.CreateParseParametersForQuery(
                        universe, dataSource, queryName);
            }
            catch (DSException e)
            {
                throw new JRScheduleException(220018,
                                              new String[]{dataSource}, e);
            }

            if (queryParser.isSQLQuery())
            {
                JRLog.trace(6, "sql query.");
                String wherePortion = getWherePortion(dataSource, queryName);
                if (wherePortion == null || wherePortion.trim().length() == 0)
                {
                    wherePortion = getWherePortion();
                }
                String wherePrtName = getWhereName(dataSource, queryName);
                if (wherePrtName == null || wherePrtName.trim().length() == 0)
                {
                    wherePrtName = getWhereName();
                }
                try
                {
                    if (wherePrtName != null)
                    {
                        rtparas = queryParser.getParameterNamesInSqlQueryByWherePortionName(wherePrtName,
                                speParas);
                    }
                    else
                    {
                        rtparas = queryParser.getParameterNamesInSqlQueryByWherePortionString(wherePortion,
                                speParas);
                    }
                }
                catch (DSException ex)
                {
                    throw new JRScheduleException(220018,
                                                  new String[]{dataSource}, ex);
                }
            }
            else if (queryParser.isProcedureQuery())
            {
                JRLog.trace(6, "procedure query.");
                rtparas = queryParser.getParameterNamesInProcedureQuery();
            }
            else if (queryParser.isUDSQuery())
            {
                JRLog.trace(6, "uds query.");
                try
                {
                    rtparas = queryParser.getParameterNamesInUDSQuery();
                }
                catch (DSException ex)
                {
                    throw new JRScheduleException(220018,
                                                  new String[]{dataSource}, ex);
                }
            }
            else if (queryParser.isHDSQuery())
            {
                JRLog.trace(6, "hds query.");
                try
                {
                    rtparas = queryParser.getParameterNamesInHDSQuery();
                }
                catch (DSException ex)
                {
                    throw new JRScheduleException(220018,
                                                  new String[]{dataSource}, ex);
                }
            }

            if (rtparas != null)
            {
                JRLog.trace(6, "get parameter from data tools: len: " + rtparas.length
                            + " params: " + Tools.toString(rtparas));
                for (int j = 0; j < rtparas.length; j++)
                {
                    String paraName = rtparas[j].toUpperCase();

                    if (!vParaNames.contains(paraName))
                    {
                        ParamDesc paraDesc = UniverseTools.getParamDesc(paraName, this.universe, dataSource);
                        if (paraDesc == null)
                        {
                            paraDesc = UniverseTools.getParamDesc(paraName, this.universe);
                        }
                        if (paraDesc == null)
                        {
                            throw new JRScheduleException(220020,
                                                          new String[]{paraName, dataSource}, null);
                        }
                        vParaNames.addElement(paraName);
                        vRet.addElement(paraName);
                    }


                    if (!queryInfo.containsUsedParameter(paraName))
                    {
                        queryInfo.addUsedParameter(paraName);
                    }
                }
            }
        }

        JRLog.trace(6, "End of ReportSetCenter.getQueryParameters(),return: " + vRet);
        return vRet;
    }

    /**
     * Like getQueryParameters, but driven by each used data set's own definition. Names are
     * computed once per DataSetInfo, keyed by the data set's instance name, and cached; later
     * calls reuse the cache while hasInitParam is set. Returns distinct ParamDescs by upper-cased
     * name, with the same 220020 failure.
     */
    public Vector getDataSetParameters() throws JRScheduleException
    {
        JRLog.trace(6, "ReporotSetCenter.getDataSetParameters()...");
        Vector vRet = new Vector();
        Vector vDs = this.getUsedDataSets();
        if (vDs.isEmpty())
        {
            return vRet;
        }
        Vector vParaNames = new Vector();

        for (int i = 0; i < vDs.size(); i++)
        {
            JetRptDataSet ds = (JetRptDataSet) vDs.elementAt(i);

            DataSetInfo dsInfo = this.getDataSetInfo(ds.getInstName());
            String dataSourceName = ds.getDataSourceName();
            Vector parameters = null;
            // Cached path: reuse the names recorded by an earlier call.
            if (dsInfo.hasInitParam())
            {
                parameters = dsInfo.getUsedParameter();
            }
            else
            {
                dsInfo.setHasInitParam();
                parameters = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(ds);
                if (parameters != null && !parameters.isEmpty())
                {
                    for (int j = 0; j < parameters.size(); j++)
                    {
                        dsInfo.addUsedParameter((String) parameters.elementAt(j));
                    }
                }
            }
            // Data sets without parameters add nothing.
            if (parameters == null || parameters.isEmpty())
            {
                continue;
            }

            for (int j = 0; j < parameters.size(); j++)
            {
                String paraName = ((String) parameters.elementAt(j)).toUpperCase();

                if (!vParaNames.contains(paraName))
                {
                    ParamDesc paraDesc = UniverseTools.getParamDesc(paraName, this.universe, dataSourceName);
                    if (paraDesc == null)
                    {
                        paraDesc = UniverseTools.getParamDesc(paraName, this.universe);
                    }
                    if (paraDesc == null)
                    {
                        throw new JRScheduleException(220020,
                                                      new String[]{paraName, dataSourceName}, null);
                    }
                    vParaNames.addElement(paraName);
                    vRet.addElement(paraDesc);
                }
                if (!dsInfo.containsUsedParameter(paraName))
                {
                    dsInfo.addUsedParameter(paraName);
                }
            }
        }

        JRLog.trace(6, "End of ReporotSetCenter.getDataSetParameters().");
        return vRet;
    }

    /**
     * Returns the cached used parameter names for a data set, or null when no DataSetInfo exists
     * under that name. If the names were never computed, it first runs getDataSetParameters over
     * all used data sets. That call's failure is only logged at level 5, so the result is whatever
     * is cached afterwards, possibly null.
     */
    public String[] getUsedParamNamesInDataSet(String dataSetName)
    {
        if (this.dataSetInfos == null)
        {
            return null;
        }
        DataSetInfo dsInfo = (DataSetInfo) this.dataSetInfos.get(dataSetName);
        if (dsInfo == null)
        {
            return null;
        }

        if (!dsInfo.hasInitParam())
        {
            try
            {
                this.getDataSetParameters();
            }
            catch (JRScheduleException eEx)
            {
                JRLog.trace(5, eEx);
            }
        }
        Vector v = dsInfo.getUsedParameter();

        return ((String[])(v == null ? null : v.toArray(new String[v.size()])));
    }

    /**
     * Get-or-create, so looking up an unknown name adds an empty entry under it.
     */
    public DataSetInfo getDataSetInfo(String dsName)
    {
        if (this.dataSetInfos == null)
        {
            dataSetInfos = new HashMap();
        }

        DataSetInfo dsInfo = null;
        if (this.dataSetInfos.containsKey(dsName))
        {
            dsInfo = (DataSetInfo) dataSetInfos.get(dsName);
        }
        else
        {
            dsInfo = new DataSetInfo();
            dataSetInfos.put(dsName, dsInfo);
        }

        return dsInfo;
    }

    /**
     * Passes its arguments to getQueryInfo in the order given; the first keys the DataSourceInfo.
     */
    public Vector getAvlGroupFields(String dataSetName, String dataSource)
    {
        QueryInfo queryInfo = this.getQueryInfo(dataSetName, dataSource);

        return queryInfo.getAvlGroupFields(universe);
    }

    /**
     * Get-or-create by data source name; the map itself is created on first use.
     */
    public DataSourceInfo getDataSourceInfo(String datasourceName)
    {
        if (this.dataSourceInfos == null)
        {
            this.dataSourceInfos = new HashMap();
        }

        DataSourceInfo dsInfo = null;
        if (!dataSourceInfos.containsKey(datasourceName))
        {
            dsInfo = new DataSourceInfo(datasourceName);
            dataSourceInfos.put(datasourceName, dsInfo);
        }
        else
        {
            dsInfo = (DataSourceInfo) dataSourceInfos.get(datasourceName);
        }
        return dsInfo;
    }

    /**
     * The first argument keys the DataSourceInfo and the second the QueryInfo within it. Callers
     * in this class pass a data source name, then a query name. A missing QueryInfo is added
     * through addQueryInfo.
     */
    public QueryInfo getQueryInfo(String dataSet, String dataSource)
    {
        DataSourceInfo dsInfo = this.getDataSourceInfo(dataSet);
        QueryInfo queryInfo = dsInfo.getQueryInfo(dataSource);
        if (queryInfo == null)
        {
            queryInfo = dsInfo.addQueryInfo(dataSource);
        }

        return queryInfo;
    }

    public Hashtable getRelatedComponents(String dataSetName)
    {
        return getRelatedComponents(dataSetName, false);
    }

    /**
     * The result maps report id to a table of view name -> Vector of data container names whose
     * data set has the given name. Every report center and every view get an entry, possibly an
     * empty vector. With relateDescendants, each matching container's descendants are added once
     * each. Example: view v1 with c1 on "ds" (descendant c2) and c3 on another set gives v1 ->
     * [c1, c2].
     */
    public Hashtable getRelatedComponents(String dataSetName, boolean relateDescendants)
    {
        Hashtable rets = new Hashtable();

        Enumeration keys = this.reportCenters.keys();
        while (keys.hasMoreElements())
        {
            String rptid = (String) keys.nextElement();
            ReportCenter rptCenter = this.getReportCenter(rptid);
            Hashtable viewTabls = new Hashtable();

            ReportViewCenter[] viewCenters = rptCenter.getReportViewCenters();
            for (int i = 0; i < viewCenters.length; i++)
            {
                String[] dataContainers =  viewCenters[i].getAllDataContainerNames();
                JetRptReport reportView = viewCenters[i].getReportView();
                Vector vComps = new Vector();
                for (int j = 0; j < dataContainers.length; j++)
                {
                    JetRptDataContainer jrs = (JetRptDataContainer) reportView.nameToObject(dataContainers[j]);
                    // Container names that do not resolve in the view are skipped.
                    if (jrs == null)
                    {
                        continue;
                    }
                    DataSet ds = ReportTools.getDataSet(jrs);

                    // dataSetName must be non-null; the comparison is exact and case-sensitive.
                    if (ds != null && dataSetName.equals(ds.getName()))
                    {
                        vComps.addElement(dataContainers[j]);
                        if (relateDescendants)
                        {
                            String[] descendants = viewCenters[i].getDescendant(dataContainers[j]);
                            for (int k = 0; descendants != null && k < descendants.length; k++)
                            {
                                if (!vComps.contains(descendants[k]))
                                {
                                    vComps.addElement(descendants[k]);
                                }
                            }
                        }
                    }
                }
                viewTabls.put(viewCenters[i].getViewName(), vComps);
            }
            rets.put(rptid, viewTabls);
        }
        return rets;
    }

    /**
     * Removes only the mapping. Unlike clearMem(String, String), it does not clear the
     * ReportCenter's memory.
     */
    public void removeRptCenter(String rptName)
    {
        if (reportCenters != null && reportCenters.containsKey(rptName))
        {
            this.reportCenters.remove(rptName);
        }
    }

    /**
     * Clears the given view's memory on the report center, then drops the whole report's center,
     * not just that view.
     */
    public void clearMem(String rptName, String rptViewName)
    {
        if (reportCenters != null && reportCenters.containsKey(rptName))
        {
            ReportCenter rptCenter = (ReportCenter) this.reportCenters.get(rptName);
            rptCenter.clearMem(rptViewName);
            this.reportCenters.remove(rptName);
        }
    }

    /**
     * Does nothing when the report has no center.
     */
    public void resetParameter(String rptName, String rptViewName)
    {
        if (reportCenters != null && reportCenters.containsKey(rptName))
        {
            ReportCenter rptCenter = (ReportCenter) this.reportCenters.get(rptName);
            rptCenter.resetParameterValue(rptViewName);
        }
    }

    public void reset(String rptName, String rptViewName)
    {
        if (reportCenters != null && reportCenters.containsKey(rptName))
        {
            ReportCenter rptCenter = (ReportCenter) this.reportCenters.get(rptName);
            rptCenter.reset(rptViewName);
        }
    }

    /**
     * Synchronized on the instance, not on lock. Clears every report and data set center, then
     * closes each raw data query, logging close failures at level 3 and carrying on. Afterwards
     * the maps, lock, report set, universe and engine are null, so this must be the last call;
     * most other methods would throw NullPointerException.
     */
    public synchronized void clearMem()
    {
        this.lock = null;
        if (reportCenters != null)
        {
            for (Enumeration e = reportCenters.keys(); e.hasMoreElements();)
            {
                ReportCenter rptCenter = (ReportCenter) reportCenters.get(e.nextElement());
                rptCenter.clearMem();
            }
            if (reportCenters != null)
            {
                this.reportCenters.clear();
                this.reportCenters = null;
            }
        }
        if (dataSetCenters != null)
        {
            for (Enumeration e = this.dataSetCenters.keys(); e.hasMoreElements();)
            {
                DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(e.nextElement());
                dsCenter.clearMem();
            }
            if (dataSetCenters != null)
            {
                this.dataSetCenters.clear();
                this.dataSetCenters = null;
            }
        }
        this.reportSet = null;
        this.universe = null;
        this.rptSetEngine = null;

        if (this.rawDataQueries != null)
        {
            JRawDataQuery rawDataQuery;
            for (Enumeration e = this.rawDataQueries.keys(); e.hasMoreElements();)
            {
                rawDataQuery = (JRawDataQuery) this.rawDataQueries.get(e.nextElement());
                try
                {
                    rawDataQuery.close();
                }
                catch (DSException eEx)
                {
                    JRLog.error(3, eEx.getMessage(), eEx);
                }
            }
            if (this.rawDataQueries != null)
            {
                this.rawDataQueries.clear();
                this.rawDataQueries = null;
            }
        }
    }

    /**
     * Gathers sub report set engines from every report view engine by walking each view's
     * SubReportInfo tree in pre-order. The first node from the iterator, the root, is skipped. A
     * shared engine is listed once however often it appears, compared by equals; a non-shared one
     * is listed at every node. Example: shared s1 under two nodes plus non-shared s2 gives [s1,
     * s2].
     */
    public JSubRptSetEngine[] getAllSubRptSetEngines()
    {
        Vector vReportViewEngines = this.getRptSetEngine().getAllReportViewEngines();
        List subRptSetEngines = new ArrayList();
        int size = vReportViewEngines.size();
        for (int i = 0; i < size; i++)
        {
            ReportViewCenter viewCenter = ((JReportEngine)vReportViewEngines.elementAt(i)).getReportViewCenter();
            SubReportInfo sub = viewCenter.getSubRptInfo();
            if (sub == null) continue;
            ITreeIterator it = new PreOrderIterator(sub);
            if (it.hasNext()) it.next();
            while (it.hasNext())
            {
                SubReportInfo subRptInfo = (SubReportInfo)it.next();
                JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();

                if (subRptInfo.isShared())
                {
                    if (!subRptSetEngines.contains(subRptSetEngine))
                    {
                        subRptSetEngines.add(subRptSetEngine);
                    }
                }
                else
                {
                    subRptSetEngines.add(subRptSetEngine);
                }
            }
        }
        return (JSubRptSetEngine[])subRptSetEngines.toArray(new JSubRptSetEngine[0]);
    }

    /**
     * Adds every data container related to the data set, without descendants, to its view's
     * force-expired table. Views with no related containers are skipped.
     */
    private void expireComponents(String dsName)
    {
        Hashtable hRet = getRelatedComponents(dsName);
        Enumeration enu = hRet.keys();
        while (enu.hasMoreElements())
        {
            String rptId = (String) enu.nextElement();
            Hashtable htView = (Hashtable) hRet.get(rptId);
            Enumeration vIds = htView.keys();
            while (vIds.hasMoreElements())
            {
                String viewId = (String) vIds.nextElement();
                Vector vComps = (Vector) htView.get(viewId);
                if (vComps == null || vComps.isEmpty())
                {
                    continue;
                }
                // Re-resolved by report id and view name; the ids come from the same report
                // centers that getRelatedComponents walked.
                ReportViewCenter viewCenter = getReportViewCenter(rptId, viewId);
                for (int i = 0; i < vComps.size(); i++)
                {
                    String dcId = (String) vComps.elementAt(i);
                    viewCenter.getForceExpiredTable().addDataContainer(dcId);
                }
            }
        }
    }

    /**
     * Applies expireComponents to every data set that has a center. Before the first refresh there
     * is nothing to expire.
     */
    public void expireAllComponents()
    {
        if (this.dataSetCenters == null || dataSetCenters.isEmpty())
        {
            return;
        }

        for (Enumeration e = this.dataSetCenters.keys(); e.hasMoreElements();)
        {
            this.expireComponents((String) e.nextElement());
        }
    }

    /**
     * Each data set center closes its own raw data. Does nothing when no center exists.
     */
    public void closeAllRawDatas()
    {
        if (this.dataSetCenters == null || this.dataSetCenters.isEmpty())
        {
            return;
        }
        for (Enumeration e = this.dataSetCenters.keys(); e.hasMoreElements();)
        {
            DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(e.nextElement());
            dsCenter.closeRawData();
        }
    }

    /**
     * Each data set center refreshes its record security for the user, told whether the engine
     * runs in RSD mode.
     */
    public void refreshAllRecSecurities(String loginUser, SecurityData secData, SecurityContext context)
    {
        if (this.dataSetCenters == null || this.dataSetCenters.isEmpty())
        {
            return;
        }
        for (Enumeration e = this.dataSetCenters.keys(); e.hasMoreElements();)
        {
            DataSetCenter dsCenter = (DataSetCenter) dataSetCenters.get(e.nextElement());
            dsCenter.refreshRecSecurity(loginUser, secData, context, getRptSetEngine().isRsd());
        }
    }

    /**
     * For each used data set, calls resetInitUsedParameter on its QueryInfo (by data source and
     * query name) and on its DataSetInfo (by data set name). Both are looked up on the main
     * engine's center.
     */
    public void resetParameterInDataSetQuery()
    {
        Vector dataSets = getUsedDataSets();
        for (int i = 0; i < dataSets.size(); i++)
        {
            JetRptDataSet ds = (JetRptDataSet) dataSets.elementAt(i);
            QueryInfo queryInfo = rptSetEngine.getMainRptSetEngine().getReportSetCenter().getQueryInfo(
                    ds.getDataSourceName(), ds.getQueryName());
            queryInfo.resetInitUsedParameter();
            ReportSetCenter rsc = rptSetEngine.getMainRptSetEngine().getReportSetCenter();
            DataSetInfo dsInfo = rsc.getDataSetInfo(ds.getName());
            dsInfo.resetInitUsedParameter();
        }
    }

    /**
     * Gives the parameter names for a single data set, or null when it has no center. Uses the
     * same parser selection and where fallbacks as getQueryParameters. Returns upper-cased names,
     * possibly null, without ParamDesc checks. Each name is recorded on the main engine's
     * QueryInfo, which is not marked initialised here.
     */
    public String[] getQueryParameters(String dataSetName) throws JRScheduleException
    {
        JRLog.trace(6, "ReportSetCenter.getQueryParameters()..., dataSetName: "
                    + dataSetName);
        String[] ret = null;
        DataSetCenter dsCenter = getDataSetCenter(dataSetName);
        if (dsCenter == null)
        {
            JRLog.trace(6, "invalid data set name: " + dataSetName);
            return null;
        }
        JetRptDataSet dataSet = dsCenter.getDataSet();

        String dsDriver = dataSet.getDataSourceName();
        String queryName = dataSet.getQueryName();

        IParseParametersForQuery queryParser = null;
        String speParas = null;

        try
        {
            queryParser = ParseParametersForQueryFactory.CreateParseParametersForQuery(
                    universe, dsDriver, queryName);
        }
        catch (DSException e)
        {
            throw new JRScheduleException(220018,
                                          new String[]{dataSet.getName()}, e);
        }

        if (queryParser.isSQLQuery())
        {
            JRLog.trace(6, "sql query.");
            String wherePortion = getWherePortion(dsDriver, queryName);
            if (wherePortion == null || wherePortion.trim().length() == 0)
            {
                wherePortion = getWherePortion();
            }

            String wherePrtName = getWhereName(dsDriver, queryName);
            if (wherePrtName == null || wherePrtName.trim().length() == 0)
            {
                wherePrtName = getWhereName();
            }

            try
            {
                if (wherePrtName != null)
                {
                    ret = queryParser.getParameterNamesInSqlQueryByWherePortionName(
                                                        wherePrtName, speParas);
                }
                else
                {
                    ret = queryParser.getParameterNamesInSqlQueryByWherePortionString(
                                                        wherePortion, speParas);
                }
            }
            catch (DSException ex)
            {
                throw new JRScheduleException(220018,
                                              new String[]{dataSet.getName()}, ex);
            }
        }
        else if (queryParser.isProcedureQuery())
        {
            JRLog.trace(6, "procedure query.");
            ret = queryParser.getParameterNamesInProcedureQuery();
        }
        else if (queryParser.isUDSQuery())
        {
            JRLog.trace(6, "uds query.");
            try
            {
                ret = queryParser.getParameterNamesInUDSQuery();
            }
            catch (DSException ex)
            {
                throw new JRScheduleException(220018,
                                              new String[]{dataSet.getName()}, ex);
            }
        }
        else if (queryParser.isHDSQuery())
        {
            JRLog.trace(6, "hds query.");
            try
            {
                ret = queryParser.getParameterNamesInHDSQuery();
            }
            catch (DSException ex)
            {
                throw new JRScheduleException(220018,
                                              new String[]{dataSet.getName()}, ex);
            }
        }

        // Upper-casing keeps null entries, and a null array stays null.
        ret = toUpperCaseNames(ret);
        if (ret != null && ret.length > 0)
        {
            for (int i = 0; i < ret.length; i++)
            {
                rptSetEngine.getMainRptSetEngine().getReportSetCenter().getQueryInfo(
                        dsDriver, queryName).addUsedParameter(ret[i]);
            }
        }

        JRLog.trace(6, "End of ReportSetCenter.getQueryParameters(),return: "
                    + Tools.toString(ret));
        return ret;
    }

    /**
     * Reads names straight from the data set definition on each call, upper-cased, with no
     * DataSetInfo caching or ParamDesc check. Returns null when the data set has no center.
     */
    public String[] getDataSetParameters(String dataSetName) throws JRScheduleException
    {
        JRLog.trace(6, "ReporotSetCenter.getDataSetParameters()..., dataSetName: "
                    + dataSetName);

        DataSetCenter dsCenter = getDataSetCenter(dataSetName);
        if (dsCenter == null)
        {
            JRLog.trace(6, "invalid data set name: " + dataSetName);
            return null;
        }

        JetRptDataSet dataSet = dsCenter.getDataSet();

        String dataSourceName = dataSet.getDataSourceName();

        String[] ret = null;

        Vector v = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(dataSet);
        ret = (v == null ? null : (String[]) v.toArray(new String[v.size()]));
        ret = toUpperCaseNames(ret);

        JRLog.trace(6, "End of ReporotSetCenter.getDataSetParameters(), return: "
                    + Tools.toString(ret));
        return ret;
    }

    /**
     * Returns a new array and leaves the input untouched. Example: ["a", null, "Bc"] becomes ["A",
     * null, "BC"].
     */
    private String[] toUpperCaseNames(String[] qParas)
    {
        if (qParas == null)
            return null;

        String[] ret = new String[qParas.length];

        for (int i = 0; i < qParas.length; i++)
        {
            ret[i] = (qParas[i] == null ? null : qParas[i].toUpperCase());
        }

        return ret;
    }

    public JetRptFormula[] getConstantPass1Formulas(String dataSetName)
    {
        return getConstantPass1Formulas(dataSetName, true);
    }

    /**
     * Returns constant formulas first, then pass-1 formulas, both gathered from every report for
     * the data set. With invalidate, the data set center is told to invalidate both kinds after
     * collection, which needs a center for the name. Example: 2 constants and 3 pass-1 formulas
     * give length 5, with pass-1 at indexes 2 to 4.
     */
    public JetRptFormula[] getConstantPass1Formulas(String dataSetName, boolean invalidate)
    {
        JetRptFormula[] constFormulas = collectConstantFormulas(dataSetName);
        JetRptFormula[] pass1Formulas = collectPass1Formulas(dataSetName);
        if (invalidate)
        {
            DataSetCenter dsCenter = getDataSetCenter(dataSetName);
            dsCenter.invalidateFormulas(new int[]{
                ReportSetCenter.FORMULA_PASS1,
                ReportSetCenter.FORMULA_CONSTANT});
        }

        JetRptFormula[] ret = new JetRptFormula[constFormulas.length + pass1Formulas.length];
        for (int i = 0; i < constFormulas.length; i++)
        {
            ret[i] = constFormulas[i];
        }
        int constLen = constFormulas.length;
        for (int i = 0; i < pass1Formulas.length; i++)
        {
            ret[constLen + i] = pass1Formulas[i];
        }
        return ret;
    }

    /**
     * A null or empty member array removes the category, restoring full permission for it.
     * Otherwise Arrays.asList wraps the array in a fixed-size list backed by the caller's array,
     * so later changes to that array show through.
     */
    public void setDeniedBLColumns(int category, String[] members)
    {
        if (this.deniedBLColumns == null)
        {
            this.deniedBLColumns = new IntKeyHashtable();
        }
        if (members == null || members.length == 0)
        {
            this.deniedBLColumns.remove(category);
            return;
        }
        List deniedMembers = Arrays.asList(members);
        this.deniedBLColumns.put(category, deniedMembers);
    }


    /**
     * Returns false only when the element appears in the list stored for the category. Returns
     * true when nothing has been set for the category or at all.
     */
    public boolean hasPermission(int category, String element)
    {
        if (this.deniedBLColumns == null)
        {
            return true;
        }
        // Membership uses equals, so names must match exactly, including case.
        List denied = (List)this.deniedBLColumns.get(category);
        return denied == null || !denied.contains(element);
    }
}
