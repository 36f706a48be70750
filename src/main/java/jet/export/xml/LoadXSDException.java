/*
 * Carries a LoadXSDException's error code, any message values and the cause up to UserException.
 */
package jet.export.xml;

import jet.exception.UserException;

/**
 * Thrown when a report or catalog in XML form, or the schema (XSD) it is checked against, can not
 * be loaded or does not fit; it carries an error code and its arguments.
 */
public class LoadXSDException extends UserException
{
	public LoadXSDException(int errorCode)
	{
		super(errorCode);
	}

	public LoadXSDException(int errorCode, Throwable cause)
	{
		super(errorCode, cause);
	}

	public LoadXSDException(int errorCode, Object[] values, Throwable cause)
	{
		super(errorCode, values, cause);
	}
}
