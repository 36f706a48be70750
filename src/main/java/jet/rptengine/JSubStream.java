/*
 * Builds the data stream for one subreport index on the run's communicator, and copies the print
 * date from the main stream only when that stream is itself a DSSubStream.
 */
package jet.rptengine;

import jet.datastream.DSSubStream;

/**
 * The stream of a subreport (or parallel group) of a report run, at its sub index; it shares the
 * print date of the run's main stream.
 */
public class JSubStream extends DSSubStream
{
	public JSubStream(JCommunicator communicator, int subIndex)
	{
		super(communicator, subIndex);
		if (communicator.getMainDataStream() instanceof DSSubStream)
			printDate = ((DSSubStream)communicator.getMainDataStream()).getPrintDate();
	}
}
