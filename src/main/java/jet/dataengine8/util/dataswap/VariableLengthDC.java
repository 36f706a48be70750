/*
 * Stores variable-length byte records under numbers starting at 1, keeping the bytes in a
 * MemoryCache and each record's address in an AddressCache. put appends a record and maps the next
 * number to it; get and update look the address up first, and an update that no longer fits is
 * appended anew with its number repointed. Record operations run under one lock and throw while
 * hibernated, and hibernate and active pass the state change to both caches.
 */
package jet.dataengine8.util.dataswap;

import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.util.DSLog;

class VariableLengthDC
{
	static DSLog log = DSLog.getDSLog( VariableLengthDC.class.getName() );

	/**
	 * Number of records stored, which is also the last record number handed out.
	 */
	private int count = 0;
	private MemoryCache memoryCache = null;
	private AddressCache addressCache = null;
    private Object lock = new Object();
    private boolean hibernated = false;
	
	VariableLengthDC( CacheAttributes attributes )
	{
		memoryCache = new MemoryCache( attributes );
		addressCache = new AddressCache( attributes );
	}
	
	int put( byte[] content, int offset, int len )
	{
        synchronized ( lock )
        {
            this.checkNotHibernated();
            long address = memoryCache.putBytes( content, offset, len );
            // Incremented before mapping, so the first record is number 1.
            count++;
            addressCache.putAddress( count, address );
            return count;
        }
	}
	
	int size()
	{
		return this.count;
	}
	
	int get( int record, int offset, byte[] content, int offset2,int len )
	{
        synchronized ( lock )
        {
            this.checkNotHibernated();
            long address = addressCache.getAddress( record );
            return memoryCache.getBytes( address, offset, content, offset2, len );
        }
	}
	
	int get(int record,int offset,byte[] content)
	{
		// Fills content from index 0, for up to its full length.
		return get(record,offset,content ,0,content.length);
	}
	
	void close()
	{
		memoryCache.close();
		memoryCache = null;
		addressCache.close();
		addressCache = null;
	}
	
    boolean update( int record, byte[] content, int offset, int len)
    {
        synchronized ( lock )
        {
            this.checkNotHibernated();
            long address = addressCache.getAddress( record );
            // A longer value cannot reuse the old space, so it is appended and the record number
            // is pointed at the copy; the old bytes stay unused.
            if ( !memoryCache.updateBytes( address, content, offset, len ) )
            {
                address = memoryCache.putBytes( content, offset, len );
                addressCache.putAddress( record, address );
            }
            return true;
        }
    }
	
    public DataCacheInfo getDataCacheInfo()
    {
        return this.memoryCache.getDataCacheInfo();
    }
    
    private void checkNotHibernated()
    {
        if(this.hibernated)
        {
            throw new RuntimeException("The cache is hibernate.");
        }
    }

    public void active()
    {
        synchronized ( this.lock )
        {
            if( this.hibernated == false )
            {
                throw new RuntimeException("Can't active a activing cache");
            }

            this.hibernated = false;
            
            this.addressCache.active();
            this.memoryCache.active();
        }
    }

    public void hibernate()
    {
        synchronized ( this.lock )
        {
            // A second hibernate is a no-op, while active on a cache that is not hibernated
            // throws.
            if ( this.hibernated == true )
            {
                return;
            }
            
            this.hibernated = true;
            
            this.addressCache.hibernate();
            this.memoryCache.hibernate();
        }
    }
}
