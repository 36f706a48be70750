/*
 * Common base of the report and catalog file exceptions; every constructor passes its arguments
 * unchanged to UserException.
 */
package jet.jetc;

/**
 * Base of the exceptions raised while a report or catalog file is read or written; it carries an error code and its arguments.
 */
public class JetRptReportIOException extends jet.exception.UserException
{
	public JetRptReportIOException()
	{
		super();
	}

	public JetRptReportIOException(Throwable cause)
	{
		super(cause);
	}

	public JetRptReportIOException(int errorCode)
	{
		super(errorCode);
	}

	public JetRptReportIOException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public JetRptReportIOException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
}
