/*
 * Adapts a PageFilter to the JCommunicator type. Every method but getListOfPicName passes its
 * arguments to the filter unchanged and returns the filter's result as is, with no copying or
 * checks here, and any exception the filter throws passes straight through. The wrapper keeps no
 * state besides the filter, so setters such as setResolution or setBeStopping change the filter
 * and are seen by everything else that uses it. getListOfPicName alone skips the filter and asks
 * the communicator under it.
 */
package jet.ie;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.datastream.Communicator;
import jet.datastream.DSChartDataset;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSLeafGroup;
import jet.datastream.DSPage;
import jet.datastream.DSTOC;
import jet.datastream.DSTemplatible;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.rptengine.JCommunicator;
import jet.security.PageFilter;
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;

/**
 * A page-filtered result shown as an engine communicator, for the parts that keep or save a
 * JCommunicator: every call goes to the filter, so only the pages the filter lets through are
 * seen; the names of the pictures changed by formula come from the communicator under the
 * filter.
 */
public class ConvertToJCommunicator extends JCommunicator
{
	/**
	 * Set only in the constructor and used by every method, so it must not be null.
	 */
	private PageFilter filter;

	public ConvertToJCommunicator(PageFilter filter)
	{
		this.filter = filter;
	}

	public Vector getListOfPicName()
	{
		Communicator original = filter.getOriginalComm();
		// A communicator underneath that is not a JCommunicator gives a new empty Vector rather
		// than null, so callers can loop without a check; adding to that Vector changes nothing.
		if (original instanceof JCommunicator)
			return ((JCommunicator) original).getListOfPicName();
		return new Vector();
	}

	public boolean isPreDefinedCol()
	{
		return filter.isPreDefinedCol();
	}

	public void setPreDefinedCol(boolean bPreDefinedCol)
	{
		// The flag is written to the filter; this object keeps no copy.
		filter.setPreDefinedCol(bPreDefinedCol);
	}

	public ReportHeaderInfo getHeaderInfo(int engineID)
	{
		return filter.getHeaderInfo(engineID);
	}

	public Hashtable getTemplates(int engineID)
	{
		return filter.getTemplates(engineID);
	}

	public JDbBufferCursor getDbBuffer(int engineID)
	{
		return filter.getDbBuffer(engineID);
	}

	public DSDataStreamable getDataStream(int iesID) throws JRStopEngineException
	{
		// A JRStopEngineException from the filter is passed on; the overload with preDS declares
		// none.
		return filter.getDataStream(iesID);
	}

	public DSDataStreamable getDataStream(DSDataStreamable preDS, int iesID)
	{
		return filter.getDataStream(preDS, iesID);
	}

	public DSPage getPage(int pageNo) throws JRStopEngineException
	{
		// The page number goes to the filter unchanged; no renumbering happens here.
		return filter.getPage(pageNo);
	}

	public InputStream getRecordBlock(int engineID, int blockIdx)
	{
		return filter.getRecordBlock(engineID, blockIdx);
	}

	public InputStream getIndexColumn(DbColDesc col)
	{
		return filter.getIndexColumn(col);
	}

	public InputStream getIndexColumn(int colIdx)
	{
		return filter.getIndexColumn(colIdx);
	}

	public InputStream getIndexPages(DbValue dbValue)
	{
		return filter.getIndexPages(dbValue);
	}

	public int getPageNum()
	{
		// None of the page counts here (getPageNum, getPhysicalTotalPageNum, getNumberOfPages,
		// getTotalPageNumber) is adjusted; each is the filter's own answer.
		return filter.getPageNum();
	}

	public boolean isEngineFinished()
	{
		return filter.isEngineFinished();
	}

	public int getSubIdx(DSTemplatible object)
	{
		return filter.getSubIdx(object);
	}

	public DSLeafGroup getGroupBranch(int colIdx, int index)
	{
		return filter.getGroupBranch(colIdx, index);
	}

	public Vector getLeafGroupIndexes(int colIdx)
	{
		return filter.getLeafGroupIndexes(colIdx);
	}

	public DSLeafGroup[][] getAllGroupBranch(int iesID)
	{
		return filter.getAllGroupBranch(iesID);
	}

