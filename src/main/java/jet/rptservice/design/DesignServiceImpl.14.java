package jet.rptservice.design;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.Tools;

/**
 * Helpers that close and re-open the queries and data sets of a report set and its nested
 * sub-reports. A single failed close, init or engine lookup is logged at trace level 5 and does
 * not stop the remaining work.
 */
public class DesignServiceImpl implements DesignService {

    /**
     * Checks whether the mapping fields (db fields and formulas) of a data container differ
     * between the original and the current mapping, including fields that are deleted or added.
     *
     * @return true : meta data changed, false: meta data is not changed.
     */
    private boolean hasModifiedMetaData(String dcName, Hashtable oriMappingField, Hashtable curMappingField) {
        JRLog.trace(6, "DesignServiceImpl.hasModifiedMetaData()..., dcName: " + dcName + " oriMappingField: " + oriMappingField + " curMappingField: " + curMappingField);

        // A mapping on only one side counts as a change.
        if ((oriMappingField == null && curMappingField != null) || (oriMappingField != null && curMappingField == null)) {
            return true;
        }

        // A data container key present on only one side counts as a change.
        if ((oriMappingField.containsKey(dcName) && !curMappingField.containsKey(dcName)) || (!oriMappingField.containsKey(dcName) && curMappingField.containsKey(dcName))) {
            return true;
        }

        // If neither side maps this container, nothing changed.
        if (!oriMappingField.containsKey(dcName) && !curMappingField.containsKey(dcName)) {
            return false;
        }

        MappingFieldContainer oriMappingFieldContainer = (MappingFieldContainer) oriMappingField.get(dcName);
        MappingFieldContainer curMappingFieldContainer = (MappingFieldContainer) curMappingField.get(dcName);
        // Both lists are new Vectors, so the retainAll calls below trim these copies and not the
        // containers' own lists.
        Vector oriMappingNames = getMappingNames(oriMappingFieldContainer);
        Vector curMappingNames = getMappingNames(curMappingFieldContainer);

        JRLog.trace(6, "original mapping name: " + oriMappingNames);
        JRLog.trace(6, "current mapping name: " + curMappingNames);
        // retainAll reports a change when either side holds a name the other does not
        boolean ret = oriMappingNames.retainAll(curMappingNames) || curMappingNames.retainAll(oriMappingNames);

        // Order and duplicates are ignored, and db field and formula names share one set. ori [A,
        // B] vs cur [B, A] gives false; ori [A] vs cur [A, C] gives true from the second
        // retainAll.
        JRLog.trace(6, "End of DesignServiceImpl.hasModifiedMetaData(), return: " + ret);
        return ret;
    }

    /**
     * Db field names first, then the names from getFormulaNames(0). A null or empty list adds
     * nothing, so the result is never null.
     */
    private Vector getMappingNames(MappingFieldContainer mappingFieldContainer) {
        Vector ret = new Vector();
        Vector dbFieldNames = mappingFieldContainer.getDbFieldNames();

        if (dbFieldNames != null && !dbFieldNames.isEmpty()) {
            ret.addAll(dbFieldNames);
        }

        Vector formulaNames = mappingFieldContainer.getFormulaNames(0);

        if (formulaNames != null && !formulaNames.isEmpty()) {
            ret.addAll(formulaNames);
        }

        return ret;
    }

