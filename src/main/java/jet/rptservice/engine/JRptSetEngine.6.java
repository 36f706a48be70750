package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import jet.exception.EngingPreinitException;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.util.Tools;
import jet.util.EngineExecuter;

// This file is an excerpt of the JRptSetEngine class. It holds the part that prepares, initialises
// and runs a set of reports and their views, and that looks up view names and stopping views.
// Members used here but declared in other parts of the class:
//   public JRSReportEngine getReportEngine(String rptName)
//   public String getUserName()
//   public SecurityContext getSecurityContext()
//   public static SecurityData getSecurityData()
//   public boolean isRsd()
//   public void waitRunFinished(Map map)
//   public void resetRunState()
//   private void setRunStage(int stage)
//   public void runReport(String rptName, String viewName)
//   public Hashtable getParamsBuffer()
//   private void checkSubReportLoop(String[] rptNames, Vector[] viewNames) throws JRScheduleException, EngingPreinitException
//   private void initRunSubReports(String[] rptNames, Vector[] viewNames)
//   private void resetMainView(String rptName, String viewName)
//   private void reset(String rptName, String viewName)
//   private void deepDupWithName(String[] rptNames)
//   private String[] collectDupNames(String[] rptNames, Vector[] viewNames)
//   private void genDataDescription(String[] rptNames, Vector[] viewNames)
public class JRptSetEngine implements EngineListener {
	protected Hashtable htReportEngine = new Hashtable();//key is report name
	protected ReportSetCenter rptSetCenter = null;	
	private String LOCAL_LANGUAGE;
	private boolean beforeFirst = false;
	private ParameterManager paramManager = null;
	private JSubLinkContainer subLinkContainer;
	private LinkInfo linkInfo = null;
	private boolean stopping;
	private boolean closeAllRawDatas = false;
	private EngineExecuter engineExecuter = null;
	/**
	 * The key is a report name and the value is a Vector of that report's running view names.
	 */
	private Hashtable runningViews;
	/**
	 * This has the same layout as runningViews; only views also present in runningViews are acted
	 * on.
	 */
	private Hashtable stoppingViews;

	/**
	 * Returns null when nothing is running or nothing is stopping. Otherwise it maps each report
	 * name found in both tables to the views that are both running and stopping. A report whose
	 * views don't overlap maps to an empty Vector, and stopping reports that are not running are
	 * left out.
	 */
	private HashMap findStoppingViews() {
		JRLog.trace(6, "JRptSetEngine.getRealStopReports()...");
		if ((this.runningViews == null)||(this.runningViews.isEmpty())) {
			JRLog.trace(6, "no any report is running, can't stop any report.");
			return null;
		}
		if ((this.stoppingViews == null)||(this.stoppingViews.isEmpty())) {
			JRLog.trace(6, "no any report is stopping, can't stop any report.");
			return null;
		}
		JRLog.trace(6, "running report: " + this.runningViews
				+ " stopping report: " + this.stoppingViews);
		HashMap<String, Vector> realStopViews = new HashMap<String, Vector>();
		Enumeration stopRptNames = this.stoppingViews.keys();
		while (stopRptNames.hasMoreElements()) {
			String stopRptName = (String) stopRptNames.nextElement();
			if (!this.runningViews.containsKey(stopRptName)) continue;
			// The running list is cloned because retainAll below trims it in place; without the
			// clone the live runningViews entry would lose every view that is not being stopped.
			Vector runningRpt = (Vector) ((Vector) this.runningViews.get(stopRptName)).clone();
			Vector stoppingRpt = (Vector) this.stoppingViews.get(stopRptName);

			JRLog.trace(6, "running: " + runningRpt + " stoping: " + stoppingRpt);

			runningRpt.retainAll(stoppingRpt);
			realStopViews.put(stopRptName, runningRpt);
		}
		JRLog.trace(6, "End of JRptSetEngine.getRealStopReports(), "
				+ "return: " + realStopViews);
		return realStopViews;
	}

