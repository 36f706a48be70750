/*
 * Stores each argument expression of a parameter as a child and records its child position in a
 * number property. Subclasses pair one such property with each argument, read and write it through
 * getArgAt and setArgAt, and compare arguments with same.
 */
package jet.report.mode.actions;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.report.JetRptContainer;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * The base of the parameters of atomic actions: a report object whose children are its
 * argument expressions, each found through a property holding its child index (-1 for none).
 */
public abstract class JetRptAtomicParam extends JetRptContainer implements RptAtomicParam
{
	/** The argument expression at the child index held by index, or null. */
	protected AtomicParamArgExp getArgAt( JetNumber index )
	{
		int i = index.get();
		// The stored index is checked against the current children and their type, so an index of
		// -1 or one that is out of range reads as no argument instead of failing.
		if( i >= 0 && i < parent.size() && parent.elementAt( i ) instanceof AtomicParamArgExp )
			return (AtomicParamArgExp) parent.elementAt( i );
		return null;
	}

	/**
	 * Puts exp in the place of the expression index points at (appended when there is none) and
	 * records its child index; null takes the old one out.
	 */
	protected void setArgAt( JetNumber index, AtomicParamArgExp exp )
	{
		AtomicParamArgExp old = getArgAt( index );
		// The old position is taken before the removal so the new expression lands where the old
		// one stood; an old one at 2 puts exp back at 2.
		int pos = old == null ? -1 : parent.indexOf( old );
		if( old != null )
			remove( (JetObject) old );
		if( exp == null )
		{
			index.set( -1 );
			return;
		}
		add( (JetObject) exp, pos );
		// The index is read back after the add instead of being assumed, because with pos -1 the
		// final place depends on add.
		index.set( parent.indexOf( exp ) );
	}

	/** Two expressions are equal when both are missing or isEquals says so. */
	protected static boolean same( AtomicParamArgExp a, AtomicParamArgExp b )
	{
		return a == null ? b == null : a.isEquals( b );
	}
}
