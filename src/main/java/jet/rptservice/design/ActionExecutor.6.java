package jet.rptservice.design;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptView;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.builder.CreateChartActionBuilder;
import jet.reportLogic.builder.CreateCrossTabActionBuilder;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TabularLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.CreateObjectService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.LinkToDetailValueInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;

public class ActionExecutor {
    private static CreateObjectService FLOW_POSITION;

    private static EditObjectService GetQueryByResourceName;

    private static InsertObjectService HAlignment;

    private static EditObjectPropertyService VAlignment;

    private ActionManagerForService addDataContainerNamesToAdd = null;

    private ReportViewCenter addDataContainerNamesToNewData = null;

    /**
     * Request parameters, read by string keys such as "comp_name", "group_index" and "value".
     */
    private Hashtable addDataContainerNamesToRemove = null;


    private JetRptReport addDataSetNamesToAdd = null;

    /**
     * Resolves component names to report objects through nameToObject.
     */
    private JetRptReport addDataSetNamesToRefreshCube = null;

    /**
     * Receives the last group value keyed by Integer group level.
     */
    private Hashtable addDataSetNamesToRefreshRawData = null;


    private Vector elementAt() throws ActionException, JRScheduleException {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        int[] groupIndexes = (int[]) addDataContainerNamesToRemove.get("group_index");
        DbValue[] dbValues = (DbValue[]) addDataContainerNamesToRemove.get("value");
        JRLog.trace(6, new StringBuffer().append("ActionExecutor.goDown()..., compName: ").append(compName)
                .append(" groupIndexes: ").append(Tools.toString(groupIndexes)).append(" values: ")
                .append(Tools.toString(dbValues)).toString());
        JetObject obj = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(compName);
        // walk up the parents to the enclosing section
        if (!(obj instanceof JetRptSectionObject) && !(obj instanceof JetRptNewTable)) {
            // Because && binds tighter than ||, this loop also keeps climbing past any
            // JetRptNewTable ancestor. It stops at the first other JetRptSectionObject ancestor,
            // or leaves obj null when no such ancestor exists.
            while (obj != null && !((obj = (JetObject) obj.getParent()) instanceof JetRptSectionObject)
                    || obj instanceof JetRptNewTable) {
            }
        }
        GoToInfoCenter goToInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
        // Both group_index and value must be non-empty, since the last element of each is read.
        JetRptGroupPanel groupPanel = editObjectsProperties((JetRptDataContainer) obj,
                groupIndexes[groupIndexes.length - 1]);
        DbValue lastValue = dbValues[dbValues.length - 1];
        if (lastValue != null) {
            // The key is one less than the last group level. With group_index {0, 2, 5} the value
            // is stored under 1, and with a single index under -1. A null last value is skipped
            // because Hashtable rejects null values.
            addDataSetNamesToRefreshRawData.put(new Integer(groupIndexes.length - 2), lastValue);
        }
        return GetQueryByResourceName.goDown(addDataContainerNamesToAdd, addDataSetNamesToAdd, obj, groupPanel,
                addDataContainerNamesToNewData, goToInfoCenter, groupIndexes, dbValues);
    }

    private Vector elements() throws ActionException, JRScheduleException {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        int[] groupIndexes = (int[]) addDataContainerNamesToRemove.get("group_index");
        DbValue[] dbValues = (DbValue[]) addDataContainerNamesToRemove.get("value");
        JRLog.trace(6, new StringBuffer().append("ActionExecutor.gotoDetail()..., compName: ").append(compName)
                .append(" groupIndexes: ").append(Tools.toString(groupIndexes)).append(" values: ")
                .append(Tools.toString(dbValues)).toString());
        JetObject sourceObj = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(compName);
        JetObject sectionObj = sourceObj;
        // walk up the parents to the enclosing section
        if (!(sectionObj instanceof JetRptSectionObject) && !(sectionObj instanceof JetRptNewTable)) {
            // Same climb as in elementAt: JetRptNewTable ancestors are passed over, and sectionObj
            // ends up null when no other section ancestor exists. sourceObj still holds the
            // original component.
            while (sectionObj != null
                    && !((sectionObj = (JetObject) sectionObj.getParent()) instanceof JetRptSectionObject)
                    || sectionObj instanceof JetRptNewTable) {
            }
        }
        GoToInfoCenter goToInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
        // Unlike elementAt, there is no null check here, so the last entry of "value" must be
        // non-null or Hashtable.put throws NullPointerException.
        addDataSetNamesToRefreshRawData.put(new Integer(groupIndexes.length - 2), dbValues[dbValues.length - 1]);
        return GetQueryByResourceName.goToDetail(addDataContainerNamesToAdd, addDataSetNamesToAdd, sectionObj,
                sourceObj, addDataContainerNamesToNewData, goToInfoCenter, groupIndexes, dbValues);
    }

