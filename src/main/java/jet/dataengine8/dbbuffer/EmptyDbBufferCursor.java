/*
 * Acts as a cursor over exactly one row, the fake record it is built with. Iteration is handled by
 * next, beforeFirst and nextRecord, and size and getPosition both report 1. Most other navigation
 * methods assert false, which fails only when Java assertions are enabled, and otherwise return
 * fixed defaults. The single record is shared: construction binds it to this cursor, and
 * createRecord returns that same instance on every call.
 */
package jet.dataengine8.dbbuffer;

import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

public class EmptyDbBufferCursor implements JDbBufferCursor 
{  
    private RecordFake fake;
    /**
     * Set once next has returned the single row. beforeFirst clears it so the row can be read
     * again.
     */
    boolean consumed = false;
    
    private int id;
    
    /**
     * Always true, so the guarded asserts depend only on whether the JVM has assertions switched
     * on.
     */
    private final boolean assertionEnabled = true;
    
    public EmptyDbBufferCursor(RecordFake fake)
    {
    	this.fake = fake;
    	fake.setDependCursor(this);
    }
    
	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#size()
	 */
	public int size() throws DSException
	{		
		return 1;
	}	

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#previous()
	 */
	public boolean previous() throws DSException
	{
		if (assertionEnabled) assert false;
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#next()
	 */
	public boolean next() throws DSException
	{		
		// Example: after construction or beforeFirst, the first call to next returns true and
		// every later call returns false.
		if (!consumed)
		{
			consumed = true;
			return true;
		}
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#beforeFirst()
	 */
	public void beforeFirst() throws DSException
	{
		consumed = false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#isBeforeFirst()
	 */
	public boolean isBeforeFirst() throws DSException
	{		
		if (assertionEnabled) assert false;
		return !consumed;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#afterLast()
	 */
	public void afterLast() throws DSException
	{
		if (assertionEnabled) assert false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#isAfterLast()
	 */
	public boolean isAfterLast() throws DSException
	{
		if (assertionEnabled) assert false;
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#first()
	 */
	public boolean first() throws DSException
	{
		if (assertionEnabled) assert false;
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#isFirst()
	 */
	public boolean isFirst() throws DSException
	{
		if (assertionEnabled) assert false;
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#last()
	 */
	public boolean last() throws DSException
	{
		if (assertionEnabled) assert false;
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#isLast()
	 */
	public boolean isLast() throws DSException
	{
		if (assertionEnabled) assert false;
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#close()
	 */
	public void close() throws DSException
	{
		//do nothing
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#setPosition(int)
	 */
	public void setPosition(int position) throws DSException
	{
		//do nothing
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#getPosition()
	 */
	public int getPosition() throws DSException
	{		
		return 1;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#getRecordModel()
	 */
	public JRecordModel getRecordModel()
	{
		return fake.getRecordModel();
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#createRecord()
	 */
	public JRecord createRecord() throws DSException
	{	
		// Returns the shared fake record rather than a new one, so all callers see the same cells.
		return fake;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#isFastPass()
	 */
	public boolean isFastPass()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#finished()
	 */
	public boolean finished()
	{
		// Reports the cursor as finished whether or not the row has been consumed.
		return true;
	}

	/* (non-Javadoc)
	 * @see jet.dataengine.api.dbbuffer.JDbBufferCursor#nextRecord(jet.dataengine.api.dbbuffer.JRecord)
	 */
	public void nextRecord(JRecord record) throws DSException
	{
		// The passed record is not filled; the call only advances the cursor. A second call
		// without beforeFirst throws DSException 6028.
		if (next())
		 	;
		else
			throw new DSException(6028);
	}
	
	public int getCurrentEnd(){
		if (assertionEnabled) assert false;
		return 1;
	}

	public void setID(int id){
		this.id = id;
	}

	public String toString(){
		// The id set by setID tells instances apart in the string form.
		return super.toString() + "@" + id;
	}

	public int isNoRecord() throws SQLException, DSException {
		return 2;
	}

	public int getPosition(int row) throws DSException {
		if (assertionEnabled) assert false;
		return 0;
	}

	public DataCacheInfo getDataCacheInfo() {
		// Returns a fresh DataCacheInfo on each call, so this cursor keeps no cache state.
		return new DataCacheInfo();
	}
}
