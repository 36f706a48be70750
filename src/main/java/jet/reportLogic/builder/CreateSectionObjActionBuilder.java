/*
 * Builds a one-step edit whose SectionObjectAction creates the banded object from info; like the
 * other create builders it takes no report, so this edit does not place the result anywhere.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.SectionObjectAction;
import jet.reportLogic.objectInfo.SectionObjectInfo;

/**
 * Creates the banded object info describes; the action gives it back.
 */
public class CreateSectionObjActionBuilder extends EditingActionBuilder {

	private SectionObjectInfo info;

	public CreateSectionObjActionBuilder(SectionObjectInfo info) {
		this.info = info;
	}

	public Action build() {
		SectionObjectAction action = new SectionObjectAction();
		action.prepareToCreate(this.info);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
