/*
 * A UserException raised with an error key, optional arguments for its message and the cause,
 * which the constructors pass straight up.
 */
package jet.reportset;

import jet.exception.UserException;

/**
 * The catalog a report set is bound to cannot be found.
 */
public class JCannotFindCatalogException extends UserException
{
	public JCannotFindCatalogException()
	{
	}

	public JCannotFindCatalogException( int errorKey, Object[] args, Throwable cause )
	{
		super( errorKey, args, cause );
	}

	public JCannotFindCatalogException( int errorKey, Throwable cause )
	{
		super( errorKey, cause );
	}
}
