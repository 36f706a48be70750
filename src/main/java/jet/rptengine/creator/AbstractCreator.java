/*
 * Base of the template creators. Subclasses implement init, doLayout and getTemplate, while this
 * class holds the shared layout state and the stop and link handling. Stopping is cooperative:
 * stop only sets a flag, layout loops poll isStopped, and informeChildrenStop clears the pending
 * children and throws. setLinkReport attaches report or URL links to a result through the
 * communicator of the environment's engine.
 */
package jet.rptengine.creator;

import java.util.ArrayList;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.SubReportLinks;
import jet.rptengine.JCommunicator;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Lays out the results of one report template. The report creator calls init with the layout
 * manager of the enclosing part, then doLayout, once per pass; stateCode tells how the pass ended
 * (0 done, 3 more to come on a new page).
 */
public abstract class AbstractCreator
{
	/** The layout manager the results of this creator are placed by. */
	public LayoutManager layoutManager;
	/**
	 * The run environment; isStopped treats a null env as not stopping.
	 */
	public ExecuteEnv env;
	/** The children still to lay out, front first. */
	protected ArrayList unProcessedChildren = new ArrayList();
	/**
	 * Set by subclasses during doLayout; finish puts it back to 0.
	 */
	protected int stateCode = 0;
	/** The formula names whose values go with each result; null until initialFormulaValueStorage. */
	protected ArrayList fNames;

	/** Raised by stop; the layout loops end at their next check of it. */
	protected volatile boolean bStopping = false;

	/**
	 * Never cleared, so the flag holds for the whole life of the creator.
	 */
	private boolean linkErrorReported = false;

	public abstract JRVisiableResult doLayout(boolean bBreak)
		throws UserException, JRScheduleException, DSException, JRStopEngineException;

	public abstract void init(LayoutManager layoutManager) throws JRScheduleException, JRStopEngineException;

	public abstract JRObjectTemplate getTemplate();

	public int getStateCode()
	{
		return stateCode;
	}

	public ArrayList getFNames()
	{
		return fNames;
	}

	public void setFNames(ArrayList fNames)
	{
		this.fNames = fNames;
	}

	/** A creator without its own access list lays out pages that everyone may see. */
	public boolean isPublic()
	{
		return true;
	}

	/** The access user list the results of this creator are restricted to; null when public. */
	public String getAUL()
	{
		return null;
	}

	/** Ends the layout of this template. */
	public void finish() throws JRStopEngineException
	{
		// 0 is the done code, so after finish getStateCode no longer asks for another page.
		stateCode = 0;
	}

	/** Only raises the stop flag. */
	public void stop()
	{
		bStopping = true;
	}

	/** Whether this creator, its environment or its engine is being stopped. */
	protected boolean isStopped()
	{
		// Three sources are checked: the creator's own flag, the environment's beSotpping, and the
		// engine's isStopping when an engine is set. A null env leaves only the own flag.
		return bStopping || (env != null && (env.beSotpping() || (env.engine != null && env.engine.isStopping())));
	}

	/** Ends the pass because the engine is stopping. */
	protected void informeChildrenStop() throws JRStopEngineException
	{
		// Cleared before throwing, so nothing pending is left if the creator is used again.
		unProcessedChildren.clear();
		throw new JRStopEngineException(225026, new String[] {"engine is stopped when laying out " + getTemplate()}, null);
	}

	/**
	 * Links are set only for linkable templates on engines that are not piped. A report link needs a
	 * non-empty report name and is skipped in DHTML mode; a URL link needs a non-empty URL.
	 */
	public void setLinkReport(JRVisiableResult node, ExecuteEnv env, JRecord cr)
	{
		if (node == null)
			return;
		JRObjectTemplate template = (JRObjectTemplate)node.getTemplate();
		// A template that is not linkable, or a piped engine, gets no link and no error.
		if (!template.isLinkable() || env.engine.isPipe())
			return;
		try
		{
			JetLink link = (JetLink)template.getLinkProperty();
			if (link == null)
				return;
			// The link value is cast to SubReportLinks for both link kinds; a failing cast or
			// lookup ends in the catch below.
			SubReportLinks data = (SubReportLinks)link.getValue();
			JCommunicator comm = (JCommunicator)env.engine.getCommunicator();
			if (link.linkReport())
			{
				if (data.rptName == null || data.rptName.length() == 0 || env.engine.isDHTML)
					return;
				// A one-element array serves as an out parameter. getLinkedReport fills idx[0],
				// which becomes the third setLink argument, while its return value is the first.
				int[] idx = new int[1];
				node.setLink(comm.getLinkedReport(template, cr, env.engine, idx), -1, idx[0]);
			}
			else if (data.urlValue != null && data.urlValue.length() > 0)
				node.setLink(-1, -1, comm.setLinkedInfo(link, cr, env.engine));
		}
		catch (Exception e)
		{
			// Only the first link failure of this creator reaches the listener.
			if (!linkErrorReported)
			{
				// The listener and the log each get the first error; each is skipped on its own
				// when there is no listener or level-2 error logging is off.
				if (env.getRptListener() != null)
					env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			linkErrorReported = true;
		}
	}
}
