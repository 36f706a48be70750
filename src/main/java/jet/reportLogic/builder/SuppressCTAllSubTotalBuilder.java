/*
 * Builds an edit that turns the display of all subtotals of a crosstab on or off, for the row side
 * or the column side as isRow selects.
 */
package jet.reportLogic.builder;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * 设置/解除交叉分析设计的所有小计显示属性
 */

public class SuppressCTAllSubTotalBuilder extends EditingActionBuilder {
	private  JetRptReport 			report;
	private  JetRptCTCrossTab 		crosstab;
	private  boolean                isRow;
	private  boolean                suppresssubtotal;

	public SuppressCTAllSubTotalBuilder(Object report,Object crosstab,boolean isRow, boolean suppressSubTotal){
		this.report 		=(JetRptReport)report;
		this.crosstab 		=(JetRptCTCrossTab)crosstab;
		this.isRow        =isRow;
		this.suppresssubtotal=suppressSubTotal;
	}

	public Action build(){
		CrosstableAction action=new CrosstableAction();
		// Unlike the table builders, no original object is looked up, so exactly one action is
		// queued on the given crosstab.
		action.prepareToSuppressSubTotal(this.crosstab,this.isRow,this.suppresssubtotal);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
