/*
 * Adds no state: every constructor hands its error code, message values and cause straight to
 * JetRptReportIOException, so callers can catch a write failure apart from other report I/O
 * errors.
 */
package jet.jetc;

/**
 * Thrown when a report or catalog file can not be written.
 */
public class WriteFailureException extends JetRptReportIOException
{
	public WriteFailureException()
	{
		super();
	}

	public WriteFailureException(Throwable cause)
	{
		super(cause);
	}

	public WriteFailureException(int errorCode)
	{
		super(errorCode);
	}

	public WriteFailureException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public WriteFailureException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
}
