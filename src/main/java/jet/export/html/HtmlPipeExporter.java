/*
 * Exports report pages to HTML on a background thread while the engine is still producing them.
 * Each written file is published into a Filenames list, which start() returns at once. run() walks
 * the pages one ahead, writes each page file and its drill-down files, and records in
 * pageNumToPipeIndexMap each page's position in that list; navigation URLs are the parameter URL
 * plus such a list index. Engine refresh callbacks mark already exported pages dirty, and after
 * the last page refreshAll re-exports them in place. stop and fault set exitStatus, which ends the
 * loop, and exit then reports the outcome to the finish listeners.
 */
package jet.export.html;

import com.mirevo.util.JRLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.Filenames;
import jet.bean.HtmlParameter;
import jet.bean.StopExportListener;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSPage;
import jet.export.ExpException;
import jet.export.util.ExportUtil;
import jet.rptengine.EngineRefreshListener;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.JCommunicator;

public class HtmlPipeExporter extends HtmlExporter implements Runnable,StopExportListener,EngineRefreshListener{
	
	// 0 normal, 1 stopped, 2 fault
	int exitStatus;
	Filenames filenames;
	public HtmlPipeExporter(Communicator commu, HtmlParameter params) {		
		super(commu,params);
	}
	boolean running=false;
	boolean lastPageReached=false;
	boolean pageDirty=false;
	private Vector finishListeners=new Vector();
	
	/**
	 * Returns the list immediately; it fills while run() proceeds on the new thread. Stop requests
	 * arrive through this object's stop(int).
	 */
	public Filenames start(){
		filenames=new Filenames();
		filenames.addStopListener(this);
		Thread t=new Thread(this);
		t.start();
		return filenames;
	}
	void exportChart(DSChartPlatform item) throws IOException, JRStopEngineException {
		// During the pipeline, when drill-down files are not exported, a chart marks the current
		// page dirty, and a chart dirty for this page is skipped. refreshAll later re-exports the
		// page with the chart.
		if(this.running && !_params.isIncludeDrillDownFile()){
			refresh(_currentProcessPageCount);
		}
		if(item.isDirty(_pageNum) && !_params.isIncludeDrillDownFile()){
			return;
		}
		super.exportChart(item);
	}
	protected void exportDrillPage(int dpIndex)
	throws ExpException, IOException, JRStopEngineException {
		// Each drill page file is appended to the list right after the main page file, so list
		// indices run page, its drill pages, next page.
		super.exportDrillPage(dpIndex);
		if(this.running){
			DrillDownPage dpage= (DrillDownPage) _drillDownPagesOfCurrentPage.get(dpIndex);
			filenames.add(dpage.href);
		}		
	}
	protected void getBackUrl() throws IOException	{
		// Back links point to the current page's own list index.
		write(_params.getUrl()+((int[])pageNumToPipeIndexMap.get(new Integer(_pageNum)))[0]);
	}
	
