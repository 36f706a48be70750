package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import jet.controls.JetObject;
import jet.cs.jacl.SecurityData;
import jet.datastream.Communicator;
import jet.export.print.JReportPrintListener;
import jet.formula.ParamDesc;
import jet.jetc.LoaderNoCache;
import jet.log.JRLogger;
import jet.report.JetRptDataSource;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubReport;
import jet.report.fax.JRExportToFax;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JReportEngine;
import jet.server.api.SecurityContext;
import jet.server.api.engine.ReportEngine;
import jet.universe.DataCollection;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.TreeIterater;
import jet.util.tokenChecker;

import toolkit.db.gui.JdbcDatabase;

public class JREngine 
  implements JReportPrintListener, EngineListener1, EngineExecuter, 
             Externalizable, ExportFinishListener, FinishedListener, 
             tokenChecker, ReportEngine {

  public static final int GB;
  private static String GetCurrentUniverse;
  private static JRLogger logger;
  private boolean addColumn = false;
  /**
   * Any value other than null, empty or "OK" makes runReportWithRunnableResult fail.
   */
  private String resultMessage = "No Report Load";
  private Thread addReferedParameters = null;
  private boolean applyStyleNls = false;
  private boolean buildToken = false;
  private boolean cacheLoadedCatalogs = true;
  private JReportEngine cacheLoadedReports = null;
  private Vector changedVectorToHash;
  private String charValue = null;
  private String check = null;
  private String checkEnv = null;
  private String checkToken = null;
  private Connection clear = null;
  private JetUUniverse clearMemory = null;
  private String currentTimeMillis;
  static CPUToken deleteWherePortion;
  private int displayName = -1;
  private ArrayList exportToFaxServer;
  public static int NLSSTATUS_AUTO;
  private boolean isDesign = false;
  private static SecurityData exportToXML;
  String engineInfo = null;
  private SecurityContext fetchJDBCSupportInfo;
  private static String getAllReports;
  private static String getAllReportsName;
  private static String getAllSubReport;
  private JetRptReportPanel getAllViewNames = null;
  private JetRptReportPanel getAppletSize = null;
  private JetRptReportSet getAvailableMediaTray = null;
  private EngineErrorImpl getBindUniverse;
  JdbcDriversConfig driversConfig;
  boolean catalogLoaded;
  private int getCatalog = 0;
  private static boolean getCell;
  private String getConnection = null;
  private boolean getCurReport = true;
  Throwable lastError = null;
  Vector getDataContainers = null;
  private String getDataSetInfo = null;
  private String getDataSetInfos = null;
  private DataCollection getDocumentTree;
  private JRSetEngine jrEngine = null;
  private String getExtraNameChar = null;

  /**
   * Exports through the fax server. Returns false without exporting when no communicator can be
   * prepared, but the file flag is still disabled and getExtraNameChar cleared. On
   * JRFaxServerException the error is handled, the same cleanup is done, and the exception is
   * rethrown.
   */
  public boolean exportToFaxServer(ExportInfo exportInfo, String token, JRFaxServerInfo faxInfo, JRCoverInfo coverInfo) throws JRFaxServerException {
    boolean addFile = false;
    this.getExtraNameChar = getStatusCode(4);
    Communicator communicator = prepareCommunicator(exportInfo);
    if (communicator != null) {
      this.enableFileFlag(exportInfo.getReportName(), exportInfo.getViewName());
    }
    this.addColumn = false;
    if (communicator != null) {
      addFile = true;
      // checkToken is called with zero elapsed time before the export and with the measured time
      // after it. displayName is 1 while the export runs.
      if (deleteWherePortion != null) {
        deleteWherePortion.checkToken(this, 0, true);
        this.displayName = 1;
      }
      long startTime = System.currentTimeMillis();
      try {
        Timestamp stime = new Timestamp(startTime);
        String preStr = this.toString() + '@';
        if (JRLog.isTrace(6)) {
          JRLog.trace(6, preStr + "Export to fax server at@"+stime);
        }
        JRExportToFax.exportToFaxServer(communicator, token, faxInfo, coverInfo);
        long endTime = System.currentTimeMillis();
        Timestamp etime = new Timestamp(endTime);
        JRLog.trace(4, preStr + "SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
      } catch (JRFaxServerException e) {
        this.handleExportError(e);
        this.getExtraNameChar = null;
        this.disableFileFlag(exportInfo.getReportName(), exportInfo.getViewName());
        throw e;
      }
      if (addFile) {
        this.resultMessage = "OK";
      }
      if (deleteWherePortion != null) {
        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        deleteWherePortion.checkToken(this, diffTime, false);
        this.displayName = -1;
      }
    }
    this.getExtraNameChar = null;
    this.disableFileFlag(exportInfo.getReportName(), exportInfo.getViewName());
    return addFile;
  }

  private void applyStyleNls() {
    this.addColumn = false;
    this.resultMessage = "Export OK!";
  }

  /**
   * Returns false as soon as any data set is hierarchical (isHDS), whether it belongs to this set
   * or to any report set reached through subreports or linked reports. ht holds the instance names
   * already visited, so a report set reached twice, or through a cycle, is checked only once. The
   * caller seeds ht with the root's name.
   */
  private boolean buildToken(JetRptReportSet rptSet, Hashtable ht) {
    boolean tokenBuilt = true;
    Vector ds = rptSet.getDataSets().getChildren();
    for (int j = 0; j < ds.size(); j++) {
      JetRptDataSet dataSet = (JetRptDataSet) ds.get(j);
      if (dataSet.isHDS()) return false;
    }
    String[] tt = rptSet.getAllReportsName();
    jet.reportLogic.objectLogic.ReportLogic logic = jet.reportLogic.objectLogic.ObjectLogicFactory.getReportLogic();
    for (int i = 0; i < tt.length; i++) {
      List sr = logic.getAllSubReport(rptSet.getReport(tt[i]));
      for (int j = 0; j < sr.size(); j++) {
        JetRptReport subRpt = logic.getSubOrLinkReport((JetRptSubReport) sr.get(j));
        JetRptReportSet innerSet = subRpt.getReportset();
        if (ht.get(innerSet.getInstName()) == null) {
          ht.put(innerSet.getInstName(), innerSet.getInstName());
          tokenBuilt = this.buildToken(subRpt.getReportset(), ht);
          if (!tokenBuilt) {
            return tokenBuilt;
          }
        }
      }
    }
    return tokenBuilt;
  }
  
  /**
   * Decides whether the loaded report can be saved as RSD. A report set from the set engine takes
   * precedence and is kept in getAvailableMediaTray. The report is loaded and opened only if
   * neither exists. Any exception is logged, and flag keeps the value it had when the exception
   * was thrown.
   */
  public boolean canSaveRSD() {
    boolean flag = true;
    try {
      JetRptReportSet jrset = jrEngine.getReportSet();
      if (jrset != null) {
        this.getAvailableMediaTray = jrset;
      } else if (this.getAvailableMediaTray == null) {
        flag = ensureLoaded() && openReport();
      }
      if (flag) {
        if (this.getAvailableMediaTray != null) {
          Hashtable ht = new Hashtable();
          ht.put(this.getAvailableMediaTray.getInstName(), this.getAvailableMediaTray.getInstName());
          flag = buildToken(this.getAvailableMediaTray, ht);
          ht = null;
        } else {
          // Without a report set, the single report passes only if its source is not hierarchical,
          // its query does not use the SQL statement creator, and it holds no query components.
          // Subreports are checked the same way, one level deep.
          JetRptDataSource ds = this.getAllViewNames.getDataSource();
          String sourceName = ds.sNSourceName;
          String queryName = ds.sNQueryName;
          JetUQueriable obj = this.clearMemory.getQueriableByResourceName(sourceName, queryName);
          flag = !(obj instanceof JetUHierDataSource);
          if (flag && obj != null) {
            JetUQuery jquery = this.clearMemory.GetQueryByResourceName(sourceName, queryName);
            if (jquery != null) {
              flag = !jquery.enableSQLStmtCreator.get();
            }
          }
          if (flag) {
            TreeIterater iter = new TreeIterater(this.getAllViewNames, false);
            JetObject dataComp = null;
            // Stops at the first failing component or when the iterator returns null.
            do {
              dataComp = (JetObject) iter.next();
              if (dataComp == null) {
                break;
              }
              flag = !(dataComp instanceof JetRptQueryComponent);
              if (flag) {
                if (dataComp instanceof JetRptSubReport) {
                  JetRptSubReport subRpt = (JetRptSubReport) dataComp;
                  sourceName = null;
                  queryName = null;
                  String subRptName = subRpt.sNReport;
                  obj = null;
                  // Subreport file names are resolved relative to the main report's path.
                  File subRptFile = new File(this.getAllViewNames.getPath(), subRptName);
                  
                  LoaderNoCache loader = new LoaderNoCache(subRptFile.getParent(), subRptFile.getName());
                  JetRptReportPanel subJrp = (JetRptReportPanel) loader.loadNoInit();
                  JetRptDataSource ds1 = subJrp.getDataSource();
                  sourceName = ds1.sNSourceName;
                  queryName = ds1.sNQueryName;
                  flag = !(this.clearMemory.getQueriableByResourceName(sourceName, queryName) instanceof JetUHierDataSource);
                  if (flag) {
                    JetUQuery jquery = this.clearMemory.GetQueryByResourceName(sourceName, queryName);
                    if (jquery != null) {
                      flag = !jquery.enableSQLStmtCreator.get();
                    }
                  }
                  if (flag) {
                    TreeIterater subIter = new TreeIterater(subJrp, false);
                    JetObject subDataComp = null;
                    do {
                      subDataComp = (JetObject) subIter.next();
                      if (subDataComp == null) {
                        break;
                      }
                      flag = !(subDataComp instanceof JetRptQueryComponent);
                    } while (flag);
                    subDataComp = null;
                  }
                  subJrp = null;
                  subRptFile = null;
                }
              }
            } while (flag);
          }
        }
      }
    } catch (Exception e) {
      if (JREngine.logger.isErrorEnabled()) {
        JREngine.logger.error("", e);
      }
    }
    return flag;
  }

  /**
   * Fails when the status left by GetCurrentUniverse() is anything other than null, empty or "OK"
   * (case ignored). Errors from saving are kept in lastError instead of being thrown.
   */
  public boolean runReportWithRunnableResult(String rsdName) {
    this.isDesign = true;
    this.getBindUniverse.clear();
    GetCurrentUniverse();
    if (this.resultMessage != null && this.resultMessage.length() > 0 && !this.resultMessage.equalsIgnoreCase("OK")) {
      return false;
    }
    try {
      saveRunnableResult(rsdName);
      return true;
    } catch (Exception e) {
      this.lastError = e;
      return false;
    }
  }

  /**
   * Always reports success, and the argument is ignored.
   */
  public boolean setReRunResult(String result) {
    return true;
  }
  
	/**
	 * Deletes the listed temporary files that still exist, ignoring failed deletes, then drops the
	 * list so a second call does nothing.
	 */
	public void clearDhtmlTempFile() {
		if (this.exportToFaxServer != null) {
			for (int i = 0; i < exportToFaxServer.size(); i++) {
				File removeFile = new File((String)exportToFaxServer.get(i));
				if (removeFile.exists()) {
					removeFile.delete();
				}
			}
			this.exportToFaxServer = null;
		}
	}
  
  /**
   * Adds every name referred to by a parameter that has import parameters, keyed in upper case.
   * Existing entries are kept, and a new entry's value is the name string, not a ParamDesc.
   */
  public void addReferedParameters(Hashtable currentReport, Hashtable paramDescs) {
    if(paramDescs==null){
      return;
    }
    Vector i = new Vector();
    Enumeration e = paramDescs.elements();
    ParamDesc p = null;
    while(e.hasMoreElements()){
      p = (ParamDesc)e.nextElement();
      if(p.getImportParams().size()==0){
        
      }else{
        p.addReferParamToVsortParams(currentReport,paramDescs,i);
      }
    }
    for(int m=0;m<i.size();m++){
      if(paramDescs.get(((String)i.get(m)).toUpperCase())==null){
        paramDescs.put(((String)i.get(m)).toUpperCase(),i.get(m));
      }
    }    
  }
  
  /**
   * Fills the value choices of column-based parameters by running their import SQL. With no
   * paramDesc, every parameter in allParamsNeedLoad that has no values yet is loaded. With a
   * paramDesc, only the parameters depending on it are reloaded, even if they already hold values.
   * A failure on one parameter is logged and the loop moves on to the next.
   */
  private void cacheLoadedCatalogs(Vector allParamsNeedLoad,ParamDesc paramDesc) {
    if (allParamsNeedLoad == null) return;
    Vector allParamDescs = allParamsNeedLoad;
    if(paramDesc!=null){
      allParamDescs = cacheLoadedReports(paramDesc,(Hashtable)jrEngine.getParamsBuffer());
    }
    Vector[] values = (Vector[]) null;
    for (int i = 0, size = allParamDescs.size(); i < size; i++) {
      ParamDesc paramDescTemp = (ParamDesc) allParamDescs.elementAt(i);
      if(paramDesc==null&&paramDescTemp.isValuesNotEmpty())
        continue;
      try {
        String sqlStr = paramDescTemp.getImportSql();
        if (!paramDescTemp.isColumn() || sqlStr == null || sqlStr.trim().length() == 0) {
          continue;
        }        
        if(this.getDocumentTree==null){
          this.getDocumentTree = new DataCollection();  
        } 
        // Reset for each parameter so a security entry set for one parameter does not carry over
        // to the next.
        this.getDocumentTree.unsetRLSContext();
        if(paramDescTemp.getSecurityEntry()!=null&&paramDescTemp.getSecurityEntry().length()>0){
           this.getDocumentTree.setRLSContext(paramDescTemp.getSecurityEntry(),currentTimeMillis,this.fetchJDBCSupportInfo,this.exportToXML);
          }       
        
        Vector tempColumns = paramDescTemp.getColumns();
        // A null column list gives an empty array. Filling from the end keeps the original order.
        String s[] = new String[tempColumns==null?0:tempColumns.size()];
        for(int s1=s.length;--s1>=0;){
          s[s1] = (String)tempColumns.elementAt(s1);
        }
        
        Hashtable allParams = jrEngine.getParamsBuffer();
        applyParams(allParams,buildParamTable(this.getDataContainers));
        // The data set value override applies only to the initial load, not when dependents are
        // reloaded.
        if (this.getDataSetInfos!=null && paramDesc==null) {
          String dataSetInfoName = this.getDataSetInfo.toUpperCase();
          if (allParams.containsKey(dataSetInfoName)) {
            ((ParamDesc)allParams.get(dataSetInfoName)).setValue(this.getDataSetInfos, null);
          }
        }
 
        // Connection precedence: a connection held by this engine first, then one from the set
        // engine for the parameter's data source, then the catalog settings with any URL, user,
        // password or driver overrides, and last the catalog alone.
        Connection conn = jrEngine.I(paramDescTemp.getDataSource());
        if (this.clear!=null) {
          JdbcDatabase jd = new JdbcDatabase(this.clear);
          JetUJdbcSupportInfo jp = new JetUJdbcSupportInfo();
          jp.fetchJDBCSupportInfo(this.clear);
          JetUJDBCConnection juc = (JetUJDBCConnection) this.clearMemory.getDatabase(paramDescTemp.getDataSource()).getConnection();
          values = this.getDocumentTree.getResultSet(jd, jp.getExtraNameChar(), jp.getExtraKeywords(), jp.getQuoteChar(), juc.getQualifiedNamePattern(), this.clearMemory, paramDescTemp.getDataSource(), paramDescTemp.getColumn(), s, paramDescTemp.isDistinct(), paramDescTemp.getFormat(), true,paramDescTemp,this.getParamDescs());
        } else {
          if (conn != null) {
          	JdbcDatabase jd = new JdbcDatabase(conn);
              JetUJdbcSupportInfo jp = new JetUJdbcSupportInfo();
              jp.fetchJDBCSupportInfo(conn);
              JetUJDBCConnection juc = (JetUJDBCConnection) this.clearMemory.getDatabase(paramDescTemp.getDataSource()).getConnection();
              values = this.getDocumentTree.getResultSet(jd, jp.getExtraNameChar(), jp.getExtraKeywords(), jp.getQuoteChar(), juc.getQualifiedNamePattern(), this.clearMemory, paramDescTemp.getDataSource(), paramDescTemp.getColumn(), s, paramDescTemp.isDistinct(), paramDescTemp.getFormat(), true,paramDescTemp,allParams);
          } else {

            if (this.charValue != null || this.check != null || this.checkEnv != null || this.checkToken != null) {
              // connection settings override the catalog's ones
              JetUJDBCConnection juc = (JetUJDBCConnection) this.clearMemory.getDatabase(paramDescTemp.getDataSource()).getConnection();
              JdbcDatabase jd = new JdbcDatabase(juc.getURL(), juc.getUID(), juc.getPSWD(), juc.getJdbcDriver());
              if (this.charValue != null) {
                jd.setUrl(this.charValue);
              }
              if (this.check != null) {
                jd.setUid(this.check);
              }
              if (this.checkEnv != null) {
                jd.setPswd(this.checkEnv);
              }
              if (this.checkToken != null) {
                jd.setJdbcDriver(this.checkToken);
              }
              JetUJdbcSupportInfo jp = (JetUJdbcSupportInfo) juc.getSupportInfo();
              String extraNameChar = jp.getExtraNameChar();
              String extraKeyWords = jp.getExtraKeywords();
              String quoteChar = jp.getQuoteChar();
              int type = juc.getQualifiedNamePattern();

              values = this.getDocumentTree.getResultSet(jd, extraNameChar, extraKeyWords, quoteChar, type, this.clearMemory, paramDescTemp.getDataSource(), paramDescTemp.getColumn(), s, paramDescTemp.isDistinct(), paramDescTemp.getFormat(), true,paramDescTemp,allParams);
            } else {
              values = this.getDocumentTree.getResultSet(this.getCatalog(), paramDescTemp, allParams);
            }
          }
        }

        // The second vector, when present, holds the values shown to the user; otherwise the raw
        // values are shown. An empty result clears the current value, and a non-empty one makes
        // the first entry the default.
        paramDescTemp.setValues(values[0], Locale.getDefault());
        paramDescTemp.setShowValues(values.length > 1 ? values[1] : values[0]);
        if (values[0].isEmpty()) {
          paramDescTemp.setValue("", Locale.getDefault());
        }
        if (values[0] != null && !values[0].isEmpty()) {
          paramDescTemp.setDefaultIndex(0);
        }
      } catch (Exception ex) {
        if (JREngine.logger.isErrorEnabled()) {
          JREngine.logger.error(ex.getMessage(), ex);
        }
        this.logError(ex, "failed to set parameter value choices. ");
      }
    }
  }
  
  /**
   * Gives the parameters whose choices depend on paramDesc, in the order charValue produces, with
   * paramDesc itself removed at its first case-insensitive name match.
   */
  private Vector cacheLoadedReports(ParamDesc paramDesc,Hashtable allParams){
    Vector allParamsDescs = new Vector();
    Hashtable allParamsHash = new Hashtable();
    changedVectorToHash(allParamsHash,paramDesc,allParams);
    charValue(allParamsDescs,allParamsHash,paramDesc);
    for(int j=0;j<allParamsDescs.size();j++){
      if(((ParamDesc)allParamsDescs.get(j)).getName().toUpperCase().equals(paramDesc.getName().toUpperCase())){
        allParamsDescs.remove(j);
        break;
      }
    }
    for(int i=0;i<allParamsDescs.size();i++){
      Vector pimport = ((ParamDesc)allParamsDescs.get(i)).getImportParams();
      if(pimport==null||pimport.isEmpty()){
         allParamsDescs.remove(i);
      }
    }

    return allParamsDescs;
  }
  
  /**
   * Maps each parameter to a copy of the list of parameters that refer to it, so the removals in
   * charValue never change the lists held by the ParamDesc objects. The starting parameter must
   * have a non-null list. Only parameters found in paramDescs under their upper-case name are
   * followed, and a key already present keeps its first list.
   */
  private void changedVectorToHash(Hashtable hash, ParamDesc paramDesc, Hashtable paramDescs){
    Vector theReferedBy = (Vector)paramDesc.getReferedBy().clone();
    if(!hash.containsKey(paramDesc)){
      hash.put(paramDesc,theReferedBy);
    }
    Vector vTheReferedBy = null;
    ParamDesc p = null;
    for(int i=0,s=theReferedBy.size(); i<s; i++){
      p = (ParamDesc)theReferedBy.get(i);
      vTheReferedBy = (p.getReferedBy()==null)?new Vector(): (Vector)p.getReferedBy().clone();
      if(paramDescs.containsKey(p.getName().toUpperCase())){
        if(p.isReferedBy()){
          changedVectorToHash(hash, p, paramDescs);
        }
        if(!hash.containsKey(p)){
          hash.put(p,vTheReferedBy);
        }
      }
    }
  }
  
  /**
   * Orders parameters so each one comes before those that refer to it. Each pass takes a key whose
   * list of referring parameters is empty, removes it from the table, inserts it at index 0 of the
   * result and strikes its name from the other lists. For A referred to by B and B referred to by
   * C, the table {A:[B], B:[C], C:[]} gives C, then B, then A, so the result is [A, B, C].
   */
  private void charValue(Vector allParamsDescs,Hashtable hash, ParamDesc firstParamDesc){
    boolean find = true;
    ParamDesc key = null;
    Vector values = null;
    for(Enumeration e=hash.keys();e.hasMoreElements();){
      key = (ParamDesc)e.nextElement();
      values = (Vector)hash.get(key);
      if(values==null||values.isEmpty()){
        hash.remove(key);
        allParamsDescs.add(0,key);
        find = false;
        break;
      }
      
    }
    // When no list is empty, the name of the parameter passed in is struck from all lists instead,
    // and the pass repeats with that same parameter.
    if(hash.size()>0){
      if(find){
        Vector vtemp = null;
        for(Enumeration e0=hash.keys();e0.hasMoreElements();){
          vtemp = (Vector)hash.get((ParamDesc)e0.nextElement());
          if(vtemp!=null&&!vtemp.isEmpty()){
            for(int k=0;k<vtemp.size();k++){
              String findParam = ((ParamDesc)vtemp.get(k)).getName().toUpperCase();
              if(firstParamDesc.getName().toUpperCase().equals(findParam)){
                vtemp.remove(k);
              }
            }
          }
        }
        charValue(allParamsDescs,hash,firstParamDesc);
      }else{
        Vector vtemp = null;
        for(Enumeration e0=hash.keys();e0.hasMoreElements();){
          vtemp = (Vector)hash.get((ParamDesc)e0.nextElement());
          if(vtemp!=null&&!vtemp.isEmpty()){
            for(int k=0;k<vtemp.size();k++){
              String findParam = ((ParamDesc)vtemp.get(k)).getName().toUpperCase();
              if(key.getName().toUpperCase().equals(findParam)){
                vtemp.remove(k);
              }
            }
          }
        }
        charValue(allParamsDescs,hash,key);
      }
    }
  }
  
  /**
   * allSQL needs at least three elements. The values are static, so they apply to every engine
   * instance.
   */
  public static void setLogInfo(String[] allSQL, boolean showToken) {
    JREngine.getAllReports = allSQL[0];
    JREngine.getAllReportsName = allSQL[1];
    JREngine.getAllSubReport = allSQL[2];
    JREngine.getCell = showToken;
  }
  
  public JetRptReportPanel getBackupReport() {
    return this.getAppletSize;
  }
  
  /**
   * Gives the directory part of pathName, so "/rpt/a.cls" gives "/rpt". A path with a trailing
   * separator such as "/rpt/sub/" does not end with its file name "sub", so the result is
   * "/rpt/sub". When there is no parent, as for "a.cls", user.dir is used.
   */
  private String check(String pathName) {
    String ret = null;
    File file = new File(pathName);
    if (pathName.endsWith(file.getName())) {
      ret = file.getParent();
    } else {
      ret = file.getParent() + File.separator + file.getName();
    }
    return (ret != null) ? ret : System.getProperty("user.dir");
  }

  /**
   * Returns null when getCurReport is false, leaving the message from getConnection in
   * resultMessage.
   */
  public ReportSetEngineAPI getReportSetEngineAPI() {
    this.check();
    if (!this.getCurReport) {
      this.resultMessage = this.getConnection;
      return null;
    }
    return this.jrEngine;
  }
}