    private Vector endsWith() throws ActionException, JRScheduleException {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        JetRptSortContainer sortContainer = (JetRptSortContainer) addDataContainerNamesToRemove.get("sort_container");
        JetObject obj = addDataSetNamesToRefreshCube.nameToObject(compName);
        JetRptDataContainer dataContainer = ReportTools.getDataContainer(
                (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(obj.getInstName()), true);
        // Here the data container that holds the component must be a section or a new table. The
        // component itself is what gets sorted. An unknown comp_name fails at getInstName with
        // NullPointerException.
        if (!(dataContainer instanceof JetRptSectionObject) && !(dataContainer instanceof JetRptNewTable)) {
            throw new JRSInvalidParameterException();
        }
        return GetQueryByResourceName.setBrowserSort(addDataContainerNamesToAdd, addDataSetNamesToAdd, obj,
                addDataContainerNamesToNewData, sortContainer);
    }

    private Vector equals() throws ConditionException, ActionException, JRScheduleException {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        IExpression filterExpression = (IExpression) addDataContainerNamesToRemove.get("filter_expression");
        JetObject obj = addDataSetNamesToRefreshCube.nameToObject(compName);
        // Unlike endsWith, the named object itself must be a section or a new table.
        if (!(obj instanceof JetRptSectionObject) && !(obj instanceof JetRptNewTable)) {
            throw new JRSInvalidParameterException();
        }
        Vector retVector = GetQueryByResourceName.setBrowserFilter(addDataContainerNamesToAdd, addDataSetNamesToAdd,
                obj, addDataContainerNamesToNewData, filterExpression);
        JRLog.trace(6, new StringBuffer().append("after browse filter, filter: ")
                .append(addDataContainerNamesToNewData.getBrowseFilters()).toString());
        return retVector;
    }

    private Vector equalsIgnoreCase() throws ActionException {
        String compName = (String) addDataContainerNamesToRemove.get("comp_name");
        JetRptObject obj = (JetRptObject)addDataSetNamesToRefreshCube.nameToObject(compName);
        GoToInfoCenter goToInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
        // No group panel is passed. The indexes and values are one-element arrays, {-1} and
        // {null}, not empty arrays.
        return GetQueryByResourceName.goTo(addDataContainerNamesToAdd, addDataSetNamesToAdd, obj, null,
            addDataContainerNamesToNewData, goToInfoCenter, new int[] {-1}, new DbValue[] {null});
    }

    private Vector reset() throws ActionException, JRScheduleException {
        String compName = (String)addDataContainerNamesToRemove.get("comp_name");
        JetObject obj = addDataSetNamesToRefreshCube.nameToObject(compName);
        // The empty branch accepts sections and new tables. Anything else, including null for an
        // unknown name, is rejected.
        if (obj instanceof JetRptSectionObject || obj instanceof JetRptNewTable) {
        }
        else {
            throw new JRSInvalidParameterException();
        }
        GoToInfoCenter goToInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
        return GetQueryByResourceName.resetGoTo(addDataContainerNamesToAdd, addDataSetNamesToAdd, obj,
                addDataContainerNamesToNewData, goToInfoCenter);
    }

    /**
     * Links to the detail of the first value info, using its group indexes and values.
     */
    private Vector error() throws ActionException {
        String compName = (String)addDataContainerNamesToRemove.get("comp_name");

        // Only the first entry of value_info is used. An empty vector throws
        // ArrayIndexOutOfBoundsException.
        LinkToDetailValueInfo linkToDetailValueInfo = (LinkToDetailValueInfo)((Vector)addDataContainerNamesToRemove.get("value_info")).get(0);

        JetObject sourceObj = addDataSetNamesToRefreshCube.nameToObject(compName);

        linkToDetailValueInfo.getObjectName();

        int[] groupIndexes;

        List grpList = linkToDetailValueInfo.getGroupIndexes();
        groupIndexes = new int[grpList.size()];
        for (int index = 0; index < grpList.size(); index++) {
            // Group indexes arrive as strings. A non-numeric entry throws NumberFormatException.
            groupIndexes[index] = Integer.parseInt((String) grpList.get(index));
        }

        List valueList = linkToDetailValueInfo.getValues();

        DbValue[] dbValues = new DbValue[valueList.size()];
        for (int index = 0; index < valueList.size(); index++) {
            dbValues[index] = (DbValue) valueList.get(index);
        }

        GoToInfoCenter goToInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
        return GetQueryByResourceName.linkToDetail(addDataContainerNamesToAdd, addDataSetNamesToAdd, sourceObj, addDataContainerNamesToNewData, goToInfoCenter, groupIndexes, dbValues);
    }

    private Vector fieldType() throws ActionException, JRScheduleException {
        String compName = (String)addDataContainerNamesToRemove.get("comp_name");
        String styleName = (String)addDataContainerNamesToRemove.get("style_name");
        String isURL = (String)addDataContainerNamesToRemove.get("is_url");
        String styleInherit =(String) addDataContainerNamesToRemove.get("style_inherit");
        String replaceCurrentStyle = (String)addDataContainerNamesToRemove.get("replace_current_style");
        boolean bStyleInherit = Tools.parseBoolean(styleInherit,false);
        boolean bReplaceCurrentStyle = Tools.parseBoolean(replaceCurrentStyle,false);

        JetObject obj = null;
        if(compName != null){
            obj = addDataSetNamesToRefreshCube.nameToObject(compName);
        }
        // A null or unknown comp_name fails with code 250004, carrying the name as its argument.
        if(obj == null){
            throw new JRSInvalidParameterException(250004,new String[]{compName},null);
        }
        JetRptView rptView = addDataContainerNamesToNewData.getRptCenter().getReport().getCurrentViewObject();
        JReportEngine re = addDataContainerNamesToNewData.getReportViewEngine();
        Vector v = re.getRptSubReports();
        Hashtable ht = new Hashtable(0);
        // Maps each subreport to its engine. A subreport whose engine is missing is logged and
        // left out of the map, so it is not restyled below.
        for(int i = 0; i < v.size(); i++){
            JetRptSubReport r = (JetRptSubReport)v.get(i);
            JSubReportEngine subRe = null;
            try{
                subRe = re.getSubReportEngine(r);
            }catch(JRSubReportMissedException ex){
                JRLog.error(2, ex);
            }
            if(subRe != null){
                ht.put(r, subRe);
            }
        }
        Vector vForSet = new Vector();
        vForSet.add(obj);
        // Every element returned here must be a JetRptSubReport, because of the cast.
        Vector vTemp = this.cloneIt((JetObject)obj);
        for(int i = 0; i < vTemp.size(); i++){
            JetRptSubReport r = (JetRptSubReport)vTemp.get(i);
            if(ht.containsKey(r)){
                JSubReportEngine subReportEngine = (JSubReportEngine)ht.get(r);

                // For each subreport that has an engine, its report and all sub-report engines of
                // its view center are styled together with the component itself. vForSet therefore
                // mixes components, reports and engines.
                vForSet.add(subReportEngine.getReport());
     			JSubReportEngine[] subEngines = subReportEngine.getReportViewCenter().getAllSubReportEngine();
                for(int j = 0; j < subEngines.length; j++){
                	vForSet.add(subEngines[j]);
                }
            }
        }
        Vector retVector = VAlignment.setCSSAndApply(addDataContainerNamesToAdd, addDataSetNamesToAdd, rptView, vForSet.toArray(new Object[0]), styleName, Tools.parseBoolean(isURL,false),bStyleInherit,bReplaceCurrentStyle,addDataContainerNamesToNewData);

        JRptSetEngine rptSetEngine = addDataContainerNamesToNewData.getRptCenter().getRptSetCenter().getRptSetEngine();
        addDataContainerNamesToNewData.getReportViewEngine();
        while(rptSetEngine instanceof JSubRptSetEngine){
            rptSetEngine = ((JSubRptSetEngine)rptSetEngine).getParentEngine().getRptSetEngine();
        }
        return retVector;
    }

    private Vector fldname() throws JRScheduleException {

        String parentContainer = (String) addDataContainerNamesToRemove.get("parent_container");

        String col = (String) addDataContainerNamesToRemove.get("col_num");
        String row = (String) addDataContainerNamesToRemove.get("row_num");
        String x = (String) addDataContainerNamesToRemove.get("x");
        String y = (String) addDataContainerNamesToRemove.get("y");
        String blName = (String) addDataContainerNamesToRemove.get("bl_name");
        String styleName = (String)addDataContainerNamesToRemove.get("style_name");
        String isURL = (String)addDataContainerNamesToRemove.get("is_url");
        IExpressionInfo preExpressionInfo = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");
        String widthStr = (String) addDataContainerNamesToRemove.get("width"), heightStr = (String) addDataContainerNamesToRemove
                .get("height");

        JetRptObject parentContainerDataContainer;
        parentContainerDataContainer = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(parentContainer);
        // The parent must be a data container. A missing name yields null, which also fails this
        // check with code 250004.
        if (!(parentContainerDataContainer instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[] { parentContainer },
                    null);

        // The parent's dataset is read before createTable runs, and both are passed to
        // booleanValue.
        DataSet dataSet = ReportTools.getDataSet(parentContainerDataContainer);

        DataSet tabularDataSet = createTable(addDataContainerNamesToNewData,parentContainerDataContainer,blName,preExpressionInfo);

        int r = Integer.parseInt(col);
        int c = Integer.parseInt(row);
        // x, y, col_num and row_num are required, since parseInt throws NumberFormatException on
        // null.
        int xx = Integer.parseInt(x);
        int yy = Integer.parseInt(y);

        JetRptTabular tabular = (JetRptTabular) ((JetRptTabular) FLOW_POSITION.createTabula(r, c, null));
        Vector vector = new Vector();
		vector.add(tabular);
        boolean bIsURL = Tools.parseBoolean(isURL,false);
        VAlignment.applyCSS(null, null, vector,styleName, bIsURL, addDataContainerNamesToNewData);
        JetRptPageEnd subReportEnd = formatChart(parentContainerDataContainer);
        // index stays -1 when formatChart returns null. Otherwise it is the page end's position
        // among its parent's children and is passed as the insert index.
        int index = -1;
        if (subReportEnd != null)
            index = subReportEnd.getIndexInChildren();

        // width and height default to 0 when absent and are given in pixels, then converted to
        // units below.
        int w = (widthStr == null ? 0 : Integer.parseInt(widthStr));
        int h = (heightStr == null ? 0 : Integer.parseInt(heightStr));

        TabularLogic tabularLogic = ObjectLogicFactory.getTabularLogic();
        tabularLogic.setTotalWidth(tabular, Unit.convertPixelToUnit(w));
        tabularLogic.setTotalHeight(tabular, Unit.convertPixelToUnit(h));

        boolean isShareDs = booleanValue(parentContainerDataContainer,dataSet,tabularDataSet);

        Vector retVector = HAlignment.insertTabula(addDataContainerNamesToAdd, addDataSetNamesToAdd, parentContainerDataContainer,
        		tabular, index, Unit.convertPixelToUnit(xx), Unit.convertPixelToUnit(yy),addDataContainerNamesToNewData);

        build(tabular, tabularDataSet, isShareDs);

        return retVector;
    }

    private Vector fontName() throws JRScheduleException {
        String parentContainer = (String) addDataContainerNamesToRemove.get("parent_container");
        String x = (String) addDataContainerNamesToRemove.get("x");
        String y = (String) addDataContainerNamesToRemove.get("y");
        String blName = (String) addDataContainerNamesToRemove.get("bl_name");
        CrosstableInfo crossTabInfo = (CrosstableInfo) addDataContainerNamesToRemove.get("crosstab_infomation");
        IExpressionInfo preExpressionInfo = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");

        JetRptObject parentContainerDataContainer;
        parentContainerDataContainer = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(parentContainer);
        if (!(parentContainerDataContainer instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[] { parentContainer },
                    null);

        DataSet dataSet = ReportTools.getDataSet(parentContainerDataContainer);

        DataSet ctabularDataSet = createTable(addDataContainerNamesToNewData,parentContainerDataContainer,blName,preExpressionInfo);

        int xx = Integer.parseInt(x);
        int yy = Integer.parseInt(y);

        Vector response2 = new CreateCrossTabActionBuilder(crossTabInfo).build().doAction();
        // The crosstab is the first element of the builder's response. No style or size is applied
        // to it, unlike the tabular and the chart.
        JetRptCTCrossTab crossTab = (JetRptCTCrossTab) response2.elementAt(0);

        JetRptPageEnd subReportEnd = formatChart(parentContainerDataContainer);
        int index = -1;
        if (subReportEnd != null)
            index = subReportEnd.getIndexInChildren();

        boolean isShareDs = booleanValue(parentContainerDataContainer,dataSet,ctabularDataSet);
        Vector retVector = HAlignment.insertCrosstable(addDataContainerNamesToAdd, addDataSetNamesToAdd, parentContainerDataContainer, crossTab, index,
            Unit.convertPixelToUnit(xx), Unit.convertPixelToUnit(yy),addDataContainerNamesToNewData);

        build(crossTab, ctabularDataSet, isShareDs);

        return retVector;
    }

    private void format(JetRptChartPlatform chartPlatform, int width, int height) {
        Vector children = chartPlatform.getChildren();
        // Scale ratios come from the platform's size before it is resized at the end. For example,
        // a platform 200 units wide resized to 300 gives 1.5, so a 40-unit child becomes 60. A
        // zero current size gives an infinite or NaN ratio in double arithmetic rather than an
        // exception.
        double xPercent = width / (double) chartPlatform.width.getUnit();
        double yPercent = height / (double) chartPlatform.height.getUnit();
        JetObject next = null;
        for (int i = 0; i < children.size(); i++) {
            // Every child must be a JRObjectTemplate, otherwise this cast throws
            // ClassCastException.
            JRObjectTemplate object = (JRObjectTemplate) children.get(i);
            int newWidth = object.width.getUnit();
            int newHeight = object.height.getUnit();
            if (xPercent != 1 && children.get(i) instanceof JRObjectTemplate) {
                // A negative ratio is applied by its absolute value.
                newWidth = (int) (xPercent < 0 ? object.width.getUnit() * -xPercent : object.width.getUnit() * xPercent);
            }

            if (yPercent != 1 && children.get(i) instanceof JRObjectTemplate) {
                newHeight = (int) (yPercent < 0 ? object.height.getUnit() * -yPercent
                        : object.height.getUnit() * yPercent);
            }
            // Sizes are computed in units, but resize takes pixels, so they are converted back.
            object.resize(Unit.convertUnitToPixel(newWidth), Unit.convertUnitToPixel(newHeight));
        }

        chartPlatform.resize(Unit.convertUnitToPixel(width), Unit.convertUnitToPixel(height));
    }

    private Vector fontSize() throws JRScheduleException {
        String parentContainer = (String) addDataContainerNamesToRemove.get("parent_container");

        String x = (String) addDataContainerNamesToRemove.get("x");
        String y = (String) addDataContainerNamesToRemove.get("y");
        String widthString = (String) addDataContainerNamesToRemove.get("width");
        String heightString = (String) addDataContainerNamesToRemove.get("height");

        String blName = (String) addDataContainerNamesToRemove.get("bl_name");
        ChartDefinition chartInformation = (ChartDefinition) addDataContainerNamesToRemove.get("chart_infomation");
        GroupInfo chartCategoryGroupInfo = (GroupInfo) addDataContainerNamesToRemove.get("chart_category_group_info");
        GroupInfo chartSeriesGroupInfo = (GroupInfo) addDataContainerNamesToRemove.get("chart_series_group_info");
        String styleName = (String)addDataContainerNamesToRemove.get("style_name");
        String isURL = (String)addDataContainerNamesToRemove.get("is_url");
        String styleInherit = (String) addDataContainerNamesToRemove.get("style_inherit");
        boolean bStyleInherit = Tools.parseBoolean(styleInherit,false);
        IExpressionInfo preExpressionInfo = (IExpressionInfo) addDataContainerNamesToRemove.get("pre_expression");

        JetRptObject parentContainerDataContainer;
        parentContainerDataContainer = (JetRptObject) addDataSetNamesToRefreshCube.nameToObject(parentContainer);
        if (!(parentContainerDataContainer instanceof JetRptDataContainer))
            throw new JRSInvalidParameterException(250004, new String[] { parentContainer },
                    null);

        DataSet dataSet = ReportTools.getDataSet(parentContainerDataContainer);

        DataSet chartDataSet = createTable(addDataContainerNamesToNewData,parentContainerDataContainer,blName,preExpressionInfo);

        boolean isShareDs = booleanValue(parentContainerDataContainer,dataSet,chartDataSet);

        int xx = Integer.parseInt(x);
        int yy = Integer.parseInt(y);
        // -1 is kept only when a size is absent. format is called only when both sizes are
        // present, so -1 never reaches it.
        int w = -1, h = -1;
        if (widthString != null)
            w = Integer.parseInt(widthString);
        if (heightString != null)
            h = Integer.parseInt(heightString);

        Vector response2 = new CreateChartActionBuilder(chartInformation).build().doAction();
        JetRptChartPlatform chart = (JetRptChartPlatform) response2.elementAt(0);

        if (chartCategoryGroupInfo != null) {
            chart.setCagegoryGroupInfo(chartCategoryGroupInfo);
        }
        if (chartSeriesGroupInfo != null) {
            chart.setSeriesGroupInfo(chartSeriesGroupInfo);
        }

        chart.getPaper().resetDefault(chart);

        Vector vector = new Vector();
		vector.add(chart);
        boolean bIsURL = Tools.parseBoolean(isURL,false);
        // The style is applied only when style_inherit is not "true". Absent or unparsable flags
        // count as false.
        if(!bStyleInherit){
	        VAlignment.applyCSS(null, null, vector,styleName, bIsURL, addDataContainerNamesToNewData);
        }
        JetRptPageEnd subReportEnd = formatChart(parentContainerDataContainer);
        int index = -1;
        if (subReportEnd != null)
            index = subReportEnd.getIndexInChildren();

        if ((widthString != null) && (heightString != null)) {
            // Pixel sizes are converted to units before scaling the platform and its children.
            format(chart, Unit.convertPixelToUnit(w), Unit.convertPixelToUnit(h));
        }

        // The chart is built before it is inserted, whereas the tabular and crosstab are built
        // after insertion.
        build(chart, chartDataSet, isShareDs);

        ObjectLogicFactory.getChartComponentLogic().setSameLevel(chart, parentContainerDataContainer);

        return HAlignment.insertChart(addDataContainerNamesToAdd, addDataSetNamesToAdd, parentContainerDataContainer, chart, index, Unit
                .convertPixelToUnit(xx), Unit.convertPixelToUnit(yy),addDataContainerNamesToNewData);
    }

}
