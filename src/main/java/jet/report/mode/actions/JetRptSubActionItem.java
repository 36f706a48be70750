/*
 * Links a step to one atomic action, either through the SharedAction reference or as its own
 * child. getType and getAtomicAction read the reference first, and setAtomicAction clears both
 * forms before choosing one by the action's current parent.
 */
package jet.report.mode.actions;

import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.report.JetRptContainer;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptSubActionItem;

/**
 * A step of an action. An atomic action that stands in the action container of the report is
 * shared: the step refers to it (SHARED). Any other atomic action becomes the child of the step
 * (OWN).
 */
public class JetRptSubActionItem extends JetRptContainer implements RptSubActionItem
{
	/**
	 * Set only when the action's parent is the action container; otherwise it stays null.
	 */
	public JetQualifyReference sharedAction;

	public JetRptSubActionItem()
	{
		sharedAction = new JetQualifyReference( this, "SharedAction" );
	}

	public JetRptSubActionItem( RptAtomicAction action )
	{
		this();
		setAtomicAction( action );
	}

	public String getInstancePrefix()
	{
		return "SubActionItem";
	}

	public int getType()
	{
		return sharedAction.getObject() != null ? SHARED : OWN;
	}

	public RptAtomicAction getAtomicAction()
	{
		Object shared = sharedAction.getObject();
		// A shared reference wins over any child; among the children, the first atomic action is
		// used.
		if( shared != null )
			return (RptAtomicAction) shared;
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof RptAtomicAction )
				return (RptAtomicAction) parent.elementAt( i );
		}
		return null;
	}

	public void setAtomicAction( RptAtomicAction action )
	{
		// Walks backwards so that removing an entry does not shift the entries still to be
		// visited.
		for( int i = parent.size() - 1; i >= 0; i-- )
		{
			if( parent.elementAt( i ) instanceof RptAtomicAction )
			{
				// an action taken over by another step or by the container keeps its new parent
				JetObject old = (JetObject) parent.remove( i );
				if( old.getParent() == this )
					old.setParentDirectly( null );
			}
		}
		// Cleared even when a shared action is set next, so a step never holds both forms at once.
		sharedAction.setObject( null );
		if( action == null )
			return;
		// Example: an action already parented by the container gives SHARED; an action with any
		// other parent, or none, is added as a child and gives OWN.
		if( ((JetObject) action).getParent() instanceof JetRptActionContainer )
			sharedAction.setObject( action );
		else
			add( (JetObject) action );
	}
}
