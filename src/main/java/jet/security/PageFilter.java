/*
 * Presents a source communicator as if it held only the pages listed in pageMapping, in that
 * order, for read-only and page-level restricted views. Filtered page n (1-based) is source page
 * pageMapping[n-1], and the page count is the mapping length. getDataStream for engine 0 wraps the
 * main stream in a DataStreamFilter sharing the same mapping, so page lookups through that stream
 * are remapped too. Most other calls pass to source with arguments unchanged, a few return fixed
 * values, and summary, parameter and wait calls go to the innermost non-filter communicator. The
 * printing helpers take 0-based indexes and can continue into linked communicators' pages.
 */
package jet.security;

import java.awt.Rectangle;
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
import jet.datastream.DataStream;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;

/**
 * This filter restricted page(for read-only and page-level security).
 */
public class PageFilter implements Communicator {
    private Communicator source;
    /**
     * Entry n-1 holds the source page number shown as filtered page n, and its length is the
     * filtered page count; the same array object is handed to each DataStreamFilter this class
     * creates.
     */
    private int[] pageMapping;
    /**
     * Held only here; the setter does not forward it to source.
     */
    boolean preDefinedCol = false;
    boolean fastPass = false;
    
    /**
     * Constructor for the PageFilter object
     *
     * @param source  a source communicator for filter.
     * @param pageMapping  a map between new page id and original page id.
     */
    public PageFilter(Communicator source, int[] pageMapping) {
        this.source = source;
        this.pageMapping = pageMapping;
    }
    
    //intercepted methods.
    public boolean isPreDefinedCol() {
        return this.preDefinedCol;
    }
    
    public void setPreDefinedCol(boolean bPreDefinedCol) {
        this.preDefinedCol = bPreDefinedCol;
    }
    
    /**
     * Reads the mapping with a 0-based index, unlike getPage: getPageNum(0) returns the source
     * page behind filtered page 1.
     */
    public int getPageNum(int pageIdx) { return pageMapping[pageIdx];}
    
    public ReportHeaderInfo getHeaderInfo(int engineID) {
        return source.getHeaderInfo(engineID);
    }
    
    public Hashtable getTemplates(int engineID) {
        return source.getTemplates(engineID);
    }
    
    public JDbBufferCursor getDbBuffer(int engineID) {
        return source.getDbBuffer(engineID);
    }
    
    public DSDataStreamable getDataStream(int iesID) throws JRStopEngineException {
        // Only engine 0 is wrapped, so only its pages are remapped; other engines' streams come
        // back from source unfiltered. The cast requires source to return a DataStream for engine
        // 0.
        if (iesID == 0)
            return new DataStreamFilter(source, (DataStream) source.getDataStream(iesID), this.pageMapping);
        else return source.getDataStream(iesID);
    }
    
    public DSDataStreamable getDataStream(DSDataStreamable preDS, int iesID) {
        return source.getDataStream(preDS, iesID);
    }
    
    /**
     * A pageNo outside 1..getPageNum() throws ArrayIndexOutOfBoundsException, unlike
     * DataStreamFilter.getPage, which returns null for that case.
     */
    public DSPage getPage(int pageNo) throws JRStopEngineException {
        // Filtered page n (1-based) becomes source page pageMapping[n-1]. When source is another
        // PageFilter, that filter maps the page on in turn.
        return source.getPage(pageMapping[pageNo - 1]);
    }
    
    public InputStream getRecordBlock(int engineID, int blockIdx) {
        return source.getRecordBlock(engineID, blockIdx);
    }
    
    public InputStream getIndexColumn(DbColDesc col) {
        return source.getIndexColumn(col);
    }
    
    public InputStream getIndexColumn(int colIdx) {
        return source.getIndexColumn(colIdx);
    }
    
    public InputStream getIndexPages(DbValue dbValue) {
        return source.getIndexPages(dbValue);
    }
    
    /**
     * Filtered count: a mapping {3,7,9} gives 3 however many pages source holds.
     */
    public int getPageNum() {
        return pageMapping.length;
    }
    
    public boolean isEngineFinished() {
        return source.isEngineFinished();
    }
    
    public int getSubIdx(DSTemplatible object) {
        return source.getSubIdx(object);
    }
    
    public DSLeafGroup getGroupBranch(int colIdx, int index) {
        return source.getGroupBranch(colIdx, index);
    }
    
    public Vector getLeafGroupIndexes(int colIdx) {
        return source.getLeafGroupIndexes(colIdx);
    }
    
    public DSLeafGroup[][] getAllGroupBranch(int iesID) {
        return source.getAllGroupBranch(iesID);
    }
    
