/*
 * Marks the sort action by returning custom action type 2 and naming its instances.
 */
package jet.report.mode.actions.cusAct;

import jet.report.mode.common.cusAction.CusDoSortAction;

/**
 * The built-in action that sorts the data of the object it applies to; its parameters are its
 * children.
 */
public class JetRptCusDoSortAction extends JetRptCustomAtomicAction implements CusDoSortAction
{
	public int getCustomizeActionType()
	{
		return 2;
	}

	public String getInstancePrefix()
	{
		return "CusDoSortAction";
	}
}
