/*
 * Runs an event as an ordered list of steps held in parent. Each step yields its atomic action,
 * and expansion, lookup and equality all walk that list in the same order.
 */
package jet.report.mode.actions;

import jet.report.JetRptContainer;
import jet.report.mode.common.RptAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptSubActionItem;

/**
 * What an event runs: its steps (JetRptSubActionItem children) in order.
 */
public class JetRptAction extends JetRptContainer implements RptAction
{
	public String getInstancePrefix()
	{
		return "Action";
	}

	public RptAtomicAction[] expandAndGetAllAtomicAction()
	{
		// Gathers the atomic action of each step in order, skipping entries that are not steps and
		// steps with no action, so the array can be shorter than parent.
		java.util.Vector v = new java.util.Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof RptSubActionItem )
			{
				RptAtomicAction a = ((RptSubActionItem) parent.elementAt( i )).getAtomicAction();
				if( a != null )
					v.addElement( a );
			}
		}
		return (RptAtomicAction[]) v.toArray( new RptAtomicAction[v.size()] );
	}

	public RptSubActionItem getSubActionAt( int i )
	{
		// An index out of range gives null; an index in range casts the entry to a step.
		return i >= 0 && i < parent.size() ? (RptSubActionItem) parent.elementAt( i ) : null;
	}

	public int indexOf( RptAtomicAction atomicAction )
	{
		for( int i = 0; i < parent.size(); i++ )
		{
			// Matches by identity, not isEqual, so an equal copy of a step's action is not found.
			if( parent.elementAt( i ) instanceof RptSubActionItem
				&& ((RptSubActionItem) parent.elementAt( i )).getAtomicAction() == atomicAction )
				return i;
		}
		return -1;
	}

	/** True when both run equal atomic actions in the same order. */
	public boolean isEqual( RptAction action )
	{
		if( action == null )
			return false;
		RptAtomicAction[] mine = expandAndGetAllAtomicAction();
		RptAtomicAction[] other = action.expandAndGetAllAtomicAction();
		// Differing counts end the check early; otherwise pairs are compared position by position,
		// so the same actions in another order are not equal.
		if( mine.length != other.length )
			return false;
		for( int i = 0; i < mine.length; i++ )
		{
			if( !mine[i].isEqual( other[i] ) )
				return false;
		}
		return true;
	}
}
