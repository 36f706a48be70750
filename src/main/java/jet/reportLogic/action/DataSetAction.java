/*
 * Builds a JetRptDataSet through ReportSetLogic, choosing the factory method by kind and passing
 * the names array by position. prepareToCreate stores the inputs and clears any earlier result.
 * doAtomicAction creates the data set once and returns that same one on later runs. There is no
 * undo, since the class extends AtomicAction rather than UndoRedoableAction.
 */
package jet.reportLogic.action;

import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;

/**
 * Creates a data set (type 1) of a kind of DataSet (DATA_MODELING, DATA_QUERY, DATA_HDS,
 * DATA_ON_DEMAND) from the names that make it: the catalog file, then the data source, the query
 * (the modeling name for a modeling data set) and the business logic. It is not yet put in a
 * report set.
 */
public class DataSetAction extends AtomicAction implements Creatable {

	private int kind;
	private String[] names;
	private JetRptDataSet dataSet;

	public DataSetAction() {
		super(-1);
	}

	public void prepareToCreate(int kind, String[] names) {
		this.actionType = 1;
		this.kind = kind;
		this.names = names;
		this.dataSet = null;
	}

	protected Object doAtomicAction() {
		if (actionType != 1)
			return null;
		if (this.dataSet == null)
			create();
		return this.dataSet;
	}

	private String name(int i) {
		// Missing positions read as null, so a short or null array still reaches the factory. For
		// example, two names for an on-demand set give null for both the query and the business
		// logic.
		return this.names != null && i < this.names.length ? this.names[i] : null;
	}

	public void create() {
		ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();
		switch (this.kind) {
			case DataSet.DATA_MODELING:
				this.dataSet = logic.createModelingDataSet(name(0), name(1));
				break;
			case DataSet.DATA_HDS:
				this.dataSet = logic.createHDSDataSet(name(0), name(1), name(2));
				break;
			case DataSet.DATA_ON_DEMAND:
				this.dataSet = logic.createOnDemandDataSet(name(0), name(1), name(2), name(3));
				break;
			// Any kind not matched above, DATA_QUERY included, builds a query data set.
			default:
				this.dataSet = logic.createQueryDataSet(name(0), name(1), name(2), name(3));
				break;
		}
	}

	public Object getCreation() {
		return this.dataSet;
	}
}
