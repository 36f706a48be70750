/*
 * A UserException built from an error key, optional arguments for its message and the cause; the
 * empty constructor passes none of them.
 */
package jet.reportset;

import jet.exception.UserException;

/**
 * A security entry of the catalog that a data set refers to cannot be found or read.
 */
public class JSecurityEntryException extends UserException
{
	public JSecurityEntryException()
	{
	}

	public JSecurityEntryException( int errorKey, Object[] args, Throwable cause )
	{
		super( errorKey, args, cause );
	}

	public JSecurityEntryException( int errorKey, Throwable cause )
	{
		super( errorKey, cause );
	}
}
