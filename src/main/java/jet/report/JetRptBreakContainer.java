/*
 * Walks a report tree built from break containers. The child lookups scan the elements held in
 * parent and filter them by type, while the sibling lookups and getPage go through getParent.
 * getDetails recurses into nested break containers; the other child lookups look one level down
 * only. All results come back in child order, and an empty parent gives null or an empty vector.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;

/**
 * A container that breaks the records of its data: the report panel, group panels and page
 * panels. Its children are the header and footer sections, the detail panels and the nested
 * break containers. Like JRObjectTemplate it keeps its engine values in primitive fields, set
 * through setInt, setPrimUnit and setChangeBy.
 */
public abstract class JetRptBreakContainer extends JetRptContainer
{
	/**
	 * The first child that is itself a break container, the next level of breaking, or null.
	 */
	public JetRptBreakContainer nextBreakContainer()
	{
		// Returns the first match only; any later break containers among the children are reached
		// through getSiblingContainer on that one.
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof JetRptBreakContainer )
				return (JetRptBreakContainer) parent.elementAt( i );
		}
		return null;
	}

	/** The header sections among the children, in order. */
	public Vector getHeaders()
	{
		return childrenOf( JetRptHeaderPanel.class );
	}

	/** The footer sections among the children, in order. */
	public Vector getFooters()
	{
		return childrenOf( JetRptFooterPanel.class );
	}

	/**
	 * Shared filter for getHeaders and getFooters; isInstance also admits subclasses of type.
	 */
	private Vector childrenOf( Class type )
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( type.isInstance( parent.elementAt( i ) ) )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}

	/**
	 * Appends to vDetails every detail panel below this container, nested break containers
	 * included, in child order.
	 */
	public void getDetails( Vector vDetails )
	{
		// Depth first, so a nested container's details are appended where that container sits,
		// e.g. children [Detail A, Group G holding Detail B, Detail C] give A, B, C.
		for( int i = 0; i < parent.size(); i++ )
		{
			Object obj = parent.elementAt( i );
			if( obj instanceof JetRptDetailPanel )
				vDetails.addElement( obj );
			else if( obj instanceof JetRptBreakContainer )
				((JetRptBreakContainer) obj).getDetails( vDetails );
		}
	}

	/**
	 * The detail panels and group panels directly under this container, in child order; from is
	 * not used.
	 */
	public Vector getDetails_Groups( Object from )
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			Object obj = parent.elementAt( i );
			if( obj instanceof JetRptDetailPanel || obj instanceof JetRptGroupPanel )
				v.addElement( obj );
		}
		return v;
	}

	/** The branch names of the parallel detail and group panels directly under this container. */
	public Vector getParallelNodes()
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			Object obj = parent.elementAt( i );
			if( obj instanceof JetRptParallelDetailPanel )
				v.addElement( ((JetRptParallelDetailPanel) obj).branchName.get() );
			else if( obj instanceof JetRptParallelGroupPanel )
				v.addElement( ((JetRptParallelGroupPanel) obj).branchName.get() );
		}
		return v;
	}

	/**
	 * The n-th break container among the siblings of this one, counting this one as the first, or
	 * null when there are fewer.
	 */
	public Object getNSiblingContainer( int n )
	{
		// Without a parent only n == 1 can match, and the match is this container.
		JetContainable p = getParent();
		if( p == null )
			return n == 1 ? this : null;
		Vector siblings = p.getChildren();
		int count = 0;
		// Counting starts at this container's own index, so n == 1 returns this, and non-container
		// siblings are skipped, e.g. [this, Header, B, C] with n == 2 gives B. If this is not
		// among the siblings, indexOf gives -1 and the loop never runs; n <= 0 never matches.
		for( int i = siblings.indexOf( this ); i >= 0 && i < siblings.size(); i++ )
		{
			if( siblings.elementAt( i ) instanceof JetRptBreakContainer && ++count == n )
				return siblings.elementAt( i );
		}
		return null;
	}

	/**
	 * The next break container among the siblings after from (after this one when from is null),
	 * or null.
	 */
	public Object getSiblingContainer( Object from )
	{
		JetContainable p = getParent();
		if( p == null )
			return null;
		Vector siblings = p.getChildren();
		// When from is not among the siblings, start is -1 and the loop condition fails at once,
		// giving null.
		int start = siblings.indexOf( from == null ? this : from );
		for( int i = start + 1; start >= 0 && i < siblings.size(); i++ )
		{
			if( siblings.elementAt( i ) instanceof JetRptBreakContainer )
				return siblings.elementAt( i );
		}
		return null;
	}

	/** The page panel this container is laid out on, or null. */
	public JetRptPagePanel getPage()
	{
		JetObject o = this;
		// Walks up through getParent, casting each parent to JetObject; reaching the root without
		// a page panel yields null.
		while( o != null && !(o instanceof JetRptPagePanel) )
			o = (JetObject) o.getParent();
		return (JetRptPagePanel) o;
	}
}
