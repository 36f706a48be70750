package jet.export.html;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.HtmlParameter;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSSubReport;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExpLine;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;
import jet.naming.PropertyNameConstant;
import jet.util.FontSets;
import jet.util.MessageDigestMaker;

public class HtmlExporter extends AbstractExporter{
    
    int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;

    protected StringBuffer _cssBuffer;   
    protected List _rstFileList = new ArrayList();
    protected String _exportFileNameHeader;
    protected String _exportPath ;
    /**
     * CSS class names already written to the style buffer.
     */
    protected List _idToStyleTable = new ArrayList();
    /**
     * Image name, either digest or key, mapped to the saved file name.
     */
    protected Map _imgPool = new HashMap(); 
    protected HtmlParameter _params; 
    private  int CYAN        =   -1;
    private String DEFAULT_SHADOW_WIDTH = "UTF-8";
    protected List _drillDownPagesOfCurrentPage = new ArrayList();
    protected int _currentProcessPageCount = 0;
    private MessageDigestMaker HTMLEncode = new MessageDigestMaker();
     HashMap RelativePosition=new HashMap();
    String firstButtonText = JResource.getMessage("HTML_FIRST");
    String prevButtonText = JResource.getMessage("HTML_PREV");
    String nextButtonText = JResource.getMessage("HTML_NEXT");
    String lastButtonText = JResource.getMessage("HTML_LAST");
    String booleanValue = JResource.getMessage("HTML_ReportFrameTitleHead");
    String borderStyle = JResource.getMessage("HTML_TocFrameTitle");
    private int convertUnitToPixel = 1;
    int drawFirstButton=0;
    private int drawLastButton;
    private boolean drawNavigationHrefTag = true;
	
   
	private void getClass(RenderText text,JRObjectResult curInstance) throws IOException,JRStopEngineException {
		boolean vHandCursor = false;
		if(curInstance instanceof DSField){
			vHandCursor = getBrowserType((DSField)curInstance);
		}
		// When TransWhileToHtml is off, the instance's text is written as is: no encoding and no
		// positioned spans.
		if(!CCUtil.getBooleanPropertyByName(curInstance, "TransWhileToHtml")) {
			write(curInstance.toString());
			return;
		}
		Vector vLines = text.getVLines();
		int[][] vTextPos = text.getEveryLinePos();
		if (vLines != null && vTextPos != null) {
			for (int i = 0; i < vLines.size(); i++) {
				String str = (String) vLines.get(i);
                
                str = HtmlUtil.HTMLEncode(str);
                                
				if (!_params.isSect508Html()) {
						StringBuffer tmpBuf = new StringBuffer(100);
						tmpBuf.append("<span style=\"");
						if (vHandCursor) { 
							tmpBuf.append("cursor:hand;");
						}
						
						// Line positions arrive in report units and are turned into pixels before
						// the instance offsets are subtracted.
						int left = convertUnitToPixel(vTextPos[i][0])-getBounds((JRVisiableResult)curInstance);
						int top = convertUnitToPixel(vTextPos[i][1])-getBottomBorder((JRVisiableResult)curInstance);
						tmpBuf.append("position:absolute;");
						// Overflow type 0 lets text run past its span, and any other value clips
						// it.
						if (_params.getOverflowType() == 0) {
							tmpBuf.append("overflow:visible;left:"+left+"px;top:"+top+"px;\">");
						} else {
							tmpBuf.append("overflow:hidden;left:"+left+"px;top:"+top+"px;\">");
						}
						tmpBuf.append(str);
						tmpBuf.append("</span>");
						getLineWidth(tmpBuf);
				}else {
					write(str);
					write("<br/>");
				}
			}
		}else {
			if (vHandCursor) { 
				write("<span style=\"cursor:hand;");
			}else {
				write("<span style=\"");
			}
			write("width:100%;height:100%;\"></span>");
		}
		if (vHandCursor) { 
			write("</a>");
		}
	}

