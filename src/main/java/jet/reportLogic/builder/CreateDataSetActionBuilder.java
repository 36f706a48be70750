/*
 * Builds a one-step edit whose DataSetAction creates a data set from a kind code and a names
 * array; both are passed on unchecked and uncopied, so DataSetAction decides their meaning and
 * order.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.DataSetAction;

/**
 * Creates a data set of a kind of DataSet from its names: catalog file, data source, query and
 * business logic (see DataSetAction). The action gives back the data set.
 */
public class CreateDataSetActionBuilder extends EditingActionBuilder {

	private int kind;
	private String[] names;

	public CreateDataSetActionBuilder(int kind, String[] names) {
		this.kind = kind;
		this.names = names;
	}

	public Action build() {
		DataSetAction action = new DataSetAction();
		action.prepareToCreate(this.kind, this.names);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
