/*
 * Gives the results read from a stream their context: every read call receives it, and DSGroup
 * finds its record buffer through getCommunicator and getSubIndex.
 */
package jet.datastream;

import jet.util.JFieldValueNLSManager;

/**
 * A stream of result pages, as the results read from it see it: the communicator it belongs to,
 * the report objects (templates) by their index in the report, the NLS manager for field values,
 * and its index among the communicator's streams (0 is the main report, the others subreports).
 */
public interface DSDataStreamable
{
	Communicator getCommunicator();

	DSTemplatible getTemplate(short index);

	JFieldValueNLSManager getNlsManager();

	int getSubIndex();
}
