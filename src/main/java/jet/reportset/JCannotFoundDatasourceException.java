/*
 * A UserException carrying an error key, optional message arguments and the underlying cause; the
 * no-argument constructor passes nothing up.
 */
package jet.reportset;

import jet.exception.UserException;

/**
 * A data source that a data set names is not in the catalog.
 */
public class JCannotFoundDatasourceException extends UserException
{
	public JCannotFoundDatasourceException()
	{
	}

	public JCannotFoundDatasourceException( int errorKey, Object[] args, Throwable cause )
	{
		super( errorKey, args, cause );
	}

	public JCannotFoundDatasourceException( int errorKey, Throwable cause )
	{
		super( errorKey, cause );
	}
}
