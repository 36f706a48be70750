/*
 * Flowing results are stacked by add, which moves the SpaceManager's flow position down; absolute
 * results go in through addAbsolute and leave the flow where it is. A pass starts with
 * setAvailableSpace, continues the broken child creators in processChildCreator, and ends with
 * breaking, which runs absManager. The two rollback methods undo layout: one moves the flow
 * position back, the other takes a result back out.
 */
package jet.rptengine.layoutManager;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.rptengine.JReportEngine;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.BreakStateProcessor;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Lays the children of a container out in flow: each flowing child goes below the one before it,
 * at its template's x, in the space that is left down to the container's bottom; the absolutely
 * positioned children go through absManager when the pass ends. A child whose layout breaks is
 * kept as a child creator and goes on first in the next pass, at the top of the new space.
 */
public class BasicFlowLayoutManager extends LayoutManager
{
	/** The container whose children are laid out; null until init. */
	protected JRObjectTemplate container;

	public BasicFlowLayoutManager()
	{
		// Every flow manager starts with its own SpaceManager.
		spaceManager = new SpaceManager();
	}

	/** Sets the container and the environment the children are made in. */
	public void init(JRObjectTemplate container, ExecuteEnv env)
	{
		this.container = container;
		this.env = env;
	}

	public void setAvailableSpace(int x, int y, int width, int height)
	{
		// spaceManager.init resets the flow position to 0, so each new space starts empty.
		setStartPoint(x, y);
		spaceManager.init(x, y, width, height);
	}

	/**
	 * Goes on with the child creators whose layout broke in the last pass, in the order they
	 * broke. Returns true when one of them is still not done, so this pass breaks again.
	 */
	public boolean processChildCreator() throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		if (childCreators.size() == 0)
			return false;
		// A copy is walked so that the loop stays steady if childCreators changes during the calls
		// below.
		Vector pending = (Vector) childCreators.clone();
		for (int i = 0; i < pending.size(); i++) {
			AbstractCreator creator = (AbstractCreator) pending.elementAt(i);
			int[] pos = getContainerPosition(creator.getTemplate());
			// With no height left, the pass breaks at once and this creator and the ones after it
			// wait for the next space.
			if (pos == null)
				return true;
			creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
			JRVisiableResult result = creator.doLayout(false);
			// When the state handling reports a break, the loop ends and the creators after this
			// one are not run in this pass.
			if (BreakStateProcessor.dealWithStateCode(result, creator, this, false))
				return true;
		}
		return childCreators.size() > 0;
	}

	/**
	 * [x, y, width, height] for a flowing child: below the children placed so far, at the
	 * template's x, as wide as the template (no wider than the container) and down to the
	 * container's bottom. Null when no height is left.
	 */
	public int[] getContainerPosition(JRObjectTemplate template) throws UserException, DSException
	{
		// The flow position is relative to the container's corner, and so are the x and y
		// returned.
		int y = spaceManager.getFlowPosition();
		int height = spaceManager.getContainerHeight() - y;
		if (height <= 0)
			return null;
		int x = Math.max(template.iNX, 0);
		int width = spaceManager.getContainerWidth() - x;
		// For example, in a 500-wide container x 100 leaves 400. A template width of 150 narrows
		// it to 150, while a width of 0 or 600 keeps 400.
		if (template.iNWidth > 0 && template.iNWidth < width)
			width = template.iNWidth;
		return new int[] { x, y, Math.max(width, 0), height };
	}

	/**
	 * Places a flowing result below the ones before it. It is refused when it reaches below the
	 * container and something is already placed, so the caller breaks.
	 */
	public boolean add(JRVisiableResult comp)
	{
		if (comp == null)
			return true;
		int flow = spaceManager.getFlowPosition();
		// A result above the flow is pushed down to it, so flowing results never overlap.
		if (comp.getY() < flow)
			comp.setY(flow);
		// When flow is 0 the check is skipped, so the first result is always taken even if it is
		// taller than the container. Otherwise the test amounts to y + height <= container height:
		// a result at y 300 with height 120 in a 400-high container is refused.
		if (flow > 0 && !spaceManager.fits(comp.getY() - flow + comp.getHeight()))
			return false;
		if (currentResult != null)
			currentResult.add(comp);
		// Passing true moves the flow position to the result's bottom and grows the covered box.
		spaceManager.occupy(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight(), true);
		return true;
	}

	/** Places an absolutely positioned result where it stands; the flow does not move. */
	public void addAbsolute(JRVisiableResult comp)
	{
		if (currentResult != null)
			currentResult.add(comp);
		// Passing false grows the covered box but leaves the flow position as it is.
		spaceManager.occupy(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight(), false);
	}

	/** Ends the pass: the absolutely positioned children are laid out in the space there is. */
	public void breaking(boolean preBreakPage) throws UserException
	{
		if (absManager == null || absManager.isFinished())
			return;
		try {
			// Any other checked exception from the absolute layout is wrapped, because breaking
			// declares only UserException.
			absManager.layout(preBreakPage);
		} catch (UserException e) {
			throw e;
		} catch (Exception e) {
			throw new UserException(e);
		}
	}

	public void finish()
	{
	}

	/** Takes back the flow from startPoint: the space below it is free again. */
	public void rollback(int startPoint, int endPoint)
	{
		// This only moves the flow up. A negative startPoint, or one at or below the current flow,
		// changes nothing.
		if (startPoint >= 0 && startPoint < spaceManager.getFlowPosition())
			spaceManager.setFlowPosition(startPoint);
	}

	/** Takes a placed result back out of the current result. */
	public void rollback(JRVisiableResult jrVR)
	{
		// Only the result is removed; its space is not given back here, so layoutPageHeaders pairs
		// this with rollback(start, start).
		if (jrVR != null && currentResult != null)
			currentResult.getChildren().removeElement(jrVR);
	}

	public JReportEngine getEngine()
	{
		return env == null ? null : env.engine;
	}
}
