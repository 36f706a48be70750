/*
 * Ties one data buffer to the single cursor made from it at construction, plus a list that callers
 * fill as they read values.
 */
package jet.rptservice.engine.infocenter;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;

/**
 * The distinct values of one field of a data container, read page by page: the buffer that holds
 * them, one cursor over it, and the values read so far.
 */
public class ValueListInfo
{
	private JDbBufferData buffer;
	private JDbBufferCursor cursor;
	private List listBuffer = new ArrayList();

	public ValueListInfo( JDbBufferData buffer )
	{
		this.buffer = buffer;
		// A failure to make the cursor is rethrown unchecked, with the DSException as its cause,
		// so no object exists without a cursor.
		try
		{
			this.cursor = buffer.createCursor();
		}
		catch( DSException e )
		{
			throw new IllegalStateException( "value list cursor: " + e.getMessage(), e );
		}
	}

	public JDbBufferData getBuffer()
	{
		return buffer;
	}

	public JDbBufferCursor getCursor()
	{
		return cursor;
	}

	/** The values read so far, in cursor order. */
	public List getListBuffer()
	{
		return listBuffer;
	}
}
