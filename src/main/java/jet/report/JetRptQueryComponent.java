/*
 * Differs from JetRptBox only in the instance prefix it reports, and it is the base of the query
 * float.
 */
package jet.report;

/**
 * A positioned report object of kind QueryComponent; everything it has comes from JetRptBox.
 */
public class JetRptQueryComponent extends JetRptBox
{
	public String getInstancePrefix()
	{
		return "QueryComponent";
	}
}
