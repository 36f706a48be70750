/*
 * Exception for binary files that are not in the JetC format; every constructor passes its code,
 * arguments and cause unchanged to JetRptReportIOException.
 */
package jet.jetc;

/**
 * Thrown when a binary file is not in the JetC format (bad magic number or a broken object section).
 */
public class InvalidJetCFileFormatException extends JetRptReportIOException
{
	public InvalidJetCFileFormatException()
	{
		super();
	}

	public InvalidJetCFileFormatException(Throwable cause)
	{
		super(cause);
	}

	public InvalidJetCFileFormatException(int errorCode)
	{
		super(errorCode);
	}

	public InvalidJetCFileFormatException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public InvalidJetCFileFormatException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
}
