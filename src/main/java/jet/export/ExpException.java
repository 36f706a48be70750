/*
 * Wraps an export failure: the code, the optional message values and the cause go straight to the
 * matching UserException constructor.
 */
package jet.export;

import jet.exception.UserException;

/**
 * Thrown when an export (HTML, PDF, Excel, RTF, text, XML, PostScript, mail) fails: it carries
 * the error code, its arguments and the cause, or only the cause (an engine stop, for one).
 */
public class ExpException extends UserException
{
	public ExpException(int errorCode)
	{
		super(errorCode);
	}

	public ExpException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public ExpException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}

	/**
	 * This form passes no code, only the cause; wrap in ExportEngineForViewer uses it for failures
	 * that are not already ExpExceptions.
	 */
	public ExpException(Throwable cause)
	{
		super(cause);
	}
}
