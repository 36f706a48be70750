package jet.export.html;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.Env;
import jet.JRStopEngineException;
import jet.bean.HtmlParameter;
import jet.datastream.DSArea;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.datastream.render.Render;
import jet.datastream.render.RenderHidden;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.DSShapeRegion;
import jet.export.util.ExpLine;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;
import jet.export.util.ExportCache;
import jet.thinviewer.JReportMap;

/**
 * Writes report results as HTML: positioned divs, tables, image maps and shapes. Style classes are
 * collected along the way.
 */
public class HtmlExporter extends AbstractExporter
{
    int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;
    protected StringBuffer _cssBuffer;
    protected List _rstFileList = new ArrayList();
    protected String _filename;
    protected String _exportFileNameHeader;
    /**
     * Class names whose styles have already been registered. writeShape checks this to avoid
     * restyling a repeated shape.
     */
    protected List _idToStyleTable = new ArrayList();

    //key is the anchor, value is the href of its TOC node
    Map anchorHrefs = new HashMap();
    ExportCache exportCache;
    Map stopCache = new HashMap();
    boolean groupValueSkipped = false;
    private int headingLevel = 0;
	Map inchValues = new HashMap();
	HashMap indentCache = new HashMap();
	/**
	 * Template to z-index, filled by getZIndex.
	 */
	Map templateIndexes = new HashMap();
    Map disposeCache = new HashMap();
    private int lastButtonCount;
    private boolean navigatorEnabled = true;
    
    /**
     * The list holds cells, not rows. Each cell's parent row supplies the header flag and the
     * background colour. Cells become th only when the row is a header and scope is enabled.
     */
    void writeRows(List rows) throws IOException,JRStopEngineException
    {
        writeIndentLine();
        write("<tr>");

        int lineWidth = unitInch;
            
        int size = rows.size();

        for (int i = 0; i < size; i++) {
            DSTableRow row =(DSTableRow) ((DSTableCell) rows.get(i)).getParent();
            boolean isThisRowTHead = row.isTableHeader() && this._params.isUseScope();

            Color rowBgColor = getColorProperty(row, "Background");
            String htmlBgColor = HtmlUtil.getHtmlBgColorTags(rowBgColor);

        exportDSTableCellWithHtmlTable((DSTableCell) rows.get(i),isThisRowTHead,htmlBgColor,true);
            
        }               
        
        writeIndentLine();
        write("</tr>");
    
        unindent();
    }
    
    /**
     * Excluded rows write nothing. Cells here get no row background passed in.
     */
    void writeRow(DSTableRow row) throws IOException,JRStopEngineException
    { 
        if (isExcluded(row)) return;

        String style, styleTmp;
        
        ExpRect rect = new ExpRect();
        styleTmp = getRectStyle(row, rect, true, true);
        
        String idName = getClassName(row);
        addStyleClass(idName, rect, null);
        
        indent();        
        write("<tr class=\"" + idName + "\"");
        if (styleTmp != null) {
            style =" style=\"" + styleTmp  + "\"";
            write(style);
        }
        write(getBgColorTag(row));
        write(" >");
        
        boolean isThisRowTHead = row.isTableHeader();
        Vector cells = row.getChildren();
        for (int i =0;i<cells.size();i++) {
            exportDSTableCellWithHtmlTable((DSTableCell)cells.get(i),isThisRowTHead,null,false);            
        }
        
        writeIndentLine();
        write("</tr>");

        unindent();
    }
      
    protected HtmlParameter _params;
    protected String _exportPath;
    protected List _drillDownPagesOfCurrentPage = new ArrayList();
    protected int _pageNum = 0;
    private OutputStream output;
    
    private int unitInch = -1;
    private int unitPixel = 1;
    
    private int copyMode =2;

