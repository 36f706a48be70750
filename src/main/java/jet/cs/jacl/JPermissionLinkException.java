/*
 * A plain checked exception with an optional message and no cause or extra fields.
 */
package jet.cs.jacl;

/**
 * Thrown when a permission names a user, group or role that the security data does not hold.
 */
public class JPermissionLinkException extends Exception {

	public JPermissionLinkException() {
	}

	public JPermissionLinkException(String message) {
		super(message);
	}
}
