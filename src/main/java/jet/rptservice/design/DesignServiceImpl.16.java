package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;

/**
 * Runs report views again with browse filters applied or dropped per data set, and forces data
 * containers to expire as needed.
 */
public class DesignServiceImpl implements DesignService {

    private Object NAME_TYPE_DBFIELD = new Object();

    // runs the given report views again, applying or dropping the browse filter per data set and
    // forcing the affected data containers to expire.
    private boolean drill(JRptSetEngine mainRptSetEngine, String vRptNames[], Vector vViewNames[], Vector vDCNameWithBrowseInfo[],
            boolean hasRunFirst) {
        JRLog.trace(6, "DesignServiceImpl.runReportWithBrowseInfo..., mainRptSetEngine: " + mainRptSetEngine + " rptNames: " + Tools.toString(vRptNames)
                + " vViewNames: " + Tools.toString(vViewNames) + " vDCNameWithBrowseInfo: " + Tools.toString(vDCNameWithBrowseInfo)
                + " hasRunFirst: " + hasRunFirst);

        // These steps run only for the second run started from equals. They come before the filter
        // and expiry settings below.
        if (hasRunFirst) {
            if (mainRptSetEngine.isOnDemandReport()) {
                // elementAt repeats the on demand check itself.
                elementAt(mainRptSetEngine, vRptNames, vViewNames);
            }

            deepDupWithName(mainRptSetEngine, vRptNames, vViewNames);
        }

        // vViewNames and vDCNameWithBrowseInfo run parallel to vRptNames. The j-th Map of
        // vDCNameWithBrowseInfo[i] belongs to the j-th view of vViewNames[i], and both must be at
        // least as long.
        for (int i = 0; i < vRptNames.length; i++) {
            for (int j = 0; j < vViewNames[i].size(); j++) {

                // collect the data container name with browse info
                Map params = (Map) vDCNameWithBrowseInfo[i].elementAt(j);

                // A view without browse info is skipped here but is still run by runReport at the
                // end.
                if (params == null || params.isEmpty()) {
                    continue;
                }

                String viewName = (String) vViewNames[i].elementAt(j);
                // Each report and view name must resolve to an engine here, because its result is
                // used without a null check.
                JReportEngine viewEngine = mainRptSetEngine.getReportViewEngine(vRptNames[i], viewName);
                ReportViewCenter mainViewCenter = viewEngine.getReportViewCenter();

                // Both maps are keyed by engine key word and are built once per view, before the
                // loop over engines.
                Map viewActionMapWithField = field(mainViewCenter, params, hasRunFirst);
                Map viewActionMapWithXLS = exportToXls(mainViewCenter, params, hasRunFirst);

                for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                    String engineKeyWrod = (String) iter.next();
                    JReportEngine engine = null;
                    try {
                        // An unknown key word only skips that engine. The other engines of the
                        // view are still handled.
                        engine = mainViewCenter.getRptViewEngine(engineKeyWrod);
                    } catch (JRSInvalidParameterException e) {
                        // log the error and go on with the next engine
                        JRLog.trace(5, "engineKeyWrod: " + engineKeyWrod);
                        JRLog.trace(5, e);
                        continue;
                    }
                    ReportViewCenter viewCenter = engine.getReportViewCenter();
                    // The table is emptied before names are added, so only the containers added
                    // below are force expired on this run.
                    viewCenter.getForceExpiredTable().clearFET();
                    ReportSetCenter reportSetCenter = viewCenter.getRptCenter().getRptSetCenter();

                    // This block sets false and the block below sets true, so a data set named in
                    // both maps ends up with the browse filter applied.
                    if (viewActionMapWithField != null && !viewActionMapWithField.isEmpty()) {
                        // do not apply the browse filter for these data sets.
                        String dsNames[] = (String[]) viewActionMapWithField.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int dsIndex = 0; dsIndex < dsNames.length; dsIndex++) {
                                JRLog.trace(5, "set apply browse filter as false for data set " + dsNames[dsIndex]);
                                reportSetCenter.getDataSetCenter(dsNames[dsIndex]).setApplyBrowseFilter(false);
                            }
                        }
                    }

                    if (viewActionMapWithXLS != null && !viewActionMapWithXLS.isEmpty()) {
                        // apply the browse filter for these data sets.
                        String dsNames[] = (String[]) viewActionMapWithXLS.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int dsIndex = 0; dsIndex < dsNames.length; dsIndex++) {
                                JRLog.trace(5, "set apply browse filter as true for data set " + dsNames[dsIndex]);
                                reportSetCenter.getDataSetCenter(dsNames[dsIndex]).setApplyBrowseFilter(true);
                            }
                        }
                    }

                    // expire the data container with browse sort
                    ActionDataContainer adc = (ActionDataContainer) params.get(engineKeyWrod);
                    // When hasRunFirst is true this returns null, so only the hold data containers
                    // below are expired.
                    String expiredDcNamesForRunCur[] = equalsIgnoreCase(adc, hasRunFirst);

                    JRLog.trace(6, "expired and not hold dcNames: " + Tools.toString(expiredDcNamesForRunCur));

                    if (expiredDcNamesForRunCur != null) {
                        for (int k = 0; k < expiredDcNamesForRunCur.length; k++) {
                            // The false flag marks the container as expired without hold data. The
                            // loop below uses true for the hold data containers.
                            viewCenter.getForceExpiredTable().addDataContainer(expiredDcNamesForRunCur[k], false);
                        }
                    }

                    // expire the hold data too
                    String expiredHoldDcNamesForRunCur[] = error(adc, hasRunFirst);

                    JRLog.trace(6, "expired and hold dcNames: " + Tools.toString(expiredHoldDcNamesForRunCur));

                    if (expiredHoldDcNamesForRunCur != null) {
                        for (int k = 0; k < expiredHoldDcNamesForRunCur.length; k++) {
                            viewCenter.getForceExpiredTable().addDataContainer(expiredHoldDcNamesForRunCur[k], true);
                        }
                    }
                }
            }
        }

        // Runs every given view, including those skipped above. The method always returns true.
        mainRptSetEngine.runReport(vRptNames, vViewNames);
        JRLog.trace(6, "End of DesignServiceImpl.runReportWithBrowseInfo.");
        return true;
    }

    // fetches the last page of each view engine of an on demand report
    private void elementAt(JRptSetEngine mainRptSetEngine, String vRptNames[], Vector vViewNames[]) {
        JRLog.trace(6, "DesignServiceImpl.getOndemandLastPage()..., rptNames: " + Tools.toString(vRptNames) + " viewNames: " + Tools.toString(vViewNames));

        if (!mainRptSetEngine.isOnDemandReport()) {
            JRLog.trace(6, "End of DesignServiceImpl.getOndemandLastPage(), not dhtml on demand report, return directly.");
            return;
        }

        for (int i = 0; i < vRptNames.length; i++) {
            for (int j = 0; j < vViewNames[i].size(); j++) {
                String viewName = (String) vViewNames[i].elementAt(j);
                JReportEngine viewEngine = mainRptSetEngine.getReportViewEngine(vRptNames[i], viewName);

                // View engines that cannot be found are skipped.
                if (viewEngine != null) {
                    JCommunicator comm = (JCommunicator) viewEngine.getCommunicator();
                    try {
                        comm.getOnDemandLastPage();
                    } catch (JRStopEngineException e) {
                        JRLog.trace(5, e);
                    }
                }
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.getOndemandLastPage().");
    }

    /**
     * Follows the same loop as drill, but without the on demand and hasRunFirst steps and without
     * expiring data containers. It always returns true.
     */
    private boolean endsWith(JRptSetEngine mainRptSetEngine, String vRptNames[], Vector vViewNames[], Vector vDCNameWithBrowseInfo[]) {
        JRLog.trace(6, "DesignServiceImpl.runReportWithoutBrowseInfo..., mainRptSetEngine: " + mainRptSetEngine + " rptNames: " + Tools.toString(vRptNames)
                + " vViewNames: " + Tools.toString(vViewNames) + " vDCNameWithBrowseInfo: " + Tools.toString(vDCNameWithBrowseInfo));

        for (int i = 0; i < vRptNames.length; i++) {
            for (int j = 0; j < vViewNames[i].size(); j++) {

                // collect the data container name with browse info
                Map params = (Map) vDCNameWithBrowseInfo[i].elementAt(j);

                if (params == null || params.isEmpty()) {
                    continue;
                }

                String viewName = (String) vViewNames[i].elementAt(j);
                JReportEngine viewEngine = mainRptSetEngine.getReportViewEngine(vRptNames[i], viewName);
                ReportViewCenter mainViewCenter = viewEngine.getReportViewCenter();

                Map viewActionMapWithXML = exportToXML(mainViewCenter, params);
                Map viewActionMapWithText = exportToText(mainViewCenter, params);

                for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                    String engineKeyWrod = (String) iter.next();
                    JReportEngine engine = null;
                    try {
                        engine = mainViewCenter.getRptViewEngine(engineKeyWrod);
                    } catch (JRSInvalidParameterException e) {
                        // log the error and go on with the next engine
                        JRLog.trace(5, "engineKeyWrod: " + engineKeyWrod);
                        JRLog.trace(5, e);
                        continue;
                    }
                    ReportViewCenter viewCenter = engine.getReportViewCenter();
                    viewCenter.getForceExpiredTable().clearFET();
                    ReportSetCenter reportSetCenter = viewCenter.getRptCenter().getRptSetCenter();

                    if (viewActionMapWithXML != null && !viewActionMapWithXML.isEmpty()) {
                        String dsNames[] = (String[]) viewActionMapWithXML.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int k = 0; k < dsNames.length; k++) {
                                JRLog.trace(5, "set apply browse filter as false for data set " + dsNames[k]);
                                reportSetCenter.getDataSetCenter(dsNames[k]).setApplyBrowseFilter(false);
                            }
                        }
                    }

                    // apply the browse filter for the data sets returned by exportToText().
                    if (viewActionMapWithText != null && !viewActionMapWithText.isEmpty()) {
                        String dsNames[] = (String[]) viewActionMapWithText.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int k = 0; k < dsNames.length; k++) {
                                JRLog.trace(5, "set apply browse filter as true for data set " + dsNames[k]);
                                reportSetCenter.getDataSetCenter(dsNames[k]).setApplyBrowseFilter(true);
                            }
                        }
                    }
                }
            }
        }

        mainRptSetEngine.runReport(vRptNames, vViewNames);
        HashMap viewNameMap = new HashMap();

        for (int i = 0; i < vRptNames.length; i++) {
            viewNameMap.put(vRptNames[i], vViewNames[i]);
        }

        JRLog.trace(6, "End of DesignServiceImpl.runReportWithoutBrowseInfo.");
        return true;
    }

    /**
     * Checks every view for current data. Views whose data containers cannot all run, as judged by
     * canRun(true, true), are gathered per report and passed to drill with hasRunFirst true. This
     * method always returns true.
     */
    private boolean equals(JRptSetEngine mainRptSetEngine, String[] rptNames, Vector[] vViewNames) {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "DesignServiceImpl.runReportForCurData()..., rptSetEngine: " + mainRptSetEngine + " rptNames: " + Tools.toString(rptNames)
                    + " vViewNames: " + Tools.toString(vViewNames));
        }

        ReportSetCenter mainRptSetCenter = mainRptSetEngine.getReportSetCenter();

        NAME_TYPE_DBFIELD(mainRptSetCenter);
        HashMap rptNameWithViewNamesForTwice = new HashMap();
        HashMap rptNameWithGroupingDcsForTwice = new HashMap();
        boolean needRunTwice = false;
        for (int i = 0; i < rptNames.length; i++) {
            JRSReportEngine reportEngine = mainRptSetEngine.getReportEngine(rptNames[i]);
            String viewNames[] = (String[]) vViewNames[i].toArray(new String[vViewNames[i].size()]);
            Vector<String> vViewNamesForTwice = new Vector();
            Vector<Map> vDCs = new Vector();

            for (int j = 0; j < viewNames.length; j++) {
                JReportEngine viewEngine = reportEngine.getViewEngine(viewNames[j]);
                ReportViewCenter mainViewCenter = viewEngine.getReportViewCenter();
                // When fieldType gives null, exportToHtml returns null, and exportToPS counts null
                // as runnable, so such a view is never run twice.
                Map params = exportToHtml(mainViewCenter, fieldType(mainViewCenter));

                // views whose data containers can not all run are run a second time
                if (!exportToPS(params, true, true)) {
                    vViewNamesForTwice.addElement(viewNames[j]);
                    vDCs.addElement(params);
                    needRunTwice = true;
                }
            }

            // Only reports with at least one view to run again enter the maps, so none of the
            // arrays built below gets an empty Vector.
            if (!vViewNamesForTwice.isEmpty()) {
                rptNameWithViewNamesForTwice.put(rptNames[i], vViewNamesForTwice);
                rptNameWithGroupingDcsForTwice.put(rptNames[i], vDCs);
            }
        }

        if (needRunTwice) {
            // The three arrays are filled from the same key on each pass, so index i refers to the
            // same report in each of them. The report order follows the HashMap iteration order.
            String reportNamesForTwice[] = new String[rptNameWithViewNamesForTwice.size()];
            Vector viewNames[] = new Vector[reportNamesForTwice.length];
            Vector fieldMapsForTwice[] = new Vector[reportNamesForTwice.length];
            int index = 0;
            for (Iterator iter = rptNameWithViewNamesForTwice.keySet().iterator(); iter.hasNext();) {
                reportNamesForTwice[index] = (String) iter.next();
                viewNames[index] = (Vector<String>) rptNameWithViewNamesForTwice.get(reportNamesForTwice[index]);
                fieldMapsForTwice[index] = (Vector) rptNameWithGroupingDcsForTwice.get(reportNamesForTwice[index]);
                index++;
            }

            JRLog.trace(6, "need run twice, rptName: " + Tools.toString(reportNamesForTwice) + " viewNames: " + Tools.toString(vViewNames) + " dc: "
                    + Tools.toString(fieldMapsForTwice));
            drill(mainRptSetEngine, reportNamesForTwice, viewNames, fieldMapsForTwice, true);
        } else {
            JRLog.trace(6, "need not run twice.");
        }
        NAME_TYPE_DBFIELD(mainRptSetCenter);

        JRLog.trace(6, "End of DesignServiceImpl.runReportForCurData().");
        return true;
    }

    /**
     * Merges the names of the data containers to expire without hold data. If has run original for the current report view, then no need
     * expire any one.
     */
    private String[] equalsIgnoreCase(ActionDataContainer adc, boolean hasRunForOri) {
        JRLog.trace(6, "DesignServiceImpl.getExpiredDcNamesForRunCur()..., adc: " + adc + " hasRunForOri: " + hasRunForOri);
        String dcNamesForRunCur[] = null;
        if (!hasRunForOri) {
            String dcNamesTedRef[] = adc.getInvokeDcs(false, false, true);
            String dcNamesOriRef[] = adc.getInvokeDcs(false, false, false);
            String dcNamesWithoutRef[] = adc.getEDCWithoutRef();
            dcNamesForRunCur = execute(new String[][] { dcNamesTedRef, dcNamesOriRef, dcNamesWithoutRef });
        }

        String[] result = dcNamesForRunCur;
        JRLog.trace(6, "End of DesignServiceImpl.getExpiredDcNamesForRunCur(), return: " + Tools.toString(result));
        return result;
    }

    /**
     * Merges the names of the data containers to expire with hold data.
     */
    private String[] error(ActionDataContainer adc, boolean hasRunForOri) {
        JRLog.trace(6, "DesignServiceImpl.getExpiredHoldDcNamesForRunCur()..., adc: " + adc + " hasRunForOri: " + hasRunForOri);
        String dcNamesForRunCur[] = null;
        if (hasRunForOri) {
            String dcNamesTedRef[] = adc.getInvokeDcs(true, true, true);
            String dcNamesOriRef[] = adc.getInvokeDcs(true, true, false);
            dcNamesForRunCur = execute(new String[][] { dcNamesTedRef, dcNamesOriRef });
        } else {
            String dcNamesTedRef[] = adc.getInvokeDcs(false, true, true);
            String dcNamesOriRef[] = adc.getInvokeDcs(false, true, false);
            dcNamesForRunCur = execute(new String[][] { dcNamesTedRef, dcNamesOriRef });
        }

        String[] result = dcNamesForRunCur;
        JRLog.trace(6, "End of DesignServiceImpl.getExpiredHoldDcNamesForRunCur(), return: " + Tools.toString(result));
        return result;
    }

    // merges the arrays into one without duplicates, null if there is no name
    private String[] execute(String[][] names) {
        Vector vNames = new Vector();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] == null) {
                    continue;
                }

                for (int j = 0; j < names[i].length; j++) {
                    if (!vNames.contains(names[i][j])) {
                        vNames.addElement(names[i][j]);
                    }
                }
            }
        }

        return vNames.isEmpty() ? null : (String[]) vNames.toArray(new String[vNames.size()]);
    }

    /**
     * @param mainViewCenter The view center of the main view
     * @param ac The action container
     * @return the action data container, or null if it holds no data container
     */
    private ActionDataContainer exit(ReportViewCenter mainViewCenter, ActionContainer ac) {
        JRLog.trace(6, "DesignServiceImpl.getDataContainerNamesWithBrowseInfo()...");

        Vector dsNamesWithBF = new Vector();

        clearEngine(dsNamesWithBF, ac.getAllBrowseDS());
        clearEngine(dsNamesWithBF, ac.getAllSortDS());

        JReportEngine mainReportViewEngine = mainViewCenter.getReportViewEngine();
        JetRptReport oriReportView = mainViewCenter.getOriReportView();
        String dcNames[] = mainViewCenter.getAllDataContainerNames();
        ActionDataContainer adc = new ActionDataContainer();

        // collect the data container name with browse info
        for (int i = 0; i < dcNames.length; i++) {
            JetRptDataContainer dc = (JetRptDataContainer) oriReportView.nameToObject(dcNames[i]);
            DataSet ds = ReportTools.getDataSet(dc);

            if (ds == null) {
                continue;
            }

            String dsName = ds.getName();

            if (dsName != null && dsNamesWithBF.contains(dsName)) {
                if (!ReportTools.supportBrowseAction(dc)) {
                    adc.addDCWithoutBrowse(dcNames[i]);
                } else {
                    adc.addEDC(dcNames[i], true, hasBrowseInfo(mainViewCenter, dcNames[i]), exportToPDF(mainReportViewEngine, dcNames[i]));
                }
                // Skipping the checks below keeps a container that matched by data set from being
                // added a second time.
                continue;
            }

            if (contains(ac.getAllOwownerDS(), dcNames[i]) || contains(ac.getAllRefOutTableDS(), dcNames[i])
                    || contains(ac.getAllRefOutTableDS(), dcNames[i])) {
                if (!ReportTools.supportBrowseAction(dc)) {
                    adc.addDCWithoutBrowse(dcNames[i]);
                } else {
                    adc.addEDC(dcNames[i], false, hasBrowseInfo(mainViewCenter, dcNames[i]), exportToPDF(mainReportViewEngine, dcNames[i]));
                }
            }
        }

        // Returns null rather than an empty container, so callers must check for null.
        ActionDataContainer result = adc.isEmpty() ? null : adc;
        JRLog.trace(6, "End of DesignServiceImpl.getDataContainerNamesWithBrowseInfo(), return: " + result);

        return result;
    }

    /**
     * Collects, for each view engine, the data containers whose data set is in the given names.
     * 
     * @return Map(engine key word, ActionDataContainer), or null if actionMap is null
     */
    private Map exportToHtml(ReportViewCenter mainViewCenter, Map actionMap) {
        if (actionMap == null) {
            return null;
        }

        Map viewActionMap = new HashMap();

        for (Iterator iter = actionMap.keySet().iterator(); iter.hasNext();) {
            JRptSetEngine rptSetEngine = (JRptSetEngine) iter.next();
            String viewNames[] = (String[]) actionMap.get(rptSetEngine);
            if (viewNames == null || viewNames.length == 0) {
                continue;
            }

            Vector vViewEngineForCurRS = null;
            if (rptSetEngine instanceof JSubRptSetEngine) {
                vViewEngineForCurRS = rptSetEngine.getAllReportViewEngines();
            } else {
                vViewEngineForCurRS = new Vector();
                vViewEngineForCurRS.addElement(mainViewCenter.getReportViewEngine());
            }

            if (vViewEngineForCurRS == null || vViewEngineForCurRS.isEmpty()) {
                continue;
            }

            Vector vViewNames = new Vector();
            for (int i = 0; i < viewNames.length; i++) {
                vViewNames.addElement(viewNames[i]);
            }

            for (int i = 0; i < vViewEngineForCurRS.size(); i++) {
                JReportEngine viewEngine = (JReportEngine) vViewEngineForCurRS.elementAt(i);
                ReportViewCenter viewCenter = viewEngine.getReportViewCenter();

                JetRptReport oriReportView = viewCenter.getOriReportView();
                String dcNames[] = viewCenter.getAllDataContainerNames();
                ActionDataContainer adc = new ActionDataContainer();

                for (int j = 0; j < dcNames.length; j++) {
                    JetRptDataContainer dc = (JetRptDataContainer) oriReportView.nameToObject(dcNames[j]);
                    DataSet ds = ReportTools.getDataSet(dc);

                    if (ds == null) {
                        continue;
                    }

                    String dsName = ds.getName();

                    if (dsName != null && vViewNames.contains(dsName)) {
                        // consider if the data container supports the browse information or not.
                        if (!ReportTools.supportBrowseAction(dc)) {
                            adc.addDCWithoutBrowse(dcNames[j]);
                        } else {
                            adc.addEDC(dcNames[j], true, hasBrowseInfo(viewCenter, dcNames[j]), exportToPDF(viewEngine, dcNames[j]));
                        }
                        continue;
                    }
                }

                // Engines with no matching container are left out of the map.
                if (!adc.isEmpty()) {
                    viewActionMap.put(filter(viewCenter.getEngineKeyWord()), adc);
                }
            }
        }

        return viewActionMap;
    }

    /**
     * @param dcName The data container name
     * @return boolean Has the browse sort filter or not.
     */
    public boolean hasBrowseInfo(ReportViewCenter rptViewCenter, String dcName) {
        return rptViewCenter.getBrowseFilter(dcName) != null;
    }

    /**
     * @param dcName The data container name
     * @return boolean Can the origin group be got or not.
     */
    private boolean exportToPDF(JReportEngine viewEngine, String dcName) {
        return viewEngine.canGetOriginGroup(dcName);
    }

    /**
     * In run cur, check if all the data container in current view are right. check if pass for ori and ted data.
     */
    private boolean exportToPS(Map adcs, boolean isOri, boolean isTed) {
        if (adcs == null || adcs.isEmpty()) {
            return true;
        }

        for (Iterator iter = adcs.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            ActionDataContainer adc = (ActionDataContainer) adcs.get(key);
            if (!adc.canRun(isOri, isTed)) {
                return false;
            }
        }

        return true;
    }

    // collects the distinct names of the data sets used by the given data containers
    private Vector exportToRtf(String dcNames[], JetRptReport rView) {
        Vector vDataSetNames = new Vector();
        for (int i = 0; i < dcNames.length; i++) {
            JetRptDataContainer dc = (JetRptDataContainer) rView.nameToObject(dcNames[i]);
            DataSet ds = ReportTools.getDataSet(dc);
            if (ds == null) {
                continue;
            }

            String dsName = ds.getName();
            if (!vDataSetNames.contains(dsName)) {
                vDataSetNames.addElement(dsName);
            }
        }

        return vDataSetNames;
    }

    /**
     * Gets, for each engine key word, the names of the data sets that should apply the browse filter when running for original data.
     * 
     * @return Map(engine key word, String[] data set names), or null if params is null
     */
    private Map exportToText(ReportViewCenter mainViewCenter, Map params) {
        JRLog.trace(6, "DesignServiceImpl.getApplyBrowseDataSetNamesForRunOri()..., mainViewCenter: " + mainViewCenter + " params: " + params);

        if (params == null) {
            JRLog.trace(6, "End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunOri(), return null.");
            return null;
        }

        Map viewActionMap = new HashMap();

        for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
            String engineKeyWrod = (String) iter.next();
            ActionDataContainer adcs = (ActionDataContainer) params.get(engineKeyWrod);

            String oriAndTedDfs[] = adcs.filterWebJSData(true);
            String tedDfs[] = adcs.filterWebJSData(false);

            // Engines with no such containers get no entry, so the map may be empty but is null
            // only when params is null.
            if (tedDfs == null || tedDfs.length == 0) {
                continue;
            }

            JReportEngine viewEngine = null;
            try {
                viewEngine = mainViewCenter.getRptViewEngine(engineKeyWrod);
            } catch (JRSInvalidParameterException e) {
                JRLog.trace(5, "engineKeyWrod: " + engineKeyWrod);
                JRLog.trace(5, e);
                continue;
            }

            ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
            Vector oriAndTedDsNames = exportToRtf(tedDfs, viewCenter.getOriReportView());

            // A null oriAndTedDfs is treated as nothing to remove.
            oriAndTedDsNames.removeAll(oriAndTedDfs == null ? new Vector() : exportToRtf(oriAndTedDfs, viewCenter.getOriReportView()));

            if (!oriAndTedDsNames.isEmpty()) {
                JRLog.trace(6, "put data set names, keyword: " + engineKeyWrod + " dataSetNames: " + oriAndTedDsNames);
                viewActionMap.put(engineKeyWrod, oriAndTedDsNames.toArray(new String[oriAndTedDsNames.size()]));
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunOri(), return " + viewActionMap);
        return viewActionMap;
    }
}