    /**
     * The cell's style class is registered only for non-excluded cells, but the cell markup is
     * always written.
     */
    public void exportDSTableCellWithHtmlTable(DSTableCell cell,boolean headerRow,String bgColor,boolean isRowAngle) throws IOException,JRStopEngineException
    {

        String className, style;

        ExpRect rect = new ExpRect();
        
        style = getRectStyle(cell, rect, true, true);
        className = getClassName(cell);
        
        if (!isExcluded(cell)) {
                addStyleClass(className, rect,bgColor);
        }

        indent();
        
        if(headerRow){
        	write("<th ");
        }else{
        	write("<td ");
        }
        
        String rowTag="colspan";
        if(isRowAngle){
        	rowTag="rowspan";
        }
        write(rowTag +"=\"" + cell.getColSpan() + "\" ");
        write(" class=\""+className+"\"");
        writeSize(rect);
        if (style != null) {
            write(style);
        }
        // Closes the style attribute opened by writeSize.
        write("\" ");
        
        writeCellAttributes(cell);  

        write(">");
        indent();
        // The relative position gives absolutely positioned children a containing block inside the
        // cell.
        write("<div ");        
        writeSize(rect);
        write("position:relative;left:0px;top:0px; \" >");
        writeChildren(cell.getChildren());
        writeIndentLine();
        unindent();
        write("</div>");
        writeIndentLine();        
        if(headerRow){
        	write("</th>");
        }else{
        	write("</td>");
        }

        unindent();
    }
    
    private void writeBoxStyle(ExpRect rect) throws IOException
    {
        //pixel
        writeSize(rect);
        writePosition(rect);
    }
    
    /**
     * Opens a style="..." attribute and leaves it open, so each caller must close the quote itself
     * after appending any extra style. Border widths are subtracted from the box except for sides
     * whose line style is borderStyle[0]. For example, width 100 with 2px left and right borders
     * gives 96. Results below zero are clamped to 0.
     */
    private void writeSize(ExpRect rect) throws IOException
    {
        int width, height;
        
        write(" style=\"overflow:hidden;");

        width = rect.getWidth();
        int lineWidth = rect.getLeftBorder().getLineWidth();
        if (!rect.getLeftBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            width -= lineWidth;
        }
        lineWidth = rect.getRightBorder().getLineWidth();
        if (!rect.getRightBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            width -= lineWidth;
        }

        height = rect.getHeight();
        lineWidth = rect.getTopBorder().getLineWidth();
        if (!rect.getTopBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            height -= lineWidth;
        }
        lineWidth = rect.getBottomBorder().getLineWidth();
        if (!rect.getBottomBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            height -= lineWidth;
        }

        width = (width > 0) ? width : 0;
        height = (height > 0) ? height : 0;
        
        write("width:" + width + "px;height:" + height + "px;");
    }
    
    private void writePosition(ExpRect rect) throws IOException
    {
        write(" left:" + rect.getX() + "px;top:" + rect.getY() + "px;");
    }

    boolean isBlank(String str)
    {
        return (str == null || str.equals(""));
    }
    
    /**
     * Set once the TOC anchor table has been collected.
     */
    boolean navigationTagsDrawn = false;
    
