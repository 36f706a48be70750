/*
 * Only names its instances "ModeContainer"; all of its holding comes from the container base.
 */
package jet.report.mode;

import jet.report.JetRptContainer;

/**
 * Holds the web modes (JetRptMode) of the objects of a report.
 */
public class JetRptModeContainer extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "ModeContainer";
	}
}
