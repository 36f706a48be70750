/*
 * Signals a special field type the report model does not know; its constructors pass an error key,
 * optional arguments and a cause on to UserException.
 */
package jet.report;

import jet.exception.UserException;

/**
 * A special (system) field type that the report model does not know.
 */
public class JRUnSupportedSpecialTypeException extends UserException
{
	public JRUnSupportedSpecialTypeException()
	{
	}

	public JRUnSupportedSpecialTypeException( int errorKey, Object[] args, Throwable cause )
	{
		super( errorKey, args, cause );
	}

	public JRUnSupportedSpecialTypeException( int errorKey, Throwable cause )
	{
		super( errorKey, cause );
	}
}
