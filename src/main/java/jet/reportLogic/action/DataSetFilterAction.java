/*
 * Changes a data set's filter or pre-filter as a step that can be undone, calling the data set
 * directly. The prepare methods record the new value and read the current one. edit and undo both
 * go through set, which uses the filter or the pre-filter according to the action type and ignores
 * the other argument.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportset.JetRptDataSet;

/**
 * Sets the filter of a data set (type 4) or its named pre-filter (type 5); null clears it. The
 * filter it had is read when the action is prepared, and undo puts it back.
 */
public class DataSetFilterAction extends UndoRedoableAction implements Editable {

	private JetRptDataSet dataSet;
	private IExpression filter;
	private IExpression oldFilter;
	private IExpressionInfo preFilter;
	private IExpressionInfo oldPreFilter;

	public DataSetFilterAction() {
		super(-1);
	}

	public void prepareToSetFilter(JetRptDataSet dataSet, IExpression filter) throws ConditionException {
		this.actionType = 4;
		this.dataSet = dataSet;
		this.filter = filter;
		this.oldFilter = dataSet.getIExpression();
		this.undoable = false;
		this.redoable = false;
	}

	public void prepareToSetPreFilter(JetRptDataSet dataSet, IExpressionInfo preFilter) throws ConditionException {
		this.actionType = 5;
		this.dataSet = dataSet;
		this.preFilter = preFilter;
		// Read at prepare time, so on undo any change made to the data set between prepare and run
		// is lost.
		this.oldPreFilter = dataSet.getPreIExpressionWithName(false);
		this.undoable = false;
		this.redoable = false;
	}

	protected Object doAtomicAction() {
		if (actionType != 4 && actionType != 5)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.dataSet;
	}

	public void edit() {
		set(this.filter, this.preFilter);
	}

	private void set(IExpression exp, IExpressionInfo info) {
		try {
			if (actionType == 4)
				this.dataSet.setIExpression(exp);
			else
				this.dataSet.setPreIExpression(info);
		} catch (ConditionException e) {
			// The exception is only logged, so doAtomicAction still marks the action undoable even
			// though nothing was set.
			JRLog.error(3, e);
		}
	}

	public Object undo() {
		set(this.oldFilter, this.oldPreFilter);
		this.undoable = false;
		this.redoable = true;
		return this.dataSet;
	}
}
