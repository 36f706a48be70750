package jet.reportLogic.service;

import java.util.Vector;

import jet.reportLogic.action.Action;

/**
 * Runs the actions of a report and keeps them for undo, without a report view center. The
 * action manager of a report view (ActionManagerForService) is one.
 */
public interface ActionManager
{

	/**
	 * Runs the action as one step and returns what it gives back.
	 */
	public Vector doAction(Action action);
}
