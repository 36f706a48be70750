/*
 * Builds a single-step action that removes a page controller through OtherObjectAction, passing
 * the report and the controller's parent.
 */
package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Removes a page controller (a page start, page end or page breaker) from its container.
 */
public class RemovePageControllerActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetObject pageController;

	public RemovePageControllerActionBuilder(Object report, Object pageController) {
		this.report = (JetRptReport)report;
		this.pageController = (JetObject)pageController;
	}

	public Action build() {
		OtherObjectAction action = new OtherObjectAction();
		// The controller's parent is looked up when build runs, so moving it after construction
		// changes the container used.
		action.prepareToRemove(-5, this.report, this.pageController.getParent(), this.pageController);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
