package jet.rptservice.design;

import chart.ChartDefinition;
import chart.properties.ChartPlatformProperties;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import jet.Env;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.builder.CreateSectionObjActionBuilder;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessLogic;

public class ActionExecutor {
    private ActionParameter add = null;

    private ActionManagerForService addDataContainerNamesToAdd = null;
    private ReportSetCenter addDataContainerNamesToModify = null;
    private ReportViewCenter addDataContainerNamesToNewData = null;


    private Hashtable addDataContainerNamesToRemove = null;

    private static EditObjectService GetQueryByResourceName;

    private static InsertObjectService HAlignment;

    private JetRptReportSet addDataSet = null;
    private JetRptReport addDataSetNamesToAdd = null;

    private JetRptReport addDataSetNamesToRefreshCube = null;
    private static String addElement;
    private static String addGroupPanel;
    private static String addUsedParameter;
    private Hashtable addDataSetNamesToRefreshRawData = null;
    /**
     * Static, so the template file counter is shared by every executor in the process.
     */
    private static int aggFunc;

    /**
     * Returns the first JetRptPageEnd among the container's direct children, or null if there is
     * none.
     */
    private JetRptPageEnd formatChart(JetRptObject container){
        Vector cons = container.getChildren();
        for(int i=0; i<cons.size();i++){
            Object o = cons.elementAt(i);
            if(o instanceof JetRptPageEnd)
                return (JetRptPageEnd)o;
        }
        return null;
    }

    /**
     * Finds the business logic whose "db.query.bl" path equals drillPath. Queries without business
     * logic are skipped, the first match is returned, and null is returned when nothing matches.
     */
    private JBusinessLogic generateDrillPathInfo(String drillPath){
        JetUUniverse universe = addDataContainerNamesToNewData.getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse();
        Vector databaseNames = universe.getAllDatabaseNames();
        for(int i=0; i<databaseNames.size();i++){
            String dbname = (String)databaseNames.elementAt(i);
            Vector queries = universe.getQueriables(dbname);
            for(int j=0;j<queries.size();j++){
                JetUQueriable query = (JetUQueriable)queries.elementAt(j);
                Object join = null;
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(query);
                String blName = "";
                if(bl==null)
                    continue;
                String curPath = generateInitialView(dbname,ObjectLogicFactory.getDataSetLogic().getQueryName(query),bl.getName());
                if(curPath.equals(drillPath)){
                    return bl;
                }
            }
        }
        return null;
    }

    /**
     * Joins the three names with dots, for example "db1", "q1", "bl1" gives "db1.q1.bl1".
     */
    private String generateInitialView(String db, String query, String bl){
        return (new StringBuffer()).append(db).append(".").append(query).append(".").append(bl).toString();
    }

