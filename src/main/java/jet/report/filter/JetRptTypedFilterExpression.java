/*
 * Wraps one filter expression of a data set, tagged with what it is used for. usedType holds one
 * of the four constants, FILTER by default, and the is...UsedType checks compare it exactly. Name
 * and description are plain string properties. The expression itself is found by scanning the
 * children, not kept in a field.
 */
package jet.report.filter;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.JetRptContainer;

/**
 * A filter of a data set and what it is used for (usedType): the data set's own filter (17),
 * its pre-filter (18), a browser filter or a drill filter. It holds the filter expression as its
 * child.
 */
public class JetRptTypedFilterExpression extends JetRptContainer
{
	/**
	 * The four usage codes are consecutive from 17; any other number set through setUsedType
	 * matches none of the browser or drill checks.
	 */
	public static final int FILTER = 17;
	public static final int PRE_FILTER = 18;
	public static final int BROWSER = 19;
	public static final int DRILL = 20;

	public JetNumber usedType;
	public JetString name;
	public JetString description;

	public JetRptTypedFilterExpression()
	{
		usedType = new JetNumber( this, "UsedType", FILTER );
		name = new JetString( this, "FilterName" );
		description = new JetString( this, "Description" );
	}

	public String getInstancePrefix()
	{
		return "TypedFilter";
	}

	public void setUsedType( int type )
	{
		usedType.set( type );
	}

	public boolean isSearchedType( int type )
	{
		return usedType.get() == type;
	}

	public boolean isBrowserUsedType()
	{
		return isSearchedType( BROWSER );
	}

	public boolean isDrillUsedType()
	{
		return isSearchedType( DRILL );
	}

	/** The filter expression held here, or null. */
	public JetFilterExpression getJetFilterExpression()
	{
		// Returns the first JetFilterExpression child, so any later ones are ignored; returns null
		// when the container has none.
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetFilterExpression )
				return (JetFilterExpression) v.elementAt( i );
		}
		return null;
	}
}
