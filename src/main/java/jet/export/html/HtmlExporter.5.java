package jet.export.html;

import chart.data.ChartDataSetModel;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.bean.HtmlParameter;
import jet.datastream.CTGridInfo;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSPicture;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExpRect;
import jet.export.util.ImageEngine;
import jet.udo.HtmlGeneratable;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;

public class HtmlExporter extends AbstractExporter {
    int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;
    protected StringBuffer _cssBuffer;
    protected String _filename;
    protected String _exportFileNameHeader;
    protected String _exportPath;
    protected HtmlParameter _params;
    protected List _drillDownPagesOfCurrentPage = new ArrayList<>();
    protected int _pageNum = 0;
    ImageEngine imageEngine;
    private int mode = 1;

    Map dataMap = new HashMap<>();

    Map infoMap = new HashMap<>();

    HashMap entryMap = new HashMap<>();

    class DrillDownPage {
        DSPage page;
        String href;
        int pageNum;
        String label;

        DrillDownPage(DSPage page, String href, int pageNum, String label) {
            this.page = page;
            this.href = href;
            this.pageNum = pageNum;
            this.label = label;
        }
    }

    DrillDownPage createDrillDownPage(String category, String series, DSChartPlatform platform)
            throws JRStopEngineException {
        DSPage page = getDetailPage(series, category, platform.getSection());
        if (page == null) {
            return null;
        }
        String key = series == null ? category : series + "_" + category;
        String namePrefix = getChartNamePrefix(platform);
        String htmlName = HtmlUtil.escapeFileName(namePrefix + "_" + key);
        return new DrillDownPage(page, getDrillDownHref(htmlName), _pageNum, htmlName);
    }