	public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType) throws JRStopEngineException
	{
		// Each drill-down overload goes to the filter's overload with the same parameters.
		return filter.getDrillDownPage(iesID, LeafGroupIdx, colIdx, measure, aggrFuncType);
	}

	public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target, String part2Value) throws JRStopEngineException
	{
		return filter.getDrillDownPage(iesID, LeafGroupIdx, colIdx, measure, aggrFuncType, chartIndex, part2Target, part2Value);
	}

	public InputStream getBlob(int templetIdx, int fieldIdx, long rid)
	{
		return filter.getBlob(templetIdx, fieldIdx, rid);
	}

	public FindResult findNext(String key, int startPage, boolean matchCase, boolean wholeWorkOnly) throws JRStopEngineException
	{
		// findNext may throw JRStopEngineException from the filter; findPrev declares none.
		return filter.findNext(key, startPage, matchCase, wholeWorkOnly);
	}

	public FindResult findPrev(String key, int startPage, boolean matchCase, boolean wholeWorkOnly)
	{
		return filter.findPrev(key, startPage, matchCase, wholeWorkOnly);
	}

	public void clearMem()
	{
		filter.clearMem();
	}

	public RandomInputable getContent()
	{
		return filter.getContent();
	}

	public void setResolution(int dpi)
	{
		// The dpi value is not checked here; getResolution returns whatever the filter keeps.
		filter.setResolution(dpi);
	}

	public int getResolution()
	{
		return filter.getResolution();
	}

	public void initFonts() throws IOException
	{
		// An IOException from the filter's initFonts is passed on.
		filter.initFonts();
	}

	public void makeChartDataset(int iesID, DSChartDataset aDataSet)
	{
		filter.makeChartDataset(iesID, aDataSet);
	}

	public int sizeOfRecord(int iesID)
	{
		return filter.sizeOfRecord(iesID);
	}

	public boolean isMain(int iesID)
	{
		return filter.isMain(iesID);
	}

	public Communicator getLinkedComm(int page)
	{
		// The linked communicator is the filter's own, not wrapped in this class.
		return filter.getLinkedComm(page);
	}

	public int getLinkedPage(int page) throws JRStopEngineException
	{
		return filter.getLinkedPage(page);
	}

	public String getLinkedInfo(int index)
	{
		return filter.getLinkedInfo(index);
	}

	public int getPhysicalTotalPageNum()
	{
		return filter.getPhysicalTotalPageNum();
	}

	public Locale getLocale()
	{
		return filter.getLocale();
	}

	public String getEncoding()
	{
		return filter.getEncoding();
	}

	public TimeZone getTimeZone()
	{
		return filter.getTimeZone();
	}

	public boolean isFastPass()
	{
		return filter.isFastPass();
	}

	public DSPage getFastPassPage(int page) throws JRStopEngineException
	{
		return filter.getFastPassPage(page);
	}

	public int getNumberOfPages()
	{
		return filter.getNumberOfPages();
	}

	public Vector getLinkComms()
	{
		// The Vector of linked communicators comes straight from the filter; its entries are not
		// wrapped.
		return filter.getLinkComms();
	}

	public java.awt.print.PageFormat getPageFormat(int i) throws IndexOutOfBoundsException
	{
		// An out-of-range index gives the filter's IndexOutOfBoundsException, which is passed on.
		return filter.getPageFormat(i);
	}

	public java.awt.print.Printable getPrintable(int i) throws IndexOutOfBoundsException
	{
		return filter.getPrintable(i);
	}

	public DSPage getDrillDownPage(int iesID, int row, int col, short aggr, int level, JRObjectResult jrresult) throws JRStopEngineException
	{
		return filter.getDrillDownPage(iesID, row, col, aggr, level, jrresult);
	}

	public DSTOC getDSTOC()
	{
		return filter.getDSTOC();
	}

	public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target, String part2Value, JRObjectResult jrresult) throws JRStopEngineException
	{
		return filter.getDrillDownPage(iesID, LeafGroupIdx, colIdx, measure, aggrFuncType, chartIndex, part2Target, part2Value, jrresult);
	}

	public java.util.Hashtable getParameterBuffer()
	{
		// The filter's table is returned without a copy here.
		return filter.getParameterBuffer();
	}

	public boolean isBeStopping()
	{
		return filter.isBeStopping();
	}

	public void setBeStopping(boolean stopping)
	{
		// The stop flag goes to the filter; isBeStopping asks the filter, not this object.
		filter.setBeStopping(stopping);
	}

	public void setFieldNLSManager(JFieldValueNLSManager manager)
	{
		// The manager is handed to the filter; getFieldNLSManager asks the filter again rather
		// than keeping it here.
		filter.setFieldNLSManager(manager);
	}

	public JFieldValueNLSManager getFieldNLSManager()
	{
		return filter.getFieldNLSManager();
	}

	public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager()
	{
		return filter.getDirtyFieldInParagraphLayoutManager();
	}

	public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager manager)
	{
		// As with the NLS manager, the dirty-field manager is kept by the filter alone.
		filter.setDirtyFieldInParagraphLayoutManager(manager);
	}

	public boolean isHighPrecision()
	{
		return filter.isHighPrecision();
	}

	public int getTotalPageNumber(int mainID)
	{
		return filter.getTotalPageNumber(mainID);
	}

	public boolean isFinish()
	{
		return filter.isFinish();
	}

	public int getFromEncoding()
	{
		return filter.getFromEncoding();
	}

	public int getToEncoding()
	{
		return filter.getToEncoding();
	}

	public int getTotalRecordsOfQuery(int id, boolean isOnePassReport)
	{
		// Record totals come from the filter for the query id given.
		return filter.getTotalRecordsOfQuery(id, isOnePassReport);
	}

	public boolean totalRecordsNull()
	{
		return filter.totalRecordsNull();
	}

	public Hashtable getChartSummaryInfo(int pageid, int chartInTemplateIndex)
	{
		return filter.getChartSummaryInfo(pageid, chartInTemplateIndex);
	}

	public Hashtable getFldSummaryInfo(int pageid, int chartInTemplateIndex)
	{
		return filter.getFldSummaryInfo(pageid, chartInTemplateIndex);
	}

	public Hashtable getparamsSting()
	{
		// The method name is kept as the filter spells it.
		return filter.getparamsSting();
	}

	public boolean chartInDirtyPages(int pageCount)
	{
		return filter.chartInDirtyPages(pageCount);
	}

	public void waitFinished()
	{
		// Returns only when the filter's waitFinished returns.
		filter.waitFinished();
	}
}
