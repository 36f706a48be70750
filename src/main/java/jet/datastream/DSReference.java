/*
 * Stands for a result placed earlier, recorded only as a page number and an index within that
 * page. Those two ints are the whole binary form, which is why propLength is 8. On read, the data
 * stream is kept so that getRefData can later ask the communicator for the page and take the
 * object at the index.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * A result (type 8192) that stands for another result already placed on a page, such as a
 * section repeated unchanged. Its binary form is where that result is: the page number and its
 * index among the page's results; getRefData finds it there again after the reference has been
 * read back. A reference may point at another reference.
 */
public class DSReference extends JRObjectResult
{
	public static final int TYPE = 8192;

	/**
	 * Transient: after a read it is rebuilt on demand from refPage and refIndex.
	 */
	private transient JRObjectResult refData;
	private transient DSDataStreamable dataStream;
	private int refPage;
	private int refIndex;

	public DSReference()
	{
	}

	public DSReference(JRObjectResult refData, int refPage, int refIndex)
	{
		this.refData = refData;
		this.refPage = refPage;
		this.refIndex = refIndex;
	}

	public int getObjectType()
	{
		return TYPE;
	}

	public JRObjectResult getRefData()
	{
		// Looks the result up only while it is unknown and a stream is available. Once found, it
		// is cached.
		if (refData == null && dataStream != null)
		{
			try
			{
				DSPage page = dataStream.getCommunicator().getPage(refPage);
				// A missing page or an index outside 0..size-1 leaves refData null. The lookup is
				// then tried again on the next call.
				if (page != null && refIndex >= 0 && refIndex < page.size())
					refData = page.getObject(refIndex);
			}
			catch (JRStopEngineException e)
			{
				// On a stop-engine exception the method returns null without caching anything, so
				// a later call tries again.
				return null;
			}
		}
		return refData;
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		dataStream = dsds;
		// The superclass properties are not read, which matches writeProperties and the fixed
		// length of 8.
		refPage = in.readInt();
		refIndex = in.readInt();
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		out.writeInt(refPage);
		out.writeInt(refIndex);
	}

	protected int propLength()
	{
		return 8;
	}
}
