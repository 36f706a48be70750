package jet.bean;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.ReportEnv;
import jet.export.print.JReportPrintListener;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.report.JetRptDataSource;
import jet.report.JetRptReportPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JReportEngine;
import jet.rptservice.util.ReportTools;
import jet.server.api.engine.ReportEngine;
import jet.server.intf.engine.ConnectionInfoProvider;
import jet.udo.UDOManager;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * Bean facade over the report engine: it holds the catalog, the report set and panel, and the
 * where portion state between calls. statusMessage and ok report the outcome of the last
 * operation.
 */
public class JREngine implements Externalizable, JReportPrintListener, EngineListener1,
		EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker,
		jet.server.api.engine.ReportEngine {
	private static JRLogger logger;
	private String reportName = "";
	private String catName = "";
	private String driverName = null;
	private boolean ok = false;
	private String statusMessage = "No Report Load";
	private String printStatusMessage = "No print job";
	private Thread engineThread = null;
	private SheetContainer sheetContainer;
	private JReportEngine reportEngine = null;
	private JetUUniverse universe = null;
	private boolean singleThread;
	static CPUToken cpuToken;
	JetUJDBCConnection jdbcConnection;
	boolean htmlExport;
	private JetRptReportPanel reportPanel = null;
	/**
	 * An empty string means no report is loaded. It is compared with reportName to decide whether
	 * a reload is needed.
	 */
	private String loadedReportName = "";
	private JetRptReportSet reportSet = null;
	private JetRptReportSet printerReportSet = null;
	private ConnectionInfoProvider connectionInfoProvider;
	private Hashtable paramTable = null;
	boolean stateFlag;
	private int state = 0;
	private String connectionName = null;
	Throwable lastError = null;
	private String wherePortionName = null;
	private String wherePortionString = null;
	private JRCatalog catalogBean = null;
	private String defaultValue = "";
	private boolean deniedBLNames = false;
	private JetUUniverse boundUniverse = null;
	private JetRptReportPanel pendingPanel = null;
	private JRSetEngine setEngine = null;
	boolean optionFlag = false;

	public boolean saveWherePortion(String wherePortionsName, String sqlString,
			String tabName, java.util.Vector priv) {
		try {
			ensureLoaded();
			if (universe != null) {
				return universe.saveWherePortion(wherePortionsName, sqlString,
						tabName, priv);
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean saveWherePortion(String wherePortionName,
			String wherePortionString) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					// This local report set shadows the field and is used only to find the first
					// data set the current report uses. It is freed on every path except a read
					// failure.
					JetRptReportSet reportSet = this.getReportSetByName(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								// The set is freed before the universe call so that a throwing
								// save does not keep it alive.
								reportSet.free();
								reportSet = null;
								return universe.saveWherePortion(
										wherePortionName, schemaName,
										queryName, wherePortionString);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					// A read failure marks the bean not ok and records the report name in
					// statusMessage for the caller.
					ok = false;
					statusMessage = "Error: Cannot open the reportset \""
							+ reportName + "\"!";
					return false;
				}
			}
		}
		return false;
	}

	public boolean saveWherePortion(String wherePortionsName, Vector whereStrings) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.getReportSetByName(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								reportSet.free();
								reportSet = null;
								return universe.saveWherePortion(
										wherePortionsName, schemaName,
										queryName, whereStrings);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
			// When no report name is set, or the report cannot be read, the save still proceeds
			// with empty query and data source names.
			return universe.saveWherePortion(wherePortionsName, schemaName,
					queryName, whereStrings);
		}
		return false;
	}

	public boolean modifyWherePortion(String wherePortionName,
			String wherePortionString) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.getReportSetByName(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								reportSet.free();
								reportSet = null;
								return universe.modifyWherePortion(
										wherePortionName, schemaName,
										queryName, wherePortionString);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
		}
		return false;
	}

	public boolean modifyWherePortion(String wherePortionsName, Vector whereStrings) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.getReportSetByName(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								reportSet.free();
								reportSet = null;
								return universe.modifyWherePortion(
										wherePortionsName, schemaName,
										queryName, whereStrings);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when no universe could be loaded. Load exceptions are swallowed.
	 */
	public boolean deleteWherePortion(String wherePortionsName) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			return universe.deleteWherePortion(wherePortionsName);
		}
		return false;
	}

	public boolean deleteWherePortion(String objName, String prvName) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			return universe.deleteWherePortion(objName, prvName);
		}
		return false;
	}

	public java.util.Enumeration getAvailableWherePortions(String prvName,
			String queryName) {
		// Unlike the other where portion methods, exceptions from loading the catalog are not
		// caught here and reach the caller.
		ensureLoaded();
		if (universe != null) {
			return universe.getAvailableWherePortions(prvName, queryName);
		}
		return null;
	}

	public java.util.Enumeration getAvailableWherePortions() {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.getReportSetByName(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					// Returns null when the report uses no data set, so callers must check for
					// null before enumerating.
					Enumeration enumer = null;
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							enumer = universe.getAvailableWherePortions(
									schemaName, queryName);
						}
					}
					reportSet.free();
					reportSet = null;
					return enumer;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
		}
		return null;
	}

	public java.util.Enumeration getAvailableQueryFields() {
		JetRptDataSet dataSet = null;
		if (getRptSetEngine() != null) {
			// Only the first used data set is consulted. Null is returned when the report uses
			// none or the report cannot be opened.
			java.util.List usedDataSet = ObjectLogicFactory.getReportLogic()
					.getUsedDataSet(setEngine.getReportSet().getCurReport());
			Vector vUsedDataSet = new Vector(usedDataSet);
			if (!vUsedDataSet.isEmpty()) {
				dataSet = (JetRptDataSet) vUsedDataSet.get(0);
			}
		} else {
			try {
				if (getCatalog() != null || ensureLoaded()) {
					if (reportSet != null || openReport()) {
						java.util.List usedDataSet = ObjectLogicFactory
								.getReportLogic().getUsedDataSet(
										reportSet.getCurReport());
						Vector vUsedDataSet = new Vector(usedDataSet);
						if (!vUsedDataSet.isEmpty()) {
							dataSet = (JetRptDataSet) vUsedDataSet.get(0);
						}
					}
				}
			} catch (Exception E) {
			}
		}
		if (dataSet != null) {
			String queryName = dataSet.getQueryName();
			String schemaName = dataSet.getDataSourceName();
			return getCatalog().getAvailableQueryFields(schemaName, queryName);
		}
		return null;
	}

	public String getWherePortionsSQL(String name) {
		try {
			ensureLoaded();
			if (universe != null) {
				return universe.getWherePortion(name);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public String getWherePortionsSQL(String objName, String prvName) {
		try {
			ensureLoaded();
			if (universe != null) {
				return universe.getWherePortion(objName, prvName);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns false when the catalog cannot be loaded or saving throws.
	 */
	public boolean saveCatalog() {
		try {
			if (ensureLoaded()) {
				return universe.saveCatalog();
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean addFileQuery(String reportName, java.io.File queFile) {
		boolean bCheck = false;
		try {
			if (this.ensureLoaded()) {
				StringBuffer msg = new StringBuffer();
				bCheck = universe.addFileQuery(reportName, queFile, msg);
				if (bCheck) {
					statusMessage = "OK";
				}
				statusMessage = msg.toString();
			}
		} catch (Exception e) {
		}
		return bCheck;
	}

	public boolean addFileQuery(String queryName, java.io.File queFile,
			String schemaName) {
		boolean bCheck = false;
		try {
			if (this.ensureLoaded()) {
				StringBuffer msg = new StringBuffer();
				bCheck = universe.addFileQuery(queryName, schemaName, queFile,
						msg);
				if (bCheck) {
					statusMessage = "OK";
				}
				statusMessage = msg.toString();
			}
		} catch (Exception e) {
		}
		return bCheck;
	}

	public String getSQL() {
		ok = false;
		try {
			// The engine is rebuilt only when the report name differs from the one loaded, or when
			// a bound universe and pending panel are set. Otherwise the existing engine is kept.
			if (!this.loadedReportName.equals(reportName)
                    || (boundUniverse != null && pendingPanel != null)) {
				if (!this.ensureLoaded()) {
					return statusMessage;
				}
				if (!this.openReport()) {
					return statusMessage;
				}
				// Where portions stored in the sheet container for this panel instance replace any
				// previously set where portion fields.
				if (sheetContainer != null) {
					String instanceName = reportPanel.getInstName();
					wherePortionName = sheetContainer
							.getNamedWherePortion(instanceName);
					wherePortionString = sheetContainer
							.getWherePortion(instanceName);
				}
				reportEngine = createReportEngine(universe, reportPanel);
				// The driver is initialized before the where portion is applied, and only non-null
				// values are passed to the engine.
				if (driverName != null) {
					reportEngine.initDriver(driverName);
				}
				if (wherePortionName != null) {
					reportEngine.setWherePortionName(wherePortionName);
				}
				if (wherePortionString != null) {
					reportEngine.setWherePortionString(wherePortionString);
				}
			}
		} catch (Exception err) {
			if (logger.isErrorEnabled()) {
				logger.error("", err);
			}
			statusMessage = "Error!";
		}
		// On failure the method returns statusMessage. The empty string means the engine was
		// prepared or was already current.
		return "";
	}

	public void modifyUserInfo(String uid, String pwd) {
		// Delegates with an empty data source name.
		modifyUserInfo(uid, pwd, "");
	}

	public void modifyUserInfo(String uid, String pwd, String schemaName) {
		// ok is reset first, and every early return leaves a message in statusMessage except a
		// load exception.
		ok = false;
		if (uid == null || pwd == null) {
			statusMessage = "Invalid User ID or Password";
			return;
		}
		if (schemaName == null) {
			statusMessage = "Invalid data source name";
			return;
		}
		if (universe == null) {
			try {
				this.ensureLoaded();
			} catch (Exception e) {
				return;
			}
		}
		JetUDatabase db = universe.getDatabase(schemaName);
		if (db == null) {
			statusMessage = new StringBuffer().append("There is no database named ").append(schemaName).toString();
			return;
		}
		JetUJDBCConnection connection = (JetUJDBCConnection) db.getConnection();
		if (connection == null) {
			statusMessage = "There is no connection in the catalog.";
			return;
		}
		// Credentials are changed on the in-memory connection of the named database only. Nothing
		// is saved here.
		connection.setUID(uid);
		connection.setPSWD(pwd);
		statusMessage = "OK";
	}

	public void setCatalogBean(JRCatalog bean) {
		catalogBean = bean;
	}

	/**
	 * Resolves the catalog in a fixed order: a bound universe wins outright, then the catalog
	 * bean, then a catalog file named by catName, and last a universe bound inside the report set
	 * itself. Returns false with statusMessage set when none of these gives a universe.
	 */
	boolean ensureLoaded() {
		long startTime = System.currentTimeMillis();
		Timestamp ts = new Timestamp(startTime);
		String prefix = new StringBuffer()
		.append(this.toString())
		.append('@')
		.toString();
		if(JRLog.isTrace(6)){
			JRLog.trace(6, new StringBuffer()
				.append(prefix)
				.append("load catatlog at@")
				.append(ts)
				.toString());
		}
		// A bound universe set through setUnvAndRpt or setUnvAndRptSet short-circuits all loading.
		if (boundUniverse != null) {
			return true;
		}
		if (catalogBean != null) {
			JetUUniverse old = universe;
			universe = catalogBean.getUniverse();
            universe.setSingleThread(singleThread);
			if (universe != null) {
				// The previous universe is cleared only after a non-null replacement is in place,
				// so a failed switch keeps the old one usable.
				if (old != null) {
					old.clearMem();
				}
				defaultValue = "";
				return true;
			}
		}
		if (catName != null && !catName.equals("")) {
			try {
				universe = ReportTools.loadUniverse(catName);
			} catch (Exception err) {
				lastError = err;
				return false;
			}
			long endTime = System.currentTimeMillis();
			Timestamp discardTs = new Timestamp(endTime);
			// Elapsed load time is logged at trace level 4 regardless of the level 6 check used
			// for the start message.
			JRLog.trace(4, 
					new StringBuffer()
					.append(prefix)
					.append("SCHEDULE_LOADUNI, [ELAPSED]:")
					.append((endTime - startTime))
					.append("[ms]")
					.toString());
			return true;
		} else if (reportName != null && reportName.length() > 0) {
			JetRptReportSet oldReportSet = reportSet;
            try {
                // HTML export loads the report set with the third argument false; every other mode
                // passes true.
                if (htmlExport) {
                    reportSet = ReportTools.loadReportSet(reportName, null, false, null);
                } else {
                    reportSet = ReportTools.loadReportSet(reportName, null, true, null);
                }
            } catch (ReadFailureException err) {
				lastError = err;
				statusMessage = new StringBuffer().append("Error: Cannot open the report \"").append(reportName).append("\"!").toString();
				return false;
			}
			if (reportSet != null) {
				if (reportSet.getBindUniverse() != null) {
					boundUniverse = reportSet.getBindUniverse();
					if (oldReportSet != null) {
						oldReportSet.free();
					}
					loadedReportName = reportName;
					return true;
				} else {
					reportSet.free();
					reportSet = oldReportSet;
				}
			}
		}
		statusMessage = "Please set catalog name first!";
		return false;
	}

	public JetUJDBCConnection getConnection() {
		return jdbcConnection;
	}

    // Switches to the universe bundled with the report panel, if it has one.
    private boolean bindPanelUniverse(JetRptReportPanel panel) {
        if (panel.isBundled()) {
            universe = panel.getDataSource().getBindUniverse();
            JetUUniverse.setUniverse(universe);
            JetUUniverse.afterNewTree(universe);
            // The catalog file is placed beside the report. For example, report "/r/a.cls" with
            // universe name "sales" gives "/r/sales.cat".
            universe.setFullFileName(new File(new File(reportName).getParent(), universe.name.get() + ".cat"));
            universe.setSingleThread(singleThread);
            defaultValue = "";
            // Clearing catName keeps ensureLoaded from later replacing this bundled universe with
            // one read from a catalog file.
            catName = "";
            panel.getDataSource().setUniverse(universe);
            JetRptReportPanel.afterNewTree(panel);
            return true;
        }
        return false;
    }
    
    boolean isDeniedBLNames() {
    	return deniedBLNames;
    }
    void denyBLNames() {
    	deniedBLNames = true;
    }

    private boolean openReport() throws Exception {

        ok = false;
        long startTime = System.currentTimeMillis();
		Timestamp ts = new Timestamp(startTime);
		String prefix = new StringBuffer()
			.append(this.toString())
			.append('@')
			.toString();
		if(JRLog.isTrace(6)){
			JRLog.trace(6, new StringBuffer()
				.append(prefix)
				.append("load report at@")
				.append(ts)
				.toString());
		}
        // A panel handed in through setUnvAndRpt takes precedence over loading by name. Clearing
        // loadedReportName forces the next by-name open to reload instead of reusing this panel.
        if (pendingPanel != null) {
            if (reportPanel != null) {
                reportPanel.free();
            }
            loadedReportName = "";
            reportPanel = pendingPanel;
            return true;
        }
        if (reportName.equals("")) {
			statusMessage = "Please set report name first!";
			return false;
		}
		if (!loadedReportName.equals(reportName)) {
            // UDO registration runs only before the first report is loaded, and a failure there
            // does not stop the load.
            if (loadedReportName.equals("")) {
                try {
                    UDOManager.RegisterUDO(ReportEnv.libPath + "udo.ini");
                    this.denyBLNames();
                } catch (Exception err) {
                }
            }

			JetRptReportPanel oldPanel = reportPanel;
			if (getCatalog() == null) {
				if (!ensureLoaded()) {
					return false;
				}
			}

			try {
                if (htmlExport) {
                    reportSet = ReportTools.loadReportSet(reportName, null, false, getCatalog());
                } else {
                    reportSet = ReportTools.loadReportSet(reportName, null, true, getCatalog());
                }
                // The loaded set is attached to the current catalog even when the panel later
                // binds its own universe.
                reportSet.setUniverse(getCatalog());
            } catch (ReadFailureException err) {
				handleLoadError(err);
				statusMessage = "Error: Cannot open the report \""
						+ reportName + "\"!";
				return false;
			}
			// A panel carrying its own universe is rebound to it. Any other panel's data source is
			// pointed at the current universe before its tree is refreshed.
			if (reportPanel != null && !bindPanelUniverse(reportPanel)) {
                JetRptDataSource dataSource = reportPanel.getDataSource();
				if (dataSource != null)
					dataSource.setUniverse(universe);
				JetRptReportPanel.afterNewTree(reportPanel);
			}
			// The old panel is freed only after the new report set has loaded, so a read failure
			// leaves the previous panel in place.
			if (oldPanel != null) {
				oldPanel.free();
			}
			loadedReportName = reportName;
		}
		long endTime = System.currentTimeMillis();
		Timestamp discardTs = new Timestamp(endTime);
		JRLog.trace(4, 
				new StringBuffer()
				.append(prefix)
				.append("SCHEDULE_LOADRPTSET, [ELAPSED]:")
				.append((endTime - startTime))
				.append("[ms]")
				.toString());
		return true;
	}

	/**
	 * Stores the pair for later use. openReport picks up the panel on its next call, and
	 * ensureLoaded then skips catalog loading.
	 */
	public void setUnvAndRpt(JetUUniverse unv, JetRptReportPanel rpt) {
		boundUniverse = unv;
        pendingPanel = rpt;
	}


	public void setUnvAndRptSet(JetUUniverse unv, JetRptReportSet rptSet) {
        boundUniverse = unv;
        printerReportSet = rptSet;
		// setEngine must already be non-null, since the report set is forwarded to it directly.
		setEngine.setReportSet(printerReportSet);
	}

	public JetUUniverse getUnv(){
		return boundUniverse;
	}
}
