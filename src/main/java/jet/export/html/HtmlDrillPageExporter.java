/*
 * Renders one drill-down page of a report into its own HTML file, reusing the inherited
 * HtmlExporter page rendering. exportDrillPage stores the page and resets the vertical offset,
 * renders into a temporary writer, then writes the final file under the export path, named by the
 * page's href. The navigator bar links back to the parent page file at the drill label anchor.
 * drawContainer and drawBackground keep nestLevel, so getY can stack top-level sections itself
 * instead of deferring to the inherited getY.
 */
package jet.export.html;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.HtmlParameter;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.ExpException;
import jet.export.util.CCUtil;

public class HtmlDrillPageExporter extends HtmlExporter	
{	
	// running y offset of top level sections
	int currentY = 0;
	/**
	 * Page being exported; exportDrillPage sets it and writeBackLink reads it, so the navigator
	 * can only be drawn after that assignment.
	 */
	DrillDownPage drillPage = null;
	
	public HtmlDrillPageExporter(Communicator commu, HtmlParameter params,String filename) throws ExpException	
	{		
		super(commu,params);
		_filename = filename;
		init(false); 
	}	

	protected void drawPageNavigator(int pageWidth, int pageHeight, int topMargin) throws IOException	
	{
		final int navigatorWidth=pageWidth;
		final int navigatorHeight = navigatorBarHeight;				
		write("<div style=\"position:absolute;width:"+navigatorWidth+"px;top:"+topMargin+"px;height:"+navigatorHeight+"px;\">"	); 		
		write("<div class=\"" + HtmlConstant.hyperlinkID + " \" >" ); 
		/*
		 * Section 508
		 */
		if(_params.isSect508Html() ){
			write("<a href=\"#mainContent\" accesskey=\"s\" title=\"skip to main content\">Skip</a>" +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		}
			
		//a href.
		write("<a href=\"");
		// The back link is the parent page's file name plus "#" and the drill label, so it lands
		// on the anchor the drill-down started from.
		writeBackLink();
		write("\" title=\""+backLabel+"\"  accesskey=\"n\" >");
		write(backLabel);
		write("</a>");
		writeDivEnd();
		writeDivEnd(); 
		/*
		 * Section 508
		 */
		if(_params.isSect508Html() ){
			write("<a id=\"mainContent\" name=\"mainContent\" style=\"width:25px;\"></a>");
		}
	}	
	private void writeBackLink() throws IOException {
		write(getPageFileName(drillPage.pageNum) + "#" + drillPage.label);
	}
	
	private void logDrillPage(String path) {
		writeMonitorLog("(DrillDown page) " + path);
	}
	/**
	 * Depth of the container being drawn; 1 means a top-level container, the only depth at which
	 * getY does its own stacking.
	 */
	int nestLevel=0;
	void drawContainer(DSContainer container)throws IOException, JRStopEngineException	{
		if (!(container instanceof DSParagraph) && isInvisibleObj(container))	{
			return;		
		}
		nestLevel ++;
		// Non-section containers always get a shadow. Sections get one only while group values are
		// skipped, which is also the case in which their rows are not written below.
		if (!(container instanceof DSSection) ||( container instanceof DSSection) && groupValueSkipped){			
			drawObjectShadow(container);	
		}	
		drawDSContainerHeader(container); 		
		if (container instanceof DSMultiValueContainer) {						
			exportRender(((DSMultiValueContainer)container).getRender(),container);		
		} else {			
			if(container instanceof DSSubReport){
				// Subreport children are sorted before writing; plain sections and other
				// containers keep their child order.
				java.util.List v=sortElements(container.getChildren());
				writeRows(v);
			}else if(container instanceof DSSection){
				if(!groupValueSkipped){
					Vector v=container.getChildren();
					writeRows(v);
				}
			}else{
				Vector v=container.getChildren();
				writeRows(v);
			}
		}
		writeIndentLine();		
		drawContainerFooter();
		nestLevel--;	
	}			
	void drawBackground(JRObjectResult item) throws IOException	{
		// Raises nestLevel around the inherited drawing, so getY's depth checks see the background
		// as one level deeper.
		nestLevel ++;
		super.drawBackground(item);
		nestLevel--;
	}	
	int drillPageIndex=0;
	public String exportDrillPage(DrillDownPage page,int drillPageIndex)throws ExpException,IOException,JRStopEngineException
	{
		this.drillPageIndex=drillPageIndex;
		currentY=0;
		drillPage = page;
		String headName=getFilenameHead(0);
		// The "_d.tmp" suffix keeps this temp file apart from the pipe exporter's ".tmp" file,
		// which is built from the same filename head.
		tmpFile = new File(headName+"_d.tmp");
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile),_commu.getEncoding()));
		exportPage(page.page, 0);
		String path=_exportPath+"/"+page.href;
		String hrefHead = page.href.substring(0, page.href.lastIndexOf('.'));
		String cssFilename=null;
		// Without embedded CSS the page names the shared stylesheet after the export file header.
		// In multi-file mode it then gets no inline buffer; otherwise _cssBuffer is passed too.
		if(!_params.isEmbededCSS()){
			cssFilename=_exportFileNameHeader+".css";
		}
		if(_params.IsExportToMultiFiles() && !_params.isEmbededCSS()){
			writeHtmlFile(path,cssFilename,null,hrefHead);
		}else{
			writeHtmlFile(path,cssFilename,_cssBuffer,hrefHead);
		}		
		logDrillPage(path);
		writer.close();
		tmpFile.delete();
		return path;
	}
	/**
	 * Nothing is excluded from a drill page; every item is considered for output.
	 */
	boolean isExcluded(JRObjectResult item)	{
		return false;
	}
	private boolean lastGroupValueSkipped=false;
	/**
	 * Top-level sections under a page or subreport are stacked from currentY. For example,
	 * sections 40px and 60px high get y=0 and y=40, leaving currentY at 100. An Underlay section
	 * takes the current y but adds no height, so the next section overlaps it. A change in
	 * groupValueSkipped restarts the stack at 0.
	 */
	protected int getY(JRVisiableResult item)	{
		if(nestLevel==1){
			if(this.groupValueSkipped!=lastGroupValueSkipped){
				lastGroupValueSkipped=groupValueSkipped;
				currentY=0;
			}
		}
		if(nestLevel==1 &&item instanceof DSSection && (item.getParent() instanceof DSPage|| item.getParent() instanceof DSSubReport)){
			int y=currentY;
			if(!CCUtil.getBooleanPropertyByName(item, "Underlay")){
				currentY+=(int)getPixelBounds(item).getHeight();
			}
			return y;
		}else{
			return super.getY(item);
		}
	}
	

}
