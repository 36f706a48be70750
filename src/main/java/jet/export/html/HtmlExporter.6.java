package jet.export.html;

import guitools.PainterConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jet.JRStopEngineException;
import jet.bean.HtmlParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.DSArea;
import jet.datastream.DSCTField;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEngine;
import jet.util.Propertiable;

/**
 * Exports a report to HTML.
 */
public class HtmlExporter extends AbstractExporter {

    int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;

    protected HtmlParameter _params = null;

    protected List _drillDownPagesOfCurrentPage = new ArrayList();

    // Export File Name Header
    protected String _exportFileNameHeader;
    // Export Path
    protected String _exportPath;
    // Export Image Manager
    ImageEngine add;
    // CSS Buffer
    protected StringBuffer _cssBuffer;

    protected int _pageNum = 0;

    private CommEnumeration NavigatorBarHeight;

    /**
     * When true, sections get a shadow and a full header, and their children are not written.
     */
     boolean groupValueSkipped = false;

    private int convertUnitToPixel = 1;

    // Width of the last table, reused as the width of sections.
    int currentThread = -1;

    /**
     * Writes an image object (map, chart or picture) inside an absolutely positioned div.
     */
    private void format(JRVisiableResult result, Image image) throws IOException, JRStopEngineException {
        Rectangle box = getPixelBounds(result);
        // Both offsets are the left border width of the parent, cached per template, or 0 when
        // there is no parent.
        int x = (int) box.getX() - get(result);
        int y = getY(result) - generate(result);
        int width = (int) box.getWidth();
        int height = (int) box.getHeight();
        int imageType = 0;
        String pictureName = null;
        String mapName = null;
        if (result instanceof DSMap) {
            mapName = ((DSMap) result).getName();
            imageType = add.getImageType(result, true);
        } else if (result instanceof DSChartPlatform) {
            mapName = getAlt(image);
            imageType = _params.getExportImageType();
        } else if (result instanceof DSPicture) {
            pictureName = getAccesskeys(result, image);
            imageType = add.getImageType(result, true);
        }
        String className = _drillDownPagesOfCurrentPage(result);
        int zIndex = drawPageNavigator(result);
        write("<div style=\"position:absolute;overflow:hidden;left:" + x + "px;top:" + y + "px;height:" + height
                + "px;width:" + width + "px;z-index:" + zIndex + ";" + "\">");
        Rectangle imagePos = ExportUtil.getImagePos(result);
        int imageX = convertUnitToPixel((int) imagePos.getX());
        int imageY = convertUnitToPixel((int) imagePos.getY());
        boolean isHyperLink = false;
        if (result instanceof DSPicture) {
            isHyperLink = getCategoryNames(result);
        }
        int imageWidth;
        int imageHeight;
        // Maps and charts fill the object's own box; pictures use the size the image engine
        // reports for the image it last prepared.
        if (!(result instanceof DSMap) && !(result instanceof DSChartPlatform)) {
            Dimension dim = add.getImageSize();
            imageWidth = (int) dim.getWidth();
            imageHeight = (int) dim.getHeight();
        } else {
            imageWidth = width;
            imageHeight = height;
        }
        String attributes = "class=\"" + className + "\"";
        // The usemap value points to the map element by name, so it needs the leading '#'.
        if (mapName != null) {
            attributes = attributes + " usemap=\"#" + mapName + "\"";
        }
        String styles = "";
        attributes = attributes + getEndX(result, "Alt");
        attributes = attributes + getBgColor(result);
        if (_params.isSect508Html()) {
            attributes = attributes + getEndX(result, "LongDesc");
        }
        styles = styles + getEndY(CCUtil.getStringPropertyByName(result, "ExternalStyle"));
        indent();
        getColDesc(image, imageX, imageY, imageWidth, imageHeight, imageType, pictureName, styles, null, attributes);
        // Only pictures can have an opening anchor written by getCategoryNames; this closing tag
        // must stay paired with it.
        if (isHyperLink) {
            getGridInfos();
            writeIndentLine();
            write("</a>");
        }
        getGridInfos();
        writeIndentLine();
        write("</div>");
    }

    /**
     * Returns the parent's left border width. getBounds yields 0 for a null parent.
     */
    private int generate(JRVisiableResult result) {
        return getBounds((JRVisiableResult) result.getParent());
    }

    private int get(JRVisiableResult result) {
        return getBounds((JRVisiableResult) result.getParent());
    }

