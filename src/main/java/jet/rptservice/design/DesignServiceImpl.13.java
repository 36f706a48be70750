package jet.rptservice.design;
import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.security.api.exception.NoPermissionException;
import com.mirevo.util.JRLog;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.DataContainerConvertor;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;

public class DesignServiceImpl implements DesignService
{

    private final int CHAR_DESC = 0;

    /**
     * Engines keyed by report set ID. Every lookup casts the value to JREngine and calls it at
     * once, so an entry must exist for each set ID passed to getReportUsedRCName, getRCNameForComp
     * or getAllBLNames.
     */
    private Hashtable FORMULA = new Hashtable();

    /**
     * Checks the permission on every child of the category; a child without
     * permission is removed and the check fails.
     */
    private void clearStack(CategoryInfo category, AccessController ac,
            Permission checkPerm) throws InvalidResource, NoPermissionException {
        // All four child arrays are read before anything is removed, so the loops walk the lists
        // as they were on entry.
        CategoryInfo childCategories[] = category.getCategories();
        DimensionInfo dims[] = category.getDimensions();
        DetailInformation details[] = category.getDetailInfos();
        MeasureInfo measures[] = category.getMeasures();
        // Checks run in a fixed order: plain details, then dimensions with their details, then
        // measures with theirs. The first denied item ends the walk, so at most one item is
        // removed per call and the items after it are never checked.
        for (int i = 0; i < details.length; i++) {
            DetailInformation current = details[i];
            if (!ac.hasPermission(current.getBLQualifyName(), checkPerm)) {
                category.removeChildByName(current.getName());
                throw new NoPermissionException(checkPerm.toString());
            }
        }
        for (int i = 0; i < dims.length; i++) {
            DimensionInfo current = dims[i];
            if (!ac.hasPermission(current.getBLQualifyName(), checkPerm)) {
                category.removeChildByName(current.getName());
                throw new NoPermissionException(checkPerm.toString());
            }
            DetailInformation information[] = current.getInformations();
            for (int k = 0; k < information.length; k++) {
                DetailInformation detailCurrent = information[k];
                if (!ac.hasPermission(detailCurrent.getBLQualifyName(),
                        checkPerm)) {
                    // A detail under a dimension is removed from that dimension, not from the
                    // category.
                    current.removeChildByName(detailCurrent.getName());
                    throw new NoPermissionException(checkPerm.toString());
                }
            }
        }
        for (int i = 0; i < measures.length; i++) {
            MeasureInfo current = measures[i];
            if (!ac.hasPermission(current.getBLQualifyName(), checkPerm)) {
                category.removeChildByName(current.getName());
                throw new NoPermissionException(checkPerm.toString());
            }
            DetailInformation information[] = current.getInformations();
            for (int k = 0; k < information.length; k++) {
                DetailInformation detailCurrent = information[k];
                if (!ac.hasPermission(detailCurrent.getBLQualifyName(),
                        checkPerm)) {
                    current.removeChildByName(detailCurrent.getName());
                    throw new NoPermissionException(checkPerm.toString());
                }
            }
        }
        // Child categories are reached only when every item of this category passed, and each is
        // handed to clearReport.
        for (int i = 0; i < childCategories.length; i++) {
            clearReport(childCategories[i], ac, checkPerm);
        }
    }

    public boolean isBaseOnBusinessLogic(String rptsetID, String rptName,
            String retURL, String containerName) throws JRScheduleException {
        JRLog
                .trace(
                        6,
                        "DesignService.isBaseOnBusinessLogic()..., rptSetId: "
                                + rptsetID + " rptName: " + rptName
                                + " engineKeyword: " + retURL
                                + " compName: " + containerName);

        ReportViewCenter center = booleanValue(rptsetID, rptName);
        // The container name is resolved in the report of the center returned for this keyword.
        center = cacheReportView(center, retURL);
        JetRptDataContainer container = (JetRptDataContainer) center
                .getReportViewEngine().getReport().nameToObject(containerName);
        // An unknown name gives null and fails with 250003. An object that is not a data container
        // fails at the cast instead.
        if (container == null) {
            throw new JRScheduleException(250003, new String[] { containerName },
                    null);
        }
        // Type 2 is the value this service treats as business-logic based. getReportUsedRCName
        // tests the same value.
        boolean isBl = ObjectLogicFactory.getDataContainerLogic()
                .getDataContainerType(container) == 2;
        JRLog.trace(6,
                "End of DesignService.isBaseOnBusinessLogic(), return "
                        + isBl);
        return isBl;
    }

