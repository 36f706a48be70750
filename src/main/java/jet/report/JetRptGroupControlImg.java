/*
 * Supplies the instance prefix for the clickable group toggle image.
 */
package jet.report;

/**
 * The image a viewer clicks to open or close a group.
 */
public class JetRptGroupControlImg extends JetRptBox
{
	public String getInstancePrefix()
	{
		return "GroupControlImg";
	}
}