    void exportChart(DSChartPlatform platform) throws IOException, JRStopEngineException {
        platform.init();
        // category/series keys that have no drill-down page
        List missingPages = new ArrayList<>();
        ChartDataSetModel model = platform.createChartDataSetModel();
        List categoryNames = model.getCategoryNames();
        List seriesNames = model.getSeriesNames();
        Rectangle pixelBounds = getPixelBounds(platform);
        if (_params.isIncludeDrillDownFile() && isDrillDownEnabled(platform)
                && CCUtil.getBooleanPropertyByName(platform, "GotoDetail")) {
            if (model.isOneGroup()) {
                int categoryCount = categoryNames.size();
                for (int i = 0; i < categoryCount; i++) {
                    String category = (String) categoryNames.get(i);
                    DrillDownPage page = createDrillDownPage(category, null, platform);
                    if (page != null) {
                        _drillDownPagesOfCurrentPage.add(page);
                    } else {
                        missingPages.add(category + "_null");
                    }
                }
            } else {
                int categoryCount = categoryNames.size();
                for (int i = 0; i < categoryCount; i++) {
                    int seriesCount = seriesNames.size();
                    for (int j = 0; j < seriesCount; j++) {
                        String series = seriesNames.get(j) == null ? null : seriesNames.get(j).toString();
                        String category = categoryNames.get(i) == null ? null : categoryNames.get(i).toString();
                        DrillDownPage page = createDrillDownPage(category, series, platform);
                        if (page != null) {
                            _drillDownPagesOfCurrentPage.add(page);
                        } else {
                            missingPages.add(category + "_" + series);
                        }
                    }
                }
            }
        }
        if (!_params.isExportAppletChart()) {
            if (pixelBounds.width >= 1 && pixelBounds.height >= 1) {
                Image image = new BufferedImage(pixelBounds.width, pixelBounds.height, 1);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, pixelBounds.width, pixelBounds.height);
                platform.paint(graphics);
                writeImage(platform, image);
                indent();
                write("<map name=\"" + getImageMapName(image) + "\">");
                List htmlDrilldownMap = platform.getHtmlDrilldownMap();
                for (int i = 0; i < htmlDrilldownMap.size(); i++) {
                    String href = "";
                    Map map = (HashMap) htmlDrilldownMap.get(i);
                    String title = (String) map.get("title");
                    String hyperLink = (String) map.get("hyperLink");
                    if (hyperLink != null && hyperLink != "") {
                        href = hyperLink;
                    } else if (_params.isIncludeDrillDownFile() && isDrillDownEnabled(platform)
                            && CCUtil.getBooleanPropertyByName(platform, "GotoDetail")) {
                        String zValue = (String) map.get("zValue");
                        if (zValue != null && zValue != "") {
                            href = "_" + zValue;
                        }
                        String xValue = (String) map.get("xValue");
                        if (xValue != null && xValue != "") {
                            href = href + "_" + xValue;
                        }
                        if (missingPages.contains(xValue + "_" + zValue)) {
                            href = null;
                        }
                        String namePrefix = getChartNamePrefix(platform);
                        if (href != null) {
                            href = HtmlUtil.escapeFileName(namePrefix + href + ".html");
                        }
                    }
                    indent();
                    write("<area ");
                    if (href != null && href != "") {
                        write(" href=\"" + escapeAttribute(href) + "\"");
                    }
                    write(" title=\"" + escapeAttribute(title) + "\"");
                    write(" alt=\"" + escapeAttribute(title) + "\"");
                    write(" shape=\"" + escapeAttribute((String) map.get("shape")) + "\"");
                    write(" coords=\"" + escapeAttribute((String) map.get("coords")) + "\"");
                    write("/>");
                    newLine();
                }
                newLine();
                indent();
                write("</map>");
                newLine();
                return;
            }
            return;
        }
        String href = null;
        if (_params.isIncludeDrillDownFile() && isDrillDownEnabled(platform)
                && CCUtil.getBooleanPropertyByName(platform, "GotoDetail")) {
            href = getChartNamePrefix(platform);
        }
        StringBuffer buffer = new StringBuffer();
        String attributes = getExtraAttributes(platform);
        String style = "" + getExternalStyle(CCUtil.getStringPropertyByName(platform, "ExternalStyle"));
        buffer.append("<div" + attributes + " class=\"" + getCssClassName(platform) + "\" style=\"" + style
                + "position:absolute;left:" + (int) pixelBounds.getX() + "px;top:" + getY(platform) + "px;width:"
                + (int) pixelBounds.getWidth() + "px;height:" + (int) pixelBounds.getHeight() + "px\">");
        String alt = getPropertyText(platform, "Alt");
        buffer.append(HtmlUtil.getAppletChartHtmlCodes(platform.getAppletProperties(), 0, 0,
                (int) pixelBounds.getWidth(), (int) pixelBounds.getHeight(), href, alt));
        buffer.append("</div>");
        writeBuffer(buffer);
        endObject();
    }

    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    String getChartNamePrefix(DSChartPlatform platform) {
        int objectType = platform.getSection().getObjectType();
        // these section types use the plain name without a group value
        if (objectType != 2561 && objectType != 2562 && objectType != 513 && objectType != 516) {
            return getGroupPrefix(platform.getSection(), getNamePrefix(0));
        }
        return getNamePrefix(0);
    }

    void exportCrossTab(DSCrossTab tab) throws IOException, JRStopEngineException {
        if (!_params.isUseHtmlTable() && !_params.isSect508Html()) {
            exportCrossTabAsDivs(tab);
        } else {
            exportCrossTabAsHtmlTable(tab);
        }
    }

    void exportCrossTabAsHtmlTable(DSCrossTab tab) throws IOException, JRStopEngineException {
        if (shouldSkipObject(tab)) {
            return;
        }
        ExpRect rect = new ExpRect();
        String style = prepareRect(tab, rect, true, true);
        String className = getCssClassName(tab);
        addCssClass(className, rect, null);
        write("<table cellpadding=\"0\" cellspacing=\"0\" class=\"" + className + "\"");
        writeTableStyle(rect);
        if (style != null) {
            write(style);
        }
        write("position:absolute;\" ");
        write(getAttribute(tab, "Summary"));
        write(getExtraAttributes(tab));
        write(">");
        List gridInfos = tab.getGridInfos();
        for (int row = 0; row < gridInfos.size(); row++) {
            indent();
            write("<tr>");
            List cells = (List) gridInfos.get(row);
            for (int col = 0; col < cells.size(); col++) {
                CTGridInfo info = (CTGridInfo) cells.get(col);
                if (row == 0 && col == 0) {
                    indent();
                    write("<th colspan=\"" + info.getColSpan() + "\" rowspan=\"" + info.getRowSpan() + "\"></th>");
                    newLine();
                } else {
                    ExpRect cellRect = new ExpRect(convertUnitToPixel(info.bgRect.x), convertUnitToPixel(info.bgRect.y),
                            convertUnitToPixel(info.bgRect.width), convertUnitToPixel(info.bgRect.height));
                    if (!shouldSkip(cellRect)) {
                        boolean hasBorder = getBooleanProperty(tab, "Hasborder");
                        Color borderColor = getColorProperty(tab, "BorderColor");
                        if (hasBorder) {
                            cellRect.setBorderStyle(1, borderColor, 1);
                        }
                        if (info.fillColor != null) {
                            cellRect.setBgColor(info.fillColor);
                        }
                        String cellClassName = "c" + cellRect.getWidth() + "X" + cellRect.getHeight()
                                + HtmlUtil.getColorString(cellRect.getBgColor());
                        addCssClass(cellClassName, cellRect, null);
                        indent();
                        boolean isHeader = true;
                        if (info.type != 1 && info.type != 2) {
                            isHeader = false;
                            write("<td ");
                        } else {
                            write("<th ");
                        }
                        if (info.getChildren().size() > 0) {
                            writeCellAttributes((JRObjectResult) info.getChildren().get(0));
                        }
                        int colSpan = info.getColSpan();
                        int rowSpan = info.getRowSpan();
                        if (colSpan > 1) {
                            write(" colspan=\"" + colSpan + "\" ");
                        }
                        if (rowSpan > 1) {
                            write(" rowspan=\"" + rowSpan + "\" ");
                        }
                        write(" class=\"" + cellClassName + "\">");
                        indent();
                        write("<div ");
                        writeDivStyle(cellRect);
                        write("position:relative;left:0px;top:0px;\" >");
                        Vector children = info.getChildren();
                        for (int i = 0; i < children.size(); i++) {
                            exportField((DSField) children.elementAt(i));
                        }
                        writeIndentLine();
                        newLine();
                        write("</div>");
                        writeIndentLine();
                        if (isHeader) {
                            write("</th>");
                        } else {
                            write("</td>");
                        }
                        newLine();
                    }
                }
            }
            writeIndentLine();
            write("</tr>");
            newLine();
        }
        writeIndentLine();
        write("</table>");
        newLine();
    }

    private void writeCellAttributes(JRObjectResult result) throws IOException {
        write(getExtraAttributes(result));
        write(getAttribute(result, "Scope"));
        write(getAttribute(result, "Abbr"));
        write(getAttribute(result, "Axis"));
        write(getAttribute(result, "Headers"));
    }

    void exportCrossTabAsDivs(DSCrossTab tab) throws IOException, JRStopEngineException {
        drawDSContainerHeader(tab);
        boolean hasBorder = getBooleanProperty(tab, "Hasborder");
        Color borderColor = getColorProperty(tab, "BorderColor");
        int top = 0;
        List gridInfos = tab.getGridInfos();
        for (int row = 0; row < gridInfos.size(); row++) {
            indent();
            List cells = (List) gridInfos.get(row);
            int size = cells.size();
            for (int col = 0; col < size; col++) {
                CTGridInfo info = (CTGridInfo) cells.get(col);
                if ((row != 0 || col != 0 || info.getChildren().size() != 0) && (hasBorder || info.fillColor != null)) {
                    int height;
                    // the last row takes the remaining height of the cross tab
                    if (row == gridInfos.size() - 1) {
                        height = convertUnitToPixel(tab.getHeight()) - top;
                    } else {
                        height = convertUnitToPixel(info.bgRect.height);
                    }
                    ExpRect rect = new ExpRect(convertUnitToPixel(info.bgRect.x), top,
                            convertUnitToPixel(info.bgRect.width), height);
                    if (col == size - 1) {
                        top += convertUnitToPixel(info.bgRect.height);
                    }
                    if (!shouldSkip(rect)) {
                        rect.setBorderStyle(1, borderColor, 1);
                        if (info.fillColor != null) {
                            rect.setBgColor(info.fillColor);
                        }
                        writeDivHeader("c" + rect.getWidth() + "X" + rect.getHeight()
                                + HtmlUtil.getColorString(rect.getBgColor()), rect, null, null, null);
                        drawContainerFooter();
                    }
                }
            }
            newLine();
        }
        Vector children = tab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            exportField((DSField) children.elementAt(i));
        }
        drawContainerFooter();
    }

    int currentIndex = -1;

    void exportTable(DSTable table) throws IOException, JRStopEngineException {
        exportObject(table);
    }

    void exportTextObject(DSTextObj obj) throws IOException, JRStopEngineException {
        exportObject(obj);
    }

    void exportSubReport(DSSubReport report) throws IOException, JRStopEngineException {
        if (isSubReportSkipped(report)) {
            return;
        }
        exportObject(report);
    }

    void exportPicture(DSPicture picture) throws IOException, JRStopEngineException {
        int imageType = imageEngine.getImageType(picture, true);
        boolean hasImageType = true;
        if (imageType == 0) {
            hasImageType = false;
        }
        Image image = imageEngine.getImage(hasImageType, true, picture);
        if (image != null) {
            writeImage(picture, image);
        } else if (JRLog.isTrace(2)) {
            JRLog.error(2, 2400103, picture);
        }
    }

    private void exportColumn(DSColumn column) throws IOException {
        ExpRect rect = new ExpRect();
        String style = prepareRect(column, rect, true, true);
        if (shouldSkip(rect)) {
            return;
        }
        writeElementHeader(getCssClassName(column), rect, style, null, null, false);
        writeColumnFooter();
    }

    void exportUserDefinedObject(JRVisiableResult result) throws IOException {
        boolean generatable = result instanceof HtmlGeneratable;
        String html = null;
        if (generatable) {
            html = ((HtmlGeneratable) result).toHTML();
        }
        Rectangle pixelBounds = getPixelBounds(result);
        ExpRect rect = new ExpRect((int) pixelBounds.getX(), getY(result), (int) pixelBounds.getWidth(),
                (int) pixelBounds.getHeight());
        if (shouldSkip(rect)) {
            return;
        }
        if (generatable) {
            String toolTip = getPropertyText(result, "toolTipText");
            if (toolTip != null && !toolTip.equals("")) {
                toolTip = " title=\"" + toolTip + "\" ";
            }
            if (html != null) {
                String fontStyle = "font-size:" + toFontSizeValue(getPropertyValue(result, "fontSize"));
                writeDivHeader(getCssClassName(result), rect, ((HtmlGeneratable) result).getStyle() + fontStyle, null,
                        toolTip);
                indent();
                write(html);
            } else {
                writeDivHeader(getCssClassName(result), rect, null, null, toolTip);
                indent();
            }
        } else {
            String attributes = getExtraAttributes(result);
            String style = "" + getExternalStyle(CCUtil.getStringPropertyByName(result, "ExternalStyle"));
            writeDivHeader(getCssClassName(result), rect, style, null, attributes);
            indent();
        }
        if (html == null) {
            String[] links = null;
            String[] hreflangs = null;
            String[] accesskeys = null;
            Rectangle[] areas = null;
            try {
                JRObjectRender render = (JRObjectRender) DynamicClassManager.getInstance()
                        .getClass((String) result.getPropertyByName("UDORenderName").getObject()).newInstance();
                if (render != null) {
                    render.setProperty(result);
                    ((Component) render).setBounds(pixelBounds);
                    if (pixelBounds.width < 1 || pixelBounds.height < 1) {
                        return;
                    }
                    Image image = new BufferedImage(pixelBounds.width, pixelBounds.height, 2);
                    Graphics graphics = image.getGraphics();
                    ((Component) render).paint(graphics);
                    graphics.dispose();
                    String attributes = getExtraAttributes(result);
                    String mapAttribute = attributes + " usemap=\"#" + getCssClassName(result) + "_" + result.hashCode()
                            + "\"";
                    String prefix = "";
                    String imageAttributes = mapAttribute + getAttribute(result, "Alt");
                    if (_params.isSect508Html()) {
                        imageAttributes = imageAttributes + getAttribute(result, "Longdesc");
                    }
                    String style = prefix + getExternalStyle(CCUtil.getStringPropertyByName(result, "ExternalStyle"));
                    writeImageTag(image, 0, 0, pixelBounds.width, pixelBounds.height, 3, null, style, null,
                            imageAttributes);
                    if (generatable) {
                        areas = ((HtmlGeneratable) result).getHyperLinkAreas();
                        boolean hyperlinkEnabled = true;
                        if (result.getPropertyByName("EnableHyperlinkOnHTML") != null) {
                            hyperlinkEnabled = (Boolean) result.getPropertyByName("EnableHyperlinkOnHTML").getObject();
                        }
                        if (hyperlinkEnabled) {
                            links = ((HtmlGeneratable) result).getHyperLinks();
                            if (result instanceof JHyperLinkRslt) {
                                hreflangs = ((JHyperLinkRslt) result).getHreflangs();
                                accesskeys = ((JHyperLinkRslt) result).getAccesskeys();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, 2400104, result, e);
                }
                if (listeners != null) {
                    for (int i = 0; i < listeners.length; i++) {
                        listeners[i].noteError(Thread.currentThread(), e, 1, "");
                    }
                }
            }
            StringBuffer buffer = new StringBuffer();
            if (areas != null && links != null) {
                writeIndentLine();
                writeBuffer(buffer.append("<map name=\"").append(getCssClassName(result) + "_" + result.hashCode())
                        .append("\">"));
                for (int i = 0; i < areas.length && i < links.length; i++) {
                    StringBuffer area = new StringBuffer();
                    indent();
                    area.append("<area href=\"").append(escapeAttribute(links[i])).append("\"");
                    String hreflang = hreflangs != null ? hreflangs[i] : null;
                    if (hreflang != null && !hreflang.equals("")) {
                        area.append(" hreflang=\"").append(hreflang).append("\" ");
                    }
                    String accesskey = accesskeys != null ? accesskeys[i] : null;
                    if (accesskey != null && !accesskey.equals("")) {
                        area.append(" accesskey=\"").append(accesskey).append("\" ");
                    }
                    area.append(" title=\"").append(escapeAttribute(links[i])).append("\" alt=\"")
                            .append(escapeAttribute(links[i]))
                            .append("\" shape=\"rect\" coords=\"").append(areas[i].x).append(',')
                            .append(areas[i].y).append(',').append(areas[i].x + areas[i].width - 1)
                            .append(',').append(areas[i].y + areas[i].height - 1).append("\" target=\"_")
                            .append(result.getPropertyByName("target").getObject()).append("\">");
                    writeBuffer(area);
                    newLine();
                    writeIndentLine();
                }
                write("</map>");
            }
        }
        newLine();
        writeIndentLine();
        drawContainerFooter();
    }
}
