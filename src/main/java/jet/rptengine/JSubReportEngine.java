/*
 * A subreport engine is its own report engine and keeps the communicator handed to it, even
 * through start. A component engine borrows the parent's report, view center, communicator, group
 * tree accessor and data engine, skips preinitialization and clearing, and answers formula and
 * column security questions for its data container. Link conditions come from setSubLinkContainers
 * for a subreport, or from refreshSubLink for a component engine, and fetch then filters by them.
 * Results can be cached by template hash for reuse.
 */
package jet.rptengine;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSSubReport;
import jet.exception.EngingPreinitException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.JetUUniverse;

/**
 * The engine of a report part that runs beside a main engine in the same communicator: either a
 * subreport (its own report, linked to the main record by sub link containers) or a component
 * engine, which runs one data container of the main report (a section object with its own query)
 * and is linked to the parent record through the container's sub links.
 */
public class JSubReportEngine extends JReportEngine
{
	/** The engine this one is shown in. */
	private JReportEngine mainEngine;
	/** The engine that owns the report and its queries: itself for a subreport. */
	private JReportEngine reportEngine;
	/** The data container a component engine runs; null for a subreport. */
	public JetRptDataContainer dataContainer;
	/**
	 * Set only by the component constructor; every override below branches on it.
	 */
	private boolean compEngine = false;
	private JetRptSubReport rptSubReport;
	private boolean cache = false;
	/** Records per page, then the maximum page number. */
	private int[] recMax;
	/**
	 * The whole list is kept for getSubLinkContainers and hasSubLink, though only its first
	 * element filters data.
	 */
	private List subLinkContainers;
	/** The link conditions the engine's data is fetched with; null when it is not linked. */
	private JSubLinkContainer linkContainer;
	/** Cached results by the hash code of their template. */
	private Hashtable dsSubRpts = new Hashtable();
	private String[] udsFields;
	private String[] udsRuntimeFields;

	/**
	 * Creates the engine of a subreport loaded into the given communicator.
	 */
	public JSubReportEngine(JetUUniverse universe, JetRptReportPanel report, JCommunicator communicator, boolean singleThread)
	{
		// The universe and report are this engine's own; the communicator is the main engine's,
		// which start restores.
		super(universe, report, singleThread);
		this.communicator = communicator;
		this.reportEngine = this;
	}

	/**
	 * Creates the component engine that runs a data container of the parent's report, sharing
	 * the parent's report, view center, communicator and security.
	 */
	public JSubReportEngine(JReportEngine parent, JetRptDataContainer dataContainer, boolean singleThread)
	{
		super(parent.universe, parent.getReport(), singleThread);
		this.mainEngine = parent;
		// Resolved through a component parent to that parent's report engine, so a chain of
		// component engines points at the engine that owns the queries.
		this.reportEngine = parent instanceof JSubReportEngine ? ((JSubReportEngine)parent).getReportEngine() : parent;
		this.dataContainer = dataContainer;
		this.compEngine = true;
		this.communicator = parent.communicator;
		setReportViewCenter(parent.getReportViewCenter());
		// the container's queries are the report engine's (see ExecuteEnv.getGroupQueryId)
		this.gtAccessor = reportEngine.gtAccessor;
		// The data engine also comes from the report engine rather than from the direct parent,
		// which may itself be a component engine.
		this.dataEngine = reportEngine.getDataEngine();
	}

	/**
	 * A component engine runs a container of the report engine whose view center it shares: that
	 * engine has pre-initialized the report's containers already.
	 */
	public boolean preinitEngine() throws EngingPreinitException
	{
		// A component engine reports success without preinitializing.
		if (compEngine)
			return true;
		return super.preinitEngine();
	}

	/** A component engine's formulas are those of the container it runs. */
	public JavaFormula getJavaFormula()
	{
		// This and the next three overrides ask the base class about the data container for a
		// component engine, and fall back to the report-wide answer for a subreport.
		return compEngine ? getJavaFormula(dataContainer) : super.getJavaFormula();
	}

	/** A component engine's column security is that of the container it runs. */
	public boolean getDoCLS()
	{
		return compEngine ? getDoCLS(dataContainer) : super.getDoCLS();
	}

	public boolean getIsDenyAll()
	{
		return compEngine ? getIsDenyAll(dataContainer) : super.getIsDenyAll();
	}

	public Vector getDeniedFlds()
	{
		return compEngine ? getDeniedFlds(dataContainer) : super.getDeniedFlds();
	}

	public boolean isCompEngine()
	{
		return compEngine;
	}

	public JetRptDataContainer getDataContainer()
	{
		return dataContainer;
	}

	public JReportEngine getMainEngine()
	{
		return mainEngine;
	}

	public void setMainEngine(JReportEngine mainEngine)
	{
		this.mainEngine = mainEngine;
	}

	public JReportEngine getReportEngine()
	{
		return reportEngine;
	}

	public void setCommunicator(JCommunicator communicator)
	{
		this.communicator = communicator;
	}

	/**
	 * A component engine shares the view center, its subreport engines and the group tree accessor
	 * of its report engine: clearing it leaves them to that engine.
	 */
	public void clear()
	{
		// A subreport engine clears as the base class does.
		if (!compEngine)
			super.clear();
	}

