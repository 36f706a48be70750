/*
 * Builds an edit that sets the grid height of one row of a tabular. A TabulaAction is queued for
 * the given tabular and, when getOriginalObject returned another instance, a second one carrying
 * the same row and height is queued for it.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TabulaAction;
import jet.reportset.JetRptReport;

/**
 * 设置表格设计中的各行格网的高度
 */
public class SetTabulaRowGridHeightBuilder extends EditingActionBuilder{
	private JetRptReport 	    report;
	private JetRptTabular 		tabular;
	private JetRptTabular 		origTabular;
	private int row;
	private int height;

	public SetTabulaRowGridHeightBuilder(Object report,Object tabular,int row,int height){
		this.report=(JetRptReport)report;
		this.tabular=(JetRptTabular)tabular;
		this.origTabular=(JetRptTabular)getOriginalObject(this.report,this.tabular);
		this.row=row;
		this.height=height;
	}

	public Action build(){
		TabulaAction action=new TabulaAction();
		// The row and height are passed through unchanged, and only TabulaAction interprets
		// them.
		action.prepareToSetRowGridHeight(this.tabular,this.row,this.height);
		getAction().addAtomicAction(action);

		// The mirrored action is added after the first one, so both objects change within one
		// composite action.
		if(this.origTabular!=this.tabular){
			action=new TabulaAction();
			action.prepareToSetRowGridHeight(this.origTabular,this.row,this.height);
			getAction().addAtomicAction(action);
		}

		return getAction();
	}
}
