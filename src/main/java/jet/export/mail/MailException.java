/*
 * Hands only an error code and its values to the UserException base, passing null as the third
 * argument. The two code constants are the ones the mail sender throws.
 */
package jet.export.mail;

import jet.exception.UserException;

/**
 * Thrown when a mail can't be sent as asked: it has no recipient, or it outgrows the size limit
 * set for it. It carries the error code and its arguments.
 */
public class MailException extends UserException
{
	/** The mail names no recipient. */
	public static final int NO_RECIPIENT = 402401;
	/** The mail is larger than its limit (arguments: its size and the limit, in KB). */
	public static final int TOO_LARGE = 402402;

	public MailException(int errorCode, Object[] values)
	{
		super( errorCode, values, null );
	}
}