	protected String getDrillDetailUrl(DrillDownPage dp) {
		// start is the list index of this page's file: 0 for page 1, otherwise the previous page's
		// index plus its drill count plus one. The target adds the drill pages already listed plus
		// one. Example: start 4 with 1 listed gives 6.
		int start = 0;
		if(_pageNum != 1){
			int[] index = (int[])pageNumToPipeIndexMap.get(new Integer(_pageNum -1));
			start = index[0] + index[1] + 1;
		}
		int target = start + _drillDownPagesOfCurrentPage.size() + 1;
		return _params.getUrl() + target;
	}
	int lastPageIndex=0;
	protected void drawNavigatorButton(int pageNum,String div) throws IOException {
		recordPipeIndex();
		if(_params.isSect508Html() ){
			write("<a href=\"#mainContentID\" accesskey=\"s\" title=\"skip to main content\">Skip</a>" +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		}
		if(pageNum>1){
			drawFirstButton();
			write(div);
			drawPriorButton(pageNum);
			write(div);
		}		
		if(this.pageDirty){
			write("<a href=\""+_params.getUrl()+(pageNum-1)+"\" title=\""+refreshLabel+"\">"+refreshLabel+"</a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			write(div);
		}
		// Next and Last are hidden once the last page is known. The exception is during
		// refreshing, where pages whose number is at most lastPageIndex still show them.
		if (!lastPageReached || (refreshing&&pageNum<lastPageIndex+1)){
			drawNextButton(pageNum);
			write(div);				
			if(_params.getLastPageURL()!=null){	
				drawLastButton();
			}
		}
		if(_params.isSect508Html() ){
			write("<a id=\"mainContent\" name=\"mainContent\" style=\"width:25px;\"></a>");
		}
	}
	protected void drawPriorButton(int pageNum) throws IOException
	{
		// Uses the previous page's recorded index, taken from _pageNum rather than the parameter.
		int[] aIndex = (int[])pageNumToPipeIndexMap.get(new Integer(_pageNum -1));
		drawNavigationHrefTag(prevButtonText,_params.getUrl() + aIndex[0], false);
	}
	protected void drawLastButton()throws IOException {
		drawNavigationHrefTag(lastButtonText,_params.getLastPageURL(), false);
	}
	protected void drawNextButton(int pageNum) throws IOException {
		int[] aIndex = (int[])pageNumToPipeIndexMap.get(new Integer(_pageNum));
		// The next page file follows this page and its drill pages. For example, a record of {3,2}
		// gives 3+2+1=6.
		int target = aIndex[0] + aIndex[1] +1;
		boolean firstButton = false;
		if(pageNum == 1)
			firstButton = true;
		drawNavigationHrefTag(nextButtonText,_params.getUrl() + target, firstButton);
	}
	protected void drawFirstButton() throws IOException {
		drawNavigationHrefTag(firstButtonText,_params.getUrl() + 0, true);
	}
	
	public Filenames start(JCommunicator commu,HtmlParameter params, String filename){
		_commu = commu;
		_params = params;
		_filename = filename;
		return start();
	}
	
	protected int exportPage(DSPage page, int pageNum) throws IOException,JRStopEngineException	{
		// Sets _pageNum from the page itself and always returns 0, so the index run() passes in
		// stays 0.
		_pageNum = page.getPageNum();
		super.exportPage(page,pageNum);
		return 0;
	}

	boolean refreshing = false;
	private void recordPipeIndex(){
		// During refreshAll the indices recorded on the first pass must stay, because the
		// re-exported files replace existing list entries rather than adding new ones.
		if(refreshing)
			return;
		pageNumToPipeIndexMap.put(new Integer(_pageNum), new int[]{filenames.size(),_drillDownPagesOfCurrentPage.size()});
	}
	
	protected void drawPageNumber(int pageNum, int width) throws IOException {		
		write("<div class=\"pagenum\" style=\"position:absolute;top:0;width:"+width+"px;\"> ");
		write("&nbsp;"+pageNum);
		writeDivEnd();
	}
	
	public void run() {		
		JRLog.indent("HTML PipeLine Exporter");
		if (JRLog.isTrace(4)){
			JRLog.trace(4, 4400001, "Pipeline mode");
		}
		running=true;		
		// Pipeline output always uses multiple files, embedded CSS, hyperlinks and page numbers,
		// whatever the caller set.
		_params.setHasHyperlink(true);
		_params.setHasPageNumber(true);
		_params.setIsExportToMultiFiles(true);
		_params.setEmbededCSS(true);

		try {
			if (_params.isIncludeDrillDownFile()){
				// The drill exporter shares this exporter's result file list, image pool and page
				// index map.
				drillPageExporter = new HtmlDrillPageExporter(_commu, _params, _filename);
				drillPageExporter._rstFileList = _rstFileList;
				drillPageExporter._imgPool=_imgPool;
				drillPageExporter.pageNumToPipeIndexMap=pageNumToPipeIndexMap;
			}
			init(false);
		} catch (Exception e) {
			if(JRLog.isError(1)){
				JRLog.error(1, 131087, e);
			}
			if(listeners!= null){
				for(int i=0;i<listeners.length;i++){
					listeners[i].noteError(Thread.currentThread(),e,1,"");
				}
			}
			exit();
			return ;
		}
		DSPage page;
		int index=0;
		JRLog.indent("build html file.");
		if (JRLog.isTrace(4)){
			JRLog.trace(4, 4400011);
		}
		try {
			// Export to temporary file first			
			tmpFile = new File(getFilenameHead(0)+".tmp");
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile),_commu.getEncoding()));
			DSPage nextPage;
			int pageNumberIndex=index;
			// Page numbers start at 1. The next page is fetched ahead so lastPageReached is known
			// before the navigator of the current page is drawn.
			page= _commu.getPage(pageNumberIndex+1); 
			while(page!=null){
				nextPage=_commu.getPage(pageNumberIndex+2);
				ExportUtil.checkStop(_commu);			
				_currentProcessPageCount++;
				
				// A stop or fault also counts as the last page, so the final page written has no
				// Next link.
				if(nextPage==null || exitStatus!=0){
					lastPageReached=true;
				}
				pageDirty=page.beDirty();				
				if(pageDirty){
					refresh(pageNumberIndex+1);
				}
				index=exportPage(page,index);
				filenames.add(writeHtmlFile(true,_currentProcessPageCount));
				exportDrillPages();
				// Cleared so the drill-down count and URLs of the next page start from zero.
				_drillDownPagesOfCurrentPage.clear();				
				pageDirty=false;
				if(exitStatus!=0)
					break;
				
				// The last-page index is published only when this really is the engine's final
				// physical page, not when the loop ended early.
				if(lastPageReached && _commu.getPhysicalTotalPageNum()==page.getPageNum()){
					lastPageIndex=((int[])pageNumToPipeIndexMap.get(new Integer(page.getPageNum())))[0];
					filenames.setLastPage(lastPageIndex);
					if (JRLog.isTrace(4)){
						JRLog.trace(4, 4400104,new Object[]{new Integer(lastPageIndex),filenames.getFilename(lastPageIndex)});
					}
				}
				page=nextPage;
				pageNumberIndex++;				
			}	
			for(int i=0;i<filenames.size();i++){
				if (JRLog.isTrace(4)){
					JRLog.trace(4, 4400105,new Object[]{new Integer(i),filenames.getFilename(i)});
				}
			}
			refreshAll();
			writer.close();
		} catch (Exception e) {
			if(JRLog.isError(2)){
				JRLog.error(2, 2400002, e);
			}
			if(listeners!= null){
				for(int i=0;i<listeners.length;i++){
					listeners[i].noteError(Thread.currentThread(),e,1,"");
				}
			}
		}finally{
			// Runs on success and on failure, so finish listeners are told in both cases.
			tmpFile.delete();
			exit();
		}	
		if (JRLog.isTrace(4)){
			JRLog.trace(4, 4400012);
		}
		JRLog.deIndent("build html file.");

