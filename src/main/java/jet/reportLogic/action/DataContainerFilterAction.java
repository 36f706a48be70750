package jet.reportLogic.action;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Sets the filter of a data container (type 4). The stored filter is turned into a data engine
 * expression when the action is prepared, in the data set the container uses; a filter that
 * can't be turned fails the prepare. Undo puts back the filter the container had before, or
 * clears it when it had none.
 */
public class DataContainerFilterAction extends AtomicAction
                                       implements Editable,
                                                  UndoRedoable {

	private DataContainerLogic dataContainerLogic;
	private JetRptDataContainer dataContainer;
	private IExpression filter;
	private IExpression oldFilter;

	private boolean undoable;
	private boolean redoable;

	public DataContainerFilterAction()
	{
		super(-1);
	}

	public void prepareToSet(JetRptDataContainer dataContainer, JetFilterExpression filter)
		throws ActionException {
		this.actionType = 4;
		this.dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		this.dataContainer = dataContainer;
		this.undoable = false;
		this.redoable = false;
		try {
			this.filter = new CvJetExpression().cvExpression(
					this.dataContainerLogic.getUsedDataSet(dataContainer), filter, false);
		} catch (ConditionException e) {
			throw new ActionException(e);
		}
	}

	protected Object doAtomicAction() {
		if (actionType != 4)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.dataContainer;
	}

	public void edit() {
		try {
			this.oldFilter = this.dataContainerLogic.getIExpression(this.dataContainer);
		} catch (ConditionException e) {
			this.oldFilter = null;
		}
		this.dataContainerLogic.setIExpression(this.dataContainer, this.filter);
	}

	public Object undo() {
		if (this.oldFilter == null)
			this.dataContainerLogic.clearIExpression(this.dataContainer);
		else
			this.dataContainerLogic.setIExpression(this.dataContainer, this.oldFilter);
		this.undoable = false;
		this.redoable = true;
		return this.dataContainer;
	}

	public Object redo() {
		Object redoObj = this.doAtomicAction();
		this.undoable = true;
		this.redoable = false;
		return redoObj;
	}

	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() { return this.undoable; }
	public boolean isRedoable() { return this.redoable; }
}
