/*
 * Keeps an access control list as a JetObject tree: two boolean flags, a list of administrator
 * names and a vector of children. The JetPolicy children among them are looked up by principal.
 * PermissionManager reads the flags through isValidCLS and isValidRLS, and asks isAdminUser and
 * getPolicies about one user.
 */
package jet.acl;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetVector;
import jet.server.api.SecurityContext;

/**
 * An access control list of the catalog (the root object of an ACL file): whether column-level
 * and record-level security are in force, the administrators, who see everything, and the
 * policies (JetPolicy children) of the other principals.
 */
public class JetAcl extends JetObject implements JetContainable
{
	/**
	 * Both security flags start false, so a new list enforces neither until they are set.
	 */
	public JetBoolean columnLevel = new JetBoolean( this, "ColumnLevelSecurity", false );
	public JetBoolean recordLevel = new JetBoolean( this, "RecordLevelSecurity", false );
	public JetVector administrators = new JetVector( this, "Administrators" );
	protected Vector children = new Vector();

	public JetAcl()
	{
	}

	public String getInstancePrefix()
	{
		return "ACL";
	}

	public Vector getChildren()
	{
		return children;
	}

	public JetObject add( JetObject o )
	{
		// add and remove keep each child's parent link in step with the children vector.
		children.add( o );
		o.setParent( this );
		return o;
	}

	public JetObject remove( JetObject o )
	{
		children.remove( o );
		o.setParent( null );
		return o;
	}

	public boolean isValidCLS()
	{
		return columnLevel.get();
	}

	public boolean isValidRLS()
	{
		return recordLevel.get();
	}

	/** Administrator names are compared ignoring case. */
	public boolean isAdminUser( String user )
	{
		if( user == null )
			return false;
		// A null entry in the list never matches, since equalsIgnoreCase(null) is false.
		Vector v = administrators.get();
		for( int i = 0; i < v.size(); i++ )
			if( user.equalsIgnoreCase( ( String )v.elementAt( i ) ) )
				return true;
		return false;
	}

	public boolean isAdmin( SecurityContext cxt )
	{
		return cxt != null && isAdminUser( cxt.getUserName() );
	}

	/** The policies whose principal is the given name (ignoring case). */
	public Vector getPolicies( String principal )
	{
		Vector found = new Vector();
		// A null principal gives an empty vector. Children that are not policies are skipped, and
		// every matching policy is kept, in child order.
		for( int i = 0; principal != null && i < children.size(); i++ )
		{
			Object o = children.elementAt( i );
			if( o instanceof JetPolicy && principal.equalsIgnoreCase( ( ( JetPolicy )o ).getPrincipal() ) )
				found.addElement( o );
		}
		return found;
	}
}
