/*
 * Manages the view engines of one report. createViewEngine makes a JReportEngine and a
 * ReportViewCenter for each view and registers both. The later steps (preinitEngine,
 * initRunEngine, runReportView) look engines up by view name and skip views that have none. The
 * ReportCenter must be set before views are created or prepared, since both paths use it. A
 * Hashtable and a Vector, kept in step, give lookup by name and creation order, and clearMem
 * undoes creation for one view or for all.
 */
package jet.rptservice.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.exception.EngingPreinitException;
import jet.report.JetRptDataContainer;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.util.JFieldValueNLSManager;

/**
 * The engine of one report of a report set: it holds a view engine (JReportEngine) for each
 * view of the report that is opened, by view name, and runs the views through them.
 */
public class JRSReportEngine {

	protected JetRptReport report;
	protected JRptSetEngine rptSetEngine;
	protected ReportCenter reportCenter;
	/**
	 * Passed to every view engine created afterwards; changing it does not affect engines already
	 * made.
	 */
	protected boolean singleThread;
	/** The view engines by view name, in the order they were created. */
	protected Hashtable viewEngines = new Hashtable();
	/**
	 * Kept alongside viewEngines, which has no order; every put into and remove from viewEngines
	 * is matched here.
	 */
	protected Vector viewNames = new Vector();

	public JRSReportEngine(JetRptReport report, JRptSetEngine rptSetEngine)
	{
		this.report = report;
		this.rptSetEngine = rptSetEngine;
	}

	public JetRptReport getReport()
	{
		return report;
	}

	public JRptSetEngine getRptSetEngine()
	{
		return rptSetEngine;
	}

	/**
	 * Set by the ReportCenter of this report when it is created.
	 */
	public void setReportCenter(ReportCenter reportCenter)
	{
		this.reportCenter = reportCenter;
	}

	public ReportCenter getReportCenter()
	{
		return reportCenter;
	}

	public void setSingleThread(boolean singleThread)
	{
		this.singleThread = singleThread;
	}

	/**
	 * Creates the view engines of the views in the given status of ReportSetCenter: CURRENT, OPEN
	 * or ALL.
	 */
	public void createViewEngine(JetRptReport report, int rptStatus)
	{
		String[] views;
		switch (rptStatus)
		{
			case ReportSetCenter.CURRENT:
				// CURRENT yields only the current view's name, which may be null and is then
				// skipped.
				views = new String[] {report.getCurViewName()};
				break;
			case ReportSetCenter.OPEN:
				views = report.getOpenedViewNames();
				break;
			case ReportSetCenter.ALL:
				views = report.getAllViewName();
				break;
			default:
				// An unknown status is only logged, and no engines are created.
				JRLog.trace(6, "JRSReportEngine.createViewEngine()..., invalid rpt status: " + rptStatus);
				return;
		}
		createViewEngine(report, views);
	}

	/**
	 * Creates the view engine and the view center of each named view that has none yet.
	 */
	public void createViewEngine(JetRptReport report, String[] views)
	{
		for (int i = 0; views != null && i < views.length; i++)
		{
			// Null names and views already holding an engine are skipped, so repeated calls create
			// each view's engine only once.
			if (views[i] == null || viewEngines.containsKey(views[i]))
				continue;
			// The view report is fetched from the report set by this report's name, so
			// reportCenter must already be set.
			JetRptReport viewReport = rptSetEngine.getReportSet().getReportView(reportCenter.getRptName(), views[i]);
			JReportEngine viewEngine = newViewEngine(viewReport);
			// the view reports the errors of its runs to the set's error listeners
			for (int j = 0; rptSetEngine.getListeners() != null && j < rptSetEngine.getListeners().size(); j++)
				viewEngine.addListener((jet.util.EngineErrorListener) rptSetEngine.getListeners().elementAt(j));
			ReportViewCenter viewCenter = new ReportViewCenter(viewEngine, reportCenter, views[i], viewReport);
			// The view center is registered with the ReportCenter before the engine is stored, so
			// getReportViewCenter finds a center for every engine in viewEngines.
			reportCenter.setReportViewCenter(views[i], viewCenter);
			viewEngines.put(views[i], viewEngine);
			viewNames.addElement(views[i]);
			JRLog.trace(6, "JRSReportEngine.createViewEngine()..., view: " + views[i] + " engine: " + viewEngine);
		}
	}

