package jet.report;

/**
 * The sort keys (JetRptSort children) that a browser user has set on a data container.
 */
public class JetRptSortContainer extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "SortContainer";
	}
}
