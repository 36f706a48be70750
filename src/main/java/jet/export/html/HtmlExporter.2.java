package jet.export.html;

import com.mirevo.util.JRLog;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.HtmlParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTOC;
import jet.datastream.DSTable;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.TOCNode;
import jet.export.AbstractExporter;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;

public class HtmlExporter  extends AbstractExporter{
    
    protected StringBuffer _cssBuffer;
	protected List _rstFileList = new ArrayList();    
    protected String _filename;
    protected String _exportFileNameHeader;
    protected String _exportPath;
    protected List _idToStyleTable = new ArrayList();
    protected Map _styleTable = new HashMap();
    protected Map _imgPool = new HashMap();
    
	protected HtmlParameter _params ;
	protected List _drillDownPagesOfCurrentPage = new ArrayList();
	protected int _currentProcessPageCount = 0;
	protected int _pageNum = 0;
	
	private int linkTarget = 0;
	private CommEnumeration commEnumeration;
	
	HashMap relativePositionMap = new HashMap();
    int navigatorBarHeight = HtmlConstant.NavigatorBarHeight ;   
   
	private OutputStream outputStream;

	Map anchorMap = new HashMap();

	String pageNumberMessage = JResource.getMessage("HTML_PAGENUMBERMSG");
	String reportFrameTitleHead = JResource.getMessage("HTML_ReportFrameTitleHead");

	private int convertUnitToPixel = 1;

	Map drawContainerFooter = new HashMap();

	HashMap drawDSContainerHeader = new HashMap();

	int firstButtonCount = 0;
	private int drawLastButton;

    
    /**
     * 绘制页码
     * @throws IOException
     */
    protected void drawPageNumber( int pageIndex,int pageWidth) throws IOException {
    
      // The page number box spans pageWidth and sits right-aligned at the top of the page.
      write("<div class=\"pagenum\" style=\"text-align:right;position:absolute;top:0;width:" + pageWidth + "px;\"> ");
        write(getPageNumberMessage(pageIndex,_commu.getPhysicalTotalPageNum()));
        writeDivEnd();
	}


    public String getPageNumberMessage(int pageNumber,int totalPageNumber){
    	
		String pageNumberMessage = this.pageNumberMessage;
		final String PAGE_NUMBER_MSG_PARAM_1 = "@CurrentPageNumber;"; 
		final String PAGE_NUMBER_MSG_PARAM_2 = "@TotalPageNumber;"; 
		// With no message, page 3 of 10 shows as "&nbsp;3&nbsp;of&nbsp;10".
		if(pageNumberMessage == null || pageNumberMessage.equals("")){
			pageNumberMessage = new StringBuffer().append("&nbsp;").append(pageNumber).append("&nbsp;")
					.append("of").append("&nbsp;").append(totalPageNumber).toString();					
		}else{
			
			 // Only the first occurrence of each placeholder is replaced. Example: "Page
			 // @CurrentPageNumber; of @TotalPageNumber;" with 3 and 10 gives "Page 3 of 10".
			 int p1 = pageNumberMessage.indexOf(PAGE_NUMBER_MSG_PARAM_1);
			 if(p1!=-1){
			    StringBuffer b = new StringBuffer();
			  	b.append(pageNumberMessage.substring(0,p1));
			  	b.append(pageNumber);
			  	b.append(pageNumberMessage.substring(
					p1+PAGE_NUMBER_MSG_PARAM_1.length()));
				pageNumberMessage = b.toString();
			 }
			
			 int p2 = pageNumberMessage.indexOf(PAGE_NUMBER_MSG_PARAM_2);
			 if(p2!=-1){
			  	StringBuffer b = new StringBuffer();
					  	b.append(pageNumberMessage.substring(0,p2));
					  	b.append(totalPageNumber);
					  	b.append(pageNumberMessage.substring(
							p2+PAGE_NUMBER_MSG_PARAM_2.length()));
						pageNumberMessage = b.toString();
			
			 }
		 
		 
		}    	
    		
    		return pageNumberMessage;
    }
   
