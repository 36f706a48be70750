/*
 * Wraps a cause throwable and reports it in its place: each printStackTrace overload prints the
 * cause's trace rather than this exception's, and toString appends the cause's full trace.
 */
package jet.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import jet.JRException;

public class EngingPreinitException extends JRException
{
	Throwable cause;
	public EngingPreinitException(Throwable cause)
	{
		super(cause);
		this.cause = cause;
	}
	public void printStackTrace()
	{
		cause.printStackTrace();
	}
	public void printStackTrace(PrintWriter s)
	{
		cause.printStackTrace(s);
	}
	public void printStackTrace(PrintStream s)
	{
		cause.printStackTrace(s);
	}
	public String toString()
	{
		StringWriter out = new StringWriter();
		// The cause's trace is captured as text before it is appended; with a null cause only the
		// base text is returned.
		if(cause!=null)
			cause.printStackTrace(new PrintWriter(out));
	    return super.toString() + (cause!=null?"[Cause by:" + out.toString()+"]":"");
	}	
	public Throwable getException()
	{
		return cause;
	}
}
