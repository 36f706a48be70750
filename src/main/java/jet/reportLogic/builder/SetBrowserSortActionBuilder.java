/*
 * Builds one BrowserSortAction step whose kind is fixed by the public constructor used: 0 copies a
 * sort container, 1 sorts by one column in an order, and 2 sets a group panel's sort columns and
 * orders. All three share a private constructor for the report, target and view center, and build
 * dispatches on kind.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSortContainer;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.BrowserSortAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Sets the sort a browser user chose: the sort keys of the data container of target (a copy of
 * a sort container, or one column in an order of BrowserSortAction), or the sort columns and
 * orders of a group panel.
 */
public class SetBrowserSortActionBuilder extends EditingActionBuilder {

	private Object report;
	private JetRptObject target;
	private ReportViewCenter viewCenter;
	private JetRptSortContainer sort;
	private String column;
	/**
	 * Stays ORDER_NONE unless the column constructor sets it.
	 */
	private int order = BrowserSortAction.ORDER_NONE;
	private Vector sortBy;
	private Vector sortOrder;
	/**
	 * Holds 0, 1 or 2. Only the public constructors set it, and only build reads it.
	 */
	private int kind;

	public SetBrowserSortActionBuilder(Object report, Object target, ReportViewCenter viewCenter,
			JetRptSortContainer sort) {
		this(report, target, viewCenter);
		this.sort = sort;
		this.kind = 0;
	}

	public SetBrowserSortActionBuilder(Object report, Object target, ReportViewCenter viewCenter,
			String column, int order) {
		this(report, target, viewCenter);
		this.column = column;
		this.order = order;
		this.kind = 1;
	}

	/**
	 * target holds the group panel here. build casts it to JetRptGroupPanel, so another type fails
	 * only at build time.
	 */
	public SetBrowserSortActionBuilder(Object report, Object groupPanel, ReportViewCenter viewCenter,
			Vector sortBy, Vector sortOrder) {
		this(report, groupPanel, viewCenter);
		this.sortBy = sortBy;
		this.sortOrder = sortOrder;
		this.kind = 2;
	}

	private SetBrowserSortActionBuilder(Object report, Object target, ReportViewCenter viewCenter) {
		this.report = report;
		this.target = (JetRptObject)target;
		this.viewCenter = viewCenter;
	}

	/**
	 * Uses target itself when it is a data container; otherwise it asks the data container logic
	 * for one. Because build calls this, the lookup happens at build time.
	 */
	private JetRptDataContainer container() {
		if (this.target instanceof JetRptDataContainer)
			return (JetRptDataContainer)this.target;
		return ObjectLogicFactory.getDataContainerLogic().getDataContainer(this.target, true);
	}

	public Action build() {
		BrowserSortAction action = new BrowserSortAction();
		if (this.kind == 2)
			action.prepareToSetGroupSort((JetRptGroupPanel)this.target, this.sortBy, this.sortOrder);
		else if (this.kind == 1)
			action.prepareToSortBy(container(), this.column, this.order);
		else
			action.prepareToSetSort(container(), this.sort);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
