/*
 * Stores one principal's policy as JetObject properties and turns the flat SecurityConditions
 * strings into String[4] items and back. getSCGroups parses each stored string into one group, and
 * addSCGroup writes a group back as one string. PermissionManager merges policies by passing
 * getSCGroups output to addSCGroup.
 */
package jet.acl;

import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * The security policy of one principal (user, group or role) in an access control list: the
 * columns it may not see, and the security conditions its records must meet. Each entry of
 * SecurityConditions is one group of conditions; its items are separated by '\n' and an item's
 * parts (left operand, operator, right operand, connector to the next item) by '\t'.
 */
public class JetPolicy extends JetObject
{
	public JetString principal = new JetString( this, "Principal" );
	public JetBoolean denyAllColumns = new JetBoolean( this, "DenyAllColumns", false );
	public JetVector deniedColumns = new JetVector( this, "DeniedColumns" );
	public JetVector conditions = new JetVector( this, "SecurityConditions" );

	public JetPolicy()
	{
	}

	public String getInstancePrefix()
	{
		return "Policy";
	}

	public String getPrincipal()
	{
		return principal.get();
	}

	public boolean isDenyAllColumns()
	{
		return denyAllColumns.get();
	}

	/** The denied column names as kept (the live list). */
	public Vector getDeniedColumns()
	{
		return deniedColumns.get();
	}

	/**
	 * The security-condition groups: a Vector of groups, each a Vector of String[4] items
	 * {left, operator, right, connector}.
	 */
	public Vector getSCGroups()
	{
		Vector groups = new Vector();
		Vector v = conditions.get();
		for( int i = 0; i < v.size(); i++ )
		{
			Vector group = new Vector();
			// StringTokenizer skips empty tokens, so consecutive '\n' characters make no empty
			// item.
			StringTokenizer items = new StringTokenizer( ( String )v.elementAt( i ), "\n" );
			while( items.hasMoreTokens() )
			{
				String[] item = new String[4];
				// The limit -1 keeps empty trailing parts, so "a\t=\tb\t" gives four parts with an
				// empty connector. With fewer than four parts the remaining slots stay null; parts
				// past the fourth are dropped.
				String[] parts = items.nextToken().split( "\t", -1 );
				for( int k = 0; k < 4 && k < parts.length; k++ )
					item[k] = parts[k];
				group.addElement( item );
			}
			// A group with no items is not kept.
			if( group.size() > 0 )
				groups.addElement( group );
		}
		return groups;
	}

	/** Adds one group of String[] items {left, operator, right, connector}. */
	public void addSCGroup( Vector group )
	{
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < group.size(); i++ )
		{
			String[] item = ( String[] )group.elementAt( i );
			if( sb.length() > 0 )
				sb.append( '\n' );
			for( int k = 0; k < 4; k++ )
			{
				if( k > 0 )
					sb.append( '\t' );
				// Null or missing parts are written as nothing, so they read back as empty
				// strings, not null.
				if( k < item.length && item[k] != null )
					sb.append( item[k] );
			}
		}
		// A group whose items are all null still writes the tabs, so only a group with no items
		// adds nothing.
		if( sb.length() > 0 )
			conditions.add( sb.toString() );
	}
}
