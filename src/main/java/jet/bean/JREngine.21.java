package jet.bean;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import jet.JRStopEngineException;
import jet.controls.JetBoolean;
import jet.controls.JetStringList;
import jet.datastream.Communicator;
import jet.export.print.JReportPrintListener;
import jet.export.print.JReportSwingPrintViewer_JDK12;
import jet.export.print.JReportSwingPrintViewer_JDK14;
import jet.export.print.JReportSwingPrinter;
import jet.export.print.NoSuchPrintAttributeException;
import jet.formula.ParamDesc;
import jet.ie.CLSInfo;
import jet.ie.RSDLoadControler;
import jet.ie.RSDSaveControler;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;
import jet.ie.RSTLoadControler;
import jet.ie.VersionException;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.design.BreakPoint;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.security.PageFilter;
import jet.server.api.engine.ReportEngine;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.EngineRuntimeInfo;
import jet.util.JFieldValueNLSManager;
import jet.util.ReportsetEngineInfo;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

public class JREngine implements Externalizable, JReportPrintListener, EngineListener1,
        EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine{

    private static String[] propertyNames;

    private static JRLogger GetQueryByResourceName;

    private String MyMailAddress = "";
    private boolean addElement = false;
    private String addFileQuery = "No Report Load";
    private JFrame afterInitParameter = null;

    private EngineErrorImpl getBindUniverse;

    private RuntimeInfo getCPU = null;

    private HashMap getCLSInfo;

    private String checkToken = null;

    private static int debug;
    private int displayName = -1;

    int exists;

    private int exportToTextStream = 2;

    String currentReportName = null;
    private Map getBurstingSchema;
    Throwable lastError = null;
    static final Object getBindInfos;
    private JRSetEngine getDrivers = null;
    private BreakPoint getEngineErrorCode = null;
    private int getError = -1;
    boolean catalogLoaded;
    private Properties getErrorType;
    private String getErrorsByID;
    private Locale getErrors;
    private int getCatalog = 0;
    private String getCommunicator = "";
    private Hashtable getCachedCatNames;
    private Vector changedVectorToHash;

    /**
     * Builds one ReportInfo per key in the file's report map. Errors while reading are only
     * logged, so a failed read returns the entries gathered so far, possibly none.
     */
    public Vector getReportsOfResult(String s) {
        Vector vector = new Vector();
        try {
            RSTLoadControler rstloadcontroler = new RSTLoadControler(s);
            rstloadcontroler.openFile();
            String s1 = null;
            Map map = rstloadcontroler.getReportInfos();
            Map map1 = rstloadcontroler.getReportAttachInfo();
            for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                String s2 = (String) iterator.next();
                // s3 is reset for every key, but s1 is not, so a key whose view list is empty or
                // missing reuses the previous key's view name.
                String s3 = null;
                // The "noReportSet" key always gets a null view name.
                if (s2.equals("noReportSet"))
                    s1 = null;
                else {
                    Vector vector1 = (Vector) map.get(s2);
                    Vector vector2 = (Vector) map1.get(s2);
                    if (vector2 != null && vector2.size() > 0)
                        s3 = ((String[]) vector2.get(0))[0];
                    if (vector1 != null && vector1.size() > 0)
                        s1 = ((String[]) vector1.get(0))[0];
                }
                ReportInfo reportinfo = new ReportInfo(s2, s1, null, -1);
                if (s3 != null)
                    reportinfo.setRptDisplayName(s3);
                vector.addElement(reportinfo);
            }

            // The loader is cleared only on success; an exception skips this call.
            rstloadcontroler.clear();
        } catch (VersionException versionexception) {
            JRLog.error(1, versionexception);
        } catch (IOException ioexception) {
            JRLog.error(1, ioexception);
        }
        return vector;
    }

    void handleBreakPoint(BreakPoint breakpoint) {
        getEngineErrorCode = breakpoint;
    }

    public BreakPoint getBreakPoint() {
        return getEngineErrorCode;
    }

    /**
     * Does nothing when there is no communicator.
     */
    public void printReportJDK14(boolean flag, boolean flag1, JReportPrintListener jreportprintlistener, String s, Vector vector, Vector vector1, String s1) throws NoSuchPrintAttributeException {
        Communicator communicator = getCommunicator();
        if (communicator != null)
            try {
                JReportSwingPrinter.printJDK14(afterInitParameter, communicator, flag, flag1, jreportprintlistener, false, s, vector, vector1, s1);
            } catch (NoClassDefFoundError classnotfoundexception) {
                JReportSwingPrintViewer_JDK12.print(afterInitParameter, communicator, null, true, null, flag1, null, false, true, s);
            }
    }

    private static boolean isJava14OrLater() {
        // The comparison is character by character on the version string, so "1.6.0_45" passes
        // because '6' sorts after '4', and "1.3.1" fails.
        String s = System.getProperty("java.version");
        int i = s.indexOf("version");
        if (i != -1)
            s = s.substring(i);
        return s.compareTo("1.4.0") >= 0;
    }

    public static Vector getAllMediaTray(String s) throws NoSuchPrintAttributeException {
        // On older runtimes the result is an empty vector, never null.
        Vector vector = new Vector();
        if (isJava14OrLater())
            vector = JReportSwingPrintViewer_JDK14.getAvailableMediaTray(s);
        return vector;
    }

    public JRptSetEngine getRptSetEngine() {
        return getDrivers.getRptSetEngine();
    }

    public boolean createLinkedReportEngine(LinkInfo linkinfo, JReportEngine jreportengine) {
        return getDrivers.createLinkedReportEngine(linkinfo, jreportengine);
    }

    public boolean createDetailReportEngine(MasterDetailInfo masterdetailinfo, JReportEngine jreportengine) {
        return getDrivers.createDetailReportEngine(masterdetailinfo, jreportengine);
    }

    /**
     * Returns null when the file has a version mismatch or an I/O error while its contents are
     * collected; both cases are logged and reported to the error listeners first.
     */
    private RSDInfo loadRSDInfo(String s) {
        RSDInfo rsdinfo = new RSDInfo();
        try {
            RSDLoadControler rsdloadcontroler = new RSDLoadControler(s);
            rsdinfo.setLoader(rsdloadcontroler);
            rsdloadcontroler.openFile();
            String as[] = rsdloadcontroler.getReportNames();
            rsdinfo.setImgMappingTable(rsdloadcontroler.getImages());
            rsdinfo.setRptSetNames(as);
            rsdinfo.setUniverse(rsdloadcontroler.getUniverse());
            java.util.Map map = rsdloadcontroler.getRptInfo(0);
            rsdinfo.setMainRptInfo(map);
            rsdinfo.setParameter(rsdloadcontroler.getParameters());
            rsdinfo.setMainReportSet(rsdloadcontroler.getReportSet(0));
            // One report set per report name, so index i here matches index i in the name array
            // and in the CLS info array below.
            JetRptReportSet ajetrptreportset[] = new JetRptReportSet[as.length];
            for (int i = 0; i < ajetrptreportset.length; i++)
                ajetrptreportset[i] = rsdloadcontroler.getReportSet(i);

            rsdinfo.setRptSets(ajetrptreportset);
            rsdinfo.setUserId(rsdloadcontroler.getUserID());
            String as1[] = rsdloadcontroler.getBCRCPermissionNames(1);
            if (as1 != null)
                rsdinfo.setDeniedBLNames(1, as1);
            java.util.Map amap[] = new java.util.Map[as.length];
            for (int j = 0; j < as.length; j++) {
                Vector vector = rsdloadcontroler.getDataSetInfo(j);
                Hashtable hashtable = new Hashtable();
                for (int l = 0; l < vector.size(); l++) {
                    CLSInfo clsinfo = rsdloadcontroler.getCLSInfos(j, (String) vector.get(l));
                    // Data sets without CLS info are left out of the table rather than stored as
                    // null.
                    if (clsinfo != null)
                        hashtable.put(vector.get(l), clsinfo);
                }

                amap[j] = hashtable;
            }

            rsdinfo.setCLSInfos(amap);
            // Each loader is kept under the file name, and every call appends another, so repeated
            // loads of one path build up a list.
            try {
                if (getCachedCatNames == null)
                    getCachedCatNames = new Hashtable();
                Vector vector1 = (Vector) getCachedCatNames.get(s);
                if (vector1 == null) {
                    vector1 = new Vector();
                    getCachedCatNames.put(s, vector1);
                }
                vector1.add(rsdloadcontroler);
                // NLS managers and precision flags come only from the main report info at index 0,
                // keyed by report and view name.
                if (map != null) {
                    java.util.Map map2 = map;
                    for (Iterator iterator = map2.keySet().iterator(); iterator.hasNext();) {
                        String s2 = (String) iterator.next();
                        Vector vector3 = (Vector) map2.get(s2);
                        for (int l = 0; l < vector3.size(); l++) {
                            String s3 = (String) vector3.get(l);
                            JFieldValueNLSManager jfieldvaluenlsmanager = rsdloadcontroler.getNLSManager(s2, s3);
                            if (jfieldvaluenlsmanager != null)
                                rsdinfo.setNLSManager(s2, s3, jfieldvaluenlsmanager);
                            rsdinfo.setHighPrecision(s2, s3, rsdloadcontroler.getPrecision(s2, s3));
                        }
                    }
                }
            } catch (IOException ioexception) {
                if (GetQueryByResourceName.isErrorEnabled())
                    GetQueryByResourceName.error(ioexception.getMessage(), ioexception);
                logError(ioexception, "failed to get RSD info. ");
                return null;
            }
        } catch (VersionException versionexception) {
            if (GetQueryByResourceName.isErrorEnabled())
                GetQueryByResourceName.error(versionexception.getMessage(), versionexception);
            logError(versionexception, "failed to get RSD info. ");
            return null;
        }
        return rsdinfo;
    }


    /**
     * Records the error as the last error before notifying, so it is set even when there are no
     * listeners.
     */
    void logError(Throwable e1, String s1) {
        lastError = e1;
        if (changedVectorToHash != null) {
            for (int i1 = 0; i1 < changedVectorToHash.size(); i1++)
                ((EngineErrorListener) changedVectorToHash.get(i1)).noteError(Thread.currentThread(), e1, 1, s1);

        }
    }

    public boolean saveRSD(String s) {
        return writeRSD(null, s, false);
    }

    /**
     * Returns true only when the final write succeeds. A missing universe or an empty report set
     * array returns false before anything is written.
     */
    private boolean writeRSD(Communicator communicator, String s, boolean flag) {
        boolean flag1 = false;
        RSDSaveControler rsdsavecontroler = new RSDSaveControler(s);
        rsdsavecontroler.hasToZip(flag);
        RSDInfo rsdinfo = null;
        try {
            rsdinfo = getRptSetEngine().genRSDInfo();
            if (rsdinfo.getUniverse() == null)
                return flag1;
            rsdsavecontroler.setUniverse(rsdinfo.getUniverse());
            rsdsavecontroler.setImages(rsdinfo.getImgMappingTable());
            String as[] = rsdinfo.getRptSetNames();
            rsdsavecontroler.setReportNames(as);
            rsdsavecontroler.setUserID(rsdinfo.getUserId());
            java.util.Map amap[] = rsdinfo.getReportInfos();
            for (int i = 0; i < amap.length; i++)
                rsdsavecontroler.setRptInfos(i, amap[i]);

            JetRptReportSet ajetrptreportset[] = rsdinfo.getRptSets();
            if (ajetrptreportset == null || ajetrptreportset.length == 0)
                return flag1;
            for (int j = 0; j < ajetrptreportset.length; j++)
                rsdsavecontroler.setRptSet(j, ajetrptreportset[j]);

            Vector avector[] = rsdinfo.getDataSetInfos();
            for (int k = 0; k < avector.length; k++)
                rsdsavecontroler.setDataSetinfos(k, avector[k]);

            java.util.Map amap1[] = rsdinfo.getBindInfos();
            for (int l = 0; l < amap1.length; l++) {
                java.util.Map map = amap1[l];
                String s2;
                // The loop update calls setBindInfo after the body has fetched the key, so every
                // key in every map is written.
                for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); rsdsavecontroler.setBindInfo(l, s2, (String[][]) map.get(s2)))
                    s2 = (String) iterator.next();

            }

            rsdsavecontroler.setParameter(rsdinfo.getParameter());
            java.util.Map amap2[] = rsdinfo.getResultSet();
            // Bounded by the number of report names, so the result set array must have at least
            // that many entries.
            for (int i1 = 0; i1 < as.length; i1++) {
                java.util.Map map1 = amap2[i1];
                String s3;
                for (Iterator iterator1 = map1.keySet().iterator(); iterator1.hasNext(); rsdsavecontroler.setResultSet(i1, s3, (ResultSet) map1.get(s3)))
                    s3 = (String) iterator1.next();

            }

            rsdsavecontroler.setIndexInfo(rsdinfo.getIndexInfo());
            String as1[] = rsdinfo.getDeniedBLNames(1);
            if (as1 != null)
                rsdsavecontroler.setBCRCPermissions(1, as1);
            java.util.Map amap3[] = rsdinfo.getCLSInfo();
            for (int k1 = 0; k1 < amap3.length; k1++) {
                // Only the first key of each CLS info map is written.
                Iterator iterator3 = amap3[k1].keySet().iterator();
                if (iterator3.hasNext()) {
                    String s7 = (String) iterator3.next();
                    rsdsavecontroler.setCLSInfos(k1, s7, (CLSInfo) amap3[k1].get(s7));
                }
            }

            RSTExporter rstexporter = RSTExporterFactory.createRSTExporter(0);
            rstexporter.setReportAttachInfos(new Hashtable());
            Hashtable hashtable = new Hashtable();
            Vector vector = new Vector();
            // Exporter report info is built only from the main report set at index 0.
            java.util.Map map2 = amap[0];
            for (Iterator iterator4 = map2.keySet().iterator(); iterator4.hasNext();) {
                String s4 = (String) iterator4.next();
                Vector vector1 = (Vector) map2.get(s4);
                // Without a given communicator, each view looks up its own and is skipped when
                // none exists. With one, only the first view of each report is used, with that
                // communicator.
                if (communicator == null) {
                    for (int i2 = 0; i2 < vector1.size(); i2++) {
                        String s5 = (String) vector1.get(i2);
                        Communicator communicator1 = getCommunicator(s4, s5);
                        // The vector is replaced for each view, so the entry stored for the report
                        // holds only the last view processed.
                        vector = new Vector();
                        if (communicator1 != null) {
                            checkToken(communicator1);
                            vector.add(new String[]{
                                    s5, "", ""
                            });
                            // A page filter wraps the communicator, so the picture list is read
                            // from the wrapped original.
                            if (communicator1 instanceof PageFilter)
                                rsdsavecontroler.setChangeByFMLImgList(s4, s5, ((JCommunicator) ((PageFilter) communicator1).getOriginalComm()).getListOfPicName());
                            else
                                rsdsavecontroler.setChangeByFMLImgList(s4, s5, ((JCommunicator) communicator1).getListOfPicName());
                            JFieldValueNLSManager jfieldvaluenlsmanager = rsdinfo.getNLSManager(s4, s5);
                            if (jfieldvaluenlsmanager != null)
                                rsdsavecontroler.setNLSManager(s4, s5, jfieldvaluenlsmanager);
                            rsdsavecontroler.setPrecision(s4, s5, rsdinfo.isHighPrecision(s4, s5));
                        }
                    }

                } else if (vector1.size() > 0) {
                    String s6 = (String) vector1.get(0);
                    vector = new Vector();
                    vector.add(new String[]{
                            s6, "", ""
                    });
                    checkToken(communicator);
                    if (communicator instanceof PageFilter)
                        rsdsavecontroler.setChangeByFMLImgList(s4, s6, ((JCommunicator) ((PageFilter) communicator).getOriginalComm()).getListOfPicName());
                    else
                        rsdsavecontroler.setChangeByFMLImgList(s4, s6, ((JCommunicator) communicator).getListOfPicName());
                    JFieldValueNLSManager jfieldvaluenlsmanager1 = rsdinfo.getNLSManager(s4, s6);
                    if (jfieldvaluenlsmanager1 != null)
                        rsdsavecontroler.setNLSManager(s4, s6, jfieldvaluenlsmanager1);
                    rsdsavecontroler.setPrecision(s4, s6, rsdinfo.isHighPrecision(s4, s6));
                }
                hashtable.put(s4, vector);
            }

            rstexporter.setReportInfos(hashtable);
        } catch (Exception exception) {
            lastError = exception;

            if (rsdinfo != null)
                rsdinfo.clearMem();
            return false;
        }
        try {
            rsdsavecontroler.write();
            flag1 = true;
        } catch (VersionException versionexception) {
            lastError = versionexception;
        } catch (JRStopEngineException jrstopengineexception) {
            lastError = jrstopengineexception;
        }
        // Clearing is attempted whether or not the write succeeded, and the info's memory is
        // released in every case.
        try {
            rsdsavecontroler.clear();
        } catch (IOException ioexception) {
            lastError = ioexception;
        }
        finally {
            if (rsdinfo != null)
                rsdinfo.clearMem();
        }
        return flag1;
    }

    /**
     * On the first call with a list present, the engine's own error listener is added to that
     * list, so it stays registered for later calls and for logError. Without a list the result is
     * an empty array.
     */
    EngineErrorListener[] getErrorListeners() {
        if (changedVectorToHash != null) {
            if (!changedVectorToHash.contains(getBindUniverse))
                changedVectorToHash.add(getBindUniverse);
            EngineErrorListener aengineerrorlistener[] = new EngineErrorListener[changedVectorToHash.size()];
            for (int i = 0; i < aengineerrorlistener.length; i++)
                aengineerrorlistener[i] = (EngineErrorListener) changedVectorToHash.elementAt(i);

            return aengineerrorlistener;
        } else {
            return new EngineErrorListener[0];
        }
    }

    Vector getListeners() {
        return changedVectorToHash;
    }

    public void layoutReport(String s) {
    }

    public void runDataSet(String s) {
    }

    public ReportInfo getCurrentReport() {
        JetRptReportSet jetrptreportset = getDrivers.getReportSet();
        boolean flag = false;
        // With no report set in the engine, one is opened from the stored name just for this call
        // and freed before returning.
        if (jetrptreportset == null) {
            if (MyMailAddress != null && MyMailAddress.length() > 0)
                try {
                    jetrptreportset = openReportSet(MyMailAddress, null, null);
                } catch (ReadFailureException readfailureexception) {
                    lastError = readfailureexception;
                    addFileQuery = (new StringBuffer()).append("Error: Cannot open the report \"").append(MyMailAddress).append("\"!").toString();
                } catch (NullPointerException e1) {
                    return null;
                }
            flag = true;
        }
        if (jetrptreportset != null) {
            String s = jetrptreportset.getCurReportId();
            JetRptReport jetrptreport = jetrptreportset.getCurReport();
            String s1 = jetrptreport.getCurViewName();
            String s2 = jetrptreport.getDescription();
            String s3 = jetrptreport.getDisplayName();
            // Assumes the current report has a current view with a view entry in the set.
            String s4 = jetrptreportset.getReportView(s, s1).getDisplayName();
            int i = jetrptreport.getStatus();
            ReportInfo reportinfo = new ReportInfo(jetrptreportset.getCurReportId(), s1, s2, i);
            reportinfo.setRptDisplayName(s3);
            reportinfo.setViewDisplayName(s4);
            reportinfo.setPrecisionSensitive(((JetBoolean) jetrptreport.nameToProperty("PrecisionSensitive")).get());
            reportinfo.setBurstingSchema(ObjectLogicFactory.getReportLogic().getBurstingSchema(jetrptreport));
            // propertyNames must hold at least ten names, each naming a JetStringList property of
            // the report.
            for (int j = 0; j < 10; j++) {
                JetStringList jetstringlist = (JetStringList) jetrptreport.nameToProperty(propertyNames[j]);
                reportinfo.setPropertyValues(j, jetstringlist.get());
            }

            // a report set opened only for this call is released again
            if (flag) {
                jetrptreportset.free();
                jetrptreportset = null;
            }
            return reportinfo;
        } else {
            return null;
        }
    }

    /**
     * Null entries are skipped, and a later entry with the same name replaces an earlier one.
     * Always returns a table, empty for a null vector.
     */
    private Hashtable toParamTable(Vector vector) {
        Hashtable hashtable = new Hashtable();
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                ParamDesc paramdesc = (ParamDesc) vector.get(i);
                if (paramdesc != null)
                    hashtable.put(paramdesc.getName(), paramdesc);
            }

            return hashtable;
        } else {
            return hashtable;
        }
    }

    int getDebugLevel() {
        // Reads under the shared static lock used for the debug level.
        synchronized (getBindInfos) {
            return debug;
        }
    }

    /**
     * The level and parameters are kept here and also forwarded to the set engine.
     */
    public void setRunLevel(int i, Map map) {
        exportToTextStream = i;
        getBurstingSchema = map;
        getDrivers.setRunLevel(i, map);
        // The trace message is built only when level 6 tracing is on.
        if (JRLog.isTrace(6))
            JRLog.trace(6, (new StringBuffer()).append("JREngine set run level:").append(i).append(", params = ").append(map).toString());
    }


    /**
     * The argument is ignored; the level comes from the set engine.
     */
    public int getRunLevel(int i) {
        return getDrivers.getRunLevel();
    }

    public void getEngineInfo(ReportsetEngineInfo reportseengineinfo) {
        reportseengineinfo.setReportsetEngineID(exists);
        if (getRptSetEngine() != null)
            getRptSetEngine().fillRptSetEngineInfo(reportseengineinfo);
    }

    public void setLimitedRecNum(int i) {
        getError = i;
    }


    public int getLimitedRecNum() {
        return getError;
    }

    public void setBoundleInfo(Properties properties, Locale locale, String s) {
        getErrorType = properties;
        getErrorsByID = s;
        getErrors = locale;
    }

    public Properties getBoundleProperties() {
        return getErrorType;
    }

    public Locale getNlsLocale() {
        return getErrors;
    }

    public String getNlsEncoding() {
        return getErrorsByID;
    }

    public RuntimeInfo getRuntimeInfo() {
        // Returns null when nothing is loaded, when the name is empty, or when the report set
        // cannot be opened.
        if (!ensureLoaded() || MyMailAddress == null || MyMailAddress.equals(""))
            return null;
        JetRptReportSet jetrptreportset = null;
        try {
            jetrptreportset = openReportSet(MyMailAddress, null, getCatalog());
        } catch (ReadFailureException readfailureexception) {
            addElement = false;
            addFileQuery = (new StringBuffer()).append("Error: Cannot open the report \"").append(MyMailAddress).append("\"!").toString();
            lastError = readfailureexception;
            return null;
        }
        String s = jetrptreportset.getCurReportId();
        if (getCLSInfo == null)
            getCLSInfo = new HashMap();
        jet.util.RuntimeInfo runtimeinfo = (jet.util.RuntimeInfo) getCLSInfo.get(s);
        // The first report id without an entry gets the single shared runtime info, so every
        // report id ends up mapped to the same instance.
        if (runtimeinfo == null) {
            if (getCPU == null)
                getCPU = new EngineRuntimeInfo();
            getCLSInfo.put(s, getCPU);
            runtimeinfo = getCPU;
        }
        return runtimeinfo;
    }
}
