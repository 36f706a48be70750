/*
 * Keeps administrators and filters as two JetVector properties, each filter packed into one
 * tab-joined string. addFilter packs a filter, and getSecuByUser unpacks the matching ones into
 * SecurityFilterInfo objects for the query side. User names match ignoring case both for
 * administrators and for filters.
 */
package jet.rcdsecurity;

import java.util.Vector;

import com.mirevo.interfaces.query.RecordSecurity;
import com.mirevo.interfaces.query.SecurityFilterInfo;

import jet.controls.JetObject;
import jet.controls.JetVector;

/**
 * The record security of a data set: its administrators see every record; for any other user
 * the filters of that user apply. Each entry of Filters is "user\tcolumn\toperator\tvalue".
 */
public class JetRecordSecurity extends JetObject implements RecordSecurity
{
	public JetVector administrators = new JetVector( this, "Administrators" );
	public JetVector filters = new JetVector( this, "Filters" );

	public JetRecordSecurity()
	{
	}

	public String getInstancePrefix()
	{
		return "RecordSecurity";
	}

	public boolean isEmpty()
	{
		// The security counts as empty only when both lists are empty.
		return administrators.get().isEmpty() && filters.get().isEmpty();
	}

	/** Administrator names are compared ignoring case. */
	public boolean isAdmin( String user )
	{
		Vector v = administrators.get();
		// A null user never matches, because the loop does not run.
		for( int i = 0; user != null && i < v.size(); i++ )
			if( user.equalsIgnoreCase( ( String )v.elementAt( i ) ) )
				return true;
		return false;
	}

	public void addFilter( String user, String column, String operator, String value )
	{
		// The user, column and operator must hold no tab, since reading splits the entry at its
		// first three tabs.
		filters.add( user + "\t" + column + "\t" + operator + "\t" + value );
	}

	public Vector getSecuByUser( String user )
	{
		Vector found = new Vector();
		Vector v = filters.get();
		for( int i = 0; user != null && i < v.size(); i++ )
		{
			// Limit 4 splits only at the first three tabs, so the value may itself hold tabs; an
			// entry with fewer parts is skipped.
			final String[] p = ( ( String )v.elementAt( i ) ).split( "\t", 4 );
			if( p.length == 4 && user.equalsIgnoreCase( p[0] ) )
				found.addElement( new SecurityFilterInfo() {
					public String getColumn() { return p[1]; }
					public String getOperator() { return p[2]; }
					public String getValue() { return p[3]; }
				} );
		}
		// Returns null rather than an empty Vector when the user has no filter, so callers must
		// check for it.
		return found.isEmpty() ? null : found;
	}
}
