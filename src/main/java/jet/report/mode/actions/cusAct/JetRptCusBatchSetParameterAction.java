/*
 * Marks the set-parameters action by returning custom action type 3 and naming its instances;
 * everything else comes from the custom action base.
 */
package jet.report.mode.actions.cusAct;

import jet.report.mode.common.cusAction.CusBatchSetParameterAction;

/**
 * The built-in action that sets the parameters of the data of the object it applies to; its parameters are its
 * children.
 */
public class JetRptCusBatchSetParameterAction extends JetRptCustomAtomicAction implements CusBatchSetParameterAction
{
	public int getCustomizeActionType()
	{
		return 3;
	}

	public String getInstancePrefix()
	{
		return "CusBatchSetParameterAction";
	}
}
