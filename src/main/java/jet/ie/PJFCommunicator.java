/*
 * Serves a saved report result out of an open zip archive through the engine's communicator
 * interface. The constructor reads the result's header entry once: ids, locale, time zone,
 * resolution, page counts, an optional NLS manager, the report object tree, and for each report
 * part its header info, template table and row buffer. Pages sit in their own entries and are read
 * only when asked for by readPage, which caches them in a table that both this class and its main
 * stream read and that clearMem empties. Search walks those pages field by field, while every
 * service tied to a running engine answers with null, empty or the page number given.
 */
package jet.ie;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;
import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.datastream.Communicator;
import jet.datastream.DSChartDataset;
import jet.datastream.DSContainer;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSField;
import jet.datastream.DSLeafGroup;
import jet.datastream.DSOtherField;
import jet.datastream.DSPage;
import jet.datastream.DSSubStream;
import jet.datastream.DSTOC;
import jet.datastream.DSTemplatible;
import jet.datastream.DataStream;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.ie.io.PJFDataInput;
import jet.jetc.JetCReader;
import jet.report.JRObjectTemplate;
import jet.report.JetRptGroupPanel;
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;
import jet.util.TreeIterater;

/**
 * The communicator of a report result read back from a result file (see RSTExporter): its
 * pages are read from the file when asked for, laid out on the report objects and data rows the
 * file keeps. The engine's own services (drill-down pages, group indexes, links to other
 * results) are not kept in the file, so they give nothing.
 */
public class PJFCommunicator implements Communicator
{
	/**
	 * Stays open for the life of this object: every page not yet cached is read from it again.
	 */
	private ZipFile zip;
	/**
	 * "r" plus the result index; the header entry is named by it alone and page entries add "p"
	 * and the page number, so index 2 gives "r2" and its page 5 "r2p5".
	 */
	private String prefix;
	private String reportSetId;
	private String reportId;
	private String encoding;
	private Locale locale;
	private TimeZone timeZone;
	private int resolution;
	private boolean highPrecision;
	private boolean preDefinedCol;
	private int physicalTotalPageNum;
	/**
	 * Bounds readPage, the searches and the page counts reported; physicalTotalPageNum is only
	 * stored and returned.
	 */
	private int pageCount;
	private int fromEncoding;
	private int toEncoding;
	private JFieldValueNLSManager nlsManager;
	/**
	 * Root of the report object tree; its nodes, in the order the tree walk in read visits them,
	 * are what template ordinals in the file point to.
	 */
	private JetObject root;
	/**
	 * headerInfos, templatesList and buffers run in parallel, one element per report part, and the
	 * index is the engine ID the getters take; header infos and buffers may be null elements.
	 */
	private Vector headerInfos = new Vector();
	private Vector templatesList = new Vector();
	private Vector buffers = new Vector();
	/**
	 * Page cache keyed by Integer page number, filled by readPage and emptied by clearMem of
	 * either this class or the main stream.
	 */
	private Hashtable pages = new Hashtable();
	/**
	 * One DSSubStream per iesID other than 0, made on first request by getDataStream and kept.
	 */
	private Hashtable subStreams = new Hashtable();
	private PJFDataStream mainStream;
	/**
	 * Only stored and returned; page reading here never looks at it.
	 */
	private boolean beStopping;
	private DirtyFieldInParagraphManager dirtyManager;

	/**
	 * The main stream of the result: its pages are those of the file.
	 */
	private class PJFDataStream extends DataStream
	{
		PJFDataStream()
		{
			super(PJFCommunicator.this);
		}

		public DSPage getPage(int pageIndex) throws IOException, JRStopEngineException
		{
			// Reads through the communicator's cache, so a page asked for by stream and
			// communicator is read once; the first page found fixes the stream's page and
			// printable areas, and later pages do not change them.
			DSPage page = readPage(pageIndex);
			if (page != null && pageArea == null)
			{
				pageArea = page.getPageArea();
				printableArea = page.getPrintableArea();
			}
			return page;
		}

		public void clearMem()
		{
			// Same table the communicator's clearMem clears: dropping pages here drops them for
			// both.
			pages.clear();
		}
	}

