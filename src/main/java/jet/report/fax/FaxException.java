/*
 * Signals, by a message alone, that a fax could not be sent; JRFax.send throws it.
 */
package jet.report.fax;

/**
 * A fax that could not be sent through the fax modem.
 */
public class FaxException extends Exception
{
	public FaxException( String message )
	{
		super( message );
	}
}
