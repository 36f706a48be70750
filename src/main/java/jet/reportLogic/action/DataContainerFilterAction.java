/*
 * Changes one of three filters on a data container as a step that can be undone, through the
 * DataContainerLogic from ObjectLogicFactory. Each prepare method fixes the action type and the
 * new filter. edit, called by doAtomicAction, reads the container's current filter into oldFilter
 * and then writes the new one. Undo writes oldFilter back the same way. For types 5 and 6, a null
 * filter leads to a clear call instead of a set call. Type 5 also passes the filter to the view
 * centre, both on the run and on undo.
 */
package jet.reportLogic.action;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.report.JetRptDataContainer;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Sets the filter of a data container (type 4), its browser filter (type 5) or its drill filter
 * (type 6). The stored
 * filter of type 4 is turned into a data engine
 * expression when the action is prepared, in the data set the container uses; a filter that
 * can't be turned fails the prepare. A browser filter also goes to the view centre given, which
 * the run takes it from. Undo puts back the filter the container had before, or
 * clears it when it had none.
 */
public class DataContainerFilterAction extends UndoRedoableAction
                                       implements Editable {

	private DataContainerLogic dataContainerLogic;
	private JetRptDataContainer dataContainer;
	/**
	 * For type 4 this is the expression already converted; for types 5 and 6 it may be null.
	 */
	private IExpression filter;
	/**
	 * Captured by edit at run time, so undo restores the state from just before the run.
	 */
	private IExpression oldFilter;
	/** The container kind of a browser filter (type 5). */
	private int browserContainer;
	/** The view centre whose run takes the browser filter (type 5); null for none. */
	private ReportViewCenter viewCenter;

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
		// Because the conversion happens here, a filter that can't be converted throws
		// ActionException from prepareToSet before the container is touched.
		try {
			this.filter = new CvJetExpression().cvExpression(
					this.dataContainerLogic.getUsedDataSet(dataContainer), filter, false);
		} catch (ConditionException e) {
			throw new ActionException(e);
		}
	}

	/**
	 * Sets the browser filter of the container for that container kind (type 5), and in the view
	 * centre when one is given; a null filter clears it.
	 */
	public void prepareToSetBrowser(JetRptDataContainer dataContainer, IExpression filter, int container,
			ReportViewCenter viewCenter) {
		this.actionType = 5;
		this.viewCenter = viewCenter;
		this.dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		this.dataContainer = dataContainer;
		this.filter = filter;
		this.browserContainer = container;
		this.undoable = false;
		this.redoable = false;
	}

	/**
	 * Sets the drill filter of the container (type 6); a null filter clears it.
	 */
	public void prepareToSetDrill(JetRptDataContainer dataContainer, IExpression filter) {
		this.actionType = 6;
		this.dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		this.dataContainer = dataContainer;
		this.filter = filter;
		this.undoable = false;
		this.redoable = false;
	}

	protected Object doAtomicAction() {
		// Any type outside 4 to 6, including the unprepared -1, does nothing and returns null.
		if (actionType < 4 || actionType > 6)
			return null;
		this.edit();
		this.undoable = true;
		this.redoable = false;
		return this.dataContainer;
	}

	public void edit() {
		if (actionType == 6) {
			this.oldFilter = this.dataContainerLogic.getDrillIExpression(this.dataContainer);
			setDrill(this.filter);
			return;
		}
		if (actionType == 5) {
			this.oldFilter = this.dataContainerLogic.getBrowserIExpression(this.dataContainer, this.browserContainer);
			if (this.filter == null)
				this.dataContainerLogic.clearBrowserIExpression(this.dataContainer, this.browserContainer);
			else
				this.dataContainerLogic.setBrowserIExpression(this.dataContainer, this.filter, this.browserContainer);
			// The cast needs the filter to be an IBooleanExpression or null; a null filter is
			// handed to the view centre as null.
			if (this.viewCenter != null)
				this.viewCenter.setBrowseFilter(this.dataContainer.getInstName(), (IBooleanExpression)this.filter);
			return;
		}
		// If the current filter can't be read, oldFilter stays null and undo clears the filter
		// instead of restoring it.
		try {
			this.oldFilter = this.dataContainerLogic.getIExpression(this.dataContainer);
		} catch (ConditionException e) {
			this.oldFilter = null;
		}
		this.dataContainerLogic.setIExpression(this.dataContainer, this.filter);
	}

	/**
	 * Shared by edit and undo, so a null drill filter always means a clear.
	 */
	private void setDrill(IExpression exp) {
		if (exp == null)
			this.dataContainerLogic.clearDrillIExpression(this.dataContainer);
		else
			this.dataContainerLogic.setDrillIExpression(this.dataContainer, exp);
	}

	/**
	 * For type 4, a null oldFilter clears the filter; that happens whether the container had no
	 * filter or its filter couldn't be read.
	 */
	public Object undo() {
		if (actionType == 6) {
			setDrill(this.oldFilter);
		} else if (actionType == 5) {
			if (this.oldFilter == null)
				this.dataContainerLogic.clearBrowserIExpression(this.dataContainer, this.browserContainer);
			else
				this.dataContainerLogic.setBrowserIExpression(this.dataContainer, this.oldFilter, this.browserContainer);
			// The old browser filter goes to the view centre as well, null included, so the run
			// again sees what the container holds.
			if (this.viewCenter != null)
				this.viewCenter.setBrowseFilter(this.dataContainer.getInstName(), (IBooleanExpression)this.oldFilter);
		} else if (this.oldFilter == null)
			this.dataContainerLogic.clearIExpression(this.dataContainer);
		else
			this.dataContainerLogic.setIExpression(this.dataContainer, this.oldFilter);
		this.undoable = false;
		this.redoable = true;
		return this.dataContainer;
	}
}
