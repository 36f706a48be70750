/*
 * Resolves one user's view of an ACL. Each constructor finds the JetAcl, either given directly or
 * as a database's named security entry, and collects the user's policies once with getPolicies.
 * The query methods then combine those policies. For columns, administrator status is checked
 * first and overrides the policies; record-level conditions come from the policies alone. A policy
 * added to the ACL later is not picked up.
 */
package jet.acl;

import java.security.acl.NotOwnerException;
import java.util.Vector;

import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.cs.jacl.SecurityData;
import jet.server.api.SecurityContext;
import jet.universe.JetUAcl;
import jet.universe.JetUDatabase;
import jet.universe.exception.SecurityEntryException;

/**
 * The permissions of one user under an access control list: the user's policies, merged, decide
 * the columns the user may not see (column-level security) and the conditions the user's records
 * must meet (record-level security). A user without a policy sees no column.
 */
public class PermissionManager
{
	private JetAcl acl;
	private String user;
	private Vector policies;

	public PermissionManager( JetAcl acl, String user, SecurityData securityData )
		throws ACLException, NotOwnerException, JPermissionLinkException, JPolicyLinkException
	{
		// A missing ACL fails at once, with the user name as the message, so the other methods can
		// use acl without a null check.
		if( acl == null )
			throw new ACLException( user );
		this.acl = acl;
		this.user = user;
		// A null user gets an empty policy list.
		this.policies = acl.getPolicies( user );
	}

	public PermissionManager( JetAcl acl, SecurityContext cxt )
		throws ACLException, NotOwnerException, JPermissionLinkException, JPolicyLinkException
	{
		this( acl, cxt == null ? null : cxt.getUserName(), ( SecurityData )null );
	}

	/** The ACL is the database's security entry of that name. */
	public PermissionManager( JetUDatabase db, String user, String securityName, SecurityData securityData )
		throws SecurityEntryException, NotOwnerException, JPermissionLinkException, JPolicyLinkException
	{
		JetUAcl res = db.getAclByResourceName( securityName );
		// A missing entry and an entry without an ACL both raise SecurityEntryException, naming
		// the security entry.
		if( res == null || res.getAcl() == null )
			throw new SecurityEntryException( securityName );
		this.acl = res.getAcl();
		this.user = user;
		this.policies = acl.getPolicies( user );
	}

	public PermissionManager( JetUDatabase db, String securityName, SecurityContext cxt )
		throws SecurityEntryException, NotOwnerException, JPermissionLinkException, JPolicyLinkException
	{
		this( db, cxt == null ? null : cxt.getUserName(), securityName, ( SecurityData )null );
	}

	public PermissionManager( JetUDatabase db, String user, String securityName )
		throws SecurityEntryException, NotOwnerException, JPermissionLinkException, JPolicyLinkException
	{
		this( db, user, securityName, ( SecurityData )null );
	}

	public boolean isValidRLS()
	{
		return acl.isValidRLS();
	}

	public boolean isValidCLS()
	{
		return acl.isValidCLS();
	}

	/**
	 * The user's record-level policy: the security-condition groups of all the user's policies in
	 * one policy. Null when the user has no policy.
	 */
	public JetPolicy getRLSPolicy()
	{
		if( policies.size() == 0 )
			return null;
		// With exactly one policy, that policy object itself is returned, so changes to it change
		// the ACL's own policy.
		if( policies.size() == 1 )
			return ( JetPolicy )policies.elementAt( 0 );
		// With several policies, a new policy is built. Its principal is this user, and its groups
		// are every policy's groups in order, each written again through addSCGroup. The new
		// policy is not added to the ACL, and its column settings keep their defaults.
		JetPolicy merged = new JetPolicy();
		merged.principal.set( user );
		for( int i = 0; i < policies.size(); i++ )
		{
			Vector groups = ( ( JetPolicy )policies.elementAt( i ) ).getSCGroups();
			for( int g = 0; g < groups.size(); g++ )
				merged.addSCGroup( ( Vector )groups.elementAt( g ) );
		}
		return merged;
	}

	/** True for administrators, false for a user without a policy or with a deny-all policy. */
	public boolean isAllowAllColumns()
	{
		// Example: a user who is not an administrator, with two policies that are not deny-all,
		// one of them denying "Salary", gets false. The answer is true only when no policy denies
		// any column.
		if( acl.isAdminUser( user ) )
			return true;
		if( policies.size() == 0 || isDenyAllColumns() )
			return false;
		for( int i = 0; i < policies.size(); i++ )
			if( ( ( JetPolicy )policies.elementAt( i ) ).getDeniedColumns().size() > 0 )
				return false;
		return true;
	}

	public boolean isDenyAllColumns()
	{
		// Administrators are checked first, so an administrator without policies still sees every
		// column.
		if( acl.isAdminUser( user ) )
			return false;
		// No policy means deny all, which matches isAllowAllColumns returning false in that case.
		if( policies.size() == 0 )
			return true;
		for( int i = 0; i < policies.size(); i++ )
			if( ( ( JetPolicy )policies.elementAt( i ) ).isDenyAllColumns() )
				return true;
		return false;
	}

	/** Those of the given column names that one of the user's policies denies (ignoring case). */
	public Vector getDeniedColumns( Vector columns )
	{
		Vector denied = new Vector();
		for( int c = 0; columns != null && c < columns.size(); c++ )
		{
			String col = ( String )columns.elementAt( c );
			// A null column name is skipped. Each input name is added at most once, because the
			// loop stops at the first policy that denies it, but duplicate input names stay
			// duplicated. Administrator status is not checked here.
			for( int i = 0; col != null && i < policies.size(); i++ )
			{
				Vector d = ( ( JetPolicy )policies.elementAt( i ) ).getDeniedColumns();
				boolean hit = false;
				for( int k = 0; k < d.size() && !hit; k++ )
					hit = col.equalsIgnoreCase( ( String )d.elementAt( k ) );
				if( hit )
				{
					denied.addElement( col );
					break;
				}
			}
		}
		return denied;
	}
}
