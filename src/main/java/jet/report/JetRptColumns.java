/*
 * Adds only the instance prefix Columns to a plain container.
 */
package jet.report;

/**
 * The column attributes (JetRptColAttr children) of a data set.
 */
public class JetRptColumns extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "Columns";
	}
}