	public void clear() {
		JRLog.trace(6, "JRptSetEngine.clear()...");
		HashMap realStopViews = findStoppingViews();
		// This is called before the emptiness test, so a null map from findStoppingViews is passed
		// to waitRunFinished unchanged.
		waitRunFinished(realStopViews);
		if ((realStopViews != null)&&(!realStopViews.isEmpty()))
			for (String stopRptName : (Set<String>) realStopViews.keySet()) {
				Vector views = (Vector) realStopViews.get(stopRptName);
				if ((views == null)||(views.isEmpty())) {
					JRLog.trace(6, "views is " + (views!=null?"empty.":"null."));
					continue;
				}
				JRSReportEngine engine = (JRSReportEngine) this.htReportEngine.get(stopRptName);
				for (int i = 0;i<views.size();i++)
					engine.clear((String) views.elementAt(i));
			}
		// closeAllRawDatas is a one-shot flag: it is cleared below whether or not it was set.
		if (this.closeAllRawDatas) {
			String[] dsNames = this.rptSetCenter.getDataSetNames();
			for (int i=0;i<dsNames.length;i++){
				this.rptSetCenter.getDataSetCenter(dsNames[i]).closeRawData();
			}
		}
		// Both flags are reset on every call, including when no view was stopping.
		this.closeAllRawDatas = false;
		JRLog.trace(6, "internal set bStopping as false.");
		this.stopping = false;
		JRLog.trace(6, "End of JRptSetEngine.clear().");
	}

	public Hashtable getReportParams(Vector vRptViews) {
		return null;
	}
	
	public Hashtable getReportSetParams() {
		return null;
	}

	public void prepareMappingFields() {}
	
