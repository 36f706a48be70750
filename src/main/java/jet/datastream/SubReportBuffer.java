/*
 * Buffers the pages of a subreport between a producer that calls cachePage and a consumer that
 * calls nextPage or getPage. The three methods are synchronized on the buffer and coordinate
 * through wait and notifyAll. In memory mode the cache is a bounded queue: cachePage blocks while
 * cacheSize pages are held, and getPage discards pages older than the one requested. In disk mode
 * a full cache is written in one block to a temp file, each page's byte length is recorded in
 * pageLengthes, and getPage later reads a window of up to cacheSize pages back from that file.
 * finish releases waiting readers, and clearMem drops the cache and deletes the temp file.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.ie.io.FileBlockInputStream;
import jet.ie.io.FileBlockOutputStream;
import jet.ie.io.PJFDataInput;
import jet.ie.io.PJFDataOutput;
import jet.util.RAFile;
import jet.util.TempFile;

public class SubReportBuffer
{
	protected int cacheSize = 100;
	private Vector cachedPages;
	/**
	 * Sum of the serialized lengths of the pages now in cachedPages; it sizes the write buffers
	 * and, in getPage, the window read back from disk.
	 */
	private int cachedBytes = 0;
	/**
	 * Byte length of every page passed to cachePage, in arrival order; getPage treats entry i-1 as
	 * the length of page i.
	 */
	protected Vector pageLengthes = new Vector();
	private TempFile tempFile;
	private File tempFileHandle;
	protected RAFile bufFile;
	protected FileBlockOutputStream out;
	private DSDataStreamable streamable;
	private FileBlockInputStream inputStream = null;
	private boolean useDisk = false;
	
	/**
	 * Leaves cachedPages null, so the paging methods need the other constructor.
	 */
	public SubReportBuffer()
	{
	}
	
	//useDsk: whether use tempfile
	public SubReportBuffer(int cacheSize, DSDataStreamable streamable, boolean useDsk)
	{
		// A non-positive size keeps the default of 100.
		if (cacheSize > 0)
			this.cacheSize = cacheSize;
		cachedPages = new Vector(cacheSize);
		this.streamable = streamable;
		useDisk = useDsk;
	}

	void initTempStorage()
	{
		try
		{
			//if the temp path does not exist, create it, otherwise can not create temp file
    		File tempDir = new File(ReportEnv.temporaryPath);
    		if (!tempDir.isDirectory())
    			tempDir.mkdirs();
    		
			// Failures here are only logged, which can leave bufFile or out null.
			tempFile = new TempFile(ReportEnv.temporaryPath, "subDatastream");
			tempFileHandle = tempFile.createTempFile();
			bufFile = new RAFile(tempFileHandle, "rw");
			out = new FileBlockOutputStream(bufFile);
		}
		catch (Exception e)
		{
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
	}
    
    public synchronized DSSubReport nextPage()
    {
    	DSSubReport page = null;
		
   		do
     	{
			if (cachedPages.size() > 0)
				page = (DSSubReport)cachedPages.elementAt(0);

			if (page == null)
			{
				// Returns null only once finish has been called and the cache is empty.
				if (finished)
					break;
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					if(JRLog.isError(2))
						JRLog.error(2, e);
				}
			}
			else
				cachedPages.removeElementAt(0);
	    }while (page == null);
   		
		// Wakes a producer blocked in cachePage now that a slot has been freed.
		notifyAll();
		return page;
    }
    
    public synchronized DSSubReport getPage(int pageIndex) throws JRStopEngineException
    {
    	DSSubReport page = null;

    	int cachedPageNum = cachedPages.size();
    	int minCachedPageIndex = 0;
    	int maxCachedPageIndex = 0;
    	
    	if (cachedPageNum > 0)
    	{
    		maxCachedPageIndex = ((DSSubReport)cachedPages.elementAt(cachedPageNum - 1))
    								.getPageNum();
    		// Assumes the cached pages carry consecutive numbers ending at the last one; with
    		// three pages and the last numbered 7, the cached range is 5 to 7.
    		minCachedPageIndex = maxCachedPageIndex - cachedPageNum + 1;
    	}

    	if (pageIndex >= minCachedPageIndex && pageIndex <= maxCachedPageIndex)
    	{
    		page = (DSSubReport)cachedPages.elementAt(pageIndex - minCachedPageIndex);
    	}
    	else
    	{
        	if (!useDisk)
        	{
            	do
            	{
        			page = null;
        			// Drops pages before the requested one so the producer can go on filling.
        			while (cachedPages.size() > 0
        					&& ((DSSubReport)cachedPages.elementAt(0)).getPageNum() < pageIndex)
        				cachedPages.removeElementAt(0);
        			if (cachedPages.size() > 0)
        			{
        				// If the oldest remaining page comes after the requested one, that page
        				// has already been dropped and null is returned.
        				if (((DSSubReport)cachedPages.elementAt(0)).getPageNum() == pageIndex)
        					page = (DSSubReport)cachedPages.elementAt(0);
        				else
        					break;
        			}
        			
    				if (page == null)
    				{
    					if (finished)
    						break;
    					try
    					{
    						// Lets the producer refill the space just freed before this thread
    						// waits for the page.
    						notifyAll();
    						wait();
    					}
    					catch (InterruptedException e)
    					{
    						if(JRLog.isError(2))
    							JRLog.error(2, e);
    					}
    				}
            	}
        		while (page == null);
        		notifyAll();
        		return page;
        	}
        	else
        	{
        		// Reading page 1 first writes the pages still in memory to the file and rewinds
        		// it, so after that every page is read from disk.
        		if (pageIndex == 1)
        		{
        			try
 					{
        				RandomByteArrayOutputStream bi = new RandomByteArrayOutputStream(cachedBytes);
						PJFDataOutput out1 = new PJFDataOutput(bi);
						for (int i = 0; i < cachedPages.size(); i++)
						{
							((DSSubReport)cachedPages.elementAt(i)).write(out1);
						}

						out.write(bi.toByteArray());
						bi.close();
						
						cachedPages.removeAllElements();
						
						bufFile.seek(0);
 					}
 					catch (IOException ex)
 					{
						if(JRLog.isError(2))
							JRLog.error(2, ex);
 					}
        		}
        		
    			cachedPages.removeAllElements();
    			cachedBytes = 0;
    			
    			int index;
				// Adds the lengths of up to cacheSize pages starting at pageIndex; asking for page
				// 3 with a cache of 2 sums entries 2 and 3.
				for (index = 0; index < cacheSize
						&& (pageIndex + index) <= pageLengthes.size(); index++)
				{
					cachedBytes += ((Integer)pageLengthes.elementAt(pageIndex + index - 1))
											.intValue();
				}
				
    			try
    			{
    				//bufFile may be bigger than 2G, use FileBlockInputStream to read
    				if (inputStream == null)
    					inputStream = new FileBlockInputStream(bufFile);
    				
    				inputStream.reset(cachedBytes);
    				byte[] cacheData = new byte[cachedBytes];
    				inputStream.read(cacheData);
    										
					//read the cached pages from buffer
					RandomByteArrayInputStream bi = new RandomByteArrayInputStream(cacheData);
					PJFDataInput in = new PJFDataInput(bi);
					for (int i = 0; i < cacheSize && (pageIndex + i) <= pageLengthes.size(); i++)
					{
						// Skips a leading int before each page.
						in.readInt();
						page = new DSSubReport();
						page.read(in, streamable);
						
						cachedPages.addElement(page);
					}
					
					bi.close();
					
					// The first page read back is the requested one.
					page = (DSSubReport)cachedPages.elementAt(0);
    			}
    			catch (IOException ex)
				{
					if(JRLog.isError(2))
						JRLog.error(2, ex);
				}
        	}
    	}
    	
    	return page;
    }
    
    public boolean hasTemp()
    {
    	return bufFile != null;
    }
   
	boolean finished = false;
	public synchronized void finish()
	{
		finished = true;
		notifyAll();
	}
	
	int totalPages = 0;
    /**
     * Called by the producer once for each new page, in page order.
     */
    public synchronized void cachePage(DSSubReport page)
    {
    	if (cachedPages.size() >= cacheSize)
    	{
        	//not use disk...
        	if (!useDisk)
        	{
        		// Records the page count that size reports in memory mode.
        		totalPages = page.getPageNum();
        		while (cachedPages.size() >= cacheSize)
        		{
    				try
    				{
    					wait();
    				}
    				catch (Exception e)
    				{
    					if(JRLog.isError(2))
    						JRLog.error(2, e);
    				}
        		}
        	}
        	else 
        	{
        		// The temp file is created lazily, at the first overflow.
        		if (bufFile == null)
        			initTempStorage();
        		try
        		{
        			RandomByteArrayOutputStream bi = new RandomByteArrayOutputStream(cachedBytes);
					PJFDataOutput out1 = new PJFDataOutput(bi);
					
					for (int i = 0; i < cacheSize; i++)
					{
						((DSSubReport)cachedPages.elementAt(i)).write(out1);
					}
					
					out.write(bi.toByteArray());
					bi.close();
					
					cachedPages.removeAllElements();
					cachedBytes = 0;
				}
				catch (IOException ex)
				{
					if(JRLog.isError(2))
						JRLog.error(2, ex);
				}
        	}
    	}
    	
    	cachedPages.addElement(page);
		notifyAll();
		
    	// The length is recorded for every page, in memory mode as well as disk mode.
    	int datLen = page.length();
    	cachedBytes += datLen;
    	
   		pageLengthes.addElement(new Integer(datLen));
    }

    public int size()
    {
    	return useDisk ? pageLengthes.size() : totalPages;
    }
    
    public void clearMem()
    {
    	if (cachedPages != null)
    		cachedPages.clear();
    	cachedPages = null;
    	
    	// Runs only when a temp file was created; out and the file are closed before the file is
    	// deleted.
    	if (tempFileHandle != null)
    	{        	
        	try
    		{
        		if (out != null)
        			out.close();
    			bufFile.close();
    			tempFileHandle.delete();
    		}
    		catch (IOException e)
    		{
				if(JRLog.isError(2))
					JRLog.error(2, e);
    		}
    	}
    }
}
