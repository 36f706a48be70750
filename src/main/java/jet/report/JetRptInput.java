/*
 * Supplies the instance prefix for form input controls.
 */
package jet.report;

/**
 * An input control of a form.
 */
public class JetRptInput extends JetRptBox
{
	public String getInstancePrefix()
	{
		return "Input";
	}
}
