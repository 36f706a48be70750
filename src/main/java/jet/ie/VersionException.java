/*
 * Exception for result files that fail to write or read; every constructor passes its code,
 * arguments and cause unchanged to UserException.
 */
package jet.ie;

import jet.exception.UserException;

/**
 * Thrown when a result (RSD/RST) file can not be written or read back: a wrong version, a bad
 * block or an I/O failure. It carries the error code, its arguments and the cause, or the cause
 * alone.
 */
public class VersionException extends UserException
{
	public VersionException(int errorCode)
	{
		super(errorCode);
	}

	public VersionException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public VersionException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}

	public VersionException(Throwable cause)
	{
		super(cause);
	}
}