    public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType) throws JRStopEngineException {
        return source.getDrillDownPage(iesID, LeafGroupIdx, colIdx, measure, aggrFuncType);
    }
    
    public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target,
            String part2Value) throws JRStopEngineException {
        return source.getDrillDownPage(iesID, LeafGroupIdx, colIdx, measure, aggrFuncType, chartIndex, part2Target, part2Value);
    }
    
    public InputStream getBlob(int templetIdx, int fieldIdx, long rid) {
        return source.getBlob(templetIdx, fieldIdx, rid);
    }
    
    /**
     * startPage is handed to source as given, without translation through pageMapping.
     */
    public FindResult findNext(String key, int startPage, boolean matchCase, boolean wholeWorkOnly) throws JRStopEngineException {
        return source.findNext(key, startPage, matchCase, wholeWorkOnly);
    }
    
    public FindResult findPrev(String key, int startPage, boolean matchCase, boolean wholeWorkOnly) {
        return source.findPrev(key, startPage, matchCase, wholeWorkOnly);
    }
    
    public void clearMem() {
        this.source.clearMem();
    }
    
    public RandomInputable getContent() {
        return source.getContent();
    }
    
    public void setResolution(int dpi) {
        source.setResolution(dpi);
    }
    
    public int getResolution() {
        return source.getResolution();
    }
    
    public void initFonts() throws IOException{
        source.initFonts();
    }

    public void makeChartDataset(int iesID, DSChartDataset aDataSet){
        source.makeChartDataset(iesID, aDataSet);
    }
    
    public int sizeOfRecord(int iesID){
        return source.sizeOfRecord(iesID);
    }
    
    public boolean isMain(int iesID){
        return source.isMain(iesID);
    }
    
    /**
     * page is handed on untranslated, as in getLinkedPage and getLinkedInfo.
     */
    public Communicator getLinkedComm(int page) {
        return source.getLinkedComm(page);
    }
    
    public int getLinkedPage(int page) throws JRStopEngineException {
        return source.getLinkedPage(page);
    }
    
    public String getLinkedInfo(int index){
        return source.getLinkedInfo(index);
    }
    
    //Return the total page number without considering whether has the linked report
    public int getPhysicalTotalPageNum( ){

        return this.pageMapping.length;
    }

    public Locale getLocale(){
        return source.getLocale();
    }
    
    public String getEncoding(){
        return source.getEncoding();
    }
    
    public TimeZone getTimeZone(){
        return source.getTimeZone();
    }
    
    public boolean isFastPass(){
        // Returns the fastPass flag, which this class never assigns.
        return this.fastPass;
    }
    
    public DSPage getFastPassPage(int page){
        return null;
    }
    
    /**
     * An empty mapping reports -1 rather than 0.
     */
    public int getNumberOfPages(){
        int pn = this.getPhysicalTotalPageNum();
        return pn > 0 ? pn : -1;
    }
    
    public Vector getLinkComms() {
        return source.getLinkComms();
    }

    public java.awt.print.PageFormat getPageFormat(int i){
        java.awt.print.PageFormat pageFormat = new java.awt.print.PageFormat();
        // i is 0-based; any i at or beyond the mapping length throws before a page is fetched, so
        // with 3 mapped pages only 0 to 2 pass.
        if(i >= this.getPhysicalTotalPageNum())
            throw new IndexOutOfBoundsException();
        java.awt.print.Paper paper = new java.awt.print.Paper();
        DataStream ds = null;
        int pnum = this.getPageNum();
        if(i < pnum){
            try {
                // getPage is 1-based, hence i + 1; a cancelled engine surfaces as an unchecked
                // IndexOutOfBoundsException.
                ds = (DataStream) this.getPage(i + 1).getDataStream();
            } catch (JRStopEngineException e) { throw new IndexOutOfBoundsException("Task has been cancelled.");}
        }else{
            Vector<Communicator> vLink = this.getLinkComms();
            Communicator comm = null;
            if(vLink != null){
                int total = pnum;
                int n = 0;
                Communicator c = null;
                // Walks linked communicators in order; total counts the pages before c, so i falls
                // in c when i - total is below c's page count, and its 1-based page there is i + 1
                // - total.
                for(int j = 0; j < vLink.size(); j ++){
                    c = vLink.elementAt(j);
                    if((i - total) < c.getPageNum()){
                        comm = c;
                        try {
                            ds = (DataStream) comm.getPage(i + 1 - total).getDataStream();
                        } catch (JRStopEngineException e) { throw new IndexOutOfBoundsException("Task has been cancelled.");}
                        break;
                    }else total+= c .getPageNum();
                }
            }
        }
        Rectangle rectPage = ds.getPageArea();
        Rectangle rectView = ds.getPrintableArea();
        int orientation = java.awt.print.PageFormat.PORTRAIT;
        // Page size and imageable area come from the chosen page's stream, converted to pixels at
        // this communicator's resolution.
        paper.setSize(guitools.toolkit.Unit.convertUnitToPixel(rectPage.width, this.getResolution()), guitools.toolkit.Unit.convertUnitToPixel(rectPage.height, this.getResolution()));
        paper.setImageableArea(guitools.toolkit.Unit.convertUnitToPixel(rectView.x, this.getResolution()), 
        guitools.toolkit.Unit.convertUnitToPixel(rectView.y, this.getResolution()), 
        guitools.toolkit.Unit.convertUnitToPixel(rectView.width, this.getResolution()), 
        guitools.toolkit.Unit.convertUnitToPixel(rectView.height, this.getResolution()));
        // Pages wider than tall become landscape; when the OS name is "mac os" and the
        // architecture is "powerpc", the reverse landscape constant is used instead.
        if(rectPage.width > rectPage.height){
            String strOSName = System.getProperty("os.name").toLowerCase();
            String strOSArch = System.getProperty("os.arch").toLowerCase();
            if (strOSName.equals("mac os") && strOSArch.equals("powerpc")) {
                orientation = java.awt.print.PageFormat.REVERSE_LANDSCAPE;
            } else {
                orientation = java.awt.print.PageFormat.LANDSCAPE;
            }
        }
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(orientation);
        return pageFormat;
    }

    public java.awt.print.Printable getPrintable(final int i) {
        java.awt.print.Printable printable = null;
        int pnum = this.getPageNum();
        // Same 0-based to 1-based translation as getPageFormat, but with no bounds check first, so
        // an index past the mapping goes straight to the linked communicators.
        if(i < pnum){
            try{
                printable = this.getPage(i + 1);
            }catch(JRStopEngineException ee){ throw new IndexOutOfBoundsException("Task has been cancelled.");}
        }else{
            Vector<Communicator> vLink = this.getLinkComms();
            if(vLink != null){
                int total = pnum;
                int n = 0;
                Communicator c = null;
                for(int j = 0; j < vLink.size(); j ++){
                    c = vLink.elementAt(j);
                    // Example: 3 filtered pages and a first link of 2 pages, i = 4 gives 4 - 3 =
                    // 1, below 2, so page 2 of that link is returned.
                    if((i - total) < c.getPageNum()){
                        try{
                            printable = c.getPage(i + 1 - total);
                            break;
                        }catch(JRStopEngineException ee){ throw new IndexOutOfBoundsException("Task has been cancelled.");}
                    }else total+= c .getPageNum();
                }
            }
        }
        ((DSPage)printable).setLastPage(i + 1 == this.getPhysicalTotalPageNum());
        return printable;
    }

    /**
     * Answered here without asking source: this drill-down variant returns null.
     */
    public DSPage getDrillDownPage(int iesID, int row, int col, short aggr, int level, JRObjectResult jrresult){
        return null;
    }
    
    public DSTOC getDSTOC(){ return source.getDSTOC();}
    
    public DSPage getDrillDownPage(int iesID, int LeafGroupIdx, int colIdx, short measure, int aggrFuncType, int chartIndex, String part2Target,
    String part2Value, JRObjectResult jrresult){ return null;}

    /**
     * The parameter buffer, stop state and NLS manager are not kept here: the getters return null
     * or false and the setters discard their argument.
     */
    public java.util.Hashtable getParameterBuffer() {
        return null;
    }
    
    public boolean isBeStopping() {
        return false;
    }
    
    public void setBeStopping(boolean stopping) {}
    
    public void setFieldNLSManager(JFieldValueNLSManager manager) {}
    
    public JFieldValueNLSManager getFieldNLSManager() {
        return null;
    }
    
    /**
     * The innermost non-filter communicator under this filter. Each filter keeps its own source, so
     * later calls, including getPage, still go through the inner filters and their page mappings.
     */
    public Communicator getOriginalComm() {
        Communicator comm = this.source;
        while (comm instanceof PageFilter) {
            comm = ((PageFilter) comm).source;
        }
        return comm;
    }
    
    public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager() {
        return null;
    }
    
    public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager manager) {}
    
    public boolean isHighPrecision(){
        return source.isHighPrecision();
    }            
    /**
     * Fixed answers, not read from source: total page number 0 and finished true.
     */
    public int getTotalPageNumber(int mainID){
        return 0;
    }    
    public boolean isFinish(){
        return true;
    }
    
    public int getFromEncoding() {
        return this.source.getFromEncoding();
    }
    
    public int getToEncoding() {
        return this.source.getToEncoding();
    }    
    /**
     * Also fixed: zero total records and false for the null check.
     */
    public int getTotalRecordsOfQuery(int id, boolean isOnePassReport){
    return 0;
    }    
    public boolean totalRecordsNull(){
    return false;
    }    
    public Hashtable getChartSummaryInfo(int pageid, int chartInTemplateIndex) {
        // pageid reaches the innermost communicator unmapped, skipping every filter's pageMapping;
        // the field-summary and parameter calls below take the same route.
        Communicator jcomm = this.getOriginalComm();
        return jcomm.getChartSummaryInfo(pageid,chartInTemplateIndex);
    }    
    public Hashtable getFldSummaryInfo(int pageid, int chartInTemplateIndex) {
        Communicator jcomm = this.getOriginalComm();
        return jcomm.getFldSummaryInfo(pageid,chartInTemplateIndex);
    }
    public Hashtable getparamsSting() {
        Communicator jcomm = this.getOriginalComm();
        return jcomm.getparamsSting();
    }     
    /**
     * Returns false without consulting source.
     */
    public boolean chartInDirtyPages(int pageCount) {
     return false;
    }    
    public void waitFinished() {
        // Waits on the innermost communicator, bypassing any intermediate filters.
        Communicator jcomm = this.getOriginalComm();
        jcomm.waitFinished();
    }
}