	/**
	 * A subreport runs in the communicator of its main engine: the start prepares its data, and the
	 * communicator that the report engine's start makes for a run of its own is dropped again.
	 */
	public void start()
	{
		// Saved before the base start and put back after it, so whatever communicator start
		// assigns is replaced by the one set before the call.
		JCommunicator main = communicator;
		super.start();
		communicator = main;
	}

	public JetRptSubReport getRptSubReport()
	{
		return rptSubReport;
	}

	public void setRptSubReport(JetRptSubReport rptSubReport)
	{
		this.rptSubReport = rptSubReport;
	}

	public boolean isCache()
	{
		return cache;
	}

	public void setCache(boolean cache)
	{
		this.cache = cache;
	}

	public int[] getRecMax()
	{
		return recMax;
	}

	public void setRecMax(int[] recMax)
	{
		this.recMax = recMax;
	}

	/**
	 * The formula queue of the data container a component engine runs; null for a subreport.
	 */
	public FormulaQueue getFormulaQueue()
	{
		return dataContainer == null ? null : getFormulaQueue(dataContainer);
	}

	/**
	 * Sets the conditions linking a subreport to the main record. The first container is the one
	 * the engine filters by; null or empty removes the link.
	 */
	public void setSubLinkContainers(List subLinkContainers)
	{
		this.subLinkContainers = subLinkContainers;
		// Only the first container becomes the filter, and it (or null) is passed to
		// setLinkContainer.
		linkContainer = subLinkContainers == null || subLinkContainers.isEmpty() ? null
			: (JSubLinkContainer)subLinkContainers.get(0);
		setLinkContainer(linkContainer);
	}

	public List getSubLinkContainers()
	{
		return subLinkContainers;
	}

	/**
	 * Whether the result depends on the record it is shown for: the subreport has link
	 * containers, or the data container has sub links.
	 */
	public boolean hasSubLink()
	{
		// Both checks are needed: a subreport is linked through its containers, a component engine
		// through the sub link children of its data container.
		if (subLinkContainers != null && !subLinkContainers.isEmpty())
			return true;
		// A subreport engine has no data container, so getSubLinks gives an empty list there.
		return !getSubLinks().isEmpty();
	}

	private Vector getSubLinks()
	{
		// Sub links are the JetRptSubLink children of the container, in child order, collected
		// into a new vector on each call.
		Vector links = new Vector();
		if (dataContainer == null)
			return links;
		Vector children = dataContainer.getChildren();
		for (int i = 0; i < children.size(); i++)
			if (children.elementAt(i) instanceof JetRptSubLink)
				links.addElement(children.elementAt(i));
		return links;
	}

	/**
	 * Relinks a component engine to the parent's current record: each sub link of the data
	 * container compares its sub column with the value of the main column in that record; a
	 * container without sub links takes the link conditions of the subreport that names it.
	 */
	public void refreshSubLink(JReportEngine parent, JRecord record)
	{
		// The parent becomes the main engine even when nothing else changes.
		mainEngine = parent;
		Vector links = getSubLinks();
		// a container of a subreport that the subreport's link conditions name is fetched with them
		JSubLinkContainer parentLinks = parent instanceof JSubReportEngine ? ((JSubReportEngine)parent).linkContainer : null;
		// Takes over the parent subreport's conditions only when the container has no sub links
		// and its name is among the containers those conditions cover; the data container must be
		// set for this test.
		if (links.isEmpty() && parentLinks != null && parentLinks.getDataContainerNames().contains(dataContainer.getInstName()))
			setLinkContainer(linkContainer = parentLinks);
		if (links.isEmpty())
			return;
		// A fresh container on each call, so the previous record's conditions are replaced rather
		// than added to, with one condition per sub link valued from the new record.
		JSubLinkContainer container = new JSubLinkContainer();
		for (int i = 0; i < links.size(); i++)
			container.initialSubLinks(parent, (JetRptSubLink)links.elementAt(i), record);
		linkContainer = container;
		setLinkContainer(container);
	}

	/**
	 * Fetches the group tree of a container with the engine's own link conditions.
	 */
	public Group fetch(JetRptDataContainer container, boolean useGroupTree,
		boolean setGroupIntoCommunicatorForDHTMl, boolean sameToBuffer) throws JRScheduleException, JRStopEngineException
	{
		// Uses the current link conditions, so for a linked engine refreshSubLink or
		// setSubLinkContainers must come first.
		return fetch(container, useGroupTree, linkContainer, setGroupIntoCommunicatorForDHTMl, sameToBuffer);
	}

	public DSSubReport getDSSubRpt(int templateHash)
	{
		// Keyed by the template hash as an Integer; null when nothing is cached for it.
		return (DSSubReport)dsSubRpts.get(new Integer(templateHash));
	}

	public void setDSSubRpt(int templateHash, DSSubReport result)
	{
		// Passing null removes the cached result.
		if (result == null)
			dsSubRpts.remove(new Integer(templateHash));
		else
			dsSubRpts.put(new Integer(templateHash), result);
	}

	/**
	 * The user data source fields of the run; null when the run has none, which keeps every
	 * column.
	 */
	public String[] getUDSFields()
	{
		return udsFields;
	}

	public String[] getUDSRuntimeFields()
	{
		return udsRuntimeFields;
	}
}