    void drawMap(DSMap dsmap) throws IOException,JRStopEngineException
    {
    		Image mapImage = new JReportMap().getMapImage(dsmap);
    		Vector children=dsmap.getChildren();

    		// Returns before the anchor table is built, so a map without an image leaves
    		// navigationTagsDrawn unchanged.
    		if(mapImage == null){
    		    return;
    		}
    		
    			// The anchor table is filled at most once per exporter, and only for non-DHTML
    			// output.
    			if (!_params.isDhtml() && !navigationTagsDrawn) {
        			collectAnchorHrefs();
        			navigationTagsDrawn = true;
        		}
    			
        		writeImage(dsmap, mapImage);
        		
        		StringBuffer tmpBuf = new StringBuffer();
        		tmpBuf.append("<map name=\"").append(dsmap.getName()).append("\">");
        		
        		for (int i = 0; i < children.size(); i++) {
        			String href = null;
        			DSArea dsArea = (DSArea)children.elementAt(i);

        			Object obj = dsArea.getPropertyByName("Link").getObject();
        			if (obj != null && ((String) obj).length() > 0) {
                        href = HtmlUtil.HTMLEncode((String) obj);
                    } else {
                        // An area with no explicit Link points to its own anchor. With multiple
                        // files, the page's file name is prefixed.
                        if (!_params.IsExportToMultiFiles()) {
                            href = getAreaHref(dsArea);
                        } else {
                            //with multiple files, the page's file name goes before the anchor.
                            String fileName = getPageFileName(dsArea.getPageNum());
                            href = new StringBuffer().append(fileName).append(getAreaHref(dsArea)).toString();
                        }
                    }
        			
                    String[] types = {"default", "rect", "circle", "poly"};
                    tmpBuf.append("<area ");
                    
                    // Areas without an href still get shape and coords, but no alt or extra
                    // attributes.
                    if (!isBlank(href)) {
                    	tmpBuf.append("href=\"").append(href).append("\"");
                    	String title = dsArea.getAlt();
                        if (title != null && !title.equalsIgnoreCase("")) {
                            tmpBuf.append(" alt=\"").append(HtmlUtil.HTMLEncode(title)).append("\"");
                        }
                        tmpBuf.append(this.getAreaAttributes(dsArea));
                    	
                    }
                    

                    // The shape type indexes the types array and must be 0 to 3. A default shape
                    // gets empty coords.
                    tmpBuf.append(" shape=\"").append(types[dsArea.getShapeType()]);

                    String coords = "";
                    Rectangle bounds = getPixelBounds(dsArea); 
                    switch (dsArea.getShapeType()) {
                    case 1:
                      coords = new StringBuffer().append(bounds.x).append(",").append(bounds.y).append(",")
                              .append(bounds.x + bounds.width).append(",").append(bounds.y + bounds.height).toString();
                      break;
                    
                    // Circle coords are centre x, centre y and radius, and the radius is taken
                    // from the width only. For example, bounds x=10, y=20, w=40, h=30 give
                    // "30,35,20".
                    case 2:
                      coords = new StringBuffer().append(bounds.x + bounds.width / 2).append(",")
                              .append(bounds.y + bounds.height / 2).append(",").append(bounds.width / 2).toString();
                      break;
                    
                    // Polygon points are relative to the area bounds and are offset by its origin.
                    // The first point is repeated at the end to close the shape, so the polygon
                    // needs at least one point.
                    case 3:
                    {
                    	int[][] polygon = dsArea.getPolygon();
                        for (int j = 0; j < polygon.length; j++) {
                          coords = new StringBuffer().append(coords).append(bounds.x + convertUnitToPixel(polygon[j][0])).append(",")
                                  .append(bounds.y + convertUnitToPixel(polygon[j][1])).append(",").toString();
                        }
                        coords = new StringBuffer().append(coords).append(bounds.x + convertUnitToPixel(polygon[0][0])).append(",")
                                .append(bounds.y + convertUnitToPixel(polygon[0][1])).toString();
                        break;
                    }
                    default:
                      break;
                  } 
                  tmpBuf.append("\" coords=\"").append(coords).append("\"/>");
        		}
        		tmpBuf.append("</map>");
        		writeBuffer(tmpBuf);
    }

	private void collectAnchorHrefs()
	{
		TOCNode node = _commu.getDSTOC().getTOCNode();
		drawTocNode(node);
	}
	
	/**
	 * Walks the TOC tree depth first and stores each anchor's href in pixel coordinates. A
	 * repeated anchor keeps the href of the last node visited.
	 */
	private void drawTocNode(TOCNode node)
	{
		if(node==null){
			return;
		}
		int page = node.getPage();
		int x = node.getX();
		int y = node.getY();
		x = convertUnitToPixel(x);
		y = convertUnitToPixel(y);
		
		int nodeCount = node.getNodeCount();
		anchorHrefs.put(node.getAnchor(), getAnchorHref(page, x, y));
		if(nodeCount>0){
			for(int i=0;i<nodeCount;i++){
				drawTocNode((TOCNode)node.getNode(i));
			}
			return;
		}
	}
	
    /**
     * A blank anchor yields the bare link "#_". The final link is HTML-encoded.
     */
    private String getAreaHref(DSArea dsArea)
    {
        String anchor = dsArea.getAnchor();
              
        String repLink = "#_";
        
        if (!isBlank(anchor)) {
            repLink = new StringBuffer().append(repLink).append(toAnchorName(anchor, '\u0010', "_")).toString();
        }
        
        return HtmlUtil.HTMLEncode(repLink);
    }
	 
