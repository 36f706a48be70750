/*
 * Takes the communicator and optional engine error listeners meant for sending a report through a
 * fax modem. Only the communicator is kept from either constructor's arguments. send always throws
 * a FaxException, and getFlag reports the sent field, which no code here ever sets, so it stays
 * false whatever order the methods are called in.
 */
package jet.report.fax;

import jet.datastream.Communicator;
import jet.util.EngineErrorListener;

/**
 * Stand-in for sending a report by the fax modem of the machine (a device, which is not
 * rebuilt here). It takes the report and the fax settings as the engine hands them over; send
 * refuses, as a machine without a fax modem does, and getFlag stays false. Faxing through a fax
 * server (JRExportToFax) is the working path.
 */
public class JRFax
{
	private final Communicator communicator;
	private EngineErrorListener[] listeners;
	/**
	 * Starts false and is never assigned here, so getFlag always returns false.
	 */
	private boolean sent = false;

	public JRFax( Communicator communicator, String text1, String text2, int num1, int num2, String text3, int num3,
		int num4, int num5, boolean option1, boolean option2, boolean option3, boolean option4, String text4, String text5,
		String text6, String text7, String text8, String text9, String text10, String text11, boolean option5,
		boolean option6, boolean option7, boolean option8 )
	{
		this.communicator = communicator;
	}

	public JRFax( Communicator communicator, String text1, String text2, int num1, int num2, String text3, int num3,
		int num4, int num5, boolean option1, boolean option2, boolean option3, boolean option4, String text4 )
	{
		this.communicator = communicator;
	}

	/**
	 * Stores the array reference as given and replaces any earlier one; null is accepted.
	 */
	public void setListeners( EngineErrorListener[] listeners )
	{
		this.listeners = listeners;
	}

	/** Always fails: there is no fax modem. */
	public void send() throws FaxException
	{
		throw new FaxException( "no fax modem" );
	}

	/** True once a fax has gone out, which never happens here. */
	public boolean getFlag()
	{
		return sent;
	}
}