	/**
	 * Reads the result numbered index of the file.
	 */
	PJFCommunicator(ZipFile zip, int index) throws IOException
	{
		this.zip = zip;
		this.prefix = "r" + index;
		ZipEntry entry = zip.getEntry(prefix);
		// A missing header entry means the index is out of range for this archive.
		if (entry == null)
			throw new IOException("No result " + index);
		PJFDataInput in = new PJFDataInput(zip.getInputStream(entry));
		try
		{
			read(in);
		}
		finally
		{
			// Closes the entry stream even when read fails part way.
			in.close();
		}
		// Built after read, as readPage needs it to lay out pages; no page is read before
		// construction ends.
		mainStream = new PJFDataStream();
	}

	/**
	 * Fields are read strictly in the order they were written; any change to this sequence must be
	 * matched on the writing side or every later field is misread.
	 */
	private void read(PJFDataInput in) throws IOException
	{
		reportSetId = in.readUTF();
		reportId = in.readUTF();
		encoding = readText(in);
		// Locale is optional: a false flag leaves it null; otherwise language, country and variant
		// follow as three UTF strings.
		if (in.readBoolean())
			locale = new Locale(in.readUTF(), in.readUTF(), in.readUTF());
		String tz = readText(in);
		timeZone = tz == null ? null : TimeZone.getTimeZone(tz);
		resolution = in.readInt();
		highPrecision = in.readBoolean();
		preDefinedCol = in.readBoolean();
		physicalTotalPageNum = in.readInt();
		pageCount = in.readInt();
		fromEncoding = in.readInt();
		toEncoding = in.readInt();
		// The NLS managers come as a length-prefixed byte block; only the first is kept, and an
		// empty or null array leaves nlsManager null.
		if (in.readBoolean())
		{
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			JFieldValueNLSManager[] managers = JFieldValueNLSManager.readFieldValueNLSManager(new ByteArrayInputStream(bytes));
			if (managers != null && managers.length > 0)
				nlsManager = managers[0];
		}
		// Without a report tree this list stays empty and every template entry below is skipped.
		Vector order = new Vector();
		if (in.readBoolean())
		{
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			try
			{
				// editable, as the engine loads report files: only so do the fields' positions and
				// sizes reach the values the results are laid out with
				root = new JetCReader("rst", true).read(new DataInputStream(new ByteArrayInputStream(bytes)));
			}
			catch (Exception e)
			{
				// Any parse failure of the tree surfaces to callers as an IOException keeping the
				// cause.
				throw new IOException(e.getMessage(), e);
			}
			// Template entries point at nodes by their position in this walk, so the walk must
			// visit nodes in the same order as when the ordinals were counted.
			TreeIterater it = new TreeIterater(root, false);
			Object node;
			while ((node = it.next()) != null)
				order.addElement(node);
		}
		// One pass per report part; the loop index becomes the engine ID under which its header
		// info, templates and buffer are found.
		int parts = in.readInt();
		for (int e = 0; e < parts; e++)
		{
			headerInfos.addElement(readHeaderInfo(in));
			Hashtable templates = new Hashtable();
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				// Each entry is a short template key followed by an int ordinal into the node
				// list.
				short key = in.readShort();
				int ordinal = in.readInt();
				// Bad ordinals and nodes that are not templates are skipped quietly; both values
				// were already read, so the stream stays aligned with the next entry.
				if (ordinal < 0 || ordinal >= order.size() || !(order.elementAt(ordinal) instanceof DSTemplatible))
					continue;
				Object t = order.elementAt(ordinal);
				// The node learns its template key so pages read later can refer to it; other
				// DSTemplatible kinds go into the table without being told their key.
				if (t instanceof JRObjectTemplate)
					((JRObjectTemplate) t).setTemplateIndex(key);
				else if (t instanceof JetRptGroupPanel)
					((JetRptGroupPanel) t).setTemplateIndex(key);
				templates.put(Short.valueOf(key), t);
			}
			templatesList.addElement(templates);
			// The row buffer follows the template table of the same part; it is a null element
			// when the file marks none.
			buffers.addElement(readRecords(in));
		}
	}

	private static String readText(PJFDataInput in) throws IOException
	{
		// An optional string: a flag, then the UTF text only when the flag is true.
		return in.readBoolean() ? in.readUTF() : null;
	}

	private static ReportHeaderInfo readHeaderInfo(PJFDataInput in) throws IOException
	{
		// A false flag means the part has no header info; its element becomes null.
		if (!in.readBoolean())
			return null;
		ReportHeaderInfo info = new ReportHeaderInfo();
		if (in.readBoolean())
			info.background = new java.awt.Color(in.readInt(), true);
		// Both times are read as milliseconds since the epoch.
		info.timeOfBuilt = new Date(in.readLong());
		info.timeOfDataFetch = new Date(in.readLong());
		info.setie(in.readInt());
		info.setEmbFonts(readText(in));
		info.setExcelBufSize(in.readInt());
		info.setRowsPerSheet(in.readInt());
		info.setRootLabel(readText(in));
		info.setColWidthList(readText(in));
		info.setPreDefinedCol(in.readBoolean());
		return info;
	}

	private static RSTRecordBuffer readRecords(PJFDataInput in) throws IOException
	{
		// A negative length marks a part with no row buffer.
		int len = in.readInt();
		if (len < 0)
			return null;
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		DbColDesc[] cols;
		try
		{
			// The column descriptors are one Java-serialized array; a missing class becomes an
			// IOException.
			cols = (DbColDesc[]) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		// Rows follow as a count and then one value per column per row, so 3 columns and 2 rows
		// read 6 values in row order.
		int rows = in.readInt();
		Vector data = new Vector(rows);
		for (int i = 0; i < rows; i++)
		{
			DbValue[] row = new DbValue[cols.length];
			for (int c = 0; c < cols.length; c++)
				row[c] = DSOtherField.readDbValue(in);
			data.addElement(row);
		}
		return new RSTRecordBuffer(new RSTRecordModel(cols), data);
	}

	/**
	 * The page (counted from 1) as the file keeps it; null outside the pages.
	 */
	synchronized DSPage readPage(int pageNo) throws IOException, JRStopEngineException
	{
		// Pages count from 1; 0, negatives and numbers past pageCount give null without touching
		// the archive.
		if (pageNo < 1 || pageNo > pageCount)
			return null;
		Integer key = new Integer(pageNo);
		DSPage page = (DSPage) pages.get(key);
		if (page != null)
			return page;
		ZipEntry entry = zip.getEntry(prefix + "p" + pageNo);
		// A missing page entry gives null and is not cached, so a later call looks in the archive
		// again.
		if (entry == null)
			return null;
		PJFDataInput in = new PJFDataInput(zip.getInputStream(entry));
		try
		{
			// The entry's leading int is read and dropped so the page body starts at the next
			// byte.
			in.readInt();
			page = new DSPage(mainStream, pageNo);
			// The page is laid out against the main stream, whatever stream asked for it.
			page.readPage(in, mainStream);
		}
		finally
		{
			in.close();
		}
		// The last-page mark comes from the page count, not from the entry.
		page.setLastPage(pageNo == pageCount);
		pages.put(key, page);
		return page;
	}

	public String getReportSetId()
	{
		return reportSetId;
	}

	public String getReportId()
	{
		return reportId;
	}

	public boolean isPreDefinedCol()
	{
		return preDefinedCol;
	}

	public void setPreDefinedCol(boolean bPreDefinedCol)
	{
		preDefinedCol = bPreDefinedCol;
	}

	public ReportHeaderInfo getHeaderInfo(int engineID)
	{
		// Out-of-range IDs give null, the same answer as a part with no header info.
		return (engineID >= 0 && engineID < headerInfos.size()) ? (ReportHeaderInfo) headerInfos.elementAt(engineID) : null;
	}

	public Hashtable getTemplates(int engineID)
	{
		// Out-of-range IDs give a new empty table, not null, so callers can iterate without a
		// check.
		return (engineID >= 0 && engineID < templatesList.size()) ? (Hashtable) templatesList.elementAt(engineID) : new Hashtable();
	}

	public JDbBufferCursor getDbBuffer(int engineID)
	{
		// Elements are the RSTRecordBuffer objects readRecords made, or null for parts without
		// rows.
		return (engineID >= 0 && engineID < buffers.size()) ? (JDbBufferCursor) buffers.elementAt(engineID) : null;
	}

	public DSDataStreamable getDataStream(int iesID) throws JRStopEngineException
	{
		// iesID 0 is always the main stream; other IDs share one sub stream each, created once and
		// reused.
		if (iesID == 0)
			return mainStream;
		Integer key = new Integer(iesID);
		DSDataStreamable ds = (DSDataStreamable) subStreams.get(key);
		if (ds == null)
		{
			ds = new DSSubStream(this, iesID);
			subStreams.put(key, ds);
		}
		return ds;
	}

	public DSDataStreamable getDataStream(DSDataStreamable preDS, int iesID)
	{
		try
		{
			// preDS is not used; a stop request gives null here instead of an exception.
			return getDataStream(iesID);
		}
		catch (JRStopEngineException e)
		{
			return null;
		}
	}

	public DSPage getPage(int pageNo) throws JRStopEngineException
	{
		try
		{
			return readPage(pageNo);
		}
		catch (IOException e)
		{
			// Read failures are logged and reported as a missing page; stop requests still pass
			// through.
			if (JRLog.isError(2))
				JRLog.error(2, 2407303, e);
			return null;
		}
	}

	/** Null: the file keeps no record blocks of the engine. */
	public InputStream getRecordBlock(int engineID, int blockIdx)
	{
		return null;
	}

	/** Null: the file keeps no column indexes. */
	public InputStream getIndexColumn(DbColDesc col)
	{
		return null;
	}

	/** Null: the file keeps no column indexes. */
	public InputStream getIndexColumn(int colIdx)
	{
		return null;
	}

	/** Null: the file keeps no page indexes. */
	public InputStream getIndexPages(DbValue dbValue)
	{
		return null;
	}

	public int getPageNum()
	{
		return pageCount;
	}

	public boolean isEngineFinished()
	{
		// The whole result is in the file, so nothing is still running.
		return true;
	}

	/**
	 * The report part whose report objects hold the object; 0 when none does.
	 */
	public int getSubIdx(DSTemplatible object)
	{
		// Hashtable.contains tests values, so this finds the part whose template table holds the
		// object; an unknown object also gives 0, the same as part 0.
		for (int e = 0; e < templatesList.size(); e++)
			if (((Hashtable) templatesList.elementAt(e)).contains(object))
				return e;
		return 0;
	}

	/** Null: the file keeps no group index. */
	public DSLeafGroup getGroupBranch(int colIdx, int index)
	{
		return null;
	}

	/** Empty: the file keeps no group index. */
	public Vector getLeafGroupIndexes(int colIdx)
	{
		return new Vector();
	}

	/** Null: the file keeps no group index. */
	public DSLeafGroup[][] getAllGroupBranch(int iesID)
	{
		return null;
	}

	/** Null: drill-down pages are made by the engine, which a saved result has not. */
	public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType) throws JRStopEngineException
	{
		return null;
	}

	/** Null: drill-down pages are made by the engine, which a saved result has not. */
	public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target, String part2Value) throws JRStopEngineException
	{
		return null;
	}

	/** Null: the file keeps no blobs apart from the values of the rows. */
	public InputStream getBlob(int templetIdx, int fieldIdx, long rid)
	{
		return null;
	}

	/**
	 * The first field, from startPage on, whose text holds the key.
	 */
	public FindResult findNext(String key, int startPage, boolean matchCase, boolean wholeWorkOnly) throws JRStopEngineException
	{
		// A startPage below 1 starts at page 1; each page is loaded and cached in turn until a
		// match, so a search with no match loads every remaining page.
		for (int p = Math.max(1, startPage); p <= pageCount; p++)
		{
			FindResult r = find(getPage(p), p, key, matchCase, wholeWorkOnly);
			if (r != null)
				return r;
		}
		return null;
	}

	/**
	 * The first field, from startPage back, whose text holds the key.
	 */
	public FindResult findPrev(String key, int startPage, boolean matchCase, boolean wholeWorkOnly)
	{
		try
		{
			// A startPage past the end starts at the last page: with 10 pages and startPage 15 the
			// walk goes 10 down to 1; a stop request ends the search with null.
			for (int p = Math.min(pageCount, startPage); p >= 1; p--)
			{
				FindResult r = find(getPage(p), p, key, matchCase, wholeWorkOnly);
				if (r != null)
					return r;
			}
		}
		catch (JRStopEngineException e)
		{
			return null;
		}
		return null;
	}

	/**
	 * Depth-first in child order: a field matches on its toString text, containers are searched
	 * where they stand, and the first match wins with its page number and character offset.
	 */
	private static FindResult find(DSContainer container, int pageNo, String key, boolean matchCase, boolean wholeWord)
	{
		if (container == null || key == null)
			return null;
		Vector children = container.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Object o = children.elementAt(i);
			if (o instanceof DSField)
			{
				String text = ((DSField) o).toString();
				int at = indexOf(text, key, matchCase, wholeWord);
				if (at >= 0)
					return new FindResult(pageNo, (DSField) o, at);
			}
			else if (o instanceof DSContainer)
			{
				FindResult r = find((DSContainer) o, pageNo, key, matchCase, wholeWord);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/**
	 * Case-insensitive search lowercases both text and key; with wholeWord a hit counts only when
	 * the characters before and after are not letters or digits, else the search goes on from one
	 * past the hit.
	 */
	private static int indexOf(String text, String key, boolean matchCase, boolean wholeWord)
	{
		if (text == null)
			return -1;
		String t = matchCase ? text : text.toLowerCase();
		String k = matchCase ? key : key.toLowerCase();
		int at = t.indexOf(k);
		while (at >= 0 && wholeWord)
		{
			boolean before = at == 0 || !Character.isLetterOrDigit(t.charAt(at - 1));
			int end = at + k.length();
			boolean after = end >= t.length() || !Character.isLetterOrDigit(t.charAt(end));
			if (before && after)
				break;
			// For key "art" in "part art" the hit at 1 follows 'p' and is skipped; the next at 5
			// follows a space and ends the text, so 5 is returned.
			at = t.indexOf(k, at + 1);
		}
		return at;
	}

	public void clearMem()
	{
		// Only cached pages are dropped; they are read again from the archive on demand, while sub
		// streams are kept.
		pages.clear();
	}

	/** Null: the file keeps the pages, not the engine's content stream. */
	public RandomInputable getContent()
	{
		return null;
	}

	public void setResolution(int dpi)
	{
		// The resolution is used when page areas are turned into pixels in getPageFormat.
		resolution = dpi;
	}

	public int getResolution()
	{
		return resolution;
	}

	/**
	 * The fonts are those of this machine; the file embeds none.
	 */
	public void initFonts() throws IOException
	{
	}

	/**
	 * The file keeps the charts as their pages show them; no data set is made again.
	 */
	public void makeChartDataset(int iesID, DSChartDataset aDataSet)
	{
	}

	public int sizeOfRecord(int iesID)
	{
		// The iesID is used as the engine ID; a part without a row buffer counts 0 rows.
		JDbBufferCursor cursor = getDbBuffer(iesID);
		return cursor == null ? 0 : cursor.getCurrentEnd();
	}

	public boolean isMain(int iesID)
	{
		return iesID == 0;
	}

	/** Null: the file keeps one result, linked to no other. */
	public Communicator getLinkedComm(int page)
	{
		return null;
	}

	public int getLinkedPage(int page) throws JRStopEngineException
	{
		// With no linked results every page is its own linked page.
		return page;
	}

	/** Null: the file keeps one result, linked to no other. */
	public String getLinkedInfo(int index)
	{
		return null;
	}

	public int getPhysicalTotalPageNum()
	{
		return physicalTotalPageNum;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public boolean isFastPass()
	{
		return false;
	}

	public DSPage getFastPassPage(int page) throws JRStopEngineException
	{
		// No fast pass exists, so the ordinary page is given.
		return getPage(page);
	}

	public int getNumberOfPages()
	{
		return pageCount;
	}

	/** Null: the file keeps one result, linked to no other. */
	public Vector getLinkComms()
	{
		return null;
	}

	/**
	 * The paper of the page (counted from 0) at the resolution, as the engine gives it.
	 */
	public PageFormat getPageFormat(int i) throws IndexOutOfBoundsException
	{
		DSPage page;
		try
		{
			// i counts from 0 and pages from 1, so i 0 is page 1; a stop request and a missing
			// page both end as IndexOutOfBoundsException.
			page = getPage(i + 1);
		}
		catch (JRStopEngineException e)
		{
			throw new IndexOutOfBoundsException("The task has been cancelled.");
		}
		if (page == null)
			throw new IndexOutOfBoundsException();
		Rectangle area = page.getPageArea();
		Rectangle printable = page.getPrintableArea();
		PageFormat format = new PageFormat();
		Paper paper = new Paper();
		paper.setSize(Unit.convertUnitToPixel(area.width, resolution), Unit.convertUnitToPixel(area.height, resolution));
		// Without a printable area the paper keeps the imageable area a new Paper starts with.
		if (printable != null)
			paper.setImageableArea(Unit.convertUnitToPixel(printable.x, resolution),
					Unit.convertUnitToPixel(printable.y, resolution),
					Unit.convertUnitToPixel(printable.width, resolution),
					Unit.convertUnitToPixel(printable.height, resolution));
		format.setPaper(paper);
		// Only a page wider than high is landscape; a square page counts as portrait.
		format.setOrientation(area.width > area.height ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		return format;
	}

	public Printable getPrintable(int i) throws IndexOutOfBoundsException
	{
		try
		{
			DSPage page = getPage(i + 1);
			if (page == null)
				throw new IndexOutOfBoundsException();
			// The page itself is returned as the Printable.
			return page;
		}
		catch (JRStopEngineException e)
		{
			throw new IndexOutOfBoundsException("The task has been cancelled");
		}
	}

	/** Null: drill-down pages are made by the engine, which a saved result has not. */
	public DSPage getDrillDownPage(int iesID, int row, int col, short aggr, int level, JRObjectResult jrresult) throws JRStopEngineException
	{
		return null;
	}

	public DSTOC getDSTOC()
	{
		// The table of contents comes from the header info of part 0; null when that part has
		// none.
		ReportHeaderInfo info = getHeaderInfo(0);
		return info == null ? null : info.getTOC();
	}

	/** Null: drill-down pages are made by the engine, which a saved result has not. */
	public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target, String part2Value, JRObjectResult jrresult) throws JRStopEngineException
	{
		return null;
	}

	/** Empty: the file keeps no parameter values. */
	public Hashtable getParameterBuffer()
	{
		// A new empty table on each call, so changes to it are not kept.
		return new Hashtable();
	}

	public boolean isBeStopping()
	{
		return beStopping;
	}

	public void setBeStopping(boolean stopping)
	{
		beStopping = stopping;
	}

	public void setFieldNLSManager(JFieldValueNLSManager manager)
	{
		nlsManager = manager;
	}

	public JFieldValueNLSManager getFieldNLSManager()
	{
		return nlsManager;
	}

	public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager()
	{
		return dirtyManager;
	}

	public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager manager)
	{
		dirtyManager = manager;
	}

	public boolean isHighPrecision()
	{
		return highPrecision;
	}

	public int getTotalPageNumber(int mainID)
	{
		return pageCount;
	}

	public boolean isFinish()
	{
		return true;
	}

	public int getFromEncoding()
	{
		return fromEncoding;
	}

	public int getToEncoding()
	{
		return toEncoding;
	}

	public int getTotalRecordsOfQuery(int id, boolean isOnePassReport)
	{
		// isOnePassReport is not used; the count is that of the row buffer of part id.
		return sizeOfRecord(id);
	}

	public boolean totalRecordsNull()
	{
		// True when the file had no parts or part 0 has no row buffer.
		return buffers.isEmpty() || buffers.elementAt(0) == null;
	}

	/** Null: the file keeps no chart summaries apart from the pages. */
	public Hashtable getChartSummaryInfo(int pageid, int chartInTemplateIndex)
	{
		return null;
	}

	/** Null: the file keeps no field summaries apart from the pages. */
	public Hashtable getFldSummaryInfo(int pageid, int chartInTemplateIndex)
	{
		return null;
	}

	/** Null: the file keeps no parameter values. */
	public Hashtable getparamsSting()
	{
		return null;
	}

	public boolean chartInDirtyPages(int pageCount)
	{
		return false;
	}

	/**
	 * A saved result is finished.
	 */
	public void waitFinished()
	{
	}
}