    void renderField(DSField dsField) throws IOException,JRStopEngineException
	{
        if (isInvisibleObj(dsField)) {
			return;
		}
		
        Render render = this.exportCache.getRender(dsField);
        // Hidden renders produce no markup at all.
        if(render instanceof RenderHidden) return;
        
		int zIndex = getZIndex(dsField);
		
		String[] styleAndClass = this.getClassAndColor(dsField);
        //color
        String rectClassName = styleAndClass[0];
        String color = styleAndClass[1];
        
		String style = color + "z-index:" + zIndex + ";";
		
        String nowrap = "";
        // The shadow is written before the field's own div.
        drawObjectShadow(dsField);
        
        ExpRect rect = new ExpRect();
        style = new StringBuffer().append(style).append(this.getRectStyle(dsField, rect, true, true)).toString();
        
        if (isHiddenRect(rect)) return;
        
        // Overflow type 0 is the only case that passes hasCSSClass as true.
        boolean hasCSSClass = false;
        if(this._params.getOverflowType() == 0){
        	hasCSSClass = true;
        }
        
        boolean transWhileToHtml = CCUtil.getBooleanPropertyByName(dsField, "TransWhileToHtml");
        if(transWhileToHtml){
            nowrap =" noWrap ";
        }

        String htmlBgColor = nowrap + getBgColorTag(dsField);
        String externalStyle=CCUtil.getStringPropertyByName(dsField, "ExternalStyle");
        externalStyle = formatExternalStyle(externalStyle);
        writeDiv(getClassName(dsField), rect, style + externalStyle, rectClassName, htmlBgColor, hasCSSClass); 
        indent();
        exportRender(render, dsField);

        // The render's cache is cleared once its output is written.
        render.clearCacheRender();
        
        unindent();
        writeIndentLine();
        this.writeDivEnd();   
	}

    /**
     * Sibling order maps to z-index as size minus position, so earlier children stack above later
     * ones. For example, the child at index 1 of 5 gets 4. The result is cached per template, so
     * every object sharing a template reuses the first index found. A child that is not located
     * returns 0 and is not cached.
     */
    private int getZIndex(JRVisiableResult dsobj)
    {
        DSTemplatible template = dsobj.getTemplate();

        Object obj = templateIndexes.get(template);
        if (obj == null) {
            List objs = dsobj.getParent().getChildren();

            int pos = 0;
            int size = objs.size();
            for (int i = 0; i < size; i++) {
                if (objs.get(i).equals(dsobj)) {
                    pos = size - i;
                    templateIndexes.put(template, new Integer(pos));
                    return pos;
                }
            }

            return pos;
        }

        return ((Integer) obj).intValue();
    }

	/**
	 * When the object has a nonzero start Y, the grid offset is replaced. It becomes the gap
	 * between a section and its parent subreport's start Y for the parent types checked here,
	 * clamped to 0, and otherwise 0.
	 */
	protected int getY(JRVisiableResult dsObj)
    {
        Rectangle bounds = getPixelBounds(dsObj);
        int gridHeight = (int) bounds.getY();

        int startY = 0;
        
        if (dsObj.getStartYPos() != 0) {
        	int dY = 0;
        	if(dsObj instanceof DSSection){
        		JRObjectResult sub = (JRObjectResult)((DSSection)dsObj).getParent();
        		if(sub.getObjectType() == 0x2D || 
						   (sub.getObjectType() == 0x21
							  && CCUtil.getBooleanPropertyByName(dsObj, "Embedded"))){
        			int gap = 0;
					gap = ((DSSection)dsObj).getY() - ((DSSubReport)sub).getStartYPos();
					dY = (gap > 0) ? gap : 0;
				}
        	}
        	int yPixel = convertUnitToPixel(dY);
        		
        	gridHeight = (yPixel > 0)? yPixel : 0;
		} else if (dsObj instanceof DSTable) {
			gridHeight = (gridHeight > 0) ? gridHeight : 0;
		} else if (dsObj instanceof DSChartPlatform) {
	        String key = getCacheKey(dsObj);
		    String inchValue = (String)this.inchValues.get(key);
		    if (inchValue == null || inchValue.equals("")) {		    	
	            if (dsObj.getParent() instanceof JRVisiableResult) {
                    JRVisiableResult temp = ((JRVisiableResult) dsObj.getParent());
                    gridHeight = gridHeight - convertUnitToPixel(temp.getStartYPos());
                }	            
			} else {
				int inchInt = Integer.valueOf(inchValue).intValue();
                gridHeight = gridHeight - convertUnitToPixel(inchInt);
			}
		} else {
            if (dsObj.getParent() instanceof JRVisiableResult) {
                JRVisiableResult temp = ((JRVisiableResult) dsObj.getParent());
                gridHeight = gridHeight - convertUnitToPixel(temp.getStartYPos());
            }
		}
        return gridHeight;
    }
    
