/*
 * Replaces a data container with a new one made by the subclass. build asks createTarget for the
 * new container and copies the source's data inheritance, data set and x and y position onto it.
 * It then queues the removal of the source and the insertion of the target under the same parent,
 * at the same index.
 */
package jet.reportLogic.builder;

import jet.controls.JetContainable;
import jet.report.JetRptDataContainer;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * The base of the builders that turn a data container into another kind (a table, a chart, a
 * cross table): the new container takes the place, data set, data inheritance and position of
 * the source, which is removed.
 */
abstract class ConvertActionBuilder extends EditingActionBuilder {

	protected JetRptReport report;
	protected JetRptDataContainer source;

	protected ConvertActionBuilder(Object report, Object source) {
		this.report = (JetRptReport)report;
		this.source = (JetRptDataContainer)source;
	}

	/** The container that replaces the source. */
	protected abstract JetRptDataContainer createTarget();

	public Action build() {
		JetRptDataContainer target = createTarget();
		target.dataInherit.set(this.source.dataInherit.get());
		target.dataSet.setObject(this.source.dataSet.getObject());
		target.x.set(this.source.x.get());
		target.y.set(this.source.y.get());
		JetContainable parent = this.source.getParent();
		// Parent and index are read before the removal step is queued, so the target is inserted
		// at the exact slot the source held among its siblings.
		int index = this.source.getIndexInChildren();
		OtherObjectAction remove = new OtherObjectAction();
		remove.prepareToRemove(-5, this.report, parent, this.source);
		getAction().addAtomicAction(remove);
		OtherObjectAction insert = new OtherObjectAction();
		insert.prepareToInsert(-5, this.report, parent, target, index);
		getAction().addAtomicAction(insert);
		return getAction();
	}
}
