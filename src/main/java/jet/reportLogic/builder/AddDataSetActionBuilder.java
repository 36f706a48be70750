/*
 * The constructor casts its arguments, so arguments of the wrong types fail there with a
 * ClassCastException. build queues one OtherObjectAction that puts dataSet into the list of data
 * sets and returns the builder's action.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

/**
 * Adds a data set to the data sets of the report set the report belongs to.
 */
public class AddDataSetActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptDataSet dataSet;

	public AddDataSetActionBuilder(Object report, Object dataSet) {
		this.report = (JetRptReport)report;
		this.dataSet = (JetRptDataSet)dataSet;
	}

	public Action build() {
		OtherObjectAction action = new OtherObjectAction();
		// The report has to belong to a report set already, since getReportset is called on it
		// here.
		action.prepareToInsert(-5, this.report, this.report.getReportset().getDataSets(), this.dataSet, -1);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