    /**
     * 绘制导航按钮（上一页、下一页、首页、尾页）
     * @throws IOException
     */
    protected void drawNavigatorButton(int pageNumber, String mapName) throws IOException {

        // A one-page report gets no buttons. The first page gets only next and last, the last page
        // only first and prior, and middle pages all four, with mapName written between buttons.
        if(_commu.getPhysicalTotalPageNum() != 1){

	  		// 如果是首页
	        if (pageNumber == 1) {
	        	drawNextButton(pageNumber);
				write(mapName);
				drawLastButton();
	        } else if (pageNumber == _commu.getPhysicalTotalPageNum()) {
				drawFirstButton();
				write(mapName);
				drawPriorButton(pageNumber);
	        } else {
		        drawFirstButton();
				write(mapName);
				drawPriorButton(pageNumber);
				write(mapName);
				drawNextButton(pageNumber);
				write(mapName);
				drawLastButton();
	        }

        }
    }



	/**
	 * 为本页的目录节点写出锚点
	 */
	private void writeTocAnchors(int pageIndex,int offsetTop)throws IOException{
	      DSTOC toc = _commu.getDSTOC();
		  if(toc!=null){
			  TOCNode rootNode = toc.getTOCNode();
			  
			List nodes = this.getHtmlBgColorTags(rootNode,pageIndex);
			int size = nodes.size();
			  for(int i=0;i<size;i++){
				TOCNode node = (TOCNode)nodes.get(i);
				int x =convertUnitToPixel(node.getX());
				int y = convertUnitToPixel(node.getY());
				String anchorName = getAnchorName(pageIndex,x,y);
				// Only the div position includes offsetTop. The anchor name keeps the raw y so it
				// matches links from getAnchorLink, which has no offset.
				int tY = y+offsetTop;
				writeIndentLine();
				StringBuffer sb = new StringBuffer();
				sb.append("<div class=\"anchor\"").
					append(" style=\"position:absolute;").
					append("left:").append(x).append("px; top:").append(tY).append("px;").
					append("width:1px;height:1px;").
					append("\"").append(">");
				sb.append("<a name=\"").append(anchorName).append("\"/>");
				sb.append("</div>");
				write(sb.toString());
			  }
		  
		  }
		
	}


/**
 * 产生Map导航页
 * @throws IOException
 */
private void  writeTocPage() throws IOException {

	getExportPageNumberList();
	
	Writer writer = getImageSize(getFilenameHead());  

	firstButtonCount = 0 ;//将其重新置为0
	
	DSTOC toc = _commu.getDSTOC();

	String colorStrings[] = getColorString(toc);

    writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");	
	writer.write("\n<html>\n<head>" );	      
	writer.write(getExportImageType());	
	writer.write("\n<style type=\"text/css\">");
	writer.write("\n\tdiv{position:relative;left:5px;width:100%;}\n");

	writer.write("\n\t.tocNode{" + colorStrings[0] + "}\n");
	writer.write("</style>" ); 

	if(!_params.isSect508Html()){
		writer.write("\n<script type=\"text/javascript\">" );
		writer.write("\n\tfunction fold(obj){" );
		writer.write("\n\t\t if(obj.style.display==\"none\"){" );
		writer.write("\n\t\t obj.style.display=\"block\";" );
		writer.write("\n\t\t }else {" );
		writer.write("\n\t\t obj.style.display=\"none\"" );
		writer.write("\n\t\t }" );
		writer.write("\n\t }" );
		writer.write("\n</script>" );
	}



	writer.write("\n</head>");	

	writer.write("\n<body style=\"margin:0;\" ");

	String bcolor = null;
	if(toc!=null){
		bcolor = HtmlUtil.getColorString(getLeftBorder(toc,
				"Background"));
	}
	// bgcolor is written only when a TOC exists and yields a color.
	if (bcolor != null) {
		writer.write("bgcolor=\"#" + bcolor + "\"");//设置背景色
	}
	writer.write(">");
	
	
	String styles[] = {"a","b"};

	writer.write("\n\t<div style=\"" + styles[0] + "\">");
	
	if(toc!=null){
		this.writeTocNodes(toc.getTOCNode(),writer,rootNodeKey,toc);	
	}
	writer.write("\n\t</div>");
	
	writer.write("\n</body>\n</html>");

	// This method closes the writer it obtained, so nothing may write to it afterwards.
	writer.close();
	
}

private String rootNodeKey = "t0";

private void writeTocNodes(TOCNode node,Writer writer,String curKey,DSTOC toc)throws IOException{

	if(node==null){return;}
	
	String displayName = HtmlUtil.HTMLEncode(node.getNodeDisplayValue());
	int page = node.getPage();
	int x = convertUnitToPixel(node.getX());
	int y = convertUnitToPixel(node.getY());
	int count = node.getNodeCount();

	String link = getAnchorLink(page,x,y);

	// Records which generated anchor name each TOC node anchor resolves to.
	anchorMap.put(node.getAnchor(),getAnchorName(page,x,y));


	writer.write("\n\t<div class=\"tocNode\"");
	// Only the root takes the TOC font size. Deeper nodes use 1em, which inherits the parent size,
	// so every level shows the root size.
	if(curKey.equalsIgnoreCase(rootNodeKey)){
		int type = this.getLineStyle(toc,"FontSize");
		String size = getDefaultToolkit(type);
		writer.write("style=\"font-size:" + size + "\"");
	}else{
		writer.write("style=\"font-size:1em;\"");
	}
	writer.write(">");

	int type = node.getObjType();
	
	
	String objIcon = getObjectImageName(type);

	writer.write("<img src=\""  + objIcon + "\"");

	// Section 508 output has no fold script, so the click handler is left out there too.
	if((count>0) && !_params.isSect508Html()){
		writer.write(" onclick=\"fold(" + curKey + ");return false;\"");
	}

	writer.write(" alt=\"" + displayName + "\" />");
	writer.write("<a href=\"" + link + "\"" + " target=\"content\"" + " title=\"" + displayName + "\">" + displayName + "</a>");

	if(count>0){
		writer.write("<div id=\"" + curKey + "\">");
		for(int i=0;i<count;i++){
			TOCNode child = (TOCNode)node.getNode(i);
			// Keys follow the tree path, e.g. t0, t0_2, t0_2_1, so each is unique. The key is both
			// the child div id and the fold() argument.
			String childKey = curKey + "_" + i;
			writeTocNodes(child,writer,childKey,toc);		
		}
		writer.write("</div>");	
	}
	writer.write("</div>");

}

Map imageNameCache = new HashMap();
/* 按对象类型取图标文件名，首次使用时把图标复制到导出目录 */
private String getObjectImageName(int type)throws IOException{
	// Cached by type, so the icon is copied and added to _rstFileList only on the first lookup of
	// each type.
	String name = (String)imageNameCache.get(new Integer(type));
	if(name==null){
	switch(type){
				case 33:
				name = "subreport13.gif";
				break;
				case 34:
				name = "crosstab13.gif";
				break;
				case 40:
				name = "map_13.gif";
				break;
  				case 44:
				name = "group13.gif";
				break;
				case 45:
				name = "sectionobject13.gif";
				break;
				case 46:
				name = "tabular13.gif";
				break;
				case 47:
				name = "tabularcell13.gif";
				break;
				case 128:
				name = "image13.gif";
				break;
				case 257:
				name = "textfiled13.gif";
				break;
				case 258:
				name = "label.gif";
				break;
				case 260:
				name = "specialfields13.gif";
				break;
				case 265:
				case 266:
				case 16777216:
				name = "label.gif";
				break;
  				case 512:
  				name = "section13.gif";
  				break;
				case 16385:
				case 262179:
				name = "table13.gif";
				break;
				case 262177:
				name = "reportbody13.gif";
				break;
				case 262178:
				name = "detailinfo13.gif";
				break;
				case 262181:
				name = "textbox13.gif";
				break;
				// Unknown types fall back to label.gif and are logged only when trace level 2 is
				// on.
				default:
				name = "label.gif";
				if (JRLog.isTrace(2))
				JRLog.error(2, 2400101, new Integer(type));	
				break;
	}	
	imageNameCache.put(new Integer(type),name);
	
	
	
	String source = "resource/images/" + name;
	String dest = _exportPath + File.separatorChar + name;
	HtmlUtil.copyResource(source,dest);
	_rstFileList.add(dest);
	}
	
	return name;
	
}


private String getAnchorLink(int page,int x,int y){
	String fileName = getPageFileName(page);
	String anchorName = getAnchorName(page,x,y);
	return fileName + "#" + anchorName;

}

/**
 * Example: page 3, x 120, y 45 gives "a3_120x45". Anchors in writeTocAnchors and links in
 * writeTocNodes must build this name from the same converted coordinates for TOC links to land.
 */
private String getAnchorName(int page,int x,int y){
	return "a" + page + "_" + x + "x" + y;
}
    void _commu(DSPage page) throws IOException , JRStopEngineException {
        ExpRect rect = new ExpRect( _currentProcessPageCount(page));
        // A page whose width or height is negative is skipped entirely. Zero sizes are still
        // written.
        if(_cssBuffer(rect)){
            return;
        }
        rect.setBgColor((_commu.getHeaderInfo(0)).background);
        indent();
        String ffileName = _drillDownPagesOfCurrentPage(page);
        _exportFileNameHeader(ffileName, rect, null, null, null);
        List newList = sortElements(page.getChildren());
        writeRows(newList);
			writeIndentLine();          
        drawContainerFooter();
        getGridInfos();
    }
    private boolean _cssBuffer(ExpRect rect) {
        if ( rect.getHeight() >= 0 && rect.getWidth() >= 0 ){
            return false;
        }
        return true;
    }
    private Rectangle _currentProcessPageCount(DSPage page) {
        int pageX =0;
		int pageY =0;
		int pageW =0;
		int pageH =0;
		
		// noMargin uses the whole page area; otherwise the printable area is used. Values are
		// truncated to int before conversion to pixels.
		if(_params.isNoMargin()){
			pageX = (int) page.getPageArea().getX();
			pageY = (int) page.getPageArea().getY();
			pageW = (int) page.getPageArea().getWidth();
			pageH = (int) page.getPageArea().getHeight();
			
		}else{
			pageX = (int) page.getPrintableArea().getX();
			pageY = (int) page.getPrintableArea().getY();
			pageW = (int) page.getPrintableArea().getWidth();
			pageH = (int) page.getPrintableArea().getHeight();
		}

		
        return new Rectangle( convertUnitToPixel(pageX), convertUnitToPixel(pageY),
        		 convertUnitToPixel(pageW),convertUnitToPixel(pageH));
    }
    private String _drillDownPagesOfCurrentPage(Object object) {
        String aString;
        if (object instanceof DSPage ) {
            DSPage dsPage = (DSPage) object;
            String height = convertUnitToPixel((int) dsPage.getPageArea().getHeight()) + "";
            String width = convertUnitToPixel((int) dsPage.getPageArea().getWidth()) + "";
            // Height comes before width, so a page 1100 high and 850 wide gets class
            // "page1100x850".
            aString = "page" + height + "x" + width;
        } else if ( object instanceof JRObjectResult){
            // An external CSS class value takes precedence over the per-template class.
            aString = getInstance((JRObjectResult)object,"ExternalCSSClassValue");
            if(aString !=null && !aString.equals("")){
            	return aString;// 动态css，每个元素自己的className
            }
            DSTemplatible template = ((JRObjectResult)object).getTemplate();
			// 静态css，一个模板一个类名
            aString = (String) templateStyleIds.get(template);
			
            // One class per template, numbered c0, c1, ... in the order templates are first seen.
            if (aString == null) {
                aString = "c" + templateCounter++;
				
                templateStyleIds.put(template, aString);
            }
        } else {
            aString = "DefaultStyleID";
            if (JRLog.isTrace(2)) {
                JRLog.error(2, 2400102, object);
            }
        }
        return aString;
    }
    int templateCounter = 0;
    HashMap templateStyleIds = new HashMap();
    
