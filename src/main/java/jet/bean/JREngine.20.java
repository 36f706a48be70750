package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.controls.JetBoolean;
import jet.controls.JetStringList;
import jet.cs.jacl.SecurityData;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.print.JReportPrintListener;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.universe.exception.UniverseFileException;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * Export methods keep per-call state in instance fields (status text, last error, indexed name),
 * so calls on one instance must not overlap.
 */
public class JREngine implements Externalizable, JReportPrintListener,
		EngineListener1, EngineExecuter, FinishedListener,
		ExportFinishListener, tokenChecker, ReportEngine {

	public static final int gbEncoding;

	private static String[] propertyNames;

	private static JRLogger GetQueryByResourceName;

	private String MyMailAddress = "";

	private boolean addElement = false;

	/**
	 * Status text of the last operation: "OK" after a clean Excel export, or an error message.
	 */
	private String addFileQuery = "No Report Load";

	private boolean cacheLoadedCatalogs = true;

	private String checkToken = null;

	private Vector cloneRSTFile;

	static CPUToken deleteWherePortion;

	/**
	 * Set to 1 while an Excel export holds the CPU token and back to -1 afterwards.
	 */
	private int displayName = -1;

	private boolean enableSQLStmtCreator;

	private static SecurityData exportToXML;

	String currentReportName = null;

	private SecurityContext fetchJDBCSupportInfo;

	private JetRptReportSet getAvailableMediaTray = null;

	private Hashtable getAvailableWherePortions = null;

	private Hashtable getBCRCPermissionNames = null;

	private EngineErrorImpl getBindUniverse;

	JdbcDriversConfig driversConfig;

	boolean catalogLoaded;

	private int getCatalog = 0;

	private String getCommunicator = "";
	/**
	 * Last failure seen by an export or report-set call, kept until clearLastError.
	 */
	Throwable lastError = null;

	private JRSetEngine getDrivers = null;

	/**
	 * Indexed report name used only during one export; it is null between exports.
	 */
	private String getExtraNameChar = null;
	
	/**
	 * Hashtable form of the PDF export. The source is a result file when "rst_file_name" is
	 * present, and otherwise the named report and view.
	 */
	private boolean exportToPdf(Hashtable properties) {
		String reportName = (String) properties.get("rpt_name");
		String viewName = (String) properties.get("view_name");
		String rstName = (String) properties.get("rst_file_name");
		Communicator com;
		if (rstName != null) {
			int[] rstPageNum = (int[]) properties.get("page_num");
			try {
				com = getCommunicator(rstName, rstPageNum, reportName, viewName);
			} catch (IOException ioe) {
				com = null;
				lastError = ioe;
			} 
		} else {
			// The indexed name is set before the communicator is built and is cleared on every
			// return below. Index 3 is used for PDF and 7 for Excel.
			getExtraNameChar = buildIndexedName(reportName, 3);
			com = getCommunicator(reportName, viewName);
			if (com != null) {
				enableFileFlag(reportName, null);
			}
		}
		
		if (com == null) {
			getExtraNameChar = null;
			return false;
		}
		
		String exportFileName = (String) properties.get("export_file_name");
		OutputStream fos = (OutputStream) properties.get("export_stream");
		boolean bNoMargin = Tools.parseBoolean((String)properties.get("b_no_margin"), false);
		boolean bLowerRes = Tools.parseBoolean((String)properties.get("b_print_mode"), false);
		// Defaults to 20 when no compression level is given. A non-numeric value throws
		// NumberFormatException.
		int compressImage = 20;
		String strCmImage = (String)properties.get("compress_image");
		if(null != strCmImage) compressImage = Integer.parseInt(strCmImage);
		boolean bTransparent = Tools.parseBoolean((String)properties.get("b_transparent"), false);
		boolean bToc = Tools.parseBoolean((String)properties.get("b_toc"), false);
		boolean bDrill = Tools.parseBoolean((String)properties.get("b_drill"), false);
		String parssword = (String) properties.get("parssword");
		boolean flag1 = false;
		
		int[] pageNumberList = (int[])properties.get("page_number_list") ;
		int[][] pageNumberRange = (int[][])properties.get("page_number_range") ;		
		
		// The file export runs first, and a failure there returns false at once, so the stream is
		// never written. When both targets are given, the result of the stream export decides the
		// return value.
		if (exportFileName != null) {
			flag1 = exportToPdf(com, exportFileName, bNoMargin, 
                    bLowerRes, compressImage, bTransparent, bToc, 
                    bDrill, parssword);
			if (!flag1) {
            getExtraNameChar = null;
            disableFileFlag(reportName, null);
            return false;
        }
		} 

		if (fos != null) {
			flag1 = exportToPdf(com, fos, bNoMargin,
					compressImage, bTransparent, bToc, 
					parssword, pageNumberList, pageNumberRange);
		}
		
		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return flag1;
	}

	/**
	 * Exports one report to an Excel file, a stream or both, using the given Excel settings.
	 * Returns false when no communicator can be built or the export fails.
	 */
	public boolean exportToXls(ExportInfo info,ExcelParameter ep) {
		String reportName = info.getReportName();
		String viewName = info.getViewName();
		String rstName = info.getRstName();
		Communicator com;
		if (rstName != null) {
			int[] rstPageNum = info.getPageNums();
			try {
				com = getCommunicator(rstName, rstPageNum, reportName, viewName);
			} catch (IOException ioe) {
				com = null;
				lastError = ioe;
				handleExportError(ioe);
			}
		} else {
			// With no report name, the current report of the loaded set is used, along with its
			// current view unless a view was given.
			if (reportName == null) {
				JetRptReportSet brs = this.getDrivers.getReportSet();
				if (brs == null)
					return false;
				reportName = brs.getCurReportId();
				if (viewName == null)
					viewName = (brs.getReport(reportName)).getCurViewName();
			}
			
			if (viewName == null) {
				JetRptReportSet brs = this.getDrivers.getReportSet();
				if (brs == null)
					return false;
				viewName = (brs.getReport(reportName)).getCurViewName();
			}
			
			getExtraNameChar = buildIndexedName(reportName, 7);
			com = getCommunicator(reportName, viewName);
			if (com != null) {
				enableFileFlag(reportName, null);
				checkToken(com);
			}
		}
		
		if (com == null) {
			getExtraNameChar = null;
			return false;
		}
		String fileName = info.getFileName();
		OutputStream fos = info.getStream();
		boolean flag = false;
		
		// The shared CPU token is checked with zero elapsed time before the export and with the
		// measured time afterwards. displayName stays 1 only while this pair of checks is open.
		if (deleteWherePortion != null) {
			deleteWherePortion.checkToken(this, 0L, true);
			displayName = 1;
		}
		
		long Years = System.currentTimeMillis();
		if (fileName != null) {
			try {
				Timestamp exporttime = new Timestamp(Years);
				String prefix = new StringBuffer().append(toString()).append(
						'@').toString();
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, prefix + "Export excel at@" + exporttime);
				}
				
				List pageofeachsheet = ExportEngine.exportToExcelFile(com, fileName, ep, getErrorListeners());

				// Keeps the page count of each sheet returned by the file export. The stream
				// export does not refresh it.
				this.cloneRSTFile = new Vector<Integer>(pageofeachsheet);
				long elapsed = System.currentTimeMillis();
				exporttime = new Timestamp(elapsed);
				JRLog.trace(4, prefix + "SCHEDULE_EXPORT, " + "[ELAPSED]:"
						+ (elapsed - Years) + "[ms]");
				// Error type -1 means the export raised nothing, and the status becomes "OK". Any
				// other type stores the thread error's message, and only type 1 makes the export
				// count as failed.
				if (this.getBindUniverse.getErrorType() != -1) {
					this.addFileQuery = getThreadError().getMessage();
					if (this.getBindUniverse.getErrorType() != 1) {
						flag = true;
					}
				} else {
					this.addFileQuery = "OK";
					flag = true;
				}
			} catch (ExpException e) {
				this.lastError = e;
				handleExportError(e);
				getExtraNameChar = null;
				disableFileFlag(reportName, null);
				return false;
			} catch (JRStopEngineException e) {
				return false;
			}
		}
		if (fos != null) {
			try {
				Timestamp exporttime = new Timestamp(Years);
				String prefix = new StringBuffer().append(toString()).append(
						'@').toString();
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, prefix + "Export excel stream at@"
							+ exporttime);
				}
						
				ExportEngine.exportToExcelStream(com, fos, ep, getErrorListeners());
				long elapsed = System.currentTimeMillis();
				exporttime = new Timestamp(elapsed);
				JRLog.trace(4, prefix + "SCHEDULE_EXPORT, " + "[ELAPSED]:"
						+ (elapsed - Years) + "[ms]");
				if (this.getBindUniverse.getErrorType() != -1) {
					this.addFileQuery = getThreadError().getMessage();
					if (this.getBindUniverse.getErrorType() != 1) {
						flag = true;
					}
				} else {
					this.addFileQuery = "OK";
					flag = true;
				}
			} catch (ExpException e) {
				this.lastError = e;
				handleExportError(e);
				getExtraNameChar = null;
				disableFileFlag(reportName, null);
				return false;
			} catch (JRStopEngineException e) {
				return false;
			}
		}
		// Closes the token check opened before the export and passes the milliseconds spent on
		// file and stream together; for example, a start of 1000 and an end of 1450 give 450.
		if (deleteWherePortion != null) {
			long elapsed = System.currentTimeMillis() - Years;
			deleteWherePortion.checkToken(this, elapsed, false);
			displayName = -1;
		}
		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return flag;
	}
	

	/**
	 * Hashtable form of the Excel export. Options arrive as strings under fixed keys and are
	 * parsed here.
	 */
	private boolean exportToXls(Hashtable properties) {
		String reportName = (String) properties.get("rpt_name");
		String viewName = (String) properties.get("view_name");
		String rstName = (String) properties.get("rst_file_name");
		Communicator com;
		if (rstName != null) {
			int[] rstPageNum = (int[]) properties.get("page_num");
			try {
				com = getCommunicator(rstName, rstPageNum, reportName, viewName);
			} catch (IOException ioe) {
				com = null;
				lastError = ioe;
			} 
		} else {
			getExtraNameChar = buildIndexedName(reportName, 7);
			com = getCommunicator(reportName, viewName);
			if (com != null) {
				enableFileFlag(reportName, null);
			}
		}
		
		if (com == null) {
			getExtraNameChar = null;
			return false;
		}
		
		String fileName = (String) properties.get("export_file_name");
		OutputStream fos = (OutputStream) properties.get("export_stream");
		String strWordWrap = (String) properties.get("b_word_wrap");
		int flagint = 0;
		// Word wrap and param arrive as strings and default to 0; a non-numeric value throws
		// NumberFormatException. The BIFF8 flag only affects the file export.
		if (null != strWordWrap) flagint = Integer.parseInt(strWordWrap);
		boolean bBif8 = Tools.parseBoolean((String) properties.get("b_biff8"), false);
		String strParam = (String) properties.get("param");
		int param = 0;
		if (null != strParam) param = Integer.parseInt(strParam);
		boolean bShareLabel = Tools.parseBoolean((String) properties.get("b_share_label"), false);
		
		boolean flag = false;
		// Same order as the PDF export: a failed file export stops before the stream is written.
		// Otherwise the stream result, if any, replaces the file result.
		if (fileName != null) {
			flag = exportToXls(com, fileName, flagint,bBif8, param, bShareLabel);
			if (!flag) {
	            getExtraNameChar = null;
	            disableFileFlag(reportName, null);
	            return false;
	        }
		} 

		if (fos != null) {
			flag = exportToXls(com, fos, flagint, param, bShareLabel);
		}
		
		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return flag;
	}

	void handleError(Throwable theLastError) {
		loggError(theLastError, "");
	}

	void clearLastError() {
		this.lastError = null;
	}

	boolean isCacheLoadedCatalogs() {
		return this.cacheLoadedCatalogs;
	}

	boolean isEnableSQLStmtCreator() {
		return this.enableSQLStmtCreator;
	}

	Hashtable getAvailableWherePortions() {
		return this.getAvailableWherePortions;
	}

	Hashtable getBCRCPermissionNames() {
		return this.getBCRCPermissionNames;
	}
	
	public void setOnDemandReport(boolean onDemand) {
		this.getDrivers.setOnDemandReport(onDemand);
	}
	
	public String[] getAvailableDrillMappingName(String sourceDisplay,
			JetRptObject dobj) {
		return this.getDrivers.getAvailableDrillMappingName(sourceDisplay, dobj);
	}

	/**
	 * Reads the stored JDBC user and password for a data source of the named catalog. Load
	 * failures are logged and give null.
	 */
	public static String[] getUserInfo(String dsn, String ds) {
		JetUUniverse univ = null;
		try {
			univ = ReportTools.loadUniverse(dsn);
		} catch (ReadFailureException rce) {
			JRLog.error(1, rce);
			return null;
		} catch (UniverseFileException tufe) {
			JRLog.error(1, tufe);
			return null;
		}
		if (univ != null) {
			JetUDatabase db = null;
			// A null or empty data source name selects the universe's default database.
			if ((ds == null) || (ds.length() == 0)) {
				db = univ.getDatabase();
			} else {
				db = univ.getDatabase(ds);
			}
			if (db != null) {
				JetUConnection con = db.getConnection();
				// Returns {user, password} only for a JDBC connection. Other connection types, an
				// unknown data source or a failed load all give null.
				if ((con instanceof JetUJDBCConnection)) {
					String[] res = new String[2];
					res[0] = ((JetUJDBCConnection) con).user.get();
					res[1] = ((JetUJDBCConnection) con).password.get();
					return res;
				}
			} else if (JRLog.isTrace(6))
				JRLog.trace(6, "JREngine getUserInfo: void datasource name "
						+ ds);
		}
		return null;
	}
	
	/**
	 * Same lookup as getUserInfo, but through the universe bound to a report set. A null or empty
	 * report set name gives null.
	 */
	public static String[] getUserInfoByReport(String rst, String ds) {
		JetUUniverse univ = null;
		JetRptReportSet brs = null;
		if ((rst != null) && (rst.length() > 0))
			try {
				brs = ReportTools.loadReportSet(rst,null, false, null);
			} catch (ReadFailureException rce) {
				return null;
			} catch (NullPointerException npe) {
				return null;
			}
		if ((brs != null) && (brs.getBindUniverse() != null)) {
			univ = brs.getBindUniverse();
		}
		if (univ != null) {
			JetUDatabase db = null;
			if ((ds == null) || (ds.length() == 0)) {
				db = univ.getDatabase();
			} else {
				db = univ.getDatabase(ds);
			}
			if (db != null) {
				JetUConnection con = db.getConnection();
				if ((con instanceof JetUJDBCConnection)) {
					String[] res = new String[2];
					res[0] = ((JetUJDBCConnection) con).user.get();
					res[1] = ((JetUJDBCConnection) con).password.get();
					// The loaded report set is freed on every path that returns after loading it.
					brs.free();
					brs = null;
					return res;
				}
			}
		}

		if (brs != null) {
			brs.free();
			brs = null;
		}
		return null;
	}
	
	private List getReportParameters(JetRptReportSet set, int flag) {
		String reports[]=null;
		// Flag 0 takes the current report, 1 the opened reports and 2 all reports. Any other flag
		// passes an empty name list.
		switch (flag) {
		case 0:
			reports = new String[1];
			reports[0] = set.getCurReportId();
			break;
		case 1:
			reports = set.getOpenedRptNames();
			break;
		case 2:
			reports = set.getAllReportsName();
			break;
		}
		
		List<String> reportNames=new ArrayList<String>();
		if(reports!=null && reports.length>0){
			for(int i=0;i<reports.length;i++){
				reportNames.add(reports[i]);
			}
		}

		return ObjectLogicFactory.getReportSetLogic().getParameters(set, reportNames);
	}

	/**
	 * Checks all reports of the set (flag 2).
	 */
	public boolean hasReportParam() {
		return hasReportParam(2);
	}

	private boolean hasParamInReports(JetRptReportSet set, int flag) {
		// Starts empty, so an unknown flag makes the loop below find nothing and return false.
		String reports[] = new String[0];
		switch (flag) {
		case 0:
			reports = new String[1];
			reports[0] = set.getCurReportId();
			break;
		case 1:
			reports = set.getOpenedRptNames();
			break;
		case 2:
			reports = set.getAllReportsName();
			break;
		}

		for (int i = 0; i < reports.length; i++) {
			ReportLogic reportLogic = ObjectLogicFactory
					.getReportLogic();
			JRecordSecurityContainer container = null;
			List list = reportLogic.getUsedDataSet(set.getReport(reports[i]));
			Vector vector=new Vector<JetRptDataSet>(list);
			if (!vector.isEmpty()) {
				list = null;
				container = null;
				for (int j = 0; j < vector.size(); j++) {
					try {
						container = new JRecordSecurityContainer(getCatalog(),
								(JetRptDataSet) vector.get(j),
								this.currentReportName, exportToXML,
								this.fetchJDBCSupportInfo);
					} catch (ParseException ex) {
						// A data set whose security container cannot be parsed is skipped rather
						// than failing the whole check.
						continue;
					}
					// Stops at the first data set that has parameters.
					if (container.hasParameters())
						return true;
				}
			}
		}

		return false;
	}
	
	public boolean hasReportParam(int flag) {
		// A report set already held by the engine is checked in place and not freed. Otherwise the
		// set is opened by name, checked and freed here.
		if (this.getAvailableMediaTray != null) {
			// Parameters found through the record security container count first. The report-set
			// logic parameters are checked only when none are found there.
			if (hasParamInReports(this.getAvailableMediaTray, flag)) {
				return true;
			}
			List list = getReportParameters(this.getAvailableMediaTray, flag);
			if ((list != null) && (list.size() > 0)) {
				return true;
			}
		} else if ((this.MyMailAddress != null) && (!this.MyMailAddress.equals(""))) {
			JetRptReportSet brs = null;
			
			try {
				if (!ensureLoaded()) {
					return false;
				}
				brs = openReportSet(this.MyMailAddress, null, getCatalog());
				brs.setUniverse(getCatalog());
				if (brs != null) {
					if (hasParamInReports(brs, flag)) {
						brs.free();
						brs = null;					
						return true;
					}
					List list = getReportParameters(brs, flag);
					if ((list != null) && (list.size() > 0)) {
						brs.free();
						brs = null;
						return true;
					}
					brs.free();
					brs = null;
				}
			} catch (ReadFailureException rce) {
				// A report set that cannot be read is reported through the status message, and the
				// call answers false.
				this.lastError = rce;
				if (GetQueryByResourceName.isErrorEnabled()) {
					GetQueryByResourceName.error("", rce);
				}
				this.addElement = false;
				this.addFileQuery = new StringBuffer().append(
						"Error: Cannot open the report \"").append(
						this.MyMailAddress).append("\"!").toString();
			} 
		}

		return false;
	}

	public static Vector getReportsOfReportSet(String rst)
			throws ReadFailureException {
		JetRptReportSet brs = null;
		try {
			brs = ReportTools.loadReportSet(rst,null, false, JetUUniverse
					.GetCurrentUniverse());
		} catch (ReadFailureException e) {
			// Read failures reach the caller, while a null pointer during loading is reported as
			// null.
			throw e;
		} catch (NullPointerException npe) {
			return null;
		}
		String[] reportNames = brs.getAllReportsName();
		if (reportNames == null) {
			brs.free();
			brs = null;
			return null;
		}
		Vector reportInfoVector = new Vector();
		ObjectLogicFactory.getReportLogic();
		for (int i = 0; i < reportNames.length; i++) {
			reportInfoVector.addElement(getReportInfo(brs
					.getReport(reportNames[i])));
		}
		brs.free();
		brs = null;
		return reportInfoVector;
	}

	public static ReportInfo getReportInfo(JetRptReport report) {
		String vName = report.getCurViewName();
		String desc = report.getDescription();
		String rptDisplay = report.getDisplayName();
		String viewDisplay = report.getCurrentViewObject().getDisplayName();
		int status = report.getStatus();
		ReportInfo info = new ReportInfo(report.getInstName(), vName, desc,
				status);
		info.setRptDisplayName(rptDisplay);
		info.setViewDisplayName(viewDisplay);
		// Both properties are cast to their expected control types, so a property of another type
		// throws ClassCastException.
		info.setPrecisionSensitive(((JetBoolean) report
				.nameToProperty("PrecisionSensitive")).get());
		// Value slot i of the info matches propertyNames[i].
		for (int i = 0; i < propertyNames.length; i++) {
			info.setPropertyValues(i, ((JetStringList) report
					.nameToProperty(propertyNames[i])).get());
		}

		info.setBurstingSchema(ObjectLogicFactory.getReportLogic()
				.getBurstingSchema(report));

		return info;
	}
	
	public static Vector getReportsOfReportSet(String dsn, String rst)
		throws ReadFailureException {
		JetRptReportSet brs = null;
		try {
			JetUUniverse universe=ReportTools.loadUniverse(dsn);
			brs = ReportTools.loadReportSet(rst, null, false, universe);
		} catch (ReadFailureException e) {
			throw e;
		}catch (Exception npe) {
			return null;
		}
		String reportNames[] = brs.getAllReportsName();
		if (reportNames == null) {
			brs.free();
			brs = null;
			return null;
		}
		Vector reportInfoVector = new Vector();
		ObjectLogicFactory.getReportLogic();
		for (int i = 0; i < reportNames.length; i++) {
			reportInfoVector.addElement(getReportInfo(brs
					.getReport(reportNames[i])));
		}
		brs.free();
		brs = null;
		return reportInfoVector;
	}

	public Vector getReportsOfReportSet() throws ReadFailureException {
		String[] reportNames;
  		Vector reportInfoVector = new Vector();
		// A report set opened here is freed after use. The one held by the engine is read in place
		// and left open.
		if (this.getAvailableMediaTray == null) {
			JetRptReportSet brs = null;
			try {
				JetUUniverse universe = getCatalog();
				// When no catalog is held yet, the catalog is loaded once and fetched again before
				// opening.
				if (universe == null && ensureLoaded()) {
					universe = getCatalog();
				}
				brs = openReportSet(this.MyMailAddress, null, universe);
			} catch (ReadFailureException e) {
				throw e;
			} catch (NullPointerException npe) {
				return null;
			}
			if (brs == null)
				return null;
			reportNames = brs.getAllReportsName();
			if (reportNames == null) {
				brs.free();
				brs = null;
				return null;
			}
			ObjectLogicFactory.getReportLogic();
			for (int i = 0; i < reportNames.length; i++) {
				reportInfoVector.addElement(getReportInfo(
						brs.getReport(reportNames[i])));
			}
			brs.free();
			brs = null;
		} else {
			reportNames = this.getAvailableMediaTray.getAllReportsName();
			if (reportNames == null)
				return null;
			for (int i = 0; i < reportNames.length; i++) {
				reportInfoVector.addElement(getReportInfo(this.getAvailableMediaTray
						.getReport(reportNames[i])));
			}
		}
		return reportInfoVector;
	}
}