    public ReportStatus getReportStatus(String rptsetID, String rptName)
            throws JRScheduleException {
        JRLog.trace(6,
                "DesignService.getReportStatus()..., rptSetId: " + rptsetID
                        + " rptName: " + rptName);
        ReportViewCenter center = booleanValue(rptsetID, rptName);
        ReportStatus result = new ReportStatus();
        // Refresh details are gathered only for an invalid report. A valid one returns just the
        // flag.
        boolean isValid = center.isReportValid();
        result.setValid(isValid);
        if (!isValid) {
            ReportSetCenter rptSetCenter = center.getRptCenter()
                    .getRptSetCenter();
            // The Vector keeps first-seen order, and the contains check drops duplicate data set
            // names.
            Vector relatedDataSets = new Vector();
            if (center.getActionRst() != null) {
                String updatedDataSetNames[] = center.getActionRst()
                        .getDataSetNamesToRefreshRawData();
                if (updatedDataSetNames != null) {
                    for (int i = 0; i < updatedDataSetNames.length; i++) {
                        if (!relatedDataSets.contains(updatedDataSetNames[i]))
                            relatedDataSets.addElement(updatedDataSetNames[i]);
                    }
                }
            }
            Hashtable allRel;
            for (int i = 0; i < relatedDataSets.size(); i++) {
                String dataSetNameTemp = (String) relatedDataSets.elementAt(i);
                allRel = rptSetCenter.getRelatedComponents(dataSetNameTemp);
                // allRel maps report name to a table of component name to Vector. An entry for
                // rptName must exist, because relReports is used without a null check.
                Hashtable relReports = (Hashtable) allRel.get(rptName);
                Enumeration refreshEnu = relReports.keys();
                Vector set;
                while (refreshEnu.hasMoreElements()) {
                    String temp = (String) refreshEnu.nextElement();
                    set = (Vector) relReports.get(temp);
                    if (set != null && !set.isEmpty()) {
                        // Each non-empty component list gets its own one-entry map, which is
                        // passed on its own, so a call never carries more than one data set.
                        HashMap tempMap = new HashMap();
                        tempMap.put(dataSetNameTemp, set);
                        result.setRefreshDataSetInfo(tempMap);
                    }
                }
            }
        }
        JRLog.trace(6,
                "End of DesignService.getReportStatus(), return: "
                        + result.toString());
        return result;

    }

    public void toBusinessCubeComp(String rptSetId, String rptName,
            String containerName, String engineKeyword)
            throws JRScheduleException {
        JRLog.trace(6,
                "DesignService.toBusinessCubeComp()..., rptSetId: "
                        + rptSetId + " rptName: " + rptName + " compName: "
                        + containerName + " engineKeyword: "
                        + engineKeyword);
        ReportViewCenter center = booleanValue(rptSetId, rptName);

        center = cacheReportView(center, engineKeyword);

        // The original view is converted first. The working view is converted too only when it is
        // a separate object.
        JetRptReport orgiginalReport = center.getOriReportView();
        // clone climbs from the named object to its top-level data container, so naming a nested
        // object converts the whole enclosing component.
        JetRptDataContainer target = clone((JetRptObject) orgiginalReport
                .nameToObject(containerName));

        if (target == null) {
            throw new JRSInvalidParameterException(250004,
                    new String[] { containerName }, null);
        }
        DataContainerConvertor instance = DataContainerConvertor
                .getConvertInstant();
        if (instance.isCanConvertDataContainer(target)) {
            instance.doConvertDataContainer(target);
            JetRptReport reportView = center.getReportView();
            // When both views are the same object, the one conversion covers both.
            if (reportView != orgiginalReport) {
                JetRptDataContainer viewTarget = clone((JetRptObject) reportView
                        .nameToObject(containerName));

                if (viewTarget == null) {
                    throw new JRSInvalidParameterException(250004,
                            new String[] { containerName }, null);
                }

                // The original view is already converted here. Failing at this point leaves it
                // converted while the working view is not.
                if (!instance.isCanConvertDataContainer(viewTarget)) {
                    throw new JRScheduleException(250022,
                            new String[] { containerName }, null);
                }
                instance.doConvertDataContainer(viewTarget);
            }
            // Drill path, go-to and sort state stored under this name is dropped after conversion,
            // before any drill path is rebuilt.
            center.removeDrillPathInfo(containerName);
            center.removeGoToInfo(containerName);
            center.removeSortContainer(containerName);
            // The drill path is rebuilt from the converted original container. A failure there is
            // only logged, so the conversion stands.
            if (ReportTools.isDrillPathComponent(target)) {
                try {
                    center.generateDrillPathInfo(target.getInstName(), -1, null);
                } catch (JRScheduleException e) {
                    JRLog.error(2, e);
                }
            }
            JRLog.trace(6,
                    "End of DesignService.toBusinessCubeComp().");
        } else {
            throw new JRScheduleException(250022,
                    new String[] { containerName }, null);
        }
    }

