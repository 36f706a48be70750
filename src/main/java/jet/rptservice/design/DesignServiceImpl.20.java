package jet.rptservice.design;

import chart.ChartDefinition;
import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptSection;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.ReportTools;
import jet.universe.DataCollection;
import jet.universe.JetUDBField;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.TreeIterater;

/**
 * Most public methods resolve the report set through FORMULA by rptSetId and report an unknown id
 * as JRSInvalidParameterException 250004, with the id as the argument.
 */
public class DesignServiceImpl implements DesignService {
    private final int CHAR_DESC = 0;

    /**
     * Maps rptSetId to its JREngine. Hashtable.get throws NullPointerException for a null key, so
     * a null rptSetId fails before the 250004 check is reached.
     */
    private Hashtable FORMULA = new Hashtable();

    /**
     * getAvailableDrillMappingName This method returns the available mapping names in Chart
     * This mapping names will be the drilling down order for the Chart.
     *
     * @param rscInfo contains the chart_infomation from the Chart object
     * @return a vector of drilling down order mapping names in Chart
     */
    private Vector getAvailableDrillMappingName(Hashtable rscInfo) {
        // The "chart_infomation" entry must hold a ChartDefinition; any other type fails the cast.
        return getAvailableResourceEntitys((ChartDefinition) rscInfo.get("chart_infomation"));
    }

    /**
     * The order category, series, then the indexed value names in index order is the drill-down
     * order. A null category or series is left out, but value names are added as returned. For
     * example, category "Region", no series and values ["Sales", "Cost"] give [Region, Sales,
     * Cost].
     */
    private Vector getAvailableResourceEntitys(ChartDefinition chartDefinition) {
        // put category, series, values in vector
        Vector vMappingNames = new Vector();

        String categoryMappingName = chartDefinition.getCategory();
        if (categoryMappingName != null) {
            vMappingNames.add(categoryMappingName);
        }
        String seriesMappingName = chartDefinition.getSeries();
        if (seriesMappingName != null) {
            vMappingNames.add(seriesMappingName);
        }
        String[] valueMappingNames = chartDefinition.getIndexedValueNames();
        for (int i = 0; i < valueMappingNames.length; i++) {
            vMappingNames.add(valueMappingNames[i]);
        }
        return vMappingNames;
    }

    /**
     * Get the SqlType of the DataItem
     *
     * @param rptSetId
     * @param rptId
     * @param viewId
     * @param blNode
     * @param description
     * @return
     */
    public int getDataSqlType(String rptSetId, String rptId, String viewId, BLNode blNode, String description) throws JRScheduleException {
        ReportViewCenter viewCenter = cacheReportView(booleanValue(rptSetId, rptId), description);
        JRptSetEngine engine = viewCenter.getRptCenter().getRptSetCenter().getRptSetEngine();
        JetUUniverse universe = engine.getUniverse();
        JetObject query = getAccessController(viewCenter, viewId).getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);

