/*
 * Base for the managers that creators place their results through. It holds the shared state: the
 * result being filled, the SpaceManager, the absolute-child manager, the record and group tree,
 * and the queue of child creators to continue. Subclasses supply space handling, breaking and
 * rollback. The base add only appends and never refuses; BasicFlowLayoutManager refuses results
 * that do not fit.
 */
package jet.rptengine.layoutManager;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptPagePanel;
import jet.rptengine.JReportEngine;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Places the results of the creators of one container: it holds the container's result, the
 * space left in it, the absolutely positioned children, the record the results are made from, the
 * table-of-contents node they hang under, and the child creators that still have to continue on
 * the next pass.
 */
public abstract class LayoutManager
{
	/** The result the laid-out children are added to. */
	public DSContainer currentResult;
	/** A result kept between passes while its layout breaks over pages. */
	public JRVisiableResult currentComp;
	/**
	 * May be null; BasicFlowLayoutManager.breaking checks for that before using it.
	 */
	public ABSCompManager absManager;
	/**
	 * Set by subclasses; BasicFlowLayoutManager makes one in its constructor.
	 */
	public SpaceManager spaceManager;
	public TOCNode currentNode;
	public JetRptPagePanel currentPagePanel;

	protected ExecuteEnv env;
	protected JRecord currentRecord;
	protected Group groupTree;
	protected boolean singleRecord = false;
	/** The creators whose layout broke and goes on in a later pass, in the order they broke. */
	protected Vector childCreators = new Vector();
	/** Whether empty results are left out (a subreport's Suppress When Empty). */
	protected boolean suppressEmpty = false;
	protected int startX;
	protected int startY;

	public abstract void finish();

	public abstract void rollback(int startPoint, int endPoint);

	public abstract void rollback(JRVisiableResult jrVR);

	/** Sets the area the results are placed in: its top left corner, width and height. */
	public abstract void setAvailableSpace(int x, int y, int width, int height);

	/** Ends the current pass; preBreakPage tells that the page is broken. */
	public abstract void breaking(boolean preBreakPage) throws UserException;

	public abstract JReportEngine getEngine();

	/** [x, y, width, height] of the space a container child gets; null when there is none left. */
	public abstract int[] getContainerPosition(JRObjectTemplate template) throws UserException, DSException;

	/** [x, y, width, height] of the space for a result already made; null when there is none. */
	public int[] getContainerPosition(JRObjectResult jro) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		// The space depends only on the result's template, not on the size of the result itself.
		return getContainerPosition((JRObjectTemplate)jro.getTemplate());
	}

	/**
	 * Adds a laid-out result to the current result; false when it does not fit, so the caller
	 * breaks. A null result takes no space.
	 */
	public boolean add(JRVisiableResult comp)
	{
		// A null result adds nothing and still reports a fit, so the caller does not break.
		if (comp == null)
			return true;
		// With no current result the child is not kept anywhere, yet true is still returned.
		if (currentResult != null)
			currentResult.add(comp);
		return true;
	}

	public void setStartPoint(int x, int y)
	{
		// Only stored here; BasicFlowLayoutManager.setAvailableSpace sets it together with the
		// space.
		startX = x;
		startY = y;
	}

	/** Whether the results are shown inside the holder's pages; a manager is unless it says not. */
	public boolean isEmbeded()
	{
		return true;
	}

	public boolean isSuppressEmpty()
	{
		return suppressEmpty;
	}

	public void setSuppressEmpty(boolean suppressEmpty)
	{
		this.suppressEmpty = suppressEmpty;
	}

	public ExecuteEnv getEnv()
	{
		return env;
	}

	public void setEnv(ExecuteEnv env)
	{
		this.env = env;
	}

	public JRecord getCurrentRecord()
	{
		return currentRecord;
	}

	public void setCurrentRecord(JRecord record)
	{
		currentRecord = record;
	}

	public Group getGroupTree()
	{
		return groupTree;
	}

	/** Whether the results are made from one record only, not from a group of records. */
	public boolean isSingleRecored()
	{
		return singleRecord;
	}

	public void setSingleRecord(boolean singleRecord)
	{
		this.singleRecord = singleRecord;
	}

	public void setCuurentPagePanel(JetRptPagePanel pagePanel)
	{
		currentPagePanel = pagePanel;
	}

	/** The table-of-contents node the results of the template hang under. */
	public TOCNode getCurrentNode(JRObjectTemplate template)
	{
		// This base returns currentNode whatever the template is.
		return currentNode;
	}

	public void addChildCreator(AbstractCreator creator)
	{
		// Duplicates are ignored, so a creator that breaks again keeps its first place in the
		// order.
		if (!childCreators.contains(creator))
			childCreators.addElement(creator);
	}

	public void removeChildCreator(AbstractCreator creator)
	{
		// Removing a creator that is not queued changes nothing.
		childCreators.removeElement(creator);
	}

	public boolean isCreatorHasBeenContained(AbstractCreator creator)
	{
		return childCreators.contains(creator);
	}

	public int getChildCreatorCount()
	{
		return childCreators.size();
	}
}
