/*
 * Declares everything a reader of a report result can ask for, from pages, records and blobs to
 * links and run settings. CommFinder walks the pages through getPageNum and getPage, counting from
 * 1, and CommNode turns the Communicator entries of getLinkComms into tree children. Several calls
 * declare JRStopEngineException: CommFinder.findNext passes it on, while findPrev turns it into a
 * null result. As a Pageable it can also be handed to Java printing.
 */
package jet.datastream;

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
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;

/**
 * The result of a report run as its readers see it: the pages, the data streams of the main
 * report and its subreports, records, blobs, groups, links and the settings the run used. The
 * engine's JCommunicator fills it; PageFilter hands on a restricted view of another.
 */
public interface Communicator extends java.awt.print.Pageable
{
	boolean isPreDefinedCol();
	void setPreDefinedCol(boolean bPreDefinedCol);
	ReportHeaderInfo getHeaderInfo(int engineID);
	Hashtable getTemplates(int engineID);
	JDbBufferCursor getDbBuffer(int engineID);
	DSDataStreamable getDataStream(int iesID) throws JRStopEngineException;
	DSDataStreamable getDataStream(DSDataStreamable preDS, int iesID);
	/**
	 * Pages are numbered from 1; CommFinder asks for pages 1 to getPageNum().
	 */
	DSPage getPage(int pageNo) throws JRStopEngineException;
	InputStream getRecordBlock(int engineID, int blockIdx);
	InputStream getIndexColumn(DbColDesc col);
	InputStream getIndexColumn(int colIdx);
	InputStream getIndexPages(DbValue dbValue);
	int getPageNum();
	boolean isEngineFinished();
	int getSubIdx(DSTemplatible object);
	DSLeafGroup getGroupBranch(int colIdx, int index);
	Vector getLeafGroupIndexes(int colIdx);
	DSLeafGroup[][] getAllGroupBranch(int iesID);
	DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType) throws JRStopEngineException;
	DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target, String part2Value) throws JRStopEngineException;
	InputStream getBlob(int templetIdx, int fieldIdx, long rid);
	/**
	 * Takes the same arguments as CommFinder.findNext; of the two searches, only the forward one
	 * declares the stop exception.
	 */
	FindResult findNext(String key, int startPage, boolean matchCase, boolean wholeWorkOnly) throws JRStopEngineException;
	FindResult findPrev(String key, int startPage, boolean matchCase, boolean wholeWorkOnly);
	void clearMem();
	RandomInputable getContent();
	void setResolution(int dpi);
	int getResolution();
	void initFonts() throws IOException;
	void makeChartDataset(int iesID, DSChartDataset aDataSet);
	int sizeOfRecord(int iesID);
	boolean isMain(int iesID);
	Communicator getLinkedComm(int page);
	int getLinkedPage(int page) throws JRStopEngineException;
	String getLinkedInfo(int index);
	int getPhysicalTotalPageNum( );
	Locale getLocale();
	String getEncoding();
	TimeZone getTimeZone();
	boolean isFastPass();
	DSPage getFastPassPage(int page) throws JRStopEngineException;
	/**
	 * getNumberOfPages, getPageFormat and getPrintable are the java.awt.print.Pageable methods,
	 * which a print job calls with page indexes counted from 0.
	 */
	int getNumberOfPages();
	/**
	 * Entries that are Communicators become children of this result's CommNode; other entries are
	 * ignored there.
	 */
	Vector getLinkComms();
	java.awt.print.PageFormat getPageFormat(int i) throws IndexOutOfBoundsException;
	java.awt.print.Printable getPrintable(int i) throws IndexOutOfBoundsException;
	DSPage getDrillDownPage(int iesID, int row, int col, short aggr, int level, JRObjectResult jrresult) throws JRStopEngineException;
	DSTOC getDSTOC();
	DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target, String part2Value, JRObjectResult jrresult) throws JRStopEngineException;
	java.util.Hashtable getParameterBuffer();
	boolean isBeStopping();
	void setBeStopping(boolean stopping);
	void setFieldNLSManager(JFieldValueNLSManager manager);
	JFieldValueNLSManager getFieldNLSManager();
	DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager();
	void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager manager);
	boolean isHighPrecision();
	int getTotalPageNumber(int mainID);
	boolean isFinish();
	int getFromEncoding();
	int getToEncoding();
	int getTotalRecordsOfQuery(int id, boolean isOnePassReport);
	boolean totalRecordsNull();
	Hashtable getChartSummaryInfo(int pageid, int chartInTemplateIndex);
	Hashtable getFldSummaryInfo(int pageid, int chartInTemplateIndex);
	Hashtable getparamsSting();
	boolean chartInDirtyPages(int pageCount);
	void waitFinished();
}
