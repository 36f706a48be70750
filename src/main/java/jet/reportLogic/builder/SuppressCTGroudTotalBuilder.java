/*
 * Builds an edit that turns the display of grand totals of a crosstab on or off, for the side
 * chosen by rowGroudTotal.
 */
package jet.reportLogic.builder;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * 设置/解除交叉分析设计中的所有合计显示属性
 */

public class SuppressCTGroudTotalBuilder extends EditingActionBuilder {
	private   JetRptReport report;
	private   JetRptCTCrossTab crosstab;
	private   boolean          rowGroudTotal;
	private   boolean   	   suppressgroudtotal;

	public SuppressCTGroudTotalBuilder(Object report,Object crosstab,boolean rowGroudTotal,boolean suppressgroudtotal){
		this.report =(JetRptReport)report;
		this.crosstab=(JetRptCTCrossTab)crosstab;
		this.rowGroudTotal=rowGroudTotal;
		this.suppressgroudtotal=suppressgroudtotal;
	}

	public Action build(){
		CrosstableAction action=new CrosstableAction();
		// Only the crosstab passed in is changed; no original object is looked up, so a single
		// action is queued.
		action.prepareToSuppressGroudTotal(this.crosstab,this.rowGroudTotal,this.suppressgroudtotal);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