	/**
	 * The engine of one view, in the set engine's DHTML mode; a sub report set's engine makes sub
	 * report engines.
	 */
	protected JReportEngine newViewEngine(JetRptReport viewReport)
	{
		JReportEngine engine = new JReportEngine(rptSetEngine.getUniverse(), viewReport, singleThread);
		// the view runs its queries on the report set's data engine
		engine.setDataEngine(rptSetEngine.getDataEngine());
		engine.setDHTML(rptSetEngine.isDHTML());
		return engine;
	}

	public JReportEngine getViewEngine(String viewName)
	{
		// Hashtable throws NullPointerException on a null key, hence the explicit null check.
		return viewName == null ? null : (JReportEngine) viewEngines.get(viewName);
	}

	/**
	 * The engine of the report's current view.
	 */
	public JReportEngine getViewEngine()
	{
		return getViewEngine(report.getCurViewName());
	}

	public Vector getViewEngines()
	{
		// Built in creation order from viewNames as a new Vector on each call, so callers may
		// change it.
		Vector v = new Vector();
		for (int i = 0; i < viewNames.size(); i++)
			v.addElement(viewEngines.get(viewNames.elementAt(i)));
		return v;
	}

	public String[] getViewNames()
	{
		return (String[]) viewNames.toArray(new String[viewNames.size()]);
	}

	/**
	 * The names of the views that have an engine.
	 */
	public Vector copyViewNames()
	{
		// A shallow clone: the names are shared, but adding to or removing from the copy leaves
		// this engine's list unchanged.
		return (Vector) viewNames.clone();
	}

	/**
	 * Preinitializes the named views. Unless absolute, a view already preinitialized is skipped.
	 */
	public void preinitEngine(String[] views, boolean isAbsolute) throws EngingPreinitException
	{
		for (int i = 0; views != null && i < views.length; i++)
		{
			// Views without an engine are skipped silently, as in initRunEngine and runReportView.
			JReportEngine viewEngine = getViewEngine(views[i]);
			if (viewEngine == null)
				continue;
			ReportViewCenter viewCenter = reportCenter.getReportViewCenter(views[i]);
			// The view center records this step, so without isAbsolute each view is preinitialized
			// only once. The flag is set only after preinitEngine returns, so a view whose preinit
			// throws is tried again on the next call; the views after it in the array are not
			// reached.
			if (!isAbsolute && viewCenter.hasPreinit())
				continue;
			viewEngine.preinitEngine();
			viewCenter.setPreinit();
		}
	}

	public void preinitEngineAbsolute(String[] views) throws EngingPreinitException
	{
		preinitEngine(views, true);
	}

	/**
	 * Prepares the named views to run. Unless absolute, a view already prepared is skipped.
	 */
	public void initRunEngine(String[] views, boolean isAbsolute)
	{
		for (int i = 0; views != null && i < views.length; i++)
		{
			JReportEngine viewEngine = getViewEngine(views[i]);
			if (viewEngine == null)
				continue;
			ReportViewCenter viewCenter = reportCenter.getReportViewCenter(views[i]);
			if (!isAbsolute && viewCenter.hasInitRun())
				continue;
			// setInitRun comes after both calls, so a view is marked only once initRun and
			// refreshDataSet have returned.
			viewEngine.initRun();
			// as for a sub report's view: its data sets get their centers once the view is ready
			viewCenter.refreshDataSet();
			viewCenter.setInitRun();
		}
	}

	public void initRunEngineAbsolute(String[] views)
	{
		initRunEngine(views, true);
	}

