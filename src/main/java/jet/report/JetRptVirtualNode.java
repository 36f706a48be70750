/*
 * A container that adds only the instance prefix VirtualNode to what it inherits.
 */
package jet.report;

/**
 * A node that only groups objects in the tree.
 */
public class JetRptVirtualNode extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "VirtualNode";
	}
}
