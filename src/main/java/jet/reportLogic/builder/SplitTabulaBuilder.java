/*
 * Builds an edit that splits one cell of a tabular, identified by cellId, into the given number of
 * rows and columns. A TabulaAction is queued for the given tabular and, when getOriginalObject
 * returned a different instance, a second one with the same arguments is queued for it.
 */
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
	private int cellId;
	private int rows;
	private int columns;

	public SplitTabulaBuilder(Object report,Object tabular,int cellId,int rows,int columns){
		this.report=(JetRptReport)report;
		this.tabular=(JetRptTabular)tabular;
		this.origTabular=(JetRptTabular)getOriginalObject(this.report,this.tabular);
		this.cellId=cellId;
		this.rows=rows;
		this.columns=columns;
	}

	public Action build(){
		TabulaAction action=new TabulaAction();
		// All four arguments, including columns, go to TabulaAction unchanged. This builder does
		// no checking of its own.
		action.prepareToSplit(this.tabular,this.cellId,this.rows,this.columns);
		getAction().addAtomicAction(action);

		// The mirrored split reuses the same cellId, so both objects are split at the cell with
		// that id.
		if(this.origTabular!=this.tabular){
			action=new TabulaAction();
			action.prepareToSplit(this.origTabular,this.cellId,this.rows,this.columns);
			getAction().addAtomicAction(action);
		}

		return getAction();
	}
}