	public void refreshReport(String rptName, String viewName) {
		JRLog.trace(6, "JRptSetEngine.refreshReport()..., rptName: "
				+ rptName + " viewName: " + viewName);
		JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptName);
		// A null view name falls back to the report's current view.
		if (viewName == null) {
			JetRptReport rpt = this.rptSetCenter.getReportCenter(rptName).getReport();
			viewName = rpt.getCurViewName();
		}
		// The view is run-initialised before it is run.
		rptEngine.getViewEngine(viewName).initRun();
		runReport(rptName, viewName);
		JRLog.trace(6, "End of JRptSetEngine.refreshReport()...");
	}
	
	public Hashtable getUseRptView(int IN_OUT,String rsdFile){
		return this.rptSetCenter.getUseRptView(IN_OUT, rsdFile);
	}

	public Hashtable getUseRptView(String rptName){
		return this.rptSetCenter.getUseRptView(rptName);
	}


	public JetRptReport getReport(String rptName) {
		return getReportEngine(rptName).getReport();
	}

	public Hashtable getReportViewNames() {
		Hashtable reportViews = new Hashtable();
		Enumeration rptNames = this.htReportEngine.keys();

		while (rptNames.hasMoreElements()) {
			String rptname = (String)rptNames.nextElement();
			String[] strViews = ((JRSReportEngine) this.htReportEngine.get(rptname)).getViewNames();
			Vector vrptViews = new Vector();

			// A null view array still yields an empty Vector, so every report has an entry in the
			// result.
			for (int i = 0; strViews != null && i < strViews.length; i++)
				vrptViews.addElement(strViews[i]);

			reportViews.put(rptname, vrptViews);
		}
		return reportViews;
	}
	
	public void preinitMainEngine(boolean isAbsolute) throws EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.preinitMainEngine()..., forceInit: " + isAbsolute);

		// Report names come from the keys of htReportEngine, whose enumeration order is not fixed.
		// vRptViews[i] is filled for rptNames[i] and stays null if no engine is stored under that
		// name.
		String[] rptNames = null;
		Vector vReptNames = new Vector();
		Enumeration em = this.htReportEngine.keys();
		while (em.hasMoreElements())
			vReptNames.addElement(em.nextElement());
		rptNames = (String[])vReptNames.toArray(new String[0]);
		Vector[] vRptViews = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine != null) {
				vRptViews[i] = rptEngine.I();
			}
		}
		
		preinitMainEngine(rptNames, vRptViews, isAbsolute);
		JRLog.trace(6, "end of JRptSetEngine.preinitMainEngine()");
	}
	
	public void preinitMainEngine(String[] rptNames, Vector[] vRptViews) throws EngingPreinitException {
		preinitMainEngine(rptNames, vRptViews, false);
	}
	
	public void preinitMainEngine(String[] rptNames, Vector[] vRptViews, boolean isAbsolute) throws EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.preinitMainEngine()..., rptNames = " + Tools.toString(rptNames) + " vRptViews = " + Tools.toString(vRptViews) + " forceInit: " + isAbsolute);
		// The run stage is set before the null and empty checks, so even an early return leaves
		// the stage at 3.
		setRunStage(3);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		// With isAbsolute, data-set query parameters and the parameter manager are reset, and
		// every listed view is reset, before any engine is preinitialised.
		if (isAbsolute){
			this.rptSetCenter.resetParameterInDataSetQuery();
			this.paramManager.reset();
			for (int i = 0;i<rptNames.length;i++) {
				// vRptViews must be as long as rptNames and hold no null entry; a null entry
				// throws here.
				for (int j =0;j<vRptViews[i].size();j++){
					String viewName = (String)vRptViews[i].elementAt(j);
					resetMainView(rptNames[i], viewName);
				}
			}
		}
			
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			// A missing engine ends the whole call. Reports earlier in the array are already
			// processed and later ones are not touched.
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			// Each report is preinitialised and run-initialised in the same pass. No sub-report
			// loop check or duplicate naming follows, unlike preinitEngine.
			rptEngine.preinitEngine(vViews, isAbsolute);
			rptEngine.initRunEngine(vViews, isAbsolute);			
		}
		JRLog.trace(6, "pre init main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.preinitMainEngine()...");
	}
	
	public void preinitEngine(boolean isAbsolute) throws EngingPreinitException, JRScheduleException {
		JRLog.trace(6, "JRptSetEngine.preinitEngine()..., forceInit: " + isAbsolute);

		String[] rptNames = null;
		Vector vReptNames = new Vector();
		Enumeration em = this.htReportEngine.keys();
		while (em.hasMoreElements())
			vReptNames.addElement(em.nextElement());
		rptNames = (String[])vReptNames.toArray(new String[0]);
		Vector[] vRptViews = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine != null) {
				vRptViews[i] = rptEngine.I();
			}
		}
		
		preinitEngine(rptNames, vRptViews, isAbsolute);
		JRLog.trace(6, "end of JRptSetEngine.preinitEngine()");
	}

	public void preinitEngine(String[] rptNames, Vector[] vRptViews, boolean isAbsolute) throws EngingPreinitException, JRScheduleException {
		JRLog.trace(6, "JRptSetEngine.preinitEngine()..., rptNames: " + Tools.toString(rptNames) + 
				" vRptViews: " + Tools.toString(vRptViews) + " forceInit: " + isAbsolute);
		setRunStage(3);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		if (isAbsolute){
			this.rptSetCenter.resetParameterInDataSetQuery();
			this.paramManager.reset();
			for (int i = 0;i<rptNames.length;i++) {
				for (int j =0;j<vRptViews[i].size();j++){
					String viewName = (String)vRptViews[i].elementAt(j);
					// This uses reset rather than resetMainView, which preinitMainEngine calls.
					reset(rptNames[i], viewName);
				}
			}
		}
			
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.preinitEngine(vViews, isAbsolute);
		}
		
		JRLog.trace(6, "pre init main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		if (isAbsolute) {
			long p = System.currentTimeMillis();
			
			try {
				// EngingPreinitException is wrapped in a JRScheduleException with code 220013, so
				// callers see one exception type. Both kinds are logged before being thrown.
				checkSubReportLoop(rptNames, vRptViews);
			} catch (EngingPreinitException e) {
				JRScheduleException e1 = new JRScheduleException(220013, e);
				JRLog.error(1,e1);
				throw e1;
			} catch (JRScheduleException e) {
				JRLog.error(1,e);
				throw e;
			}

			
			JRLog.trace(6, "pre init sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
		}

		System.currentTimeMillis();

		if (this.isRsd()) {
	
		}
		// Duplicate naming runs only for an absolute preinit, and only after the sub-report loop
		// check has passed.
		if (isAbsolute)
			deepDupWithName(collectDupNames(rptNames, vRptViews));
		
		JRLog.trace(6, "pre init whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.preinitEngine()...");
	}

	
	/**
	 * The sub-report loop check always runs here, but there is no parameter reset and no duplicate
	 * naming.
	 */
	public void preinitEngineAbsolute(String[] rptNames, Vector[] vRptViews)
	throws EngingPreinitException, JRScheduleException {
		JRLog.trace(6, "JRptSetEngine.preinitEngineAbsolute()..., rptNames: " + Tools.toString(rptNames) + 
				" vRptViews: " + Tools.toString(vRptViews));
		setRunStage(3);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.preinitEngineAbsolute(vViews);
		}
		
		JRLog.trace(6, "pre init main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		
		long p = System.currentTimeMillis();
		
		try {
			checkSubReportLoop(rptNames, vRptViews);
		} catch (EngingPreinitException e) {
			JRScheduleException e1 = new JRScheduleException(220013, e);
			JRLog.error(1,e1);
			throw e1;
		} catch (JRScheduleException e) {
			JRLog.error(1,e);
			throw e;
		}

		
		JRLog.trace(6, "pre init sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
		
		p = System.currentTimeMillis();

		if (this.isRsd()) {
	
		}
		JRLog.trace(6, "pre init whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.preinitEngine()...");
	}
	
	public void initRunEngine(boolean isAbsolute) {
		JRLog.trace(6, "JRptSetEngine.initRunEngine()..., forceInit: " + isAbsolute);
		String[] rptNames = null;
		Vector vReptNames = new Vector();
		Enumeration em = this.htReportEngine.keys();
		while (em.hasMoreElements())
			vReptNames.addElement(em.nextElement());
		rptNames = (String[])vReptNames.toArray(new String[0]);
		Vector[] vRptViews = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine != null) {
				vRptViews[i] = rptEngine.I();
			}
		}
		
		initRunEngine(rptNames, vRptViews, isAbsolute);
		JRLog.trace(6, "end of JRptSetEngine.initRunEngine()");
	}
	
	public void initRunEngine(String[] rptNames, Vector[] vRptViews, boolean isAbsolute) {
		JRLog.trace(6, "JRptSetEngine.initRunEngine()..., rptNames: " + 
				Tools.toString(rptNames) + " viewNames: " + 
				Tools.toString(vRptViews) + " forceInit: " + isAbsolute);
		// getParamsBuffer() must not return null: toString is called before any argument check.
		JRLog.trace(6, "initRun..., parameter buf: " + getParamsBuffer().toString());
		// Stage 5 is set before the checks, so an early return still leaves it set.
		setRunStage(5);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.initRunEngine(vViews, isAbsolute);
		}
		
		JRLog.trace(6, "init run main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		long p = System.currentTimeMillis();
		initRunSubReports(rptNames, vRptViews);
		
		JRLog.trace(6, "init run sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
		// For each sub report set the order is: reset run state, close raw data, refresh record
		// security for the current user, then initialise raw data queries. The queries are set up
		// last, after the security refresh.
		if (isAbsolute) {
			
			this.rptSetCenter.refreshAllRecSecurities(getUserName(), getSecurityData(), getSecurityContext());
			
			genDataDescription(rptNames, vRptViews);
			
			JSubRptSetEngine[] subRptSetEngines = this.rptSetCenter.getAllSubRptSetEngines();
			if ((subRptSetEngines != null) && (subRptSetEngines.length > 0)) {
				for (int i = 0; i < subRptSetEngines.length; i++) {
					ReportSetCenter rptCenter = subRptSetEngines[i].getReportSetCenter();
					rptCenter.getRptSetEngine().resetRunState();
					rptCenter.closeAllRawDatas();
					rptCenter.refreshAllRecSecurities(getUserName(), getSecurityData(), getSecurityContext());
					subRptSetEngines[i].initAllRawDataQuery();
				}
			}
		}
		JRLog.trace(6, "init run whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.initRunEngine()");
	}
	
	/**
	 * The absolute follow-up steps always run here. Unlike initRunEngine with isAbsolute, it
	 * refreshes record security only for the sub report sets, not for this set itself.
	 */
	public void initRunEngineAbsolute(String[] rptNames, Vector[] vRptViews) {
		JRLog.trace(6, "JRptSetEngine.initRunEngineAbsolute()..., rptNames: " + 
				Tools.toString(rptNames) + " viewNames: " + 
				Tools.toString(vRptViews));
		JRLog.trace(6, "initRun..., parameter buf: " + getParamsBuffer().toString());
		setRunStage(5);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.initRunEngineAbsolute(vViews);
		}
		
		JRLog.trace(6, "init run main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		
		long p = System.currentTimeMillis();
		initRunSubReports(rptNames, vRptViews);
		
		JRLog.trace(6, "init run sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
	
		genDataDescription(rptNames, vRptViews);
		
		JSubRptSetEngine[] subRptSetEngines = this.rptSetCenter.getAllSubRptSetEngines();
		if ((subRptSetEngines != null) && (subRptSetEngines.length > 0)) {
			for (int i = 0; i < subRptSetEngines.length; i++) {
				ReportSetCenter rptCenter = subRptSetEngines[i].getReportSetCenter();
				rptCenter.getRptSetEngine().resetRunState();
				rptCenter.closeAllRawDatas();
				rptCenter.refreshAllRecSecurities(getUserName(), getSecurityData(), getSecurityContext());
				subRptSetEngines[i].initAllRawDataQuery();
			}
		}
		JRLog.trace(6, "init run whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.initRunEngineAbsolute()");
	}
	
	public void importParamValues() throws JRScheduleException 
	{
		JRLog.trace(6, "JRptSetEngine.importParamValues()...");
		// Without a parameter manager there is nothing to import and the call does nothing.
		if (this.paramManager == null) return;
		
		this.paramManager.initParamBuff();
		
		// The backup is taken after the buffer is initialised and before the import, so it holds
		// the values as they stood before this import.
		this.paramManager.setBackupValue();
		
		this.paramManager.importParamValues();
		JRLog.trace(6, "End of JRptSetEngine.importParamValues().");
	}

}
