/*
 * Three parallel vectors track every page by index: the page object while it is in memory, and its
 * spool offset and byte length after it is written out. addPage appends, then spools the oldest
 * in-memory pages until no more than bufferSize remain. getPage reads a spooled page back into a
 * new object each time and does not return it to memory. All page access is synchronized, so pages
 * can be added while others are read, and clearMem forgets every page and deletes the spool file.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.datastream.RandomByteArrayInputStream;
import jet.datastream.RandomByteArrayOutputStream;
import jet.ie.io.PJFDataInput;
import jet.ie.io.PJFDataOutput;
import jet.util.TempFile;

/**
 * The main page stream of a report run. The communicator adds the pages as the engine finishes
 * them; at most bufferSize of them stay in memory (all of them when bufferSize is 0 or less), the
 * older ones are written to a spool file in the temporary folder (gzipped when cacheZip is set)
 * and read back on request. A page the engine redoes replaces the kept one (update). Pages of a
 * fast pass, laid out before the data is complete, are kept apart. Also holds the recycler that
 * makes the engine's result objects.
 */
public class JDataStream extends DataStream
{
	private int id;
	private int bufferSize;
	private boolean cacheZip;
	/**
	 * Set by finish and never cleared, not even by clearMem.
	 */
	private boolean finished;

	/** Element n-1 holds page n while it is in memory, null once it is spooled. */
	private Vector pages = new Vector();
	/** Element n-1 holds the spool offset of page n (a Long) once it is spooled. */
	private Vector entries = new Vector();
	/**
	 * The byte length (an Integer) of page n's spool record, which getPage reads exactly.
	 */
	private Vector lengths = new Vector();
	private Vector fastPassPages = new Vector();
	/**
	 * The count of non-null entries in pages, compared with bufferSize.
	 */
	private int inMemory;
	private File spoolFile;
	private RandomAccessFile spool;
	private DSObjectRecycler recycler = new DSObjectRecycler();

	public JDataStream(JCommunicator communicator, int id, int bufferSize)
	{
		super(communicator);
		this.id = id;
		this.bufferSize = bufferSize;
	}

	public void setCacheZip(boolean cacheZip)
	{
		this.cacheZip = cacheZip;
	}