    /**
     * Walks up from the object to the nearest data container that is a
     * top-level component.
     */
    private JetRptDataContainer clone(JetRptObject parent) {
        // Null input ends the upward walk with null. This includes a missing parent above the last
        // container.
        if (parent == null) {
            return null;
        }
        JetRptDataContainer result = ReportTools.getDataContainer(parent, true);
        if (close(result)) {
            return result;
        } else {
            // When the container found is not top-level, the search starts again from its parent.
            return clone((JetRptObject) result.getParent());
        }
    }

    /**
     * Tells whether the data container is a top-level component.
     */
    private boolean close(JetRptDataContainer result) {
        // A report body counts as top-level, so the upward walk stops there at the latest.
        return (result instanceof JetRptSectionObject
                || result instanceof JetRptNewTable
                || result instanceof JetRptChartPlatform
                || result instanceof JetRptParagraph
                || result instanceof JetRptTabular
                || result instanceof JetRptReportBody || result instanceof JetRptCTCrossTab);
    }

    public boolean canConvertToRC(String rptSetId, String rptname,
            String dataContainerName, String retURL)
            throws JRScheduleException {
        ReportViewCenter center = booleanValue(rptSetId, rptname);
        center = cacheReportView(center, retURL);
        // Resolved in the working view (getReportView), not in the original view that
        // toBusinessCubeComp converts first.
        JetObject container = center.getReportView().nameToObject(
                dataContainerName);
        // instanceof also rejects a null lookup, so unknown names and non-container objects both
        // fail with 250004.
        if (container instanceof JetRptDataContainer) {
            DataContainerConvertor instance = DataContainerConvertor
                    .getConvertInstant();
            boolean result = instance
                    .isCanConvertDataContainer((JetRptDataContainer) container);
            return result;
        } else {
            throw new JRSInvalidParameterException(250004,
                    new String[] { dataContainerName }, null);
        }

    }

