/*
 * Differs from a query component only in the instance prefix it reports.
 */
package jet.report;

/**
 * A positioned report object of kind QueryFloat; everything it has comes from JetRptBox.
 */
public class JetRptQueryFloat extends JetRptQueryComponent
{
	public String getInstancePrefix()
	{
		return "QueryFloat";
	}
}
