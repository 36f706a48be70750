/*
 * Runs a sub report set beneath a parent view engine. The constructor ties it to the parent engine
 * and to the top main view engine and takes the parent set's universe; the data engine arrives
 * later through setDataEngine. Parameter and system variable lookups all go through
 * getMainRptSetEngine, so every nested set reads the state of the set at the top of the chain.
 * initSubViewEngine resolves a sub report's report and view, makes one report engine per report
 * name and registers its ReportCenter, then creates and preinitializes the view engine.
 */
package jet.rptservice.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.dataengine.api.JDataEngine;
import jet.exception.EngingPreinitException;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * The report set engine of a sub report set: the report set a sub report of a parent report view
 * points to. It shares the parent's catalog and data engine; its report engines and view engines
 * are its own. A shared sub report set engine serves every sub report that names the same set, an
 * exclusive one serves a single sub report.
 */
public class JSubRptSetEngine extends JRptSetEngine {

	/** The view engine of the main (top) report view the sub report tree hangs from. */
	private JReportEngine mainViewEngine;
	/**
	 * Read only by the not-found message of initSubViewEngine and the trace output.
	 */
	private String rptSetFullPath;
	/**
	 * Private and read only by the trace output in this class.
	 */
	private boolean shared;
	/** The schedule errors of the data sets, by data set name. */
	private Hashtable throwedErrors = new Hashtable();

	/**
	 * @param parentEngine the view engine that holds the sub report.
	 * @param mainViewEngine the view engine of the view center that creates this engine; when it
	 *        runs under a sub report set itself, its main view engine is taken.
	 * @param rptSetFullPath the full path of the sub report set file.
	 * @param rptSet the sub report set.
	 * @param shared whether the engine is shared by all sub reports of this set.
	 */
	public JSubRptSetEngine(JReportEngine parentEngine, JReportEngine mainViewEngine,
			String rptSetFullPath, JetRptReportSet rptSet, boolean shared)
	{
		JRLog.trace(6, "JSubRptSetEngine()..., rptSetFullPath: " + rptSetFullPath + " shared: " + shared);
		setParentEngine(parentEngine);
		// When the given main view engine itself runs under a sub set, that set's main view engine
		// is taken instead, so nested sub sets all point at the same top view engine.
		JRptSetEngine mainSetEngine = mainViewEngine.getRptSetEngine();
		this.mainViewEngine = mainSetEngine instanceof JSubRptSetEngine
				? ((JSubRptSetEngine) mainSetEngine).getMainViewEngine() : mainViewEngine;
		this.rptSetFullPath = rptSetFullPath;
		this.shared = shared;
		this.rptSet = rptSet;
		// mainViewEngine is dereferenced above and parentEngine here, so neither may be null.
		this.universe = parentEngine.getRptSetEngine().getUniverse();
	}

	public JReportEngine getMainViewEngine()
	{
		return mainViewEngine;
	}

	/**
	 * The main engine is the one at the top of the parent chain.
	 */
	public JRptSetEngine getMainRptSetEngine()
	{
		// Each sub set asks its parent's set engine, so the call climbs the chain until a set
		// engine that isn't a JSubRptSetEngine answers.
		return getParentEngine().getRptSetEngine().getMainRptSetEngine();
	}

	/**
	 * The data engine is the parent's, set by the creator.
	 */
	public void setDataEngine(JDataEngine dataEngine)
	{
		// JSubRSReportEngine.newViewEngine hands this set's getDataEngine() to every new view
		// engine, so this must be set before initSubViewEngine runs.
		this.dataEngine = dataEngine;
	}

	/*
	 * A sub report set has no parameter manager or system variables of its own: the main set's
	 * hold the sub reports' parameters and the run's variables.
	 */

	public Map getValidParamValues()
	{
		// Delegates to the set engine at the top of the chain; each getter below does the same for
		// its own table.
		return getMainRptSetEngine().getValidParamValues();
	}

	public Hashtable getParamsBuffer()
	{
		return getMainRptSetEngine().getParamsBuffer();
	}

	public Hashtable getParamToSubRpt()
	{
		return getMainRptSetEngine().getParamToSubRpt();
	}

	public Hashtable getSubRptAvlGrp()
	{
		return getMainRptSetEngine().getSubRptAvlGrp();
	}

	public Hashtable getSubRptParmLAuto()
	{
		return getMainRptSetEngine().getSubRptParmLAuto();
	}

