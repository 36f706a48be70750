/*
 * Builds an edit that sets a tabular's border spacing from a value and a size, applying it to the
 * given tabular and also to its original when that is a different instance.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TabulaAction;
import jet.reportset.JetRptReport;

/**
 * 设置表格设计的边框相对内部文本的空隙
 */


public class SetTabulaBorderSpacingBuilder extends EditingActionBuilder{
	private JetRptReport report;
	private JetRptTabular tabular;
	private JetRptTabular origTabular;
	private int value;
	private int size;

	public SetTabulaBorderSpacingBuilder(Object report,Object tabular,int value,int size){
		this.report=(JetRptReport)report;
		this.tabular=(JetRptTabular)tabular;
		this.origTabular=(JetRptTabular)getOriginalObject(this.report,this.tabular);
		this.value=value;
		this.size=size;
	}

	public Action build(){
		TabulaAction  action=new TabulaAction();
		// Both numbers are passed through unchanged; this builder does no checking of its own.
		action.prepareToSetBorderSpacing(this.tabular,this.value,this.size);
		getAction().addAtomicAction(action);

		// Identity comparison: when getOriginalObject returns the same instance, only one action
		// is queued.
		if(this.origTabular!=this.tabular){
			action=new TabulaAction();
			action.prepareToSetBorderSpacing(this.origTabular,this.value,this.size);
			getAction().addAtomicAction(action);
		}

		return getAction();
	}

}