    public Vector getReportUsedRCName(String rptSetID, String rptName,
            String engineKeyword) throws JRScheduleException {
        // The guard avoids building the trace string when level 6 is off.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.getReportUsedRCName()..., rptSetId: "
                            + rptSetID + " rptName: " + rptName
                            + " engineKeyword: " + engineKeyword);
        }
        ReportViewCenter center = booleanValue(rptSetID, rptName);

        center = cacheReportView(center, engineKeyword);
        Vector usedDataSetNames = getUsedDataSet(rptSetID, rptName,
                engineKeyword);
        Vector result = new Vector();
        for (int i = 0; i < usedDataSetNames.size(); i++) {
            DataSet dataSet = center.getDataSet((String) usedDataSetNames
                    .elementAt(i));
            Vector dataContainers = ObjectLogicFactory.getDataSetLogic()
                    .getDataContainers((JetRptDataSet) dataSet);
            boolean isBl = false;
            // One type-2 container is enough to count the whole data set.
            for (int j = 0; j < dataContainers.size(); j++) {
                JetRptDataContainer dataContainer = (JetRptDataContainer) dataContainers
                        .elementAt(j);
                if (ObjectLogicFactory.getDataContainerLogic()
                        .getDataContainerType(dataContainer) == 2) {
                    isBl = true;
                    break;
                }
            }
            if (isBl) {
                String database = "";
                JetUUniverse uni = ((JREngine) FORMULA.get(rptSetID))
                        .getRptSetEngine().getUniverse();
                String databaseName = dataSet.getDataSourceName();
                String qName = dataSet.getQueryName();
                JetUQueriable queriable = uni.getQueriableByResourceName(
                        databaseName, qName);
                // A data set whose source and query are not in the universe aborts the whole call
                // with 220035 instead of being skipped.
                if (queriable == null) {
                    throw new JRScheduleException(220035, new String[] {
                            dataSet.getName(), databaseName, qName }, null);
                }
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                        .getBusinessLogic(queriable);
                // Queriables without business logic add nothing. The name uses the queriable's
                // query name from the data set logic, not dataSet.getQueryName(). Two data sets
                // tied to the same logic add the same name twice.
                if (bl != null) {
                    String name = closeCubeData(dataSet.getDataSourceName(),
                            ObjectLogicFactory.getDataSetLogic().getQueryName(
                                    queriable), bl.getName());
                    result.add(name);
                }
            }
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.getReportUsedRCName()..., return: "
                            + result);
        }
        return result;
    }

    public String getRCNameForComp(String rptSetID, String rptName,
            String dataContainerName, String engineKeyword)
            throws JRScheduleException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.getRCNameForComp()..., rptSetId: "
                            + rptSetID + " rptName: " + rptName + " compName: "
                            + dataContainerName + " engineKeyword: "
                            + engineKeyword);
        }
        ReportViewCenter center = booleanValue(rptSetID, rptName);

        center = cacheReportView(center, engineKeyword);
        JetObject container = center.getReportView().nameToObject(
                dataContainerName);
        if (container instanceof JetRptDataContainer) {
            DataSet dataSet = ReportTools
                    .getDataSet((JetRptObject) container);
            // Returns null for a container with no data set and for mapping source 3.
            if (dataSet == null
                    || dataSet.getMappingListSrc() == 3) {
                return null;
            }
            JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                    .getBusinessLogic(dataSet);
            String name = bl == null ? null : bl.getBLQualifyName();
            // A qualified name from the data set's own business logic is joined with the data
            // set's query name. A missing or blank one falls back to a lookup in the universe.
            if (name == null || name.trim().length() == 0) {
                JetUUniverse uni = ((JREngine) FORMULA.get(rptSetID))
                        .getRptSetEngine().getUniverse();
                String databaseName = dataSet.getDataSourceName();
                String qName = dataSet.getQueryName();
                JetUQueriable queriable = uni.getQueriableByResourceName(
                        databaseName, qName);
                if (queriable == null) {
                    throw new JRScheduleException(220035, new String[] {
                            dataSet.getName(), databaseName, qName }, null);
                }
                bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(
                        queriable);
                // If the universe lookup finds no business logic, name keeps its null or blank
                // value and is returned as is.
                if (bl != null) {
                    name = closeCubeData(dataSet.getDataSourceName(),
                            ObjectLogicFactory.getDataSetLogic().getQueryName(
                                    queriable), bl.getName());
                }
            } else {
                name = closeCubeData(dataSet.getDataSourceName(), dataSet
                        .getQueryName(), name);
            }
            if (JRLog.isTrace(6)) {
                JRLog.trace(6,
                        "End of DesignServiceImpl.getRCNameForComp()..., return: "
                                + name);
            }
            return name;
        } else {
            throw new JRSInvalidParameterException(250004,
                    new String[] { dataContainerName }, null);
        }
    }

    public Hashtable getAllBLNames(String rptSetId) {
        Hashtable names = new Hashtable();
        JetUUniverse uni = ((JREngine) FORMULA.get(rptSetId)).getRptSetEngine()
                .getUniverse();
        Vector databaseNames = uni.getAllDatabaseNames();
        for (int i = 0; i < databaseNames.size(); i++) {
            Vector bls = new Vector();
            String databaseName = (String) databaseNames.elementAt(i);
            Vector queryables = uni.getQueriables(databaseName);
            for (int j = 0; j < queryables.size(); j++) {
                JetUQueriable queriable = (JetUQueriable) queryables
                        .elementAt(j);
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                        .getBusinessLogic(queriable);
                if (bl != null) {
                    bls.add(closeCubeData(databaseName,
                            ObjectLogicFactory.getDataSetLogic().getQueryName(
                                    queriable), bl.getName()));
                }
            }
            // Databases without any business logic get no key, so the table never holds an empty
            // Vector.
            if (bls.size() > 0) {
                names.put(databaseName, bls);
            }
        }
        return names;
    }

    /**
     * Builds the qualified name "dataSource.query.object".
     */
    private String closeCubeData(String dataSourceName, String queryName,
            String objName) {
        // Parts are joined as given, with nothing escaped. For example, source "DS1", query "Q1"
        // and logic "BL1" give "DS1.Q1.BL1". A null part is appended as "null" by StringBuffer.
        StringBuffer sb = new StringBuffer();
        sb.append(dataSourceName).append(".").append(queryName).append(".")
                .append(objName);
        return sb.toString();
    }

    /**
     * Finds the business logic with the given qualified name and clears the
     * parts that are not visible.
     */
    public JBusinessLogic getBusinessLogicFromName(String rptSetID,
            String rptName, String qualityName, String engineKeyword)
            throws JRScheduleException {
        // This universe comes from the report set center of the cached view, not from FORMULA.
        JetUUniverse uni = cacheReportView(
                booleanValue(rptSetID, rptName), engineKeyword)
                .getRptCenter().getRptSetCenter().getRptSetEngine()
                .getUniverse();
        Vector databaseNames = uni.getAllDatabaseNames();
        JBusinessLogic resultBL = null;
        boolean found = false;
        for (int i = 0; i < databaseNames.size(); i++) {
            String databaseName = (String) databaseNames.elementAt(i);
            Vector queryables = uni.getQueriables(databaseName);
            // get business logic instance from qualityName
            for (int j = 0; j < queryables.size(); j++) {
                JetUQueriable queriable = (JetUQueriable) queryables
                        .elementAt(j);
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                        .getBusinessLogic(queriable);
                // The match is exact and case-sensitive against the built name. The first match
                // wins, in database order and then queriable order.
                if (bl != null
                        && closeCubeData(databaseName,
                                ObjectLogicFactory.getDataSetLogic()
                                        .getQueryName(queriable), bl.getName())
                                .equals(qualityName)) {
                    found = true;
                    resultBL = bl;
                    break;
                }
            }
            // found carries the inner break out to the outer loop.
            if (found) {
                break;
            }
        }
        // do clear
        if (resultBL != null) {
            AccessController ctrl = getBlName(CHAR_DESC(rptSetID));
            try {
                // The result of clearFET replaces the logic that was found. If it throws
                // InvalidResource, the error is only logged and the logic found before the call is
                // returned.
                resultBL = clearFET(resultBL, ctrl, Permissions.P_VISIBLE);
            } catch (InvalidResource e) {
                JRLog.error(1, e.getMessage(), e);
            }
        }

        return resultBL;
    }

    private boolean contains(String[] strs, String str) {
        // A null array gives false. str must not be null, because equals is called on it.
        if (strs == null) {
            return false;
        }
        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the data instances of removed, expired and new data containers.
     */
    private void closeQuerysForSelf(ActionContainer container,
            ActionDataContainer dc, ReportViewCenter map,
            ActionRst queryForCom) {
        // Removed, expired and new containers are handled in this order, and each step reads its
        // own list from container.
        closeRawData(container, map, queryForCom);
        columnName(container, dc, map, queryForCom);
        compareTo(container, map, queryForCom);

    }

    /**
     * Closes the data instances of removed data containers.
     */
    private void closeRawData(ActionContainer container,
            ReportViewCenter map, ActionRst queryForCom) {
        JRLog.trace(6,
                "DesignService.closeRemovedDataInstance()...");

        String instNames[] = container.getlstRemoveDataCon();
        if (instNames != null && instNames.length > 0) {
            JReportEngine rptEngine = map.getReportViewEngine();
            // Called once per batch before the loop, and only when the list is not empty.
            getCSSFileName(rptEngine);
            for (int i = 0; i < instNames.length; i++) {
                JRLog.trace(6, "handle data container: "
                        + instNames[i]);
                // Removed containers are looked up in queryForCom.getOriView(). The expired and
                // new steps use map.getOriReportView() instead.
                JetRptDataContainer container1 = (JetRptDataContainer) queryForCom
                        .getOriView().nameToObject(instNames[i]);
                JRLog
                        .trace(6,
                                "remove current and original value list.");
                map.removeCurVauleList(instNames[i]);
                map.removeOriValueList(instNames[i]);
                // Both flags are true whenever the value lists are dropped. Expired containers
                // that keep their lists pass false as the first flag.
                containsKey(rptEngine, container1, queryForCom
                        .getOriDCRootNode(), true, true);
            }
        }
        JRLog.trace(6,
                "End of DesignService.closeRemovedDataInstance().");
    }

    /**
     * Closes the data instances of expired data containers.
     */
    private void columnName(ActionContainer container,
            ActionDataContainer dc, ReportViewCenter map,
            ActionRst queryForCom) {

        JRLog.trace(6,
                "DesignService.closeExpiredDataInstance()...");

        String instNames[] = container.getlstExpiredDataCon();
        if (instNames != null && instNames.length > 0) {
            JReportEngine rptEngine = map.getReportViewEngine();
            getCSSFileName(rptEngine);
            JetRptReport originalView = map.getOriReportView();
            for (int i = 0; i < instNames.length; i++) {
                JRLog.trace(6, "handle data container: "
                        + instNames[i]);
                JetRptDataContainer container1 = (JetRptDataContainer) originalView
                        .nameToObject(instNames[i]);
                // A container without browse support skips value-list handling and is only closed
                // with false and true.
                if (ReportTools.supportBrowseAction(container1)) {
                    JRLog.trace(6,
                            "support browse action.");
                    // Lists are dropped when dc marks the container as part of a refreshed data
                    // set, or when compareToIgnoreCase returns true for the two mapping-field
                    // sets. With a null dc, only the second test decides.
                    if ((dc != null && dc
                            .contains(instNames[i], true))
                            || compareToIgnoreCase(instNames[i], queryForCom
                                    .getMappingFields(), map
                                    .getMappingFields())) {
                        JRLog
                                .trace(6,
                                        "container in refreshed data set or has modified metadata, remove current and original value list.");
                        map.removeCurVauleList(instNames[i]);
                        map.removeOriValueList(instNames[i]);
                        containsKey(rptEngine, container1, queryForCom
                                .getOriDCRootNode(), true, true);
                    } else {
                        JRLog
                                .trace(6,
                                        "not contain in refreshed data set and not modify metadata, merge value list to original");
                        map.mergeOriValueListWithCur(instNames[i]);
                        // With an original group tree, the current group queries are closed.
                        // Without one, createAccessController runs first and the current tree is
                        // then moved to original, so nothing is closed in that branch.
                        if (rptEngine.canGetOriginGroup(instNames[i])) {
                            JRLog.trace(6,
                                    "has original group tree, close current group queries.");
                            containsKey(rptEngine, container1, queryForCom
                                    .getOriDCRootNode(), false, true);
                        } else {
                            JRLog
                                    .trace(6,
                                            "no original group tree, move current group tree to original.");
                            createAccessController(rptEngine, container1,
                                    queryForCom.getOriDCRootNode());
                            rptEngine.moveCurGroupToOriginal(instNames[i]);
                        }
                    }
                } else {
                    containsKey(rptEngine, container1,
                            queryForCom.getOriDCRootNode(), false, true);
                }
            }
        }
        JRLog.trace(6,
                "End of DesignService.closeExpiredDataInstance().");
    }

    /**
     * Closes the data instances of new data containers.
     */
    private void compareTo(ActionContainer container,
            ReportViewCenter map, ActionRst queryForCom) {
        JRLog.trace(6,
                "DesignService.closeNewDataDataInstance()...");

        String instNames[] = container.getlstNewDataCon();
        if (instNames != null && instNames.length > 0) {
            JReportEngine rptEngine = map.getReportViewEngine();
            getCSSFileName(rptEngine);
            JetRptReport originalView = map.getOriReportView();
            for (int i = 0; i < instNames.length; i++) {
                JRLog.trace(6, "handle data container: "
                        + instNames[i]);
                JRLog
                        .trace(6,
                                "remove current and original value list.");
                // New containers never keep value lists. Both lists are removed before the
                // container is looked up.
                map.removeCurVauleList(instNames[i]);
                map.removeOriValueList(instNames[i]);

                JetRptDataContainer container2 = (JetRptDataContainer) originalView
                        .nameToObject(instNames[i]);
                containsKey(rptEngine, container2, queryForCom
                        .getOriDCRootNode(), true, true);
            }
        }
        JRLog.trace(6,
                "End of DesignService.closeNewDataDataInstance().");
    }

}