	public Hashtable getSubRptImpParmVal()
	{
		return getMainRptSetEngine().getSubRptImpParmVal();
	}

	public Vector getGroupParams()
	{
		return getMainRptSetEngine().getGroupParams();
	}

	public Hashtable getSubRptParams()
	{
		return getMainRptSetEngine().getSubRptParams();
	}

	public Hashtable getParamInSubSec()
	{
		return getMainRptSetEngine().getParamInSubSec();
	}

	public Vector getSubRptReturnValues()
	{
		return getMainRptSetEngine().getSubRptReturnValues();
	}

	public Vector getSubRptLinkParams()
	{
		return getMainRptSetEngine().getSubRptLinkParams();
	}

	public JetRptSystemVariable getSysVariable()
	{
		return getMainRptSetEngine().getSysVariable();
	}

	public void setThrowedError(String dataSetName, JRScheduleException e)
	{
		JRLog.trace(6, "JSubRptSetEngine.setThrowedError()..., dataSet: " + dataSetName + " error: " + e);
		// A second error for the same data set name replaces the first; Hashtable rejects a null
		// name or error with NullPointerException.
		throwedErrors.put(dataSetName, e);
	}

	/**
	 * Creates the raw data queries of all data sets of this set. A data set whose query can't be
	 * created keeps its error, and the others are still created.
	 */
	public void initAllRawDataQuery()
	{
		Enumeration enu = rptSetCenter.getAllDataSetName();
		while (enu.hasMoreElements())
		{
			String dsName = (String) enu.nextElement();
			try
			{
				// Only JRScheduleException is caught, so any other exception ends the loop and
				// leaves the remaining data sets without queries.
				initRawDataQuery(rptSetCenter.getDataSetCenter(dsName));
			}
			catch (JRScheduleException e)
			{
				setThrowedError(dsName, e);
			}
		}
	}

	/**
	 * Creates (or reuses) the report engine of the sub report's report and its view engine. A
	 * blank report or view name stands for the current one of the set or report.
	 *
	 * @param subRpt the sub report.
	 * @param viewCenter the view center of the parent view for an exclusive engine, null for a
	 *        shared one.
	 * @return the view engine of the sub report.
	 */
	public JSubReportEngine initSubViewEngine(JetRptSubReport subRpt, ReportViewCenter viewCenter)
		throws EngingPreinitException
	{
		String rptName = subRpt.report.get();
		if (rptName == null || rptName.trim().length() == 0)
			rptName = rptSet.getCurReportId();
		JetRptReport report = rptSet.getReport(rptName);
		// An unknown name, including a fallback to a current report that can't be found, fails the
		// whole preinit with the cause wrapped as IllegalArgumentException.
		if (report == null)
			throw new EngingPreinitException(new IllegalArgumentException(
					"sub report " + rptName + " is not in " + rptSetFullPath));

		String viewName = subRpt.view.get();
		if (viewName == null || viewName.trim().length() == 0)
			viewName = report.getCurViewName();

		// Keyed by report name, so two sub reports of one report share a report engine and its
		// ReportCenter; only the first call creates and registers them.
		JSubRSReportEngine rptEngine = (JSubRSReportEngine) htReportEngine.get(rptName);
		if (rptEngine == null)
		{
			rptEngine = new JSubRSReportEngine(report, this);
			// Set before any view engine is created below, since newViewEngine passes singleThread
			// on to each JSubReportEngine.
			rptEngine.setSingleThread(singleThread);
			htReportEngine.put(rptName, rptEngine);

			ReportCenter rptCenter = new ReportCenter(rptEngine, rptName);
			rptSetCenter.setReportCenter(rptName, rptCenter);
		}
		// Runs on every call, whether the report engine is new or reused, always for the single
		// resolved view.
		rptEngine.createViewEngine(report, new String[] {viewName});
		rptEngine.preinitEngine(new String[] {viewName}, true);

		JRLog.trace(6, "JSubRptSetEngine.initSubViewEngine()..., rptName: " + rptName + " viewName: "
				+ viewName + " shared: " + shared + " parent view center: " + viewCenter);
		// The cast holds as long as the view engine was made by JSubRSReportEngine.newViewEngine,
		// which builds only JSubReportEngine instances.
		return (JSubReportEngine) rptEngine.getViewEngine(viewName);
	}
}