    HashMap deIndent = new HashMap();

    /**
     * The result is cached per template unless the picture name changes by formula.
     */
    private String getAccesskeys(JRVisiableResult result, Image image) {
        // Cached per template. When PictureName changes by formula the value is never stored, so
        // each instance computes its own name.
        DSTemplatible template = result.getTemplate();
        Object cached = deIndent.get(template);
        if (cached != null) {
            return cached.toString();
        }
        String colSpan = getColSpan(image);
        if (!CCUtil.isChangeByFormularProperty(result, "PictureName")) {
            deIndent.put(template, colSpan);
        }
        return colSpan;
    }

    private String getAlt(Image image) {
        return getColSpan(image);
    }

    /**
     * Returns the href of the drill down page.
     */
    protected String getDrillDetailUrl(DrillDownPage dp) {
        return dp.href;
    } 

    /**
     * Writes the container: its shadow, header, children and footer.
     */
     void drawContainer(DSContainer container) throws IOException, JRStopEngineException {
        // A container with zero or negative width or height writes nothing, not even its children.
        if (container.getWidth() <= 0 || container.getHeight() <= 0) {
            return;
        }

        if (!(container instanceof DSParagraph)) {
            if (isInvisibleObj(container)) {
                return;
            }
        }

        // draw the shadow
    	if (!(container instanceof DSSection) || ((container instanceof DSSection) && this.groupValueSkipped)){
        	// container section, do not draw shadow
        	drawObjectShadow(container);
		}

        drawDSContainerHeader(container);

 // Multi-value containers write their render instead of their children.
 if (container instanceof DSMultiValueContainer) {
            exportRender(((DSMultiValueContainer)container).getRender(), container);
        } else if (container instanceof DSSubReport) {
            writeRows(sortElements(container.getChildren()));
        } else if (container instanceof DSSection) {
            getAnchor((DSSection)container);
            if (!groupValueSkipped) {
                List children = container.getChildren();
                int size = children.size();

                // Section children are written in reverse order. For example, children [a, b, c]
                // are written as [c, b, a]. With one child or none there is nothing to reverse.
                if (size > 1) {
                    List temps = new ArrayList(size);
                    for (int i = 0; i < size; i++) {
                        temps.add(children.get(size - i - 1));
                    }
                    writeRows(temps);
                } else {
                    writeRows(children);
                }
            }

        } else {
            writeRows(container.getChildren());
        }

        // The footer closes the element opened by drawDSContainerHeader, so it must come after all
        // children.
        writeIndentLine();
        drawContainerFooter();
    }

    /**
     * Writes a named anchor for the section.
     */
    private void getAnchor(DSSection section) throws IOException {
        String encodedName = getAppletChartHtmlCodes(section); // Encode the group value.
        writeIndentLine();
        // The same encoded group value serves as both name and id.
        write("<a name=\"" + encodedName + "\" id=\"" + encodedName + "\"></a>");
    }

    /**
     * Returns the HTML-encoded full group value of the section.
     */
    private String getAppletChartHtmlCodes(DSSection section) {
        String ret = getFullGroupValue(section, "");
        return HtmlUtil.HTMLEncode(ret);
    }

    /**
     * Checks whether it is an invisible object.
     * @param record
     * @return
     */
    protected boolean isInvisibleObj(JRVisiableResult record) {
        // Zero or negative width or height counts as invisible.
        return (record.getWidth() <= 0 || record.getHeight() <= 0);
    }

    /**
     * draw the shadow of Object
     */
    protected void drawObjectShadow(JRVisiableResult obj) throws IOException {

        //Step 1, get the flag whether draw shadow
        boolean draw = getAppletProperties(obj);
        // Nothing is written unless the Shadow property is set and getLastPageURL also agrees.
        if (!draw) {
            return;
        }

        //Step 2, calculate the location of Rectangle
        int shadowWidth = convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH);
        Rectangle box = getPixelBounds(obj);
        // The shadow rect is moved right and down by the shadow width and shrunk by it. For
        // example, a box at x 10, 100 wide and 50 high, with a shadow width of 3, gives x 13, 97
        // wide and 47 high. The y offset is applied to getY(obj), not to the box y.
        ExpRect obj2 = new ExpRect((int) box.getX() + shadowWidth, getY(obj) + shadowWidth, (int) box.getWidth() - shadowWidth, (int) box.getHeight() - shadowWidth);

