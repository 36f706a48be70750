/*
 * Gives its instances the name prefix Control and overrides nothing else.
 */
package jet.report;

/**
 * A positioned report object of kind Control; everything it has comes from JetRptBox.
 */
public class JetRptControl extends JetRptBox
{
	public String getInstancePrefix()
	{
		return "Control";
	}
}