		if (JRLog.isTrace(4)){
			JRLog.indent("Result info:");
			JRLog.trace(4, 4400003, new Integer(_rstFileList.size()));
			JRLog.trace(4, 4400002, _rstFileList );
			JRLog.deIndent("Result info:");
			JRLog.trace(4, 4400004);
		}	
		if (JRLog.isTrace(4)){
			JRLog.trace(4, 4400004);
		}
		JRLog.deIndent("HTML PipeLine Exporter");
	}

	public void refreshAll(){
		Iterator i=dirtyPages.iterator();
		if(dirtyPages.size()>0){
			// While refreshing is set, recordPipeIndex keeps the first-pass indices and the
			// navigator keeps Next links for earlier pages.
			refreshing=true;
		}
		while(i.hasNext()){
			int pageNum=((Integer)i.next()).intValue();
			filenames.update(pageNum);			
			try {
				DSPage page=_commu.getPage(pageNum);				
				if (JRLog.isTrace(4)){
					JRLog.trace(4, 4400106, new Integer(pageNum));
				}
				_currentProcessPageCount=pageNum;
				exportPage(page,0);
				_drillDownPagesOfCurrentPage.clear();
				writeHtmlFile(true,pageNum);				
			} catch (Exception e) {
				if(JRLog.isError(2)){
					JRLog.error(2, 2400002, e);
				}
				if(listeners!= null){
					for(int j=0;j<listeners.length;j++){
						listeners[j].noteError(Thread.currentThread(),e,1,"");
					}
				}
			}
			filenames.refresh();
		}
		refreshing=false;
		dirtyPages.clear();
	}
	
	public void stop(int code) {
		exitStatus=code;
	}
	
	Set dirtyPages=new HashSet();
	boolean olap;
	public synchronized void refresh(int num) {
		// Only pages already exported are recorded; later pages will be exported with current data
		// anyway. The set drops duplicate numbers.
		if(num<=_currentProcessPageCount){
			dirtyPages.add(new Integer(num));
		}
		if (JRLog.isTrace(5)){
			JRLog.trace(5, 5400501,new Integer(num));
		}
	}
	
	public void exit() {
		filenames.finish(2);
		// On a stop, listeners get stopReport and stay registered. Otherwise they get exit and the
		// list is emptied.
		if(exitStatus==1){
			for(int i=0;i<finishListeners.size();i++){
				((ExportFinishListener)finishListeners.elementAt(i)).stopReport();
			}
		}else{
			for(int i=0;i<finishListeners.size();i++){
				((ExportFinishListener)finishListeners.elementAt(i)).exit();
			}
			finishListeners.removeAllElements();
		}		
	}

	public void addListener(ExportFinishListener finish) {
		if(!finishListeners.contains(finish)){
			finishListeners.addElement(finish);
		}
	}

	public void removeListener(ExportFinishListener finish) {
		if(finishListeners.contains(finish)){
			finishListeners.removeElement(finish);
		}
	}

	public void fault(Throwable fault) {
		// A fault makes run() stop after the current page and is passed on to the file list when
		// it exists.
		exitStatus=2;
			if (filenames != null) {
				filenames.fault(fault);
			}
	}

	public void setOlap(boolean olap) {
		this.olap=olap;		
	}
	public boolean isOlap() {
		return this.olap;		
	}
}
