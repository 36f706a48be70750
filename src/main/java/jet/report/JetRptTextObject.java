/*
 * Adds only the instance prefix TextObject to what the box gives.
 */
package jet.report;

/**
 * A positioned report object of kind TextObject; everything it has comes from JetRptBox.
 */
public class JetRptTextObject extends JetRptBox
{
	public String getInstancePrefix()
	{
		return "TextObject";
	}
}
