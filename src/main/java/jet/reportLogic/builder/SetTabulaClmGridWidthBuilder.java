/*
 * Builds an edit that sets the grid width of one column of a tabular. A TabulaAction is queued for
 * the given tabular and, when getOriginalObject returned another instance, a second one carrying
 * the same column and width is queued for it.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TabulaAction;
import jet.reportset.JetRptReport;

/**
 * 设置表格设计中的各列格网的宽度
 */

public class SetTabulaClmGridWidthBuilder extends EditingActionBuilder {
	private  JetRptReport       report;
	private  JetRptTabular      tabular;
	private  JetRptTabular      origTabular;
	private  int column;
	private  int width;

	public SetTabulaClmGridWidthBuilder(Object report,Object tabular,int column,int width){
		this.report=(JetRptReport)report;
		this.tabular=(JetRptTabular)tabular;
		this.origTabular=(JetRptTabular)getOriginalObject(this.report,this.tabular);
		this.column=column;
		this.width=width;
	}

	public Action build(){
		TabulaAction action=new TabulaAction();
		// The column and width are passed through unchanged, and only TabulaAction interprets them.
		action.prepareToSetColumnGridWidth(this.tabular,this.column,this.width);
		getAction().addAtomicAction(action);

		// The mirrored action runs after the first one in the same composite action, so both
		// objects change together.
		if(this.origTabular!=this.tabular){
			action=new TabulaAction();
			action.prepareToSetColumnGridWidth(this.origTabular,this.column,this.width);
			getAction().addAtomicAction(action);
		}

		return getAction();
	}
}
