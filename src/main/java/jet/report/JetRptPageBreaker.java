/*
 * Supplies the instance prefix for page break markers.
 */
package jet.report;

/**
 * Forces a new page where it stands among the children of a report body.
 */
public class JetRptPageBreaker extends JetRptObject
{
	public String getInstancePrefix()
	{
		return "PageBreaker";
	}
}
