/*
 * Exception for report or catalog files that can not be read; every load method of LoaderNoCache
 * and ReportLoader declares it.
 */
package jet.jetc;

/**
 * Thrown when a report or catalog file can not be read.
 */
public class ReadFailureException extends JetRptReportIOException
{
	public ReadFailureException()
	{
		super();
	}

	public ReadFailureException(Throwable cause)
	{
		super(cause);
	}

	public ReadFailureException(int errorCode)
	{
		super(errorCode);
	}

	public ReadFailureException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public ReadFailureException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
}
