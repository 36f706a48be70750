package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TabulaAction;
import jet.reportset.JetRptReport;

/**
 * 根据指定的属性将表格设计一分为多个复制品
 */

public class SplitTabulaBuilder extends EditingActionBuilder{
	private JetRptReport report;
	private JetRptTabular tabular;
	private JetRptTabular origTabular;
	private int value;
	private int size;
	private int isMaximun;

	public SplitTabulaBuilder(Object report,Object tabular,int value,int size,int isMaximun){
		this.report=(JetRptReport)report;
		this.tabular=(JetRptTabular)tabular;
		this.origTabular=(JetRptTabular)getOriginalObject(this.report,this.tabular);
		this.value=value;
		this.size=size;
		this.isMaximun=isMaximun;
	}

	public Action build(){
		TabulaAction action=new TabulaAction();
		// All four arguments, including isMaximun, go to TabulaAction unchanged. This builder does
		// no checking of its own.
		action.prepareToSplit(this.tabular,this.value,this.size,this.isMaximun);
		getAction().addAtomicAction(action);

		// The original tabular is split with the same arguments only when it is a different object
		// from the edited one.
		if(this.origTabular!=this.tabular){
			action=new TabulaAction();
			action.prepareToSplit(this.origTabular,this.value,this.size,this.isMaximun);
			getAction().addAtomicAction(action);
		}

		return getAction();
	}
}
