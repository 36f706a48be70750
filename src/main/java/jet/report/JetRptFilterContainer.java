/*
 * Adds only the instance prefix FilterContainer to a plain container.
 */
package jet.report;

/**
 * The filter of a data source of a report written before data sets.
 */
public class JetRptFilterContainer extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "FilterContainer";
	}
}