    void _exportFileNameHeader(String headerFileName, ExpRect coordinates, String tail, String addedStyle, String tailStyle)
            throws IOException {
		
        _exportPath(headerFileName, coordinates, tail, addedStyle, tailStyle, false);
    }
    
    void _exportPath(String headPath, ExpRect coordinates, String tailPath, String title, String tail, boolean visable) throws IOException {
		
        write("<div ");
        // Without a class name no style rule is registered, and the div carries only the inline
        // position and size.
        if (headPath!=null) {
            _filename(headPath, coordinates, title);
            write(" class=\"" + headPath + "\"");
        }
		
        if (tail != null) {
            write(tail);
        }
        write(" style=\"position:absolute;");
        // Overflow is hidden unless visable is set, so content larger than the box is clipped by
        // default.
        if (visable)
            write(" overflow:visible;");
        else
            write(" overflow:hidden;");
        int width = coordinates.getWidth();
        int height = coordinates.getHeight();
        int marginLeft = coordinates.getLeftBorder().getLineWidth();
        
        int calculatedWidth = width;
        // Border widths shrink the box only for sides whose style is not borderStyle[0]. Example:
        // width 100 with visible left 2 and right 3 borders gives 95px.
        if (!coordinates.getLeftBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedWidth -= marginLeft;
        }
        int marginRight = coordinates.getRightBorder().getLineWidth();
        if (!coordinates.getRightBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedWidth -= marginRight;
        }
        int calculatedHeight = height;
        int marginTop = coordinates.getTopBorder().getLineWidth();
        if (!coordinates.getTopBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedHeight -= marginTop;
        }
        int marginBottom = coordinates.getBottomBorder().getLineWidth();
        if (!coordinates.getBottomBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedHeight -= marginBottom;
        }
        drawDSContainerHeader(coordinates);
        // Borders wider than the box would give a negative size, so the size is clamped to zero.
        calculatedWidth = calculatedWidth > 0 ? calculatedWidth :0;
        calculatedHeight = calculatedHeight > 0 ? calculatedHeight :0;
        write("width:"+calculatedWidth+"px;height:"+calculatedHeight+"px;");
        if(tailPath != null){
            write(tailPath);
        }
        write("\" >");
    }		

 
    /* 为每个元素的css类名登记一次样式 */
    private void _filename(String fileName, ExpRect coordinates, String additionId) {
		
        // One CSS rule per class name. The first element seen with a name fixes its background and
        // borders, and later elements sharing the name reuse that rule even if their own colors
        // differ. The name is recorded even when the rule is empty, so it is never rebuilt.
        if (_idToStyleTable.contains(fileName)) {
            return;
        }
        StringBuffer titleBuffer = new StringBuffer();

        if (additionId != null)
            titleBuffer.append(additionId);

        titleBuffer.append(HtmlUtil.getHtmlBgColorTags(coordinates.getBgColor()));
        titleBuffer.append(_imgPool(coordinates));
        if (titleBuffer.length() > 0) {
           getFullGroupValue("\t." + fileName + "{" + titleBuffer.toString() + "}\n");
        }
        _idToStyleTable.add(fileName);
    }