        if (_cssBuffer(obj2)) {
            return;
        }

        String styles = null, propertyName  = "ShadowColor";
        Color shadowColor = getLeftBorder(obj, propertyName);

        // When the shadow colour can change by formula, it is also written as an inline style, in
        // addition to the borders set on the rect.
        if (CCUtil.isChangeByFormularProperty(obj, propertyName)) {
            styles = "border-right-color:#" + HtmlUtil.getColorString(shadowColor) + ";" + "border-bottom-color:#" + HtmlUtil.getColorString(shadowColor) + ";";
        }

        obj2.setRightBorder(shadowWidth, shadowColor, 1);
        obj2.setBottomBorder(shadowWidth, shadowColor, 1);

        // The "s" prefix gives the shadow a class name distinct from the object's own class.
        _exportPath("s" + _drillDownPagesOfCurrentPage(obj), obj2, styles, null, null, false);
        getColorPropertyByName();
        writeIndentLine();

    }

    /**
	 * Get the Shadow attribute.
	 * 
	 */
	private boolean getAppletProperties(JRVisiableResult obj){
		Propertiable shadowProperty = (Propertiable) obj.getTemplate().getProperties().get("Shadow");
		// The Shadow value is only read when the template defines that property; otherwise it is
		// false.
		boolean draw = shadowProperty != null ? ((Boolean) obj.getPropertyByName("Shadow").getObject()).booleanValue() : false; // Is need shadow?;
		if (draw && getLastPageURL(obj, "Shadow")){
			return true;
		}
		return false;
	}

    /**
     * Export background color of <div></div>.
     *
     * @param obj
     *          DataStream
     */
    String getBgColor(JRObjectResult obj) {

        StringBuffer buffer = new StringBuffer();

        // Containers get no title or directory here. Pictures get Title. Other objects get
        // ExternalDir and ExternalTitle, except fields shown as rank images, which take their
        // title from the rank render in getChildren.
        if (!(obj instanceof DSContainer)) {
            if (obj instanceof DSPicture) {
                buffer.append(getEndX(obj, "Title")); // Export title.
            } else {
                buffer.append(getEndX(obj, "ExternalDir")); // Export external directory.
                if (!((obj instanceof DSField) && (((DSField)obj).getRender() instanceof RenderRank))) {
                    // Image rank title will substitute.
                    buffer.append(getEndX(obj, "ExternalTitle")); // Export external title.
                }
            }
        }

        // For object container.
        if (obj instanceof DSMultiValueContainer) {
            // Multi-value containers are the one kind of container that gets ExternalTitle.
            buffer.append(getEndX(obj, "ExternalTitle")); // Export external title.
        }

        // ExternalID and Lang apply to every object.
        buffer.append(getEndX(obj, "ExternalID"));
        buffer.append(getEndX(obj, "Lang"));

        return buffer.toString();
    }

     HashMap drawDSContainerHeader = new HashMap();

    /**
     * draw container header
     * @param container
     */
    protected void drawDSContainerHeader(DSContainer container) throws IOException {
        String styles = "";

        ExpRect obj2 = new ExpRect();
        // Fills obj2 with position, size and fixed background, and returns any inline style.
        styles = getBooleanPropertyByName(container, obj2, true, true); //Get the Boolean(this value cannot be changed dynamic) property by the property
        // name.

        String bgColor = getBgColor(container);
		styles = styles + getEndY(CCUtil.getStringPropertyByName(container, "ExternalStyle")); // Export Fixed External Style.

        // Paragraphs add overflow:visible to the style. Sections, unless groupValueSkipped is set,
        // are written without a class name. All others go through _exportFileNameHeader.
        if (container instanceof DSParagraph) {
            String temp = styles + "overflow:visible;";
            _exportPath(_drillDownPagesOfCurrentPage(container), obj2, temp, null, bgColor, false);

        } else if (container instanceof DSSection && !groupValueSkipped) {
			// container section, no class name
            _exportPath(null, obj2, styles, null, bgColor, false);
        } else {
            _exportFileNameHeader(_drillDownPagesOfCurrentPage(container), obj2, styles, null, bgColor);
        }
    }

    /**
     * get the pixel bounds of JRVisiableResult
     */
    protected Rectangle getPixelBounds(JRVisiableResult obj) {
        return obj.getBounds();
    }
    /**
     * Sets the position, size and background of the object into the rectangle and returns its style string.
     *
     * @param obj
     * @param obj1
     * @param isBackground
     * @param hasFont
     */
    private String getBooleanPropertyByName(JRVisiableResult obj, ExpRect obj1, boolean isBackground, boolean hasFont) {
        int borderX = 0;
        int borderY = 0;
        int x = 0;
        int y = 0;
        String string = null;
        int parentWidth = 0;
        int parentHeight = 0;
        // The borders of the parent are the offset.
        if (obj.getParent() instanceof JRVisiableResult) {
            JRVisiableResult parent = (JRVisiableResult)obj.getParent();
            parentWidth = getBounds(parent);
            parentHeight = getBottomBorder(parent);
        }

        // The shadow reduces the size of the object.
        int shadow=0; 
        // A drawn shadow takes its width out of the object's width and height.
        if(getAppletProperties(obj)){
        	shadow=convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH);
        }
        Rectangle box = getPixelBounds(obj);
        x = (int)box.getX() - parentWidth;
        y = getY(obj) - parentHeight;
         // Calculate the position of current field in the grid.
		if (obj instanceof DSCTField && (_params.isUseHtmlTable() || _params.isSect508Html())) {
            Rectangle rect = ((DSCTField)obj).getParentGridInfo().bgRect.getBounds();
            x = x - convertUnitToPixel((int) rect.getX());
            y = y - convertUnitToPixel((int) rect.getY());
        }

        int height =(int) box.getHeight() - shadow;
		int width ;
		// Once a table has been written, later sections take that table's width instead of their
		// own. Before that, currentThread is -1. The value depends on the order in which objects
		// are written.
		if ((obj instanceof DSSection)&& this.currentThread!=-1){
			width =currentThread;
		}else{
			width=(int) box.getWidth() - shadow;
		}
        obj1.setRect(x, y, width, height);

		if (obj instanceof DSTable)
			currentThread=(int)box.getWidth()-shadow;
        // If need the background
        if (isBackground) {
            Color color = getLeftBorder(obj, "Background");
            // A background that can change by formula goes into inline tags. A fixed one is set on
            // the rect.
            if (CCUtil.isChangeByFormularProperty(obj, "Background")) {
                string = HtmlUtil.getHtmlBgColorTags(color);
            } else {
                obj1.setBgColor(color);
            }
        }

        if (hasFont) {
            // The string is still null here unless a formula background was written.
            if (string == null) {
                string = getFontName(obj, obj1).toString();
            } else {
                string = string + getFontName(obj, obj1).toString();
            }
        }
        return string;
    }

    Map delete = new HashMap();

    /**
     * Returns the top border width of the object, cached per template. It is 0 for a null object
     * or when the top line style equals the first entry of ExpLineStyle.borderStyle.
     */
    private int getBottomBorder(JRVisiableResult rx) {

        int borderY = 0;
        if (rx == null) {
            return borderY;
        }
        DSTemplatible temp = rx.getTemplate();

        // The width is computed once per template; later objects sharing the template reuse it.
        if (delete.get(temp) == null) {
            ExpRect expRect = new ExpRect();
            getFontName(rx, expRect);
            if (!expRect.getTopBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
                borderY = expRect.getTopBorder().getLineWidth();
            }
            delete.put(temp, new Integer(borderY));
        } else {
            borderY = ((Integer)delete.get(temp)).intValue();
        }

        return borderY;
    }

    Map dispose = new HashMap();

    /**
     * Returns the left border width, following the same rules and per-template caching as
     * getBottomBorder.
     */
    private int getBounds(JRVisiableResult rx) {

        int borderX = 0;
        if (rx == null) {
            return borderX;
        }
        DSTemplatible temp = rx.getTemplate();

        if (dispose.get(temp) == null) {
            ExpRect expRect = new ExpRect();
            getFontName(rx, expRect);
            if (!expRect.getLeftBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
                borderX = expRect.getLeftBorder().getLineWidth(); // Caculate the left border as the offset.
            }
            dispose.put(temp, new Integer(borderX));
        } else {
            borderX = ((Integer)dispose.get(temp)).intValue();
        }

        return borderX;
    }

    Map drawContainerFooter = new HashMap();

 /**
  * Returns true when an opening anchor was written, which the caller must close. A normal
  * hyperlink takes precedence over a drill-down link.
  */
 private boolean getBrowserType(DSField obj) throws JRStopEngineException, IOException {

        if (getCategoryNames(obj)) {
            return true;
        }

        if (getBytes(obj)) {
            return true;
        }
        return false;
    }
	 /**
     * Get the hyperlink for drill down.
     */
     
     private boolean getBytes(DSField obj) throws JRStopEngineException, IOException {
    	DSSection section;

       boolean isAnchor = false;
        
		section = obj.getSection();
        // Drill-down links need drill files to be included, GotoDetail set, and a section.
        if (_params.isIncludeDrillDownFile() && CCUtil.getBooleanPropertyByName(obj, "GotoDetail") && section != null) {

            DrillDownPage detail = null;

            if (section.getObjectType() == 515 || section.getObjectType() == 518) {

                // Check and record whether the object is contained in any drill down area for current page
                if (getHyperLinkAreas(obj) && _pageNum != -1) {

                    String groupvalue = null;
                    // go to the correct group value from the current dill page
                    String useForDrillGroupValuesKey = section.getDataStream().getSubIndex() + "_" + _pageNum + "_" + section.getRecordIndex() + "_" + section.getTemplateIndex();

                    if (drawContainerFooter.get(useForDrillGroupValuesKey) == null) {
                        String instname = getInstName(0);
                        groupvalue = getFullGroupValue(section, instname);
                        drawContainerFooter.put(useForDrillGroupValuesKey, groupvalue);
                    } else {
                        groupvalue = drawContainerFooter.get(useForDrillGroupValuesKey).toString();
                    }

                    // The group value is escaped so it can be used in file names. It becomes both
                    // the anchor label and the input to the href.
                    groupvalue = HtmlUtil.escapeFileName(groupvalue);

                    // Add it as a DrillDown page of the current page
                    DSPage page = _commu.getDrillDownPage(section.getDataStream().getSubIndex(), _pageNum, section.getRecordIndex(), section.getTemplateIndex(),((Integer)section.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue(), section);

                    detail = new DrillDownPage(page, getImagePos(groupvalue), _pageNum, groupvalue);

                    // The named anchor comes before the link, so the drill page can point back to
                    // this spot.
                    write("<a name=\"" + detail.label + "\"/>");
                    write("<a href=\"" + getDrillDetailUrl(detail) + "\" ");
                    getCell(obj);
                    write(">");

                    // The page is recorded in the list of drill pages for the current page. The
                    // caller closes the anchor.
                    _drillDownPagesOfCurrentPage.add(detail);
                    isAnchor = true;
                }
            }

        }
        return isAnchor;

    }

    private boolean getCategoryNames(JRVisiableResult obj) throws JRStopEngineException, IOException {
        int comm;

        // The property defaults to true when absent.
        boolean enblaeHyperlink = true; // Enable hyperlink on HTML?
        if (obj.getPropertyByName("EnableHyperlinkOnHTML") != null) {
            enblaeHyperlink = ((Boolean)obj.getPropertyByName("EnableHyperlinkOnHTML").getObject()).booleanValue();
        }
        boolean isHyperLink = false;
        if (enblaeHyperlink) {
            comm = -1;

            // Without a NavigatorBarHeight there is neither a hyperlink index nor a linked URL.
            int index = NavigatorBarHeight != null ? getHyperLinks(NavigatorBarHeight.getCurrentCommunicator(), obj) : -1;

            if (index != -1) {

                // Single-file output links to a fragment in the same file; multi-file output links
                // to another file.
                if (!_params.IsExportToMultiFiles()) {
                    write("<a href=\"#" + getHeight(index) + "\"");
                } else {
                    write("<a href=\"" + getHeaderInfo(index) + "\"");
                }
                isHyperLink = true;
            } else {

                // A linked URL is looked up only when getLinkComm is -1.
                if (obj.getLinkComm() == -1) {
                    String linkURL = NavigatorBarHeight == null ? null : NavigatorBarHeight.getCurrentCommunicator().getLinkedInfo(obj.getLinkCondition());
                    String strHref = linkURL;

                    if (linkURL != null) {
                        // If encoding fails, the raw URL is written and each listener is notified.
                        try {
							strHref = HtmlUtil.encodeUrl(linkURL);
						} catch (UnsupportedEncodingException e) {
					if ((listeners != null)){
						for (int i = 0; i < listeners.length; i++) {
							listeners[i].noteError(Thread.currentThread(), e, 1, "");
						}
					}
						}
						// LinkURLTargetFrame is used as an index into HtmlConstant.LINKTAGET.
						write("<a href=\"" + strHref + "\" target=\"" + HtmlConstant.LINKTAGET[CCUtil.getIntPropertyByName(obj, "LinkURLTargetFrame")] + "\"");
                        isHyperLink = true;
                    }
                }
            }

            // The attributes and the closing '>' complete the opening tag. The matching </a> is
            // left to the caller.
            if (isHyperLink) {
                getCell(obj);
                write(">");
            }
        }

        return isHyperLink;
    }

    /**
     * Writes the hyperlink attributes of the object.
     *
     * @param obj
     */
    private void getCell(JRVisiableResult obj) throws IOException {
        write(getCells(obj));
    }

    /**
     * Returns the hyperlink attributes of the object.
     *
     * @param obj
     */
    private String getCells(JRVisiableResult obj) {
        StringBuffer str = new StringBuffer(100);
        str.append(getEndX(obj, "HrefLang"));
        // Fields, areas and pictures use the External variants of title, access key and tab index.
        if ((obj instanceof DSField) || (obj instanceof DSArea) || (obj instanceof DSPicture)) // External attributes exist.
        {
            str.append(getEndX(obj, "ExternalTitle"));
            str.append(getEndX(obj, "ExternalAccessKey"));
            str.append(getEndX(obj, "ExternalTabIndex"));
        } else {
            str.append(getEndX(obj, "Title"));
            str.append(getEndX(obj, "Accesskey"));
            str.append(getEndX(obj, "TabIndex"));
        }
        return str.toString();
    }

    /**
     * Export Render
     */
    protected void exportRender(Render render, JRVisiableResult parent) throws IOException, JRStopEngineException {

        if (render instanceof RenderText) {
            getClass((RenderText)render, parent);
        }  else {
            getChildren(render, parent);
        }
    }

    /**
     * Writes the image of a render.
     */
    private void getChildren(Render render, JRVisiableResult parent) throws IOException, JRStopEngineException {

        Image image = render.getImage();

        // Null or empty images return before any anchor is opened.
        if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
            return;
        }

        boolean isBrowser = false;
        if (parent instanceof DSField) {
            isBrowser = getBrowserType((DSField)parent);
        }

        int resultType = add.getImageType(parent, true);
        boolean type = true;
        // An image type of 0 is passed on to getImage as false.
        if (resultType == 0) {
            type = false;
        }
        image = add.getImage(type, true, render);

        if (image == null) {
            // return if do not want to export the image.
            return;
        }

        Rectangle box = render.getBounds();
        Dimension dim = add.getImageSize();

        String beginOfHyperlinks = "";

        String bgColor = getBgColor(parent); // Export path string.
        // Rank images take alt and title from the render rather than from object properties.
        if (render instanceof RenderRank) {
			//	Add alt & title for rank image.
			String altName = render.getAlt();
            if (altName != null && !altName.equalsIgnoreCase("")) {
                bgColor += " alt=\"" + HtmlUtil.HTMLEncode(altName) + "\"";
            }

			altName = ((RenderRank)render).getImageRankTitle();
            if (altName != null && !altName.equalsIgnoreCase("")) {
                bgColor += " title=\"" + HtmlUtil.HTMLEncode(altName) + "\"";
            }
        } else {
			bgColor += getEndX(parent, "Alt");
        }

		if (_params.isSect508Html()) {
			bgColor += getEndX(parent, "LongDesc");
		}

		//"ExternalStyle".
		beginOfHyperlinks = beginOfHyperlinks + getEndY(CCUtil.getStringPropertyByName(parent, "ExternalStyle"));

        // Write the image.
        getColDesc(image, (int) (box.getX()) - getBounds(render.getParent()), (int) (box.getY()) - getBottomBorder(render.getParent()),
                (int) (dim.getWidth()), (int) (dim.getHeight()), resultType, null, beginOfHyperlinks, null, bgColor);

        if (isBrowser) {
            write("</a>");
        }
    }

/**
 * Holds a drill-down page reachable from the current page, with its link, page number and anchor
 * label.
 */
class DrillDownPage {
        DSPage page; // drill down page
        String href; // Href link.
        int pageNum;
        String label; // Anchor name of the object within this page.

        DrillDownPage(DSPage page, String href, int pageNum, String label) {
            this.page = page;
            this.href = href;
            this.pageNum = pageNum;
            this.label = label;
        }
    }

}