    /**
     * Closes the original and/or current group query of dc, in that order. After the current one
     * is closed, it also resets every container that dc's sub-reports link to.
     */
    private void closeSubReportQueries(JReportEngine subReportEngine, JetRptDataContainer dc, DataContainerNode originalContainerNode, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        /* close original group query */
        if (isClosedOriginalGroupQuery) {
            try {
                JRLog.trace(6, "close original group query for data container: " + dc.getInstName());
                subReportEngine.closeQuerysForSelf(dc, true);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }

        if (isClosedCurrentGroupQuery) {
            // The sub-report cleanup sits in the same try block, so a failure closing the current
            // group query skips it.
            try {
                JRLog.trace(6, "close current group query for data container: " + dc.getInstName());
                subReportEngine.closeQuerysForSelf(dc, false);

                /* close queries for the sub-reports of this data container */
                DataContainerNode subReportDcNode = originalContainerNode.getNode(dc.getInstName());
                if (subReportDcNode != null) {
                    String[] subReportInstNames = subReportDcNode.getSubRptInstNames();
                    if (subReportInstNames != null) {
                        JRptSetEngine rptSetEngine = subReportEngine.getRptSetEngine();
                        // Sub-report engines are looked up through the main view engine. An engine
                        // whose set engine is not a JSubRptSetEngine serves as its own main view
                        // engine.
                        JReportEngine mainViewEngine = rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine) rptSetEngine).getMainViewEngine() : subReportEngine;
                        // Sub-report names are resolved in this engine's report, while their
                        // engines come from the main view engine.
                        JetRptReport mainViewReport = subReportEngine.getReport();

                        for (int k = 0; k < subReportInstNames.length; k++) {

                            JetRptSubReport jetRptSubReport = (JetRptSubReport) mainViewReport.nameToObject(subReportInstNames[k]);
                            if (jetRptSubReport != null) {

                                /* get sub-report engine */
                                JSubReportEngine subSubReportEngine = null;
                                try {
                                    subSubReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                                } catch (JRSubReportMissedException e) {
                                    JRLog.trace(5, e);
                                }
                                // A sub-report with no engine is skipped after its lookup failure
                                // is logged.
                                if (subSubReportEngine != null) {
                                    // Only containers under the link target instances are reset,
                                    // and both of their group queries are closed.
                                    String[] containerNames = getSubReportContainerNames(jetRptSubReport, subSubReportEngine.getReportViewCenter().getRootDataContainer());
                                    for (int m = 0; m < containerNames.length; m++) {
                                        JetRptDataContainer subDc = (JetRptDataContainer) subSubReportEngine.getReport().nameToObject(containerNames[m]);
                                        if (subDc != null)
                                            resetSubReportContainers(subSubReportEngine, subDc, true, true);
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }
    }

    /**
     * Returns the names of the containers under every target instance of the sub-report's links,
     * deduplicated, in order of first appearance. No links or no matching nodes gives an empty
     * array, never null.
     */
    private String[] getSubReportContainerNames(JetRptSubReport subReport, DataContainerNode containerRootNode) {

        // Collect the target component instances of all sub-report links.
        Vector targetCompInstNames = new Vector();
        List subReportLinks = subReport.getSubLinkContainers();
        for (int i = 0; subReportLinks != null && i < subReportLinks.size(); i++) {
            JetRptSubLinkContainer subReportLinkContainer = (JetRptSubLinkContainer) subReportLinks.get(i);
            Vector subReportLinkTargetCompInstNames = subReportLinkContainer.targetCompInst.get();
            if (subReportLinkTargetCompInstNames != null) {
                targetCompInstNames.addAll(subReportLinkTargetCompInstNames);
            }
        }

        Vector containers = new Vector();
        // Enumerate the data containers under each target instance.
        for (int i = 0; i < targetCompInstNames.size(); i++) {
            DataContainerNode dcNode = containerRootNode.getNode((String) targetCompInstNames.elementAt(i));
            if (dcNode != null) {
                Vector detailNodes = new Vector();
                dcNode.getDescendant(detailNodes);
                for (int j = 0; j < detailNodes.size(); j++) {
                    String containerName = ((DataContainerNode) detailNodes.elementAt(j)).getContainerName();
                    if (!containers.contains(containerName))
                        containers.addElement(containerName);
                }
            }
        }

        return (String[]) containers.toArray(new String[containers.size()]);
    }

    /**
     * Same sub-report cleanup as closeSubReportQueries, but closes no query of dc itself.
     */
    private void closeCurrentSubReportQueries(JReportEngine reportEngine, JetRptDataContainer dc, DataContainerNode originalContainerNode) {
        // close queries for the sub-reports of this data container.
        DataContainerNode subReportDcNode = originalContainerNode.getNode(dc.getInstName());
        if (subReportDcNode != null) {
            String[] subReportInstNames = subReportDcNode.getSubRptInstNames();
            if (subReportInstNames != null) {
                JRptSetEngine rptSetEngine = reportEngine.getRptSetEngine();
                JReportEngine mainViewEngine = rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine) rptSetEngine).getMainViewEngine() : reportEngine;
                JetRptReport mainViewReport = reportEngine.getReport();

                for (int k = 0; k < subReportInstNames.length; k++) {

                    JetRptSubReport jetRptSubReport = (JetRptSubReport) mainViewReport.nameToObject(subReportInstNames[k]);
                    if (jetRptSubReport != null) {

                        // get sub-report engine
                        JSubReportEngine subReportEngine = null;
                        try {
                            subReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                        } catch (JRSubReportMissedException e) {
                            JRLog.trace(5, e);
                        }
                        if (subReportEngine != null) {
                            String[] containerNames = getSubReportContainerNames(jetRptSubReport, subReportEngine.getReportViewCenter().getRootDataContainer());
                            for (int m = 0; m < containerNames.length; m++) {
                                JetRptDataContainer subDc = (JetRptDataContainer) subReportEngine.getReport().nameToObject(containerNames[m]);
                                if (subDc != null)
                                    resetSubReportContainers(subReportEngine, subDc, true, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes dc's queries, then fully resets every sub-report nested under dc.
     */
    private void resetSubReportContainers(JSubReportEngine subReportEngine, JetRptDataContainer dc, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        closeQueries(subReportEngine, dc, isClosedOriginalGroupQuery, isClosedCurrentGroupQuery);

        DataContainerNode curRootNode = subReportEngine.getReportViewCenter().getRootDataContainer();
        DataContainerNode subReportDcNode = curRootNode.getNode(dc.getInstName());

        // close queries of its sub-reports recursively.
        if (subReportDcNode != null) {
            String[] subReportInstNames = subReportDcNode.getSubRptInstNames();
            if (subReportInstNames != null) {
                // The engine must belong to a JSubRptSetEngine, or this cast fails.
                JReportEngine mainViewEngine = ((JSubRptSetEngine) subReportEngine.getRptSetEngine()).getMainViewEngine();
                JetRptReport report = subReportEngine.getReport();

                for (int k = 0; k < subReportInstNames.length; k++) {
                    JetRptSubReport jetRptSubReport = (JetRptSubReport) report.nameToObject(subReportInstNames[k]);
                    if (jetRptSubReport != null) {
                        // get sub-report engine
                        JSubReportEngine subSubReportEngine = null;
                        try {
                            subSubReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                        } catch (JRSubReportMissedException e) {
                            JRLog.trace(5, e);
                        }
                        if (subSubReportEngine != null) {
                            // Every container of the nested sub-report is reset, not only the
                            // linked ones.
                            resetDataContainersRecursive(subSubReportEngine, true, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the requested queries of every container under this engine's root node. It then
     * recurses into each container's sub-reports, so the depth follows the nesting of sub-reports.
     */
    private void resetDataContainersRecursive(JSubReportEngine subReportEngine, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        // get main view engine
        JReportEngine mainViewEngine = ((JSubRptSetEngine) subReportEngine.getRptSetEngine()).getMainViewEngine();

        DataContainerNode curRootNode = subReportEngine.getReportViewCenter().getRootDataContainer();
        Vector detailNodes = new Vector();
        curRootNode.getDescendant(detailNodes);

        for (int i = 0; i < detailNodes.size(); i++) {
            DataContainerNode curNode = (DataContainerNode) detailNodes.elementAt(i);
            String containerName = curNode.getContainerName();

            JetRptDataContainer dc = (JetRptDataContainer) subReportEngine.getReport().nameToObject(containerName);
            if (dc != null) {
                closeQueries(subReportEngine, dc, isClosedOriginalGroupQuery, isClosedCurrentGroupQuery);

                String[] subReportNames = curNode.getSubRptInstNames();
                if (subReportNames != null) {
                    for (int k = 0; k < subReportNames.length; k++) {
                        JetRptSubReport jetRptSubReport = (JetRptSubReport) subReportEngine.getReport().nameToObject(subReportNames[k]);
                        if (jetRptSubReport != null) {
                            // get sub-report engine
                            JSubReportEngine subSubReportEngine = null;
                            try {
                                subSubReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                            } catch (JRSubReportMissedException e) {
                                JRLog.trace(5, e);
                            }
                            if (subSubReportEngine != null) {
                                // The flags are passed down unchanged to every nested level.
                                resetDataContainersRecursive(subSubReportEngine, isClosedOriginalGroupQuery, isClosedCurrentGroupQuery);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * true closes the original group query and false the current one. Separate try blocks let the
     * second close run even when the first one fails.
     */
    private void closeQueries(JReportEngine reportEngine, JetRptDataContainer dc, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        if (isClosedOriginalGroupQuery) {
            try {
                JRLog.trace(6, "close original group query for data container: " + dc.getInstName());
                reportEngine.closeQuerysForSelf(dc, true);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }

        if (isClosedCurrentGroupQuery) {
            try {
                JRLog.trace(6, "close current group query for data container: " + dc.getInstName());
                reportEngine.closeQuerysForSelf(dc, false);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }
    }

    /**
     * Joins the first and third name arrays.
     */
    private String[] combineDetailNames(String[] changedTables, String[] addedTables, String[] deletedTables, String[] oldTables) {
        // Null arrays are skipped and duplicates kept. The result is never null.
        Vector curTables = new Vector();
        if (changedTables != null) {
            for (int i = 0; i < changedTables.length; i++) {
                curTables.addElement(changedTables[i]);
            }
        }
        if (deletedTables != null) {
            for (int i = 0; i < deletedTables.length; i++) {
                curTables.addElement(deletedTables[i]);
            }
        }
        return (String[]) curTables.toArray(new String[curTables.size()]);
    }

    private String[] selectLastNames(String[] changedTables, String[] addedTables, String[] deletedTables, String[] changedLastTables) {
        // Returned as is, so it can be null.
        return changedLastTables;
    }

    /**
     * Appends lastNames after detailNames. Null arrays are skipped, duplicates are kept, and the
     * result is never null.
     */
    private String[] combineLinkedNames(String[] detailNames, String[] lastNames) {
        Vector linkedNames = new Vector();
        if (detailNames != null) {
            for (int i = 0; i < detailNames.length; i++) {
                linkedNames.addElement(detailNames[i]);
            }
        }
        if (lastNames != null) {
            for (int i = 0; i < lastNames.length; i++) {
                linkedNames.addElement(lastNames[i]);
            }
        }
        return (String[]) linkedNames.toArray(new String[linkedNames.size()]);
    }

    /**
     * Joins the second and third name arrays.
     */
    private String[] combineReportSetNames(String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        Vector setNames = new Vector();
        if (curTableAmount != null) {
            for (int i = 0; i < curTableAmount.length; i++) {
                setNames.addElement(curTableAmount[i]);
            }
        }
        if (targetTableAmount != null) {
            for (int i = 0; i < targetTableAmount.length; i++) {
                setNames.addElement(targetTableAmount[i]);
            }
        }
        return (String[]) setNames.toArray(new String[setNames.size()]);
    }

    private String[] selectSearchNames(String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        // Returned as is, so it can be null.
        return oldLastLevelAmount;
    }

    /**
     * Closes raw data for curTableAmount, then targetTableAmount.
     */
    private void closeRawDataSets(JRptSetEngine reportSetEngine, String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        String[] dsNames = combineReportSetNames(oldTableAmount, curTableAmount, targetTableAmount, oldLastLevelAmount);
        JRLog.trace(6, "DesignService.closeRawData()..., dataSetNames: " + Tools.toString(dsNames));
        for (int i = 0; i < dsNames.length; i++) {
            JRLog.trace(6, "DesignService..., close raw data for data set: " + dsNames[i]);
            reportSetEngine.getReportSetCenter().getDataSetCenter(dsNames[i]).closeRawData();
        }
        JRLog.trace(6, "End of DesignService.closeRawData().");
    }

    private void closeCubeDataSets(JRptSetEngine reportSetEngine, String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        String[] dsNames = selectSearchNames(oldTableAmount, curTableAmount, targetTableAmount, oldLastLevelAmount);
        JRLog.trace(6, "DesignService.closeCubeData()..., dataSetNames: " + Tools.toString(dsNames));
        // A null name array closes nothing.
        for (int i = 0; dsNames != null && i < dsNames.length; i++) {
            JRLog.trace(6, "DesignService..., close cube for data set: " + dsNames[i]);
            reportSetEngine.getReportSetCenter().getDataSetCenter(dsNames[i]).closeCubeData();
        }
        JRLog.trace(6, "End of DesignService.closeCubeData().");
    }

    /**
     * Initializes raw data queries for detailNames, then curTableAmount, then targetTableAmount.
     * Example: [a], [x], [b], [c] initializes a, b, c and returns 3.
     */
    private int initRawDataSets(JRptSetEngine reportSetEngine, String[] detailNames, String[] lastLevelNames, String[] curTableAmount, String[] targetTableAmount) {
        String[] detailLinkNames = combineDetailNames(detailNames, lastLevelNames, curTableAmount, targetTableAmount);
        String[] lastLevelLinkNames = selectLastNames(detailNames, lastLevelNames, curTableAmount, targetTableAmount);
        String[] linkedNames = combineLinkedNames(detailLinkNames, lastLevelLinkNames);
        JRLog.trace(6, "DesignService.initRawData()..., dataSetNames: " + Tools.toString(linkedNames));
        for (int i = 0; linkedNames != null && i < linkedNames.length; i++) {
            JRLog.trace(6, "DesignService..., init raw data query for data set: " + linkedNames[i]);
            // A failed init is logged and the loop goes on with the next data set.
            try {
                reportSetEngine.initRawDataQuery(reportSetEngine.getReportSetCenter().getDataSetCenter(linkedNames[i]));
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }
        JRLog.trace(6, "End of DesignService.initRawData().");
        // The count includes duplicate names and failed inits.
        return linkedNames.length;
    }

    private void waitReportFinished(JReportEngine targetEngine) {
        JReportEngine reportEngine = targetEngine;
        reportEngine.waitFinished();
    }

    /**
     * sessionIds[i] holds the view names of report rptLstAddedCols[i]. sessionIds must be at least
     * as long as rptLstAddedCols and have no null entries for those indexes.
     */
    private void waitEngineFinished(JRptSetEngine rptSetEngine, String[] rptLstAddedCols, Vector[] sessionIds) {
        JRLog.trace(6, "DesignServiceImpl.waitEngineFinished()..., rptNames: " + Tools.toString(rptLstAddedCols) + " viewNames: " + Tools.toString(sessionIds));
        // When the set engine is not running, nothing is waited for and the arrays are not read.
        if (!rptSetEngine.isRunning()) {
            JRLog.trace(6, "End of DesignServiceImpl.waitEngineFinished(), no any reports are running.");
            return;
        }
        for (int i = 0; i < rptLstAddedCols.length; i++) {
            for (int j = 0; j < sessionIds[i].size(); j++) {
                String viewName = (String) sessionIds[i].elementAt(j);
                JReportEngine targetEngine = rptSetEngine.getReportViewEngine(rptLstAddedCols[i], viewName);
                JRLog.trace(6, "wait finished, rptName: " + rptLstAddedCols[i] + " viewName: " + viewName);
                waitReportFinished(targetEngine);
            }
        }
        JRLog.trace(6, "End of DesignServiceImpl.waitEngineFinished().");
    }

}
