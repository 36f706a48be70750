/*
 * The designer-side form of JetRecordSecurity, with the same row format. convert gives the new
 * object a new Vector built from the administrators, and passes each well-formed row through
 * addFilter, so the result is packed the same way.
 */
package jet.rcdsecurity;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetVector;

/**
 * The record security of a data set as the designer keeps it: the administrators and one row
 * "user\tcolumn\toperator\tvalue" a filter. convert() gives the JetRecordSecurity the engine
 * applies.
 */
public class RcdSecuStore extends JetObject
{
	public JetVector administrators = new JetVector( this, "Administrators" );
	public JetVector rows = new JetVector( this, "Rows" );

	public RcdSecuStore()
	{
	}

	public String getInstancePrefix()
	{
		return "RcdSecuStore";
	}

	public boolean isEmpty()
	{
		return administrators.get().isEmpty() && rows.get().isEmpty();
	}

	/** A row with fewer than four parts is left out. */
	public JetRecordSecurity convert()
	{
		JetRecordSecurity rs = new JetRecordSecurity();
		// A new Vector is built here, so later changes to this store's list do not reach the
		// converted object through it.
		rs.administrators.set( new Vector( administrators.get() ) );
		Vector v = rows.get();
		for( int i = 0; i < v.size(); i++ )
		{
			// Split with limit 4 as JetRecordSecurity does, so the value keeps any tabs it holds.
			String[] p = ( ( String )v.elementAt( i ) ).split( "\t", 4 );
			if( p.length == 4 )
				rs.addFilter( p[0], p[1], p[2], p[3] );
		}
		return rs;
	}
}