	public void setID(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	public DSObjectRecycler getRecycler()
	{
		return recycler;
	}

	public synchronized void addPage(DSPage page)
	{
		// The first page added, of either kind, fixes the stream's page and printable areas.
		if (pageArea == null)
			pageArea = page.getPageArea();
		if (printableArea == null)
			printableArea = page.getPrintableArea();
		pages.addElement(page);
		// The three vectors grow together, so index n-1 means page n in each.
		entries.addElement(null);
		lengths.addElement(null);
		inMemory++;
		// Example: with bufferSize 2, adding a third page gives inMemory 3, so page 1, the oldest
		// in memory, is spooled and inMemory drops back to 2.
		if (bufferSize > 0 && inMemory > bufferSize)
		{
			for (int i = 0; i < pages.size() && inMemory > bufferSize; i++)
			{
				// Pages already spooled are skipped; the scan starts from the oldest.
				if (pages.elementAt(i) == null)
					continue;
				try
				{
					spool(i, (DSPage)pages.elementAt(i));
				}
				catch (IOException e)
				{
					if (JRLog.isError(2))
						JRLog.error(2, e);
					// On a write error the page stays in memory, and the stream keeps more than
					// bufferSize pages rather than failing addPage.
					break;
				}
			}
		}
	}

	public synchronized void addFastPassPage(DSPage page)
	{
		if (pageArea == null)
			pageArea = page.getPageArea();
		if (printableArea == null)
			printableArea = page.getPrintableArea();
		fastPassPages.addElement(page);
	}

	/**
	 * The fast-pass page of the number, or null when there is none.
	 */
	public synchronized DSPage getFastPassPage(int pageIndex)
	{
		// Fast-pass pages live only in memory and are never spooled.
		if (pageIndex < 1 || pageIndex > fastPassPages.size())
			return null;
		return (DSPage)fastPassPages.elementAt(pageIndex - 1);
	}

	/**
	 * The page of the number (from 1), read back from the spool file when it is not in memory;
	 * null for a number the stream does not hold.
	 */
	public synchronized DSPage getPage(int pageIndex) throws IOException, JRStopEngineException
	{
		if (pageIndex < 1 || pageIndex > pages.size())
			return null;
		DSPage page = (DSPage)pages.elementAt(pageIndex - 1);
		if (page != null)
			return page;
		// A null page slot means the page is spooled, so its entry and length are set.
		long offset = ((Long)entries.elementAt(pageIndex - 1)).longValue();
		byte[] bytes = new byte[((Integer)lengths.elementAt(pageIndex - 1)).intValue()];
		spool.seek(offset);
		spool.readFully(bytes);
		// Must match how spool wrote the record, so cacheZip must not change once pages are
		// spooled.
		PJFDataInput in = cacheZip
			? new PJFDataInput(new GZIPInputStream(new RandomByteArrayInputStream(bytes)))
			: new PJFDataInput(new RandomByteArrayInputStream(bytes));
		// Skips the leading int of the record before readPage reads the page.
		in.readInt();
		// A fresh page on each call; it is not put back into pages, so inMemory and the buffer
		// limit are unaffected.
		page = new DSPage(this, 0);
		page.readPage(in, this);
		in.close();
		return page;
	}

	public synchronized boolean isInMemory(int pageIndex)
	{
		return pageIndex >= 1 && pageIndex <= pages.size() && pages.elementAt(pageIndex - 1) != null;
	}

	public synchronized Long getPageEntry(int pageIndex)
	{
		if (pageIndex < 1 || pageIndex > entries.size())
			return null;
		return (Long)entries.elementAt(pageIndex - 1);
	}

	/**
	 * Puts a page the engine redid in place of the kept page of the same number; a spooled page
	 * is written again.
	 */
	public synchronized void update(DSPage page) throws IOException
	{
		// Page numbers count from 1, so page 5 goes to slot 4; a number outside the stream is
		// ignored.
		int i = page.getPageNum() - 1;
		if (i < 0 || i >= pages.size())
			return;
		// An in-memory page is swapped in place; a spooled one is appended to the spool again and
		// its entry points to the new record, with the old bytes left in the file.
		if (pages.elementAt(i) != null)
			pages.setElementAt(page, i);
		else
			spool(i, page);
	}

	public synchronized void finish()
	{
		finished = true;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public synchronized void clearMem()
	{
		pages.removeAllElements();
		entries.removeAllElements();
		lengths.removeAllElements();
		fastPassPages.removeAllElements();
		inMemory = 0;
		if (spool != null)
		{
			try
			{
				spool.close();
			}
			catch (IOException e)
			{
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			spool = null;
		}
		if (spoolFile != null)
		{
			// The file was also marked deleteOnExit when it was made.
			spoolFile.delete();
			spoolFile = null;
		}
	}

	private void spool(int index, DSPage page) throws IOException
	{
		if (spool == null)
		{
			// The spool file is made when the first page is written out, in the report's temporary
			// folder.
			spoolFile = new TempFile(ReportEnv.temporaryPath, "datastream").createTempFile();
			spoolFile.deleteOnExit();
			spool = new RandomAccessFile(spoolFile, "rw");
		}
		// The buffer starts at the page's own length so that it need not grow while the page is
		// written.
		RandomByteArrayOutputStream bytes = new RandomByteArrayOutputStream(page.length());
		PJFDataOutput out = new PJFDataOutput(bytes);
		page.write(out);
		out.flush();
		byte[] data = bytes.toByteArray();
		if (cacheZip)
		{
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream zip = new GZIPOutputStream(zipped);
			zip.write(data);
			zip.close();
			data = zipped.toByteArray();
		}
		// Records are only appended: the offset is the file length before writing.
		long offset = spool.length();
		spool.seek(offset);
		spool.write(data);
		// Only an in-memory page lowers the count; update passes pages that are already spooled.
		if (pages.elementAt(index) != null)
			inMemory--;
		pages.setElementAt(null, index);
		entries.setElementAt(Long.valueOf(offset), index);
		lengths.setElementAt(Integer.valueOf(data.length), index);
	}
}
