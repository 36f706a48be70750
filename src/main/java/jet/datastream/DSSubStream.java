/*
 * Implements the data-stream interface for one report index by asking the communicator for the
 * templates, the NLS manager and the buffer for that index. It keeps no report data itself: only
 * the communicator, its index and the moment it was created.
 */
package jet.datastream;

import java.util.Date;
import java.util.Hashtable;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.JFieldValueNLSManager;

/**
 * The stream of one report of a result (index 0 the main report, the others its subreports): it
 * finds the report objects by their template index in the communicator's table for its index,
 * and its records in the communicator's buffer for its index. The print date is when the stream
 * was made.
 */
public class DSSubStream implements DSDataStreamable
{
	protected Communicator communicator;
	protected int subIndex;
	/**
	 * Fixed when the stream is constructed; later calls always return the same date.
	 */
	protected Date printDate = new Date();

	public DSSubStream(Communicator communicator, int subIndex)
	{
		this.communicator = communicator;
		this.subIndex = subIndex;
	}

	public Communicator getCommunicator()
	{
		return communicator;
	}

	public int getSubIndex()
	{
		return subIndex;
	}

	public DSTemplatible getTemplate(short index)
	{
		Hashtable templates = communicator.getTemplates(subIndex);
		// The table is keyed by Short objects, so the key is boxed as Short; an Integer key would
		// not match. A missing table gives null.
		return templates == null ? null : (DSTemplatible)templates.get(Short.valueOf(index));
	}

	public JFieldValueNLSManager getNlsManager()
	{
		return communicator.getFieldNLSManager();
	}

	public Date getPrintDate()
	{
		return printDate;
	}

	/**
	 * The last record read into this stream's buffer so far, or null when the buffer is empty or
	 * can not be read.
	 */
	public JRecord getLastRecord()
	{
		try
		{
			JDbBufferCursor cursor = communicator.getDbBuffer(subIndex);
			// An end of 0 or less means no rows have been read yet.
			if (cursor == null || cursor.getCurrentEnd() <= 0)
				return null;
			JRecord record = cursor.createRecord();
			// the rows are numbered from 1: the last one stands at the end
			record.setPosition(cursor.getCurrentEnd());
			record.refresh(false);
			return record;
		}
		catch (Exception e)
		{
			// Any failure while reading the buffer is reported as having no last record.
			return null;
		}
	}
}