    Map deleteCache = new HashMap(); 
    Map footerCache = new HashMap();
    HashMap headerCache = new HashMap();
    
	/**
	 * In Section 508 mode, type 0x207 sections are wrapped in a paragraph. Type 0x203 sections are
	 * wrapped in a heading, but only when headingLevel is above 0.
	 */
	void exportSection(DSSection dsobj) throws IOException,JRStopEngineException
	{
		if (_params.isSect508Html()) {
			if(dsobj.getObjectType()==0x207){
				write("\t<p>");
			}else{
				if(headingLevel>0&&dsobj.getObjectType()==0x203){
						write("\t<h" + this.headingLevel + ">");
				}
			}
		}
		
		writeSection(dsobj);
		
		if (_params.isSect508Html()) {
			if(dsobj.getObjectType()==0x207){
				write("\t</p>");
			}else{
				if(headingLevel > 0&&dsobj.getObjectType()==0x203){
					write("\t</h" + this.headingLevel + ">");
				}
			}
		}
		
       
        // Group values are collected after the section is written unless groupValueSkipped is set.
        if (!this.groupValueSkipped) {
	          this.getFullGroupValue(dsobj, _exportFileNameHeader + "_group");
        }
    }
	
	int firstButtonCount =0;

	void writeShape(DSShape shape) throws IOException
	{
		int shapeType = shape.getObjectType();
		// Only object types 22 and 23 are drawn. A shape with no region draws nothing.
		if (shapeType != 22 && shapeType != 23) {
            return;
        }
		
		String idClass = "";
        DSShapeRegion region = new DSShapeRegion(shape, DSShapeRegion.RelativePosition);
        Rectangle bounds = region.getShapeRegion();
        if (bounds == null) return;
        
        String rectClassName = getClassName(shape);
		int left = convertUnitToPixel((int) bounds.getX());
        int top = convertUnitToPixel((int) bounds.getY());
        
        int width = convertUnitToPixel((int) bounds.getWidth());
        int height = convertUnitToPixel((int) bounds.getHeight());

        // Negative extents are normalised by moving the origin. For example, left 50 with width
        // -20 becomes left 30 with width 20.
        if (width < 0) {
            left += width;
            width = Math.abs(width);
        }
        if (height < 0) {
            top += height;
            height = Math.abs(height);
        }
        String bgColor = getBgColorTag(shape);       
        
        String externalStyle=CCUtil.getStringPropertyByName(shape, "ExternalStyle");
        externalStyle = formatExternalStyle(externalStyle);
        		
        String style = idClass + externalStyle;
        
        ExpRect rect = new ExpRect(left, top, width, height);
        //if have export the same shape, we won't create a new div.
        boolean newShape = false;
        if(!this._idToStyleTable.contains(rectClassName)){
        	newShape = true;
        }
        if (shapeType == 22) {
            Color lineColor = null;
            int lineWidth = 0;
            int style2 = 0;
            
            lineWidth = getIntProperty(shape, "LineWidth");
            lineWidth = convertUnitToPixel(lineWidth);
            lineColor = getColorProperty(shape, "LineColor");
            style2 = getIntProperty(shape, "LineStyle");

            ExpLineStyle ls = new ExpLineStyle(lineWidth, lineColor, style2);

            if(CCUtil.isChangeByFormularProperty(shape, "LineWidth"))
            	style = new StringBuffer().append("border-width:").append(convertUnitToPixel(getIntProperty(shape, "LineWidth"))).append("px;").toString();
            if(CCUtil.isChangeByFormularProperty(shape, "LineColor"))
            	style = new StringBuffer().append("border-color:#").append(getColorProperty(shape, "LineColor")).append(";").toString();
            if(CCUtil.isChangeByFormularProperty(shape, "LineStyle"))
            	style = new StringBuffer().append("border-style:").append(ExpLineStyle.borderStyle[getIntProperty(shape, "LineStyle")]).append(";").toString();

            // The line runs from the top-left to the bottom-right corner of the normalised
            // rectangle.
            ExpLine line = new ExpLine(rect.getX(), rect.getY(), (rect.getX() + rect.getWidth()), (rect.getY() + rect.getHeight()));
            line.setLineStyle(ls);
            
            writeLine( rectClassName, style, null, bgColor, line);
        } else if (shapeType == 23 ) {
        	if(isHiddenRect(rect))return;
        	if(newShape){
	            Color lineColor = null;
	            int lineWidth = 0;
	            Color backGroundColor = null;
	            
	            int style2 = 0;
	            lineColor = getColorProperty(shape, "BorderColor");
            	backGroundColor = getColorProperty(shape, "Background");
	            style2 =  getIntProperty(shape, "BorderStyle");

	            lineWidth = getIntProperty(shape, "BorderWidth");
	            lineWidth = convertUnitToPixel(lineWidth);
	            rect.setBorderStyle(lineWidth, lineColor, style2);
	            rect.setBgColor(backGroundColor);
        	}
        	else{
               	if(CCUtil.isChangeByFormularProperty(shape, "BorderWidth"))
                	style = new StringBuffer().append("border-width:").append(convertUnitToPixel(getIntProperty(shape, "BorderWidth"))).append("px;").toString();
                if(CCUtil.isChangeByFormularProperty(shape, "BorderColor"))
                	style = new StringBuffer().append("border-color:#").append(getColorProperty(shape, "BorderColor")).append(";").toString();
                if(CCUtil.isChangeByFormularProperty(shape, "BorderStyle"))
                	style = new StringBuffer().append("border-style:").append(ExpLineStyle.borderStyle[getIntProperty(shape, "BorderStyle")]).append(";").toString();
                if(CCUtil.isChangeByFormularProperty(shape, "Background"))
                	style = HtmlUtil.getHtmlBgColorTags(getColorProperty(shape, "Background"));
        	}
            
             writeDiv(rectClassName, rect, style, null, bgColor,false);
             this.writeDivEnd();
        }
	}
    