    /* 生成一条边框的css声明，边框不可见时为空 */
    StringBuffer _idToStyleTable(String borderName, ExpLineStyle lineStyle) {
        // A border is emitted only with positive width, a color and a style other than
        // borderStyle[0]. Otherwise the buffer stays empty and adds nothing to the rule.
        StringBuffer borderBuffer = new StringBuffer();
        if (lineStyle != null && lineStyle.getLineWidth() > 0 && lineStyle.getColor() != null
                && !lineStyle.getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            borderBuffer.append(borderName).append(":");
            borderBuffer.append(getEncoding(lineStyle));
        }
        return borderBuffer;
    }

    private StringBuffer _imgPool(ExpRect coordinates) {
        StringBuffer blankBuffer = new StringBuffer();
        blankBuffer.append(_idToStyleTable("border-top", coordinates.getTopBorder())).
		append(_idToStyleTable("border-bottom", coordinates.getBottomBorder())).
		append(_idToStyleTable("border-left", coordinates.getLeftBorder())).
		append(_idToStyleTable("border-right", coordinates.getRightBorder()));
        return blankBuffer;
    }

	/* 类型为22的形状在前，其他形状其次，其余元素倒序排列，表格放最后 */
	protected List sortElements(Vector elements){
		List setAboveList = new ArrayList();
		List diminutiveList = new ArrayList();
		List aboveList = new ArrayList();
		List tableList = new ArrayList();
		int vct = elements.size();
		for(int i=0;i<vct;i++){
			Object e = elements.get(i);
			if(e instanceof DSShape ){
				if(((JRObjectResult)e).getObjectType()== 22){
                    diminutiveList.add(e);
                }else{
                    setAboveList.add(e);
                }
			}else if(e instanceof DSTable){
				tableList.add(e);
			}else{
				aboveList.add(e);
			}
		}
        List list = new ArrayList();
		list.addAll(diminutiveList);
		list.addAll(setAboveList); 
        // Elements that are neither shapes nor tables are appended in reverse of their input
        // order.
        for(int i=aboveList.size()-1;i>=0;i--){
			list.add(aboveList.get(i));
		}

		// Tables come last, so among absolutely positioned siblings without z-index they paint
		// over everything else.
		list.addAll(tableList);
		return list;
	}	
    boolean groupValueSkipped = false;
	
