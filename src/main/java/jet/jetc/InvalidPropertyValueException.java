/*
 * Exception for a property value read from a file that the property can not take; every
 * constructor passes its arguments unchanged to JetRptReportIOException.
 */
package jet.jetc;

/**
 * Thrown when a property read from a file has a value its property can not take.
 */
public class InvalidPropertyValueException extends JetRptReportIOException
{
	public InvalidPropertyValueException()
	{
		super();
	}

	public InvalidPropertyValueException(Throwable cause)
	{
		super(cause);
	}

	public InvalidPropertyValueException(int errorCode)
	{
		super(errorCode);
	}

	public InvalidPropertyValueException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public InvalidPropertyValueException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
}
