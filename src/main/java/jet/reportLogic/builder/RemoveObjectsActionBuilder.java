/*
 * Builds one action that holds a removal step for each object in the vector. Each step is given
 * the object's own parent as its container.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.controls.JetObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Removes report objects from their containers, in the order given.
 */
public class RemoveObjectsActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private Vector objects;

	public RemoveObjectsActionBuilder(Object report, Vector objects) {
		this.report = (JetRptReport)report;
		this.objects = objects;
	}

	public Action build() {
		// A null vector gives an action with no steps. Each element must be a JetObject, or the
		// cast fails.
		for (int i = 0; this.objects != null && i < this.objects.size(); i++) {
			JetObject obj = (JetObject)this.objects.get(i);
			OtherObjectAction action = new OtherObjectAction();
			action.prepareToRemove(-5, this.report, obj.getParent(), obj);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}
}