    /**
     * Inserts a section object into the named data container. The parameters are read from the
     * table under the keys parent_container, x, y, bl_name, sectionobject_infomation and
     * pre_expression.
     */
    private Vector get() throws JRScheduleException {
        String containerName = (String) addDataContainerNamesToRemove.get("parent_container");
        String xStr = (String) addDataContainerNamesToRemove.get("x");
        String yStr = (String) addDataContainerNamesToRemove.get("y");
        String blName = (String) addDataContainerNamesToRemove.get("bl_name");
        SectionObjectInfo soi = (SectionObjectInfo) addDataContainerNamesToRemove.get("sectionobject_infomation");
        IExpressionInfo cond = ( IExpressionInfo ) addDataContainerNamesToRemove.get("pre_expression");
        // The named object must be a JetRptDataContainer, or error 250004 is thrown with the name.
        JetRptObject container = (JetRptObject)addDataSetNamesToRefreshCube.nameToObject(containerName);
        if (!(container instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[]{containerName}, null);
        // x and y are pixel strings; non-numeric text throws NumberFormatException. They are
        // converted to units for the insert.
        int x = Integer.parseInt(xStr);
        int y = Integer.parseInt(yStr);
        JetRptSectionObject sectionObject = (JetRptSectionObject) (new CreateSectionObjActionBuilder(soi)).build().doAction().elementAt(0);
        JetRptPageEnd pageEnd= this.formatChart(container);
        // -1 stands for no page end in the container; otherwise the new object is placed using the
        // page end's child index.
        int pageEndIndex = -1;
        if(pageEnd!=null)
            pageEndIndex = pageEnd.getIndexInChildren();
        Vector actionVec = HAlignment.insertSectionObject(addDataContainerNamesToAdd, addDataSetNamesToAdd, container, sectionObject,pageEndIndex, Unit.convertPixelToUnit(x), Unit.convertPixelToUnit(y), addDataContainerNamesToNewData);
        DataSet dataSet=this.createTable(addDataContainerNamesToNewData,container, blName, cond);
        // When a data set is created, the section object is bound to it by name and stops
        // inheriting data from its container.
        if(dataSet!= null){
            sectionObject.dataSet.set(dataSet.getName());
            sectionObject.dataInherit.set(false);
        }
        return actionVec;
    }


    /**
     * Applies chart edits to the named component, which must be a JetRptChartPlatform, or error
     * 250004 is thrown.
     */
    private Vector getActionManager() throws JRScheduleException  {
        String compName = (String)addDataContainerNamesToRemove.get("comp_name");
        ChartDefinition chartDef = (ChartDefinition)addDataContainerNamesToRemove.get("chart_infomation");
        Object properties = (Object)addDataContainerNamesToRemove.get("properties");
        GroupInfo categoryGroupInfo = (GroupInfo)addDataContainerNamesToRemove.get("chart_category_group_info");
        GroupInfo seriesGroupInfo = (GroupInfo)addDataContainerNamesToRemove.get("chart_series_group_info");
        String styleName = (String)addDataContainerNamesToRemove.get("style_name");
        String isURL=(String)addDataContainerNamesToRemove.get("is_url");

        JetRptObject component = (JetRptObject)addDataSetNamesToRefreshCube.nameToObject(compName);
        if (!(component instanceof JetRptChartPlatform))
            throw new JRSInvalidParameterException(250004, new String[]{compName}, null);

        // A missing or unparsable is_url counts as false.
        boolean isURLBoolean= Tools.parseBoolean(isURL,false);
        ChartPlatformProperties properties1 = ((JetRptChartPlatform)component).getChartPlatformProperties();
        // With no new properties supplied, the current ones are passed as both old and new values.
        if(properties==null)
            properties=properties1;
        Vector actionVec = GetQueryByResourceName.formatChart(addDataContainerNamesToAdd,addDataSetNamesToAdd, component, properties1, properties, ((JetRptChartPlatform)component).getDefinition(), chartDef,
                ((JetRptChartPlatform)component).getCategoryGropInfo(), categoryGroupInfo, ((JetRptChartPlatform)component).getSeriesGropInfo(), seriesGroupInfo, styleName,isURLBoolean, addDataContainerNamesToNewData);
        return actionVec;
    }

    public ActionRst execute() throws ConditionException,JRScheduleException,ActionException {
        int op = add.getOp();
        // start with an empty map of raw data names
        if(addDataSetNamesToRefreshRawData==null)
            addDataSetNamesToRefreshRawData= new Hashtable();
        else
            addDataSetNamesToRefreshRawData.clear();

        String engineKeyWord = add.getEngineKeyWord();
        String rptName = add.getRptName();
        String viewName = add.getViewName();
        ReportViewCenter actionCenter = addDataContainerNamesToModify.getReportViewCenter(rptName, viewName);
        ReportViewCenter center = null;
        try {
            JReportEngine engine = actionCenter.getRptViewEngine(engineKeyWord);
            center = engine.getReportViewCenter();
        }
        catch (JRSInvalidParameterException e){
            e.printStackTrace();
        }
        // ops 0 and 1 work on the currently active view
        if(op==0 || op==1){
            center = actionCenter.getActionManager().getCurrentRVC();
        }
        ReportSetCenter rptSetCenter= center.getRptCenter().getRptSetCenter();
        // Snapshot of the data set state taken before the action runs; the loop after the action
        // compares against it.
        HashMap dataSetInfoTable = this.getDataContainer(rptSetCenter);
        this.getCurrentViewObject(add);
        // Deep copy and clone of the view as it is before the action; getAllReportViewEngines
        // diffs them against the live view afterwards.
        JetRptReport report = ObjectLogicFactory.getReportLogic().deepDupReportWithName(center.getOriReportView());
        DataContainerNode dataContainerRoot =  (DataContainerNode)center.getRootDataContainer().cloneIt();
        if(center.getInitialView()==null)
            center.generateInitialView();
        Vector actionVec = null;
        switch (op) {
            case 0: {
                actionVec = this.getBrowseFilters();
                break;
            }
            case 1: {
                actionVec = this.getBusinessLogic();
                break;
            }
            case 9:
            case 10:
            case 47:
            case 48: {
                actionVec = this.getChartComponentLogic();
                break;
            }
            case 11: {
                actionVec = this.getCategoryGropInfo();
                break;
            }
            case 22: {
                actionVec = this.aggFunc();
                break;
            }
            case 23: {
                actionVec = this.addUsedParameter();
                break;
            }
            case 24: {
                actionVec = this.bold();
                break;
            }
            case 25: {
                actionVec = this.changeTabulaCellHeight();
                break;
            }
            case 26: {
                actionVec = this.clear();
                break;
            }
            case 27: {
                actionVec = this.clearReport();
                break;
            }
            case 31:
            case 32:
            case 33: {
                actionVec = this.getChartPlatformProperties();
                break;
            }
            case 34:
            case 35:
            case 36: {
                actionVec = this.addDataSetNamesToAdd();
                break;
            }
            case 37:
            case 38:
            case 39: {
                actionVec = this.addElement();
                break;
            }
            case 40:
            case 41:
            case 42: {
                actionVec = this.addGroupPanel();
                break;
            }
            case 43: {
                actionVec = this.reset();
                break;
            }
            case 50: {
                actionVec = this.applyCSS();
                break;
            }
            case 51: {
                actionVec = this.blColumnName();
                break;
            }
            case 52: {
                actionVec = this.append();
                break;
            }
            case 53: {
                actionVec = this.currentRowBlockIndex();
                break;
            }
            case 54: {
                actionVec = this.cvExpression();
                break;
            }
            case 55: {
                actionVec = this.dataInherit();
                break;
            }
            case 56: {
                actionVec = this.dataSet();
                break;
            }
            case 57: {
                actionVec = this.deepDupReportWithName();
                break;
            }
            case 58: {
                actionVec = this.depth();
                break;
            }
            case 61: {
                actionVec = this.contains();
                break;
            }
            case 62: {
                actionVec = this.containsKey();
                break;
            }
            case 63: {
                actionVec = this.containsUsedParameter();
                break;
            }
            case 64: {
                actionVec = this.convertPixelToUnit();
                break;
            }
            case 65: {
                actionVec = this.add();
                break;
            }
            case 66: {
                actionVec = this.addDataContainerNamesToAdd();
                break;
            }
            case 67: {
                actionVec = this.convertToChart();
                break;
            }
            case 68: {
                actionVec = this.convertToCorsstable();
                break;
            }
            case 69: {
                actionVec = this.addDataContainerNamesToModify();
                break;
            }
            case 70: {
                actionVec = this.addDataContainerNamesToNewData();
                break;
            }
            case 71: {
                actionVec = this.addDataContainerNamesToRemove();
                break;
            }
            case 72: {
                actionVec = this.addDataSet();
                break;
            }
            case 73: {
                actionVec = this.getChildren();
                break;
            }
            case 74: {
                actionVec = this.changeTabulaCellWidth();
                break;
            }
            case 75: {
                actionVec = this.convertUnitToPixel();
                break;
            }
            case 76: {
                actionVec = this.currentColBlockIndex();
                break;
            }
            case 77: {
                actionVec = this.displayName();
                break;
            }
            case 78: {
                actionVec = this.getCSSFileName();
                break;
            }
            case 79: {
                actionVec = this.editObjectsPropertiesAndRenderProperties();
                break;
            }
            case 80: {
                actionVec = this.elementAt();
                break;
            }
            case 81: {
                actionVec = this.elements();
                break;
            }
            case 82: {
                actionVec = this.endsWith();
                break;
            }
            case 83: {
                actionVec = this.getCurrentRender();
                break;
            }
            case 84: {
                actionVec = this.equals();
                break;
            }
            case 85: {
                actionVec = this.equalsIgnoreCase();
                break;
            }
            case 87: {
                actionVec = this.error();
                break;
            }
            case 88: {
                actionVec = this.fieldType();
                break;
            }
            case 89: {
                actionVec = this.doAction();
                break;
            }
            case 90: {
                actionVec = this.drillCTColumnToOther();
                break;
            }
            case 91: {
                actionVec = this.drillGroupToOther();
                break;
            }
            case 92: {
                actionVec = this.getCurrentRVC();
                break;
            }
            case 93: {
                actionVec = this.fldname();
                break;
            }
            case 94: {
                actionVec = this.fontName();
                break;
            }
            case 95: {
                actionVec = this.fontSize();
                break;
            }
            case 96: {
                actionVec = this.get();
                break;
            }
            case 97: {
                actionVec = this.getActionManager();
                break;
            }
            case 98: {
                actionVec = this.getDataContainerNamesToModify();
                break;
            }
            case 99: {
                actionVec = this.getDataContainerType();
                break;
            }
            case 100: {
                actionVec = this.getDataFormat();
                break;
            }
            case 101: {
                actionVec = this.getDataContainers();
                break;
            }
            case 102: {
                actionVec = this.getDataSet();
                break;
            }
            case 103: {
                actionVec = this.getDataSetCenter();
                break;
            }
            case 104: {
                actionVec = this.getColDesc();
                break;
            }
            case 105: {
                actionVec = this.getColDescForType();
                break;
            }
            default: {
                // The pre-action copy is cleared before rejecting an unknown op.
                report.clearReport();
                throw new JRSInvalidParameterException(250020, new Object[]{new Integer(op)}, null);
            }
        }
        // Debug aid: when saveTemplate is "true", each action's report set is written to a
        // numbered file under the temporary path.
        if(System.getProperty("saveTemplate")!=null && System.getProperty("saveTemplate").equals("true")){
            try {
                // The static counter is the file suffix, for example reportset3.rpt on the fourth
                // save.
                String filePath=(new StringBuffer()).append(Env.temporaryPath).append("reportset").append(aggFunc).append(".rpt").toString();
                ReportTools.saveToXml(addDataSet, filePath);
            } catch (Exception e) {
                JRLog.error(2,e.getMessage(),e);
            }
            aggFunc++;
            int num = 10;
            if(System.getProperty("templateNum")!=null){
                String numStr = System.getProperty("templateNum");
                try{
                    // A non-numeric templateNum is ignored and the limit stays at 10.
                    num = Integer.parseInt(numStr);
                }
                catch(Exception e){}

            }
            // Wraps the counter so the files are reused. With the default 10, the save to
            // reportset9.rpt raises it to 10, and 10 % 10 == 0 resets it to 0.
            if(aggFunc%num==0)
                aggFunc=0;
        }
        Hashtable tables = center.getMappingFields();
        if(tables!=null){
            // Shallow copy, so the result keeps the mapping table as it is now, even if the
            // center's table is later replaced or changed.
            tables = (Hashtable)tables.clone();
        }
        JRLog.trace(6,(new StringBuffer()).append("after do action on template, return: ").append(actionVec).toString());
        ActionRst actionEngines = null;

        // The template path is taken when the action returned no data set objects, or returned
        // null.
        if(getAllDatabaseNames(actionVec)){
            JRLog.trace(6, "do action on template.");
            try{
                this.getCurrentUniverse(center);
            }
            catch (JRScheduleException e){
                // The pre-action copy is cleared before the error is passed on.
                report.clearReport();
                throw e;
            }
            // Parameters are refreshed before diffing, after the universe update.
            center.getReportViewEngine().getRptSetEngine().refreshParameter(center.getParameters());
            actionEngines = getAllReportViewEngines(actionVec, report, dataContainerRoot, center);
        }
        else{
            JRLog.trace(6, "do action on data set.");

            this.getAvailableValues(actionVec,rptSetCenter);
            actionEngines = getAllSubReportEngine(actionVec, dataContainerRoot);
        }
        actionEngines.setOriView(report);
        actionEngines.setMappingFields(tables);
        // Each report view's data set center is refreshed before the per-data-set comparison
        // below.
        Vector engines = rptSetCenter.getRptSetEngine().getAllReportViewEngines();
        for(int i=0;i<engines.size();i++){
            JReportEngine engine = (JReportEngine)engines.elementAt(i);
            rptSetCenter.refreshDataSetCenter(engine.getReportViewCenter());
        }
        // Only data sets that existed before the action are compared against their backup.
        Iterator it = dataSetInfoTable.keySet().iterator();
        while(it.hasNext()){
            String dataSetName = (String)it.next();
            BackupDataSetInfo obs = (BackupDataSetInfo)dataSetInfoTable.get(dataSetName);
            DataSetCenter ds = rptSetCenter.getDataSetCenter(dataSetName);
            ds.refresh(rptSetCenter.getRptSetEngine().getUniverse());
            // Once raw data differs, the raw refresh covers the cube too, so the cube check is
            // skipped for this data set.
            if(!obs.isRawDataEqual(ds)){
                actionEngines.addDataSetNamesToRefreshRawData(dataSetName);
                continue;
            }
            else{
                // Raw data is unchanged, so the pending query and refresh flags are restored from
                // the backup.
                ds.setNeedInitQuery(obs.isNeedInitQuery());
                ds.setNeedRefresh(obs.isNeedRefresh());
            }
            // Cube differences are reported only for data sets whose raw data matched.
            if(!obs.isCubeModelEqual(ds)){
                actionEngines.addDataSetNamesToRefreshCube(dataSetName);
                continue;
            }
            else{
                ds.setNeedInitCubeQuery(obs.isNeedInitCubeQuery());
                ds.setNeedRefreshCube(obs.isNeedRefreshCube());
            }

        }
        // data sets that were not there before the action are reported as added
        String[] datasets = rptSetCenter.getDataSetNames();
        if(datasets!=null){
            Vector dss = new Vector();
            for(int i=0;i<datasets.length;i++){
                // Names missing from the pre-action snapshot are data sets the action created.
                if(!dataSetInfoTable.containsKey(datasets[i])){
                    dss.addElement(rptSetCenter.getRptSet().nameToObject(datasets[i]));
                    actionEngines.addDataSetNamesToAdd(datasets[i]);
                }
            }
            // Only newly added data sets are passed on for available values.
            if(!dss.isEmpty())
                getAvailableValues(dss,rptSetCenter);

        }
        // Only these ops regenerate drill path info for the containers that changed.
        if(op==78 || op==80 || op==79 || op==81 || op==39 || op==38 || op==36 || op==35 || op==33
                || op==32 || op==27 || op==26 || op==64 || op==63 || op==50 || op==51 || op==102
        )
        {
            this.getAggFunction(actionEngines,op,this.addDataSetNamesToRefreshRawData);
        }
        return actionEngines;
    }

    /**
     * Added and modified containers get their drill path info regenerated using the raw data names
     * map; removed ones have it dropped. A null name array is skipped.
     */
    private void getAggFunction(ActionRst actionEngines, int op, Map rawDataNames) throws JRScheduleException {
        String[] added = actionEngines.getDataContainerNamesToAdd();
        String[] modified = actionEngines.getDataContainerNamesToModify();
        String[] removed = actionEngines.getDataContainerNamesToRemove();
        for(int i=0;added!=null && i<added.length;i++)
        {
            addDataContainerNamesToNewData.generateDrillPathInfo(added[i],op,rawDataNames);
        }
        for(int i=0;modified!=null && i<modified.length;i++)
        {
            addDataContainerNamesToNewData.generateDrillPathInfo(modified[i],op,rawDataNames);
        }
        for(int i=0;removed!=null && i<removed.length;i++){
            addDataContainerNamesToNewData.removeDrillPathInfo(removed[i]);
        }
    }

    /**
     * Returns false as soon as any element is a JetRptDataSet. A null or empty vector returns
     * true.
     */
    private boolean getAllDatabaseNames(Vector actionVec) {
        if(actionVec==null)
            return true;
        for(int i=0;i<actionVec.size();i++){
            Object o = actionVec.elementAt(i);
            if(o instanceof JetRptDataSet){
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts each touched object's data container into add, modify, new-data or remove by comparing
     * it in the pre-action copy (report, oriDCRootNode) with the live view in center.
     */
    private ActionRst getAllReportViewEngines(Vector actionVec, JetRptReport report, DataContainerNode oriDCRootNode, ReportViewCenter center) throws JRScheduleException {
        ActionRst actionRst = new ActionRst();
        actionRst.setOriDCRootNode(oriDCRootNode);
        if(actionVec!=null){
            for(int i =0;i<actionVec.size();i++){
                Object o = actionVec.elementAt(i);
                // Null and non-JetObject entries carry no instance name, so they are skipped.
                if(o==null||!(o instanceof JetObject))
                    continue;
                String name = ((JetObject)o).getInstName();
                // Container name in the pre-action copy; null means the object had no container
                // before the action.
                String oldDCName = this.getBlName(name, report, oriDCRootNode);
                // Container name in the live view after the action; null means the object has none
                // now.
                String newDCName = this.getBlName(name, center.getOriReportView(), center.getRootDataContainer());
                if(oldDCName==null){
                    if(newDCName!=null){
                        // The container may be new to this object but have existed before under
                        // another object, so that case counts as modified rather than added.
                        if(this.getBlName(newDCName, report, oriDCRootNode)==null)
                            actionRst.addDataContainerNamesToAdd(newDCName);
                        else
                            actionRst.addDataContainerNamesToModify(newDCName);
                    }
                }
                else{
                    if(newDCName==null){
                        // The object left its old container, but that container is only removed if
                        // the live view no longer has it.
                        if(center.containDataContainer(oldDCName))
                            actionRst.addDataContainerNamesToModify(oldDCName);
                        else
                            actionRst.addDataContainerNamesToRemove(oldDCName);
                    }
                    else{
                        // Same container before and after, so the decision rests on its data set
                        // binding.
                        if(oldDCName.equals(newDCName)){
                            JetRptObject oldObject = (JetRptObject)report.nameToObject(oldDCName);
                            JetRptObject newObject = (JetRptObject)center.getOriReportView().nameToObject(newDCName);
                            DataSet oldDS = ReportTools.getDataSet(oldObject);
                            DataSet newDS = ReportTools.getDataSet(newObject);
                            // If both data sets are null, the container is reported in no list.
                            if(oldDS!=null && newDS==null)
                                actionRst.addDataContainerNamesToRemove(newDCName);
                            else if(oldDS==null && newDS!=null)
                                actionRst.addDataContainerNamesToAdd(newDCName);
                            else if(oldDS!=null && newDS!=null){
                                // A changed data set name means the container needs new data; the
                                // same name only marks it modified.
                                if(!oldDS.getName().equals(newDS.getName()))
                                    actionRst.addDataContainerNamesToNewData(newDCName);
                                else
                                    actionRst.addDataContainerNamesToModify(newDCName);
                            }
                        }
                        else{
                            // The object moved between containers: the new one is always modified,
                            // and the old one is kept or removed depending on the live view.
                            actionRst.addDataContainerNamesToModify(newDCName);
                            if(center.containDataContainer(oldDCName))
                                actionRst.addDataContainerNamesToModify(oldDCName);
                            else
                                actionRst.addDataContainerNamesToRemove(oldDCName);
                        }
                    }
                }
            }
        }

        return actionRst;
    }

    /**
     * Every element is reported as a data set needing a raw data refresh. Elements are cast to
     * JetObject first, and those that are not JetRptDataSet are logged and skipped.
     */
    private ActionRst getAllSubReportEngine(Vector actionVec, DataContainerNode oriDCRootNode) {
        ActionRst actionRst = new ActionRst();
        if(actionVec!=null){
            for(int i =0;i<actionVec.size();i++){
                JetObject dataSet = (JetObject)actionVec.elementAt(i);
                if(!(dataSet instanceof JetRptDataSet)){
                    JRLog.trace(5,"action error: unknown object "+dataSet);
                    continue;
                }
                actionRst.addDataSetNamesToRefreshRawData(((JetRptDataSet)dataSet).getInstName());
            }
        }
        actionRst.setOriDCRootNode(oriDCRootNode);
        return actionRst;
    }
}