    void copyChartJar() throws IOException
    {
    	String chartJar = Env.libPath + "chart.jar";
    	File chart = new File(chartJar);  
    	File dest = new File(    _exportPath, "chart.jar");
    	// The copy happens only when the source exists and the target does not. An existing
    	// chart.jar is left untouched and is not added to _rstFileList.
    	if(chart.exists()&&!(dest.exists())) {
        	FileInputStream fs = new FileInputStream(chart);
        	FileOutputStream fos = new FileOutputStream(dest);  
        	try{
	        	byte[] buf = new byte[1024*100];
	        	int len;  
	        	while ((len = fs.read(buf)) != -1)
	        	{  
	        		fos.write(buf,0,len);  
	        	}  
        	}catch(IOException e){
        		throw e;
        	}finally{
        		// Both streams are closed even when a read or write fails.
        		fs.close();
            	fos.close();
        	}
        		_rstFileList.add(new StringBuffer().append(_exportPath).append(File.separatorChar).append("chart.jar").toString());
        }
    }
    
    DSPage getDrillDownPage(String sectionName,String paramName,DSSection section) throws JRStopEngineException{
    	// Page number -1 means there is no current page, so no drill-down page is looked up.
    	if (_pageNum == -1) {
            return null;
        }
    	return _commu.getDrillDownPage(section.getDataStream().getSubIndex(),_pageNum,
                section.getRecordIndex(),
                section.getTemplateIndex(),
                ((Integer) section.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue(),
                section.getObjectType(),
                sectionName,
                paramName,
                section);
    }

}
