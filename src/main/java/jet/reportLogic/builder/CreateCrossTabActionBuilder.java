/*
 * Builds a one-step edit whose CrosstableAction creates the cross table from info; no report or
 * parent is given, so placing the new cross table is left to whoever reads it from the action.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportLogic.objectInfo.CrosstableInfo;

/**
 * Creates the cross table info describes; the action gives it back.
 */
public class CreateCrossTabActionBuilder extends EditingActionBuilder {

	private CrosstableInfo info;

	public CreateCrossTabActionBuilder(CrosstableInfo info) {
		this.info = info;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToCreate(this.info);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
