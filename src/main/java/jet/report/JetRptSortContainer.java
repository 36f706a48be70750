/*
 * Lets the sort keys be counted and read by index: size and elementAt pass straight through to the
 * list that getChildren returns.
 */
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

	/** The number of children. */
	public int size()
	{
		return getChildren().size();
	}

	/** The child at that index, in order. */
	public Object elementAt( int index )
	{
		return getChildren().elementAt( index );
	}
}