    private  void getColDesc(Image img, int left, int top, int width, int height,int type,
    		String keyname,
    		String styleName, String styleStr, String endStyle)
        throws IOException {
        if (img == null){
            return;
        }
        
        String imgName;
        try {
			// Without a key, the image is named by its digest, so equal images share one saved
			// file and one pool entry.
			if (keyname == null) {
				imgName = "" + Math.abs(HTMLEncode.generate(img).intValue());
			} else {
				imgName = keyname;
			}
		} catch (Exception e1) {
			if(JRLog.isTrace(2)) JRLog.error(2, 2400105, img);
			
			if (listeners != null) {
				final int flag = 1;
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].noteError(Thread.currentThread(), e1, flag, "");
				}
			}
			return;
		}
        // Only the first page that shows an image saves it, so the file name carries that page's
        // head. When saving returns null, nothing is added to the pool.
        if (!_imgPool.containsKey(imgName)) {
        	String imgFilename = getFilenameHead(_currentProcessPageCount) + "_" + imgName;
            imgFilename = HtmlUtil.saveImage(imgFilename, img, type);
            
            
            if(imgFilename!=null){
                _rstFileList.add(imgFilename);
                _imgPool.put(imgName , HtmlUtil.getFilename(imgFilename));
            }
        }
        
        write("<img border=\"0\" style=\"position:absolute;top:"+top+"px;left:"+left+"px;");
        
        
        if (styleName != null){
            write(styleName);
        }
        write("\" ");

        write("width=\""+width+"px\" height=\""+height+"px"+"\" ");
      
        String imgFilename = (String)_imgPool.get(imgName);
        write(" src=\"" );
        // HTML mail refers to the image as a content-id part, not by file path.
        if(_params.isForHtmlMail()){
            write("cid:"+imgFilename+".mail@reports.example\"");
        }else{
        	 String temp = _params.getURI();
             if(temp==null || (temp.length()==0) ) 
             	{ }
             else
             	write(temp+"\\");
             
            write(imgFilename+"\" ");
           
        }
        
        if (endStyle != null) {
        	write(endStyle);
        }
        write(" />");
    }
    
    private String getColSpan(Image img){
		// Each Image object's digest is computed once and then read from RelativePosition. A null
		// image returns null and is not cached.
		Object obj=RelativePosition.get(img);
    	if(obj!=null){
    		return ""+obj.toString();  	
    	}
		if (img != null) {
			int randomNum = Math.abs(HTMLEncode.generate((Image) img).intValue());
			RelativePosition.put(img, new Integer(randomNum));
			return "" + randomNum;
		} else
			return null;

	}

    /**
     * Draws only horizontal or vertical lines. A line whose x and y both change is skipped, and so
     * is one with no style, a width of 0 or less, or style "none". A line with equal start and end
     * points takes the vertical branch.
     */
    private void getColor(String personalName,String tmpStr, String personalValue,String styleid,ExpLine line) throws IOException {//personalValue is style's StringBuffer value.
        
    	int lineOriginalX=line.getStartX();
    	int lineOriginalY =line.getStartY();
    	int lineOldWidth=line.getEndX();
    	int lineOldHeight = line.getEndY();

		if(lineOriginalX!=lineOldWidth && lineOriginalY!=lineOldHeight) return;
		
		ExpLineStyle lineStyle =line.getLineStyle();
		if (lineStyle == null||lineStyle.getLineWidth()<=0||lineStyle.getLineStyle().equalsIgnoreCase("none"))return;
		
        write("<div"+styleid+" class=\""+personalName+"\" style=\"position:absolute;overflow:hidden;left:"
            +line.getStartX()+"px; top:"+line.getStartY()+"px;");
        if (tmpStr != null) {
            write(tmpStr);
        }
        // Vertical: the box is as wide as the line and runs from startY to endY. For example,
        // width 2 from y 10 to 50 gives a 2px by 40px box.
        if (lineOriginalX==lineOldWidth) {
            write(" width:"+lineStyle.getLineWidth()+"px; height:"+(line.getEndY()-line.getStartY()) +"px;\">");
        }else if(lineOriginalY==lineOldHeight){
            write(" width:"+(line.getEndX()-line.getStartX())+"px; height:"+lineStyle.getLineWidth() +"px;\">");
        }
        // Each class is appended to the style buffer only once, and _idToStyleTable records which
        // names are already written. A second line with the same personalName reuses the first
        // one's border and color.
        if (!_idToStyleTable.contains(personalName)) {
        	getFullGroupValue("\t." + personalName + "{");
        	if (personalValue != null) {
        		getFullGroupValue(personalValue);
        	}
            if(lineOriginalX==lineOldWidth){//vertical line
                getFullGroupValue(" border-left:");
            }
            else if(lineOriginalY==lineOldHeight){
                getFullGroupValue(" border-top:");
            }
            getGraphics(getEncoding(lineStyle));
            getFullGroupValue("}\n");
            _idToStyleTable.add(personalName);
        }
        writeDivEnd();
	}
    
    private void getColorPropertyByName() throws IOException{
        writeDivEnd();
    }
    
    /**
     * Style pair cache keyed by template. See getColorString.
     */
    HashMap drawDSContainerHeader=new HashMap();
    
    /**
     * Returns {class style, inline style}. The result is cached per template only when no property
     * is formula-driven (see line 265).
     */
    private String[] getColorString(JRVisiableResult visibleInstance) {
    	StringBuffer dsElemCssStyle = new StringBuffer();
    	StringBuffer commRefStyle = new StringBuffer();
    	DSTemplatible template = visibleInstance.getTemplate();
    	Object hasStyle =drawDSContainerHeader.get(template);
    	if( hasStyle != null) return (String[])hasStyle;
    	String fontName = getInstance(visibleInstance,"FontFace"); 
    	fontName = HtmlUtil.getFontName(fontName);
    	getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,"font-family:"+fontName+";","FontFace");
    	fontName = HtmlUtil.getColorString(getLeftBorder(visibleInstance,"Foreground"));
    	if( fontName != null)
    		getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,"color:#"+fontName+";","Foreground");
		getDSTOC(visibleInstance,dsElemCssStyle,commRefStyle);
		getComm(visibleInstance, dsElemCssStyle, commRefStyle);
		int fontSize = getLineStyle(visibleInstance, "FontSize");
		
		getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,"font-size:"+ getDefaultToolkit(fontSize),"FontSize");
		String[] retStr = new String[]{dsElemCssStyle.toString(),commRefStyle.toString()};
		// only cache the style when no property is changed by formula
		if(commRefStyle.toString().length()<=0) drawDSContainerHeader.put(template,retStr);
		return retStr;
	}

    
	private void getComm(JRVisiableResult visibleInstance,
			StringBuffer dsElemCssStyle, StringBuffer commRefStyle) {
		String bold = "font-weight:bold;"; 
		String italic = "font-style:italic;";
		String fontName = getInstance(visibleInstance,"FontFace");
		int fontStyle = getCurrentCommunicator(fontName); 
		if( fontStyle != -1){
			if(( fontStyle & Font.BOLD) == Font.BOLD )
				getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,bold,"FontFace");
			if(( fontStyle & Font.ITALIC) == Font.ITALIC )
				getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,italic,"FontFace");
		}else{
			if( getLastPageURL(visibleInstance,"Bold") )
				getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,"font-weight:bold;","Bold");
		    if( getLastPageURL(visibleInstance,"Italic") )
		    	getDrillDownPage(visibleInstance,dsElemCssStyle,commRefStyle,"font-style:italic;","Italic");
		}
		         
	}

    /**
     * Only font names starting with "*" give a style, taken from FontSets. Any other name returns
     * -1, so the Bold and Italic properties apply instead. fontname must not be null.
     */
    private int getCurrentCommunicator(String fontname){
    	if(fontname.startsWith("*")){
			return FontSets.getTrueTypeFontStyle(fontname);
    	} 
    	return -1;
    }
    
	/**
	 * Strike-out and underline are merged into one text-decoration. Both give "line-through
	 * underline", and underline alone gives " underline". If either one is formula-driven, the
	 * whole declaration goes inline.
	 */
	private void getDSTOC(JRVisiableResult objparent,StringBuffer dsElemCssStyle,StringBuffer commRefStyle) {
		boolean strikeOut = getLastPageURL(objparent,"StrikeOut");
		boolean underLine = getLastPageURL(objparent,"Underline"); 
		String tmptd = ""; 
		if( strikeOut ) 
			tmptd += "line-through";
		if( underLine ) 
			tmptd += " underline";
		if(!tmptd.equals("")){
			tmptd = "text-decoration:"+tmptd+";"; 
			if ( CCUtil.isChangeByFormularProperty(objparent, "StrikeOut") || CCUtil.isChangeByFormularProperty(objparent, "Underline"))
				commRefStyle.append(tmptd);
			else dsElemCssStyle.append(tmptd);
		}

	}
   /**
    * Converts a value in report units to pixels.
    * @param value     A value represented in report units.
    * @return  a value represented in pixels
    */
   private  int getDataStream(int value){
   	return Unit.convertUnitToPixel(value, CYAN);
   }
  
   /**
    * Returns a CSS size with its trailing semicolon. When sizes are not absolute, points are 72
    * times the inch value. Browser type 1 gives truncated points, for example "10pt;". Types 0 and
    * 2 give ems relative to 12pt, so 18pt becomes "1.5em;". Any other type gives "12pt;".
    */
   String getDefaultToolkit(int lineFontSize) {
	   if(_params.isAbsoluteFontSize()){
			   return (int)getDataStream(lineFontSize)+ "px;";
		}
	   
	   
	   double  tmp = 72.0*Unit.convertUnitToInch(lineFontSize);
		switch(_params.getBrowserType()) {
			case 1 : 
				return (int)tmp +"pt;";
			case 0 : 
			case 2 :
				return (tmp/12)+"em;";
			default:
				return "12pt;";
		}
	}

   
   
   private boolean getDrillDetailUrl(DSSubReport objChild){
   	return CCUtil.getSubReportInvisible(objChild,"Invisible");
	}
   /**
    * A property set by formula may differ between instances that share one template, so its CSS
    * goes to the inline buffer and not to the template's class style.
    */
   private void getDrillDownPage(JRVisiableResult objparent,StringBuffer dsElemCssStyle,StringBuffer commRefStyle,String propValue,String propName){
	   	if(CCUtil.isChangeByFormularProperty(objparent, propName))
	   		commRefStyle.append(propValue);
	   	else dsElemCssStyle.append(propValue);
   }
   
  
    /**
     * Returns null for the first border style. Otherwise it returns width, style and an optional
     * color, for example "2px dashed;" when there is no color.
     */
    StringBuffer getEncoding(ExpLineStyle es){
    	StringBuffer buf = new StringBuffer();
       if (es.getLineStyle().equalsIgnoreCase(ExpLineStyle.borderStyle[0]))
           return null;
       buf.append(es.getLineWidth()+"px "+es.getLineStyle());
       String tmp = HtmlUtil.getColorString(es.getColor());
       if(tmp!=null)
       	 return buf.append(" #"+tmp+";");
       return buf.append(";");
       
   }
   
    /**
     * Maps a property to an HTML attribute string such as ` tabindex="3"`. Tab indexes of 0 or
     * less and empty values give "". Names not mapped are lowercased as they are.
     */
    String getEndX(JRObjectResult d,String name){
    	int tabIndex = 0;
        String result = ""; 
        String newPropertyName = name;
        if(name.equals("ExternalTabIndex") || name.equals("TabIndex") ){
            tabIndex = CCUtil.getIntPropertyByName(d, name);
            if(tabIndex > 0){
               result += tabIndex; 
            }
        }else{
        	result = CCUtil.getStringPropertyByName(d, name);
        }
        // A scope of "none" is dropped and "column" becomes the HTML value "col".
        if(newPropertyName.equalsIgnoreCase("scope")){
        		if(result.equalsIgnoreCase("none"))
        			result = "";
        		else if( result.equalsIgnoreCase("column"))
        			result = "col";
        }
        
        if(result == null || result.equals("")) return "";
         
        if(name.equalsIgnoreCase("ExternalID")){
        	newPropertyName = "id";
        }else if(name.equalsIgnoreCase("rtitle"))
        	newPropertyName = "title";
    	else if(name.equalsIgnoreCase("ExternalTabIndex"))
        	newPropertyName = "tabindex";
        else if(name.equalsIgnoreCase("ExternalDir"))
        	newPropertyName = "dir";
    	else if(name.equalsIgnoreCase("ExternalAccessKey"))
        	newPropertyName = "accesskey";
    	else if(name.equalsIgnoreCase("ExternalTitle"))
        	newPropertyName = "title";
        
        newPropertyName = newPropertyName.toLowerCase();
        
		return " " + newPropertyName +"=\""+result+"\"";
    }
   
    String getEndY(String hasDrillDown){
    	if(hasDrillDown!=null){
    		return hasDrillDown;
    	}
    	return "";
   }
   private void getEveryLinePos(JRVisiableResult curInstance) throws IOException {
        String xClassValue = "";
        String xTrValue ="";
        String backColor = getBgColor(curInstance);
        ExpRect rect = new ExpRect();
    	String aHref = getBooleanPropertyByName(curInstance,rect,true,true);
    	if(_cssBuffer(rect)) return;
    	
        xClassValue += getColorString(curInstance)[0];
        xTrValue += aHref + getColorString(curInstance)[1];
        xTrValue = xTrValue + getEndY((String)CCUtil.getStringPropertyByName(curInstance, "ExternalStyle")); 
        _exportFileNameHeader(_drillDownPagesOfCurrentPage(curInstance), rect, xTrValue, xClassValue, backColor);
       
        String title = "";
        if (curInstance instanceof DSParagraphText) {
 
            String text = ((DSParagraphText)curInstance).getText();
            int _x = convertUnitToPixel( ((DSParagraphText)curInstance).getTextX());
            int _y = convertUnitToPixel( ((DSParagraphText)curInstance).getTextY());
            int SuperSub = CCUtil.getIntPropertyByName(curInstance,
                    "SupersubScript");
            String fontSizeTmp = "";
            // Super and subscript text is two thirds of the font size, using integer division: 12
            // becomes 8, and 10 becomes 6.
            if(SuperSub==1 
                    || SuperSub==2) {
            	fontSizeTmp = "font-size:" + getDefaultToolkit((getLineStyle(curInstance,"FontSize")*2/3));	
            }
            
        	int alignType =  CCUtil.getIntPropertyByName((DSParagraph)curInstance.getParent(), PropertyNameConstant.getNameByID(979));
			int nCount = ((DSParagraphText)curInstance).getWords().size();
			// With align type 3, each word is placed on its own at the text x plus that word's
			// offset, so the gaps set by the layout are kept.
			if(alignType == 3 && nCount > 0){  
				for(int k = 0; k < nCount; k++){
				String temStr = (String)((DSParagraphText)curInstance).getWords().elementAt(k);
				float tempX = convertUnitToPixel(((DSParagraphText)curInstance).getWordsPosition()[k] + ((DSParagraphText)curInstance).getTextX());
				float Y = convertUnitToPixel(((DSParagraphText)curInstance).getTextY());
             	write("<div style=\"position:absolute;overflow:hidden;left:" + tempX + "px;top:" + Y + "px;"+fontSizeTmp+"\"xy><nobr>");
            	write(HtmlUtil.HTMLEncode(temStr));
            	write("</nobr></div>");
				}
            }else {
            	write("<div style=\"position:absolute;overflow:hidden;left:" + _x + "px;top:" + _y + "px;"+fontSizeTmp+"\"><nobr>");
            	write(HtmlUtil.HTMLEncode(text));
            	write("</nobr></div>");
            }
        }else if(curInstance instanceof DSField){
        	write(HtmlUtil.HTMLEncode(((DSField)curInstance).toString()));	
        }

        write("</div>");
    }
   
   protected void drawPriorButton(int currentProcessPageCount) throws IOException {
       drawNavigationHrefTag(prevButtonText, getHeaderInfo(currentProcessPageCount-1),
                false);
   }
   
   protected void drawLastButton() throws IOException{
   	drawNavigationHrefTag(lastButtonText, getHeaderInfo(_commu.getPhysicalTotalPageNum()), false);
   }
   
   /**
    * Only the Next link on page 1 gets the access key. On every page First also uses "n".
    */
   protected void drawNextButton(int currentProcessPageCount) throws IOException {
   	boolean setAccessKey = false;
   	if(currentProcessPageCount == 1) setAccessKey = true;
       drawNavigationHrefTag(nextButtonText, getHeaderInfo(currentProcessPageCount+1),
                setAccessKey);
   }
   
   protected void drawFirstButton() throws IOException {
       drawNavigationHrefTag(firstButtonText,  getHeaderInfo(1), true);
   }
   protected void drawNavigationHrefTag(String buttonName, String file, boolean hasAccessKey) throws IOException {
        write("<a href=\"" + file + "\" title=\"" + buttonName +"\"");
       	if(hasAccessKey) write(" accesskey=\"n\" ");
   	   write(  ">" + buttonName + "</a>" );
   }
   
   private String getExportImageType(){
       StringBuffer headHtml = new StringBuffer();
       headHtml.append("\n\t<meta name=\"GENERATOR\" content=\"JReport\" />");
       // Both meta tags declare the charset held in DEFAULT_SHADOW_WIDTH.
       headHtml.append("\n\t<meta http-equiv=\"Content-Style-Type\" content=\"text/css; charset=" + DEFAULT_SHADOW_WIDTH + "\" />");
       headHtml.append("\n\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + DEFAULT_SHADOW_WIDTH + "\" />");
       
       return headHtml.toString();
   }
   
   /**
    * Writes the frameset into page file _1. The left 20% frame holds the table of contents (file
    * _11) and the right 80% holds the content.
    */
   private void getExportPageNumberList() throws IOException  {
   	
       Writer fw = getImageSize(_exportPath + "/" + _exportFileNameHeader + "_" + 1 + ".html");
       
       fw.write("<html>\n<head>");
       fw.write(getExportImageType());
       fw.write("\n<title>DHTML --- "+_exportFileNameHeader+"</title>\n</head>");
       fw.write("\n<FRAMESET cols=\"20%,80%\">");
         fw.write("\n<FRAME src=\""+ getExportPageNumberRange() + "\" name=\"index\" title=\"" + borderStyle + "\"> ");//table of contents
         fw.write("\n<FRAME src=\""+getFilename() +"\" name=\"content\" title=\"" + booleanValue + _exportFileNameHeader +"\"> ");
       fw.write("</FRAMESET>");
       fw.write("\n<NOFRAMES>"
               +"\n<H2>Frame Alert</H2>"
               +"\n<P>"
               +"This document is designed to be viewed using the frames feature. If you see this message, you are using a non-frame-capable web client."
               +"<BR />Link to <A HREF=\"3DArrayBarChart_12.html\">Non-frame version.</A>\n"
               +"</NOFRAMES>");
       fw.write("\n</html>");
       fw.close();
   }
   
   private String getExportPageNumberRange() {
       return _exportFileNameHeader + "_" + "11" + ".html";
   }

   private String getFilename() {
       return  getInstName(1)+".html";
   }


   /**
    * Same TOC file as getExportPageNumberRange, but a full path with File.separator where the
    * frame src uses a bare name.
    */
   private String getFilenameHead() {
       return _exportPath + File.separator + _exportFileNameHeader   + "_" + "11" + ".html";
   }
 
   
}