    void writeRows(List rows) throws IOException , JRStopEngineException {
        if ( _params.isUseExtenalCSSValue() ) {
            _rstFileList(rows);
        }else {
            _styleTable(rows);
        }
    }
    boolean traceComments = false;
    private int containsKeyLimit = 0;
	
    private void _pageNum(JRObjectResult rstFile) throws IOException {
        _params(rstFile, "");
    }

	private void _params(JRObjectResult rstFile,String objectPath)
			throws IOException {
		// Trace comments are written only when traceComments is set. A non-empty path gets "=="
		// appended before the class and template details.
		if (traceComments) {
			if (objectPath != null && !objectPath.equals("")) {
				objectPath = objectPath + "==";
			}
			// A failed trace write is printed and ignored, but the indent line after it can still
			// throw.
			try {
				write("<!--" + objectPath
						+ rstFile.getClass() + " templ name:"
						+ rstFile.getTemplate().getInstName() + "  template id:"
						+ rstFile.getTemplateIndex()         
						+ "-->");
			} catch (IOException e) {
				e.printStackTrace();
			}
			writeIndentLine();
		}

	}    
	/* 分组处理一页中的各类元素 */
    private void _rstFileList(List rows) throws IOException, JRStopEngineException {
        List sectionList = new ArrayList();
        List detailInfoList = new ArrayList();
        DSTable tabular = null;
        int i = rows.size();
        // Walks from the end so that removing a shape at index i leaves the indices still to be
        // visited unchanged. As a result, both lists hold their elements in reverse of row order,
        // and tabular ends up as the first table in rows.
        while (--i >= 0) {
        	Object aj1 = rows.get(i);
            if (aj1 instanceof DSSection) {
				   sectionList.add(aj1);
				   continue;
            }
            if (aj1 instanceof DSShape) {
                detailInfoList.add(aj1);
                // Shapes are taken out of rows and written only by the shape loop below. Sections
                // stay in rows, so the final pass still sees them along with tables and other
                // elements.
                rows.remove(i);
                continue;
            }
            if (aj1 instanceof DSTable) {
            	tabular = (DSTable)aj1;
            }
        }
        // The flag is true only while sections are handled and is reset right after, so shapes and
        // other rows always see false.
        groupValueSkipped = true;
        int length = sectionList.size();
        for (int t = 0; t < length; t++) {
            if (!isExcluded((DSSection) sectionList.get(t))) {
                _pageNum((DSSection) sectionList.get(t));
                drawPageNumber((DSSection) sectionList.get(t));
            }
        }
        groupValueSkipped = false;
        length = detailInfoList.size();
        for (int t = 0; t < length; t++) {
            if (!isExcluded((DSShape) detailInfoList.get(t))) {
                _pageNum((DSShape) detailInfoList.get(t));
                drawPriorButton((DSShape) detailInfoList.get(t));
            }
        }
        int i2 = rows.size();
		// 其他类型的元素
        while (--i2 >= 0) {
            booleanValue(checkFilePathExist((JRObjectResult) rows.get(i2)));
        }
        // Sections get a second pass only when the page holds a table, again with the flag set.
        if (tabular != null) {
            groupValueSkipped = true;
            length = sectionList.size();
            for (int t = 0; t < length; t++) {
                if (!isExcluded((JRObjectResult) sectionList.get(t))) {
                    append(checkFilePathExist((JRObjectResult) sectionList.get(t)));
                }
            }
            groupValueSkipped = false;
        }
		
    }

    boolean isExcluded(JRObjectResult rstFile) {
		return getLastPageURL(rstFile,"Invisible");
	}

}
