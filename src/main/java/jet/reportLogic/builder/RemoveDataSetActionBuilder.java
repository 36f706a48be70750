/*
 * Builds an action with one removal step that takes a data set out of the container it reports as
 * its parent. The report given at construction is passed along.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

/**
 * Removes a data set from the data sets of its report set.
 */
public class RemoveDataSetActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptDataSet dataSet;

	public RemoveDataSetActionBuilder(Object report, Object dataSet) {
		this.report = (JetRptReport)report;
		this.dataSet = (JetRptDataSet)dataSet;
	}

	public Action build() {
		OtherObjectAction action = new OtherObjectAction();
		// The parent is read when build runs, not when the builder is made.
		action.prepareToRemove(-5, this.report, this.dataSet.getParent(), this.dataSet);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
