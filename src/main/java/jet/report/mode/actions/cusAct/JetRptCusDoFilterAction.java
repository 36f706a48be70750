/*
 * Marks the filter action by returning custom action type 1 and naming its instances.
 */
package jet.report.mode.actions.cusAct;

import jet.report.mode.common.cusAction.CusDoFilterAction;

/**
 * The built-in action that filters the data of the object it applies to; its parameters are its
 * children.
 */
public class JetRptCusDoFilterAction extends JetRptCustomAtomicAction implements CusDoFilterAction
{
	public int getCustomizeActionType()
	{
		return 1;
	}

	public String getInstancePrefix()
	{
		return "CusDoFilterAction";
	}
}
