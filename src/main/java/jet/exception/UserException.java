/*
 * Passes an integer error key, optional message arguments and a cause to the base exception, and
 * keeps its own copy of the key for getErrorKey.
 */
package jet.exception;

import jet.JRException;

/**
 * Exception that defines behavior of developer defined exception.
 */

public class UserException extends JRException
{
	/**
	 * Stays 0 when built with the no-argument or throwable-only constructor, since neither sets
	 * it.
	 */
	private int errorKey;

	public UserException()
	{
	}

	public UserException(int errorKey, Object[] args, Throwable throwable)
	{
		super(errorKey, args, throwable);
		this.errorKey = errorKey;
	}

	public UserException(int errorKey, Throwable throwable)
	{
		this(errorKey, (Object[])null, throwable);
		this.errorKey = errorKey;
	}

	public UserException(int errorKey)
	{
		super(errorKey);
		this.errorKey = errorKey;
	}

	public UserException(Throwable throwable)
	{
		super(throwable);
	}

	public int getErrorKey()
	{
		return errorKey;
	}
}
