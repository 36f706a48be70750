/*
 * A group panel that adds one string property, Branch, next to the grouping it inherits, and
 * reports the instance prefix ParallelGroup.
 */
package jet.report;

import jet.controls.JetString;

/**
 * A group panel that groups one branch of parallel data, named by branchName.
 */
public class JetRptParallelGroupPanel extends JetRptGroupPanel
{
	public JetString branchName;

	public JetRptParallelGroupPanel()
	{
		branchName = new JetString( this, "Branch" );
	}

	public String getInstancePrefix()
	{
		return "ParallelGroup";
	}
}
