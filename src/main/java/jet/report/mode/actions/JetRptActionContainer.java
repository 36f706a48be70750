/*
 * Names its instances "ActionContainer"; a step refers to an atomic action parented here instead
 * of owning it.
 */
package jet.report.mode.actions;

import jet.report.JetRptContainer;

/**
 * Holds the actions of a report and the atomic actions they share.
 */
public class JetRptActionContainer extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "ActionContainer";
	}
}