        // Only DataElementInfo nodes have a sql type here, and any other node yields -1. The query
        // and database are still resolved first, so a bad view id fails even for such nodes.
        if (blNode instanceof DataElementInfo) {
            return ObjectLogicFactory.getDataSetLogic().getDataSqlType(universe, databaseName, queryName, true,
                    ((DataElementInfo) blNode).getBLQualifyName());
        } else {
            return -1;
        }

    }

    public boolean isNoRecordForDetailDataContainer(String rptSetId, String rptId) throws JRScheduleException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, new StringBuffer().append("DesignServiceImpl.isNoRecordForDetailDataContainer()..., ")
                    .append("rptSetId: ").append(rptSetId)
                    .append(" rptName: ").append(rptId)
                    .toString());
        }
        // An unknown report set is reported with code 250001, not 250004.
        JRptSetEngine jRptSetEngine = CHAR_DESC(rptSetId);
        if (jRptSetEngine == null) {
            throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
        }
        if (jRptSetEngine.getType() != 2) {
            // Type codes: 0 is reported as normal, 1 as link, and anything else as unknown.
            String typestr = (jRptSetEngine.getType() == 0)
                    ? "normal" : ((jRptSetEngine.getType() == 1) ? "link" : "unknown");
            new JRSInvalidParameterException(250029, new String[]{typestr}, null);
        }

        ReportViewCenter reportViewCenter = booleanValue(rptSetId, rptId);
        if (reportViewCenter == null) {
            throw new JRSInvalidParameterException(250002, new String[]{rptId}, null);
        }
        MasterDetailInfo masterDetailInfo = reportViewCenter.getMasterDetailInfo();
        if (masterDetailInfo == null) {
            JRLog.trace(6, "no mster detail info, return true");
            return false;
        }
        String[] targetCpts = P_VISIBLE(masterDetailInfo);
        // With no target components there is nothing to check, so the answer is false.
        if (targetCpts == null || targetCpts.length == 0) {
            JRLog.trace(6, "no target component, return false");
            return false;
        }
        JReportEngine reportEngine = reportViewCenter.getReportViewEngine();

        // On-demand reports only fetch page 1, which starts the engine without waiting for it to
        // finish; other reports block until the engine has finished, so every group tree is
        // complete before it is checked.
        if (jRptSetEngine.isOnDemandReport()) {
            JCommunicator com = (JCommunicator) reportEngine.getCommunicator();
            try {
                com.getOnDemandPage(1);
            } catch (JRStopEngineException ex) {
                throw new JRScheduleException(ex);
            }
        } else {
            reportEngine.waitFinished();
        }

        JetRptDataContainer dataCtn;
        List qis;

        boolean hasQuery = false;
        for (int i = 0; i < targetCpts.length; i++) {
            // Each target name must resolve to a JetRptDataContainer in the running report.
            dataCtn = (JetRptDataContainer) reportEngine.getReport().nameToObject(targetCpts[i]);
            JRLog.trace(6, new StringBuffer().append("check data container ").append(dataCtn).toString());
            qis = reportEngine.getCurQueryIds(dataCtn);
            JRLog.trace(6, new StringBuffer().append("query ids: ").append(qis).toString());
            // Containers with no current query ids are skipped and do not set hasQuery, which
            // matters for the on-demand result below.
            if ((qis == null) || qis.isEmpty()) {
                continue;
            }

            hasQuery = true;
            for (int k = 0; k < qis.size(); k++) {
                int qid = k;
                Group group = null;
                try {
                    group = reportEngine.getGroupTree(dataCtn, qid);
                } catch (JRStopEngineException ex) {
                    JRLog.trace(5, ex);
                    continue;
                }
                JRLog.trace(6, new StringBuffer().append("check group tree: ").append(group).toString());
                if (group == null) {
                    continue;
                }
                // One group with records anywhere among the target containers is enough to answer
                // false; the remaining containers are not checked.
                if (!group.isNoRecord()) { // this component has record, return false
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, new StringBuffer()
                                .append("End of DesignServiceImpl.isNoRecordForDetailDataContainer(), component ")
                                .append(targetCpts[i]).append(" has record, return false.").toString());
                    }
                    return false;
                }
            }
        }
        JCommunicator com = (JCommunicator) reportEngine.getCommunicator();
        boolean noRecord = true;
        // For on-demand reports the result is true only if the engine has finished or at least one
        // target container had query ids; for other reports the result is always true once no
        // group with records was found.
        if (jRptSetEngine.isOnDemandReport()) {
            noRecord = com.isEngineFinished() || hasQuery;
        }
        JRLog.trace(6, new StringBuffer().append("End of DesignServiceImpl.isNoRecordForDetailDataContainer(), return ").append(noRecord).toString());
        return noRecord;
    }

    /**
     * get available resource names
     *
     * @param engine
     * @param rptViewId
     * @param dataItemName data container initiator name or data item name.
     * @return
     * @throws JRScheduleException
     */
    private JDbBufferCursor getAvailableRscNames(JReportEngine engine, String rptViewId, String dataItemName) throws JRScheduleException {
        rptViewId = filter(rptViewId);

        ReportViewCenter viewCenter = null;
        try {
            viewCenter = cacheReportView(engine.getReportViewCenter(), rptViewId);
        } catch (JRSInvalidParameterException ex) {
            JRLog.trace(5, ex);
            return null;
        }
        JReportEngine design = viewCenter.getReportViewEngine();
        JetRptObject initiator = (JetRptObject) design.getReport().nameToObject(dataItemName);
        JetRptDataContainer dataCtn = viewCenter.getQueryDataContainer(initiator);

        DataSet ds = ReportTools.getDataSet(dataCtn);
        JCommunicator com = (JCommunicator) engine.getCommunicator();
        JDbBufferCursor jdbc;
        // When the data set's mapping list source is 3, the buffer is picked by the branch index
        // of the nearest section enclosing the initiator; otherwise it is the container's own
        // buffer.
        if (ds.getMappingListSrc() == 3) {
            int index = getAvailableSumNamesForGroup(initiator, dataCtn);
            jdbc = com.getDbBuffer(index, design);
        } else {
            jdbc = com.getDbBuffer(dataCtn);
        }

        return jdbc;
    }

    private final int getAvailableSumNamesForGroup(JetRptObject object, JetRptDataContainer dataCtn) throws JRScheduleException {
        return getAvailableValues(object, dataCtn, object.getInstName());
    }

    /**
     * Walks up the parent chain from object and returns the branch index of the first
     * JetRptSection found. Reaching the container itself, or a null parent, throws 220071 with the
     * item name and the container name.
     */
    private final int getAvailableValues(JetRptObject object, JetRptDataContainer dataCtn, String dataItemName) throws JRScheduleException {
        if (object == null || object == dataCtn) {
            throw new JRScheduleException(220071, new String[]{dataItemName, dataCtn.getInstName()}, null);
        }
        if (object instanceof JetRptSection) {
            return ((JetRptSection) object).getBranchIdx();
        }
        return getAvailableValues((JetRptObject) object.getParent(), dataCtn, dataItemName);
    }

    /**
     * returns the filter & parameter expression information of the Target Data Container when
     * making prefilter.
     *
     * @param rptSetId
     * @param rptId
     * @param nodeName
     * @param rptViewId
     * @return
     */
    public IExpressionInfo getPreFilter(String rptSetId, String rptId, String nodeName, String rptViewId) throws JRScheduleException {
        ReportViewCenter viewCenter = booleanValue(rptSetId, rptId);
        viewCenter = cacheReportView(viewCenter, rptViewId);
        JetObject curObj = viewCenter.getReportView().nameToObject(nodeName);
        // Only data containers can carry a prefilter. Any other node is rejected with 250004 and
        // the node name; canDoPreFilter makes the same test without throwing.
        if (!(curObj instanceof JetRptDataContainer)) {
            throw new JRSInvalidParameterException(250004, new String[]{nodeName}, null);
        }
        DataSet ds = ReportTools.getDataSet((JetRptObject) curObj);
        // A container without a data set has no prefilter and yields null.
        if (ds == null) {
            return null;
        }

        IExpressionInfo expression = null;
        try {
            expression = ds.getPreIExpressionWithName(false);
        } catch (ConditionException ex) {
            throw new JRScheduleException(ex);
        }
        return expression;
    }

    /**
     * returns the filter & parameter expression information of the Business Logic when
     * making prefilter.
     *
     * @param rptSetId
     * @param rptId
     * @return
     * @throws JRScheduleException
     */
    public IExpressionInfo[] getAllPreFilterInfo(String rptSetId, String rptId) throws JRScheduleException {
        JBusinessLogic selectedBL = getBLQualifyName(rptSetId, rptId);
        FilterInfo[] blFilters = selectedBL.getPrefilterInfo();
        // A null filter array gives null rather than an empty array; an empty filter array gives
        // an empty result.
        if (blFilters != null) {
            IExpressionInfo[] expInfo = new IExpressionInfo[blFilters.length];
            for (int i = 0; i < blFilters.length; i++) {
                // The qualified name serves both as the constructor argument and as the expression
                // name.
                expInfo[i] = new IExpressionInfo(blFilters[i].getBLQualifyName());
                expInfo[i].setDisplayName(blFilters[i].getTitle());
                expInfo[i].setName(blFilters[i].getBLQualifyName());
                expInfo[i].setDescription(blFilters[i].getComment());
                // A filter whose expression cannot be built still gets an entry, with the
                // ConditionException attached, so one bad filter does not drop the others.
                try {
                    expInfo[i].setIExp(blFilters[i].getFilter());
                } catch (ConditionException ex) {
                    expInfo[i].setException(ex);
                }
            }
            return expInfo;
        } else {
            return null;
        }
    }

    /**
     * get the available dimensions, detail infos, parameters and special fields
     * of the business logic.
     *
     * @param rptSetId
     * @param rptId
     * @return
     * @throws JRScheduleException
     */
    public ResourceListInfo getAvailableRscNames(String rptSetId, String rptId) throws JRScheduleException {
        ResourceListInfo dataForm = new ResourceListInfo();

        JREngine engine = (JREngine) this.FORMULA.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();

        // find the selected business logic
        JBusinessLogic selectedBL = getBLQualifyName(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);

        Object next;
        TreeIterater treeIt = new TreeIterater(selectedBL, false);

        AccessController access = getBlName(rptSetEngine);
        while ((next = treeIt.next()) != null) {
            if (!(next instanceof BLNode)) {
                continue;
            }
            BLNode blNode = (BLNode) next;
            try {
                // A node the user may not see has its whole subtree skipped. An InvalidResource
                // error only skips the node itself, and its children are still visited.
                if (!access.hasPermission(blNode.getBLQualifyName(), Permissions.P_VISIBLE)) {
                    treeIt.skipBranch();
                    continue;
                }
            } catch (InvalidResource ex) {
                JRLog.error(1, ex.getMessage(), ex);
                continue;
            }
            // Element type 4 becomes a dimension and type 7 a detail info. Type 5 and any other
            // type add nothing, so this method never adds measures.
            if (blNode.getElementType() == 4) {
                ResourceNameInfo rscInfo = getBLParent(universe, databaseName, queryName, (DataElementInfo) blNode, ResourceNameInfo.DIMENSION);
                // Nodes whose mapping is missing, or is a formula of a type not accepted by
                // getBLParent, are dropped silently.
                if (rscInfo != null)
                    dataForm.addDimensions(rscInfo);
            } else if (blNode.getElementType() == 5) {
                // skip detail info at this moment
            } else if (blNode.getElementType() == 7) {
                ResourceNameInfo rscInfo = getBLParent(universe, databaseName, queryName, (DataElementInfo) blNode, ResourceNameInfo.DETAILINFO);
                if (rscInfo != null)
                    dataForm.addDetailInfo(rscInfo);
            }
        }

        // Parameters come from the database of the business logic's query. All of them are listed,
        // each with only its sql type and column name set.
        JetUDatabase db = universe.getDatabase(databaseName);
        if (db != null) {
            Vector parameters = db.getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                dataForm.addParameters(getBLChildren((JetUParameter) parameters.elementAt(i)));
            }
        }

        // The single special field "username" is always added, after the tree and the parameters.
        getAvlGroupFields(dataForm);

        return dataForm;
    }

    /**
     * Adds one special field whose display name, name and mapping name are all "username".
     */
    private void getAvlGroupFields(ResourceListInfo dataForm) {
        ResourceNameInfo rni = new ResourceNameInfo(ResourceNameInfo.SPECIALFIELD);
        rni.setDisplayName("username");
        rni.setName("username");
        rni.setMappingName("username");
        dataForm.addSpecialFiedls(rni);
    }

    /**
     * Only the sql type and the mapping name (the column name) are set, so parameters carry no
     * display name.
     */
    private ResourceNameInfo getBLChildren(JetUParameter parameter) {
        ResourceNameInfo rni = new ResourceNameInfo(ResourceNameInfo.PARAMETER);
        rni.setSqlType(parameter.getColDesc().getSqlType());
        rni.setMappingName(parameter.getColDesc().getColName());
        return rni;
    }

    /**
     * Returns null when the mapping name does not resolve in the universe, or resolves to a
     * formula whose type is neither 104 nor 100. Otherwise it returns a ResourceNameInfo of the
     * given type.
     */
    private ResourceNameInfo getBLParent(JetUUniverse universe, String pDatabaseName, String pQueryEntityName,
                                         DataElementInfo dataElement, int Type) {
        ResourceNameInfo rni = new ResourceNameInfo(Type);

        rni.setBlColumnName(dataElement.getBLQualifyName());
        rni.setBlDisplayName(dataElement.getDisplayName());
        String mappingName = dataElement.getRefMappingName();
        rni.setMappingName(mappingName);

        JetUResourceEntity mappingEnty = universe.getResourceByName(pDatabaseName, pQueryEntityName, mappingName);
        if (mappingEnty == null) {
            // mapping name does not exist.
            return null;
        } else {
            if (mappingEnty instanceof JetUFormula) {
                int formulaTYpe = ReportTools.getFormulaType(universe, pDatabaseName, (JetUFormula) mappingEnty);
                // only formulas of type 104 or 100 are accepted
                if (formulaTYpe == 104 || formulaTYpe == 100) {
                    rni.setBasedOnFormula(true);
                } else {
                    return null;
                }
            }
        }

        String formula = null;

        int sqlType = firstElement(mappingEnty);
        rni.setBaseSqlType(sqlType);

        String dataFormat = null;
        // For measures the sql type becomes the result type of the aggregate function applied to
        // the base type, while the base sql type keeps the mapping's own type. Non-measures pass a
        // null formula to getDataFormat.
        if (dataElement instanceof MeasureInfo) {
            formula = ((MeasureInfo) dataElement).getAggFunction();
            sqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(formula, sqlType);
        }
        rni.setSqlType(sqlType);
        dataFormat = ObjectLogicFactory.getDataSetLogic().getDataFormat(universe, pDatabaseName, pQueryEntityName, formula, mappingName);
        rni.setDataFormat(dataFormat);
        return rni;
    }

    /**
     * get available cropped object names: only the resources with the same sql type
     * as the given node are kept.
     *
     * @param rptSetId
     * @param rptId
     * @param blQualifyName
     * @return
     */
    public ResourceListInfo getAvailableRscNames(String rptSetId, String rptId, String blQualifyName) throws JRScheduleException {
        ResourceListInfo dataForm;

        JREngine engine = (JREngine) this.FORMULA.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JetUUniverse universe = engine.getRptSetEngine().getUniverse();

        // find the selected business logic
        JBusinessLogic selectedBL = getBLQualifyName(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);

        // get the selected node
        BLNode bLink = get(universe, databaseName, queryName, blQualifyName);
        ResourceNameInfo rscNameInfo = this.getBLParent(universe, databaseName, queryName, (DataElementInfo) bLink, -1);

        // get the filtered resources
        dataForm = getAvailableRscNames(rptSetId, rptId);
        boolean needRemove;
        ResourceNameInfo rni;

        // get the filtered measures
        Vector vector = dataForm.getMeasures();
        // Walks from the end so that, if removal shrinks this same vector, the elements not yet
        // visited keep their indexes. The same applies to the three loops below.
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            // Only entries with exactly the same sql type as the selected node are kept. For
            // example, if the node has sql type 4, an entry of type 12 is removed.
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeMeasures(rni);
            }
        }

        // get the filtered dimensions
        vector = dataForm.getDimensions();
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeDimensions(rni);
            }
        }

        // get the filtered detailinfos
        vector = dataForm.getDetailInfos();
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeDetailInfo(rni);
            }
        }

        // get the filtered parameters
        vector = dataForm.getParameters();
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeParameters(rni);
            }
        }

        return dataForm;
    }

    public IExpressionFactory getIExpFactory(String rptSetId, String rptId) throws JRScheduleException {
        JREngine engine = (JREngine) this.FORMULA.get(rptSetId);

        JetUUniverse universe = engine.getRptSetEngine().getUniverse();

        // find the selected business logic
        JBusinessLogic selectedBL = getBLQualifyName(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();

        // The factory is built from the universe, the database behind the business logic's query,
        // and the business logic itself.
        return ExpressionFactoryCreator.getIExpressionFactory(universe, databaseName, selectedBL);
    }

    /**
     * get the business logic with specified name
     *
     * @param rptSetId
     * @param blQualifyName
     * @return
     */
    private JBusinessLogic getBLQualifyName(String rptSetId, String blQualifyName) throws JRScheduleException {
        JREngine engine = (JREngine) FORMULA.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();

        // get all business logic available
        Vector vdatabaseName = universe.getAllDatabaseNames();
        String databaseName;
        Vector vcubeData;
        JetUQueriable queriable;
        JBusinessLogic curBL = null;
        boolean haveFound = false;
        for (int i = 0; i < vdatabaseName.size(); i++) {
            databaseName = (String) vdatabaseName.elementAt(i);

            vcubeData = universe.getQueriables(databaseName);
            for (int j = 0; j < vcubeData.size(); j++) {
                queriable = (JetUQueriable) vcubeData.elementAt(j);
                curBL = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
                if (curBL == null) {
                    continue;
                }
                String curName = ObjectLogicFactory.getDataSetLogic().getQueryName(queriable);
                String strqlName = closeCubeData(databaseName, curName, curBL.getName());

                if (strqlName.equals(blQualifyName)) {
                    haveFound = true;
                    break;
                }
            }
            if (haveFound == true) {
                break;
            }
        }
        return curBL;
    }

    /**
     * @param rptSetId
     * @param rptId
     * @param nodeName
     * @param rptViewId
     * @return
     */
    public boolean canDoPreFilter(String rptSetId, String rptId, String nodeName, String rptViewId) throws JRScheduleException {
        ReportViewCenter viewCenter = booleanValue(rptSetId, rptId);
        viewCenter = cacheReportView(viewCenter, rptViewId);
        if (!((viewCenter.getReportView().nameToObject(nodeName)) instanceof JetRptDataContainer)) {
            return false;
        }
        return true;
    }

    public String getBlDisplayName(String rptSetId, String rptId) throws JRScheduleException {
        JBusinessLogic selectedBL = getBLQualifyName(rptSetId, rptId);
        // Returns null when no business logic is found instead of throwing.
        if (selectedBL == null) return null;
        return selectedBL.getDisplayName();
    }

    public Vector[] getValueList(final String rptSetId, final String rptId, String nodeName, boolean isBlQualifyName, final String containerName) throws JRScheduleException {
        // get ResourceEntity
        JREngine engine = (JREngine) this.FORMULA.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();
        // find the selected business logic
        JBusinessLogic selectedBL = getBLQualifyName(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);
        BLNode selectBLNode = get(universe, databaseName, queryName, nodeName);
        JetUResourceEntity rscEntity = null;
        String mappingName = "";
        // The node must be a DataElementInfo; otherwise, including when no node is found, 250004
        // is thrown with the node name.
        if (selectBLNode != null && selectBLNode instanceof DataElementInfo) {
            mappingName = ((DataElementInfo) selectBLNode).getRefMappingName();
        } else {
            throw new JRSInvalidParameterException(250004, new String[]{nodeName}, null);
        }

        rscEntity = universe.getResourceByName(databaseName, queryName, mappingName);

        // Only database fields have a value list; formulas and other resources yield null.
        if (!(rscEntity instanceof JetUDBField)) {
            return null;
        }

        // get the value list
        Vector[] vecData = null;
        try {
            DataCollection dc = new DataCollection();
            // Caps the fetched value list at 500 records.
            dc.setRecordsToDisplay(500);
            // A container name selects the overload that takes it into account; without one, the
            // plain overload is used.
            if (containerName != null) {
                vecData = dc.getResultSet(universe, databaseName, mappingName, (Vector) null, isBlQualifyName, containerName);
            } else {
                vecData = dc.getResultSet(universe, databaseName, mappingName, (Vector) null, isBlQualifyName);
            }
        } catch (Exception ex) {
            throw new JRScheduleException(ex);
        }

        return vecData;
    }

    private Group[] getBasicComponentLogic(Group[] pTrees) {
        return pTrees;
    }

    public String getDataSetName(String rptSetId, String rptId, String rptViewId, String nodeId) throws JRScheduleException {
        ReportViewCenter viewCenter = booleanValue(rptSetId, rptId);
        viewCenter = cacheReportView(viewCenter, rptViewId);
        JReportEngine design = viewCenter.getReportViewEngine();
        // nodeId must name a JetRptDataContainer, or the cast fails. A container without a data
        // set yields null.
        JetRptDataContainer dataCtn = (JetRptDataContainer) design.getReport().nameToObject(nodeId);
        DataSet ds = ReportTools.getDataSet(dataCtn);
        if (ds == null) return null;
        return ds.getName();
    }
}
