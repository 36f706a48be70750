/*
 * A checked exception. PermissionManager throws it, with the user name as the message, when it
 * gets no ACL.
 */
package jet.acl;

/**
 * An access control list cannot be read or used for a permission check.
 */
public class ACLException extends Exception
{
	public ACLException()
	{
	}

	public ACLException( String message )
	{
		super( message );
	}
}
