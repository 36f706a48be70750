/*
 * Wraps a cause and takes its message as its own; a null cause leaves both the message and the
 * cause null.
 */
package jet.export.print;

/**
 * Thrown when a print job can't be set up as asked: the printer, tray, paper or other print
 * attribute is not there. It carries the failure that said so.
 */
public class NoSuchPrintAttributeException extends Exception
{
	public NoSuchPrintAttributeException(Throwable cause)
	{
		super( cause == null ? null : cause.getMessage(), cause );
	}
}