	/**
	 * Starts the named views.
	 */
	public void runReportView(String[] views)
	{
		for (int i = 0; views != null && i < views.length; i++)
		{
			JReportEngine viewEngine = getViewEngine(views[i]);
			if (viewEngine == null)
				continue;
			// as for its subreports: the view runs with its translations or dynamic style applied
			viewEngine.getReportViewCenter().applyNLSorDynamicStyle();
			viewEngine.start();
		}
	}

	/**
	 * Runs the view again; false when the view has no engine.
	 */
	public boolean relayout(String viewName)
	{
		JReportEngine viewEngine = getViewEngine(viewName);
		// Returns false without touching anything when the name is null or has no engine.
		if (viewEngine == null)
			return false;
		viewEngine.restart();
		return true;
	}

	public void stop(String viewName)
	{
		JReportEngine viewEngine = getViewEngine(viewName);
		if (viewEngine != null)
			viewEngine.stop();
	}

	public void clear(String viewName)
	{
		JReportEngine viewEngine = getViewEngine(viewName);
		if (viewEngine != null)
			viewEngine.clear();
	}

	/**
	 * Closes the queries of the named data containers of the view.
	 */
	public void closeRelatedDataInstance(String viewName, String[] dcNames)
	{
		JReportEngine viewEngine = getViewEngine(viewName);
		// Names not found in the view's report, or naming objects other than data containers, are
		// skipped.
		if (viewEngine == null || dcNames == null)
			return;
		for (int i = 0; i < dcNames.length; i++)
		{
			Object container = viewEngine.getReport().nameToObject(dcNames[i]);
			if (!(container instanceof JetRptDataContainer))
				continue;
			try
			{
				viewEngine.closeQuerys((JetRptDataContainer) container, true);
			}
			catch (JRScheduleException e)
			{
				JRLog.trace(5, e);
			}
		}
	}

	/**
	 * The field value NLS manager of the view's communicator, or null.
	 */
	public JFieldValueNLSManager getNLSManager(String viewName)
	{
		JReportEngine viewEngine = getViewEngine(viewName);
		// Also null when the communicator is some other implementation, since only JCommunicator
		// offers the manager.
		if (viewEngine == null || !(viewEngine.getCommunicator() instanceof JCommunicator))
			return null;
		return ((JCommunicator) viewEngine.getCommunicator()).getFieldNLSManager();
	}

	/**
	 * Sets the style group of every view and, when apply is true, applies it.
	 */
	public void setStyleNls(String styleNls, boolean apply)
	{
		for (int i = 0; i < viewNames.size(); i++)
		{
			// Applies only to views created so far; a view created later does not get this style
			// group from here.
			ReportViewCenter viewCenter = reportCenter.getReportViewCenter((String) viewNames.elementAt(i));
			if (viewCenter == null)
				continue;
			viewCenter.setStyleGroup(styleNls);
			if (apply)
				viewCenter.applyNLSorDynamicStyle();
		}
	}

	/**
	 * The threads of all view engines.
	 */
	public Thread[] getThreads()
	{
		Vector v = new Vector();
		// Threads are collected in the Hashtable's enumeration order, which need not match
		// creation order.
		for (Enumeration e = viewEngines.elements(); e.hasMoreElements();)
		{
			Thread[] threads = ((JReportEngine) e.nextElement()).getAllThreads();
			for (int i = 0; threads != null && i < threads.length; i++)
				v.addElement(threads[i]);
		}
		return (Thread[]) v.toArray(new Thread[v.size()]);
	}

	/**
	 * Releases the engine and the view center of the view.
	 */
	public void clearMem(String viewName)
	{
		// Removes the view from both structures first, then releases the engine and the view
		// center; an unknown name still reaches reportCenter.clearMem.
		JReportEngine viewEngine = (JReportEngine) viewEngines.remove(viewName);
		viewNames.removeElement(viewName);
		if (viewEngine != null)
			viewEngine.clearMem();
		if (reportCenter != null)
			reportCenter.clearMem(viewName);
	}

	public void clearMem()
	{
		// Iterates over a snapshot array because clearMem(String) removes names from viewNames
		// during the loop.
		String[] views = getViewNames();
		for (int i = 0; i < views.length; i++)
			clearMem(views[i]);
	}
}
