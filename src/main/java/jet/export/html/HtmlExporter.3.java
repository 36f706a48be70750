package jet.export.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.HtmlParameter;
import jet.connect.DbBinary;
import jet.datastream.DSBarcode;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.DSShapeRegion;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;
import jet.export.util.ExportCache;
import jet.export.util.ImageEngine;
import jet.thinviewer.JReportBarcode;
import jet.util.BitmapReader;
import jet.util.PictureFileFormatDetector;

public class HtmlExporter extends AbstractExporter {
	protected StringBuffer _cssBuffer; //for css class

	protected String _filename;

	protected String _exportPath;

	/**
	 * Holds the class ids whose CSS has already been generated. Membership decides between a new
	 * class and inline overrides.
	 */
	protected List _idToStyleTable = new ArrayList();

	protected Map _styleTable = new HashMap();

	protected HtmlParameter _params;

	protected List _drillDownPagesOfCurrentPage = new ArrayList();

	protected int _pageNum = 0;

	Map shapeCache = new HashMap();

	ImageEngine imageEngine;

	ExportCache exportCache;

	String skipMessage = JResource.getMessage("HTML_SKIP");

	String pageNumberMessage = JResource.getMessage("HTML_PAGENUMBERMSG");

	int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;

	String reportFrameTitle = JResource.getMessage("HTML_ReportFrameTitleHead");

	String tocFrameTitle = JResource.getMessage("HTML_TocFrameTitle");

	private String currentStyleId = "t0";

	Map resultMap = new HashMap();

	int objectCount = 0;

	HashMap renderCache = new HashMap();

	boolean groupValueSkipped = false;

	boolean exportStarted = false;

	private int lastPageIndex = -1;

	private int firstPageNumber = 1;

	private int tabSize = 2;

	boolean chartExported = false;

	Map imageMap = new HashMap();

	int currentIndex = -1;

	HashMap cellStyleMap = new HashMap();

	Map rowStyleMap = new HashMap();

	Map fontStyleMap = new HashMap();

	Map footerMap = new HashMap();

	private int pageCount;

	private void exportResults(List results) throws IOException,
			JRStopEngineException {
		List visibles = new ArrayList();
		List shapes = new ArrayList();
		DSTable table = null;
		int size = results.size();
		// Walks backwards so that removing an entry at the current index never shifts an entry
		// that is still to be visited. Shapes and the table are taken out of the caller's list,
		// but sections stay in it.
		while (--size >= 0) {
			Object result = results.get(size);
			if (result instanceof DSSection) {
				visibles.add(result);
			} else if (result instanceof DSShape) {
				shapes.add(result);
				results.remove(size);
			} else if (result instanceof DSTable) {
				table = (DSTable) result;
				results.remove(size);
			}
		}
		if (table != null) {
			indent();
			// Paint order is fixed: backgrounds first, then content, then borders, and type 22
			// shapes last. Later divs cover earlier ones, so moving a step changes what stays
			// visible.
			JRObjectResult res = resolveReference(table);
			drawBackground(res);
			outdent();
		}
		// Stays true only while backgrounds are painted and the table rows are written. It is
		// reset before the remaining objects are drawn.
		groupValueSkipped = true;
		int len = visibles.size();
		for (int i = 0; i < len; i++) {
			JRObjectResult res = resolveReference((JRObjectResult) visibles
					.get(i));
			drawBackground(res);
		}
		if (table != null) {
			writeTable(table);
		}
		len = shapes.size();
		for (int i = 0; i < len; i++) {
			if (((DSShape) shapes.get(i)).getObjectType() == 23) {
				DSShape shape = (DSShape) resolveReference((JRObjectResult) shapes
						.get(i));
				drawShapeBackground(shape);
			}
		}
		groupValueSkipped = false;
		// Only the objects left in the list are drawn here, in reverse index order. Sections are
		// drawn here as well as getting the background and border passes.
		size = results.size();
		while (--size >= 0) {
			JRObjectResult res = resolveReference((JRObjectResult) results
					.get(size));
			drawObject(res);
		}
		len = visibles.size();
		for (int i = 0; i < len; i++) {
			JRObjectResult res = resolveReference((JRObjectResult) visibles
					.get(i));
			drawBorder(res);
		}
		if (table != null) {
			JRObjectResult res = resolveReference(table);
			drawBorder(res);
		}
		len = shapes.size();
		for (int i = 0; i < len; i++) {
			if (((DSShape) shapes.get(i)).getObjectType() == 23) {
				DSShape shape = (DSShape) resolveReference((JRObjectResult) shapes
						.get(i));
				drawShapeBorder(shape);
			}
		}
		// Type 22 shapes get no background or border divs. They are drawn as whole objects after
		// every border, so they sit on top.
		len = shapes.size();
		for (int i = 0; i < len; i++) {
			DSShape shape = (DSShape) shapes.get(i);
			if (shape.getObjectType() == 22) {
				drawObject(resolveReference(shape));
			}
		}
	}

	private void drawShapeBorder(DSShape shape) throws IOException {
		int shapeType = shape.getObjectType();
		if (shapeType != 22 && shapeType != 23) {
			return;
		}
		String exporterStyle = "";
		DSShapeRegion r = new DSShapeRegion(shape,
				DSShapeRegion.RelativePosition);
		Rectangle region = r.getShapeRegion();
		if (region == null) {
			return;
		}
		String classID = getClassId(shape);
		int x = convertUnitToPixel((int) region.getX());
		int y = convertUnitToPixel((int) region.getY());
		int width = convertUnitToPixel((int) region.getWidth());
		int height = convertUnitToPixel((int) region.getHeight());
		if (width < 0) {// 高度或宽度不能小于0，如果出现这种情况的话，只可能是因为翻转了。
			// Example: x 100 and width -40 give a box starting at 60 with width 40.
			x = x + width;
			width = Math.abs(width);
		}
		if (height < 0) {
			y = y + height;
			height = Math.abs(height);
		}
		ExpRect rect = new ExpRect(x, y, width, height);
		// A class id not yet in the table gets the full border set on the rect. A known class only
		// gets inline overrides for properties changed by formula.
		boolean isnew = !_idToStyleTable.contains(classID);
		if (shapeType == 23) {
			if (shouldSkip(rect)) {
				return;
			}
			if (isnew) {
				Color borderColor = getColorProperty(shape, "BorderColor");
				int borderStyle = getIntProperty(shape, "BorderStyle");
				rect.setBorderStyle(convertUnitToPixel(getIntProperty(shape,
						"BorderWidth")), borderColor, borderStyle);
			} else {
				if (CCUtil.isChangeByFormularProperty(shape, "BorderWidth")) {
					exporterStyle = new StringBuffer()
							.append("border-width:")
							.append(
									convertUnitToPixel(getIntProperty(shape,
											"BorderWidth"))).append("px;")
							.toString();
				}
				if (CCUtil.isChangeByFormularProperty(shape, "BorderColor")) {
					exporterStyle = new StringBuffer().append("border-color:#")
							.append(getColorProperty(shape, "BorderColor"))
							.append(";").toString();
				}
				if (CCUtil.isChangeByFormularProperty(shape, "BorderStyle")) {
					exporterStyle = new StringBuffer().append("border-style:")
							.append(
									ExpLineStyle.borderStyle[getIntProperty(
											shape, "BorderStyle")]).append(";")
							.toString();
				}
			}
			indent();
			writeObjectAnchor(shape);
			// The "sbd" suffix keeps this class apart from the "bg" class of the same shape.
			writeDivStart(new StringBuffer().append(classID).append("sbd")
					.toString(), rect, exporterStyle, null, null, false);
			writeShapeDivEnd();
			outdent();
		}
	}

	private void drawShapeBackground(DSShape shape) throws IOException {
		int shapeType = shape.getObjectType();
		if (shapeType != 22 && shapeType != 23) {
			return;
		}
		String exporterStyle = "";
		DSShapeRegion r = new DSShapeRegion(shape,
				DSShapeRegion.RelativePosition);
		Rectangle region = r.getShapeRegion();
		if (region == null) {
			return;
		}
		String classID = getClassId(shape);
		int x = convertUnitToPixel((int) region.getX());
		int y = convertUnitToPixel((int) region.getY());
		int width = convertUnitToPixel((int) region.getWidth());
		int height = convertUnitToPixel((int) region.getHeight());
		if (width < 0) {// 高度或宽度不能小于0，如果出现这种情况的话，只可能是因为翻转了。
			x = x + width;
			width = Math.abs(width);
		}
		if (height < 0) {
			y = y + height;
			height = Math.abs(height);
		}
		ExpRect rect = new ExpRect(x, y, width, height);
		boolean isnew = !_idToStyleTable.contains(classID);
		if (shapeType == 23) {
			if (shouldSkip(rect)) {
				return;
			}
			// 如果均为公式属性，就不重新生成类了。
			if (isnew) {
				// On first use the colour goes into the generated class. Afterwards only a
				// formula-driven colour is written inline.
				rect.setBgColor(getColorProperty(shape, "Background"));
			} else {
				if (CCUtil.isChangeByFormularProperty(shape, "Background")) {
					exporterStyle = HtmlUtil.getHtmlBgColorTags(
							getColorProperty(shape, "Background"));
				}
			}
			indent();
			writePartAnchor(shape, "bd");
			// The "bg" suffix must differ from the "sbd" border class of the same shape.
			writeDivStart(new StringBuffer().append(classID).append("bg")
					.toString(), rect, exporterStyle, null, null, false);
			writeShapeDivEnd();
			outdent();
		}
	}

	private void writeTable(DSTable table) throws IOException,
			JRStopEngineException {
		ExpRect rect = new ExpRect();
		String s = buildStyle(table, rect, false, false);
		writeDivStart("table", rect, s, null, null, false);
		writeRows(table.getChildren());
		writeDivEnd();
	}

	private void drawBorder(JRObjectResult result) throws IOException {
		if (isExcluded(result)) {
			return;
		}
		ExpRect rect = new ExpRect();
		String attrs = buildStyle((JRVisiableResult) result,
				rect, false, true);
		if (shouldSkip(rect)) {
			return;
		}
		// Skipped only when no side has a visible border and there are no extra style attributes.
		if (isBackgroundRect(rect)
				&& (attrs == null || attrs != null && attrs.equals(""))) {
			return;
		}
		indent();
		writePartAnchor(result, "bd");
		writeDivStart(new StringBuffer().append(
				getClassId(result)).append("bd").toString(),
				rect, attrs, null, null, false);
		writeDivEnd();
		outdent();
	}

	void drawBackground(JRObjectResult result) throws IOException {
		if (isExcluded(result)) {
			return;
		}
		ExpRect rect = new ExpRect();
		String attrs = buildStyle((JRVisiableResult) result,
				rect, true, false);
		if (shouldSkip(rect)) {
			return;
		}
		// A background div is written only if there is a colour or some style text. Otherwise it
		// would be an empty box.
		if (rect.getBgColor() != null
				|| (attrs != null && !attrs.equals(""))) {
			indent();
			writePartAnchor(result, "bg");
			writeDivStart(new StringBuffer().append(
					getClassId(result)).append("bg")
					.toString(), rect, attrs, null, null, false);
			writeDivEnd();
			outdent();
		}
	}

	private boolean isBackgroundRect(ExpRect rect) {
		if (isNoBorder(rect.getTopBorder()) && isNoBorder(rect.getRightBorder())
				&& isNoBorder(rect.getLeftBorder())
				&& isNoBorder(rect.getBottomBorder())) {
			return true;
		}
		return false;
	}

	/**
	 * A side counts as borderless if its style is the first entry of borderStyle, its colour is
	 * null, or its width is 0.
	 */
	private boolean isNoBorder(ExpLineStyle style) {
		if (style.getLineStyle() == ExpLineStyle.borderStyle[0])
			return true;
		if (style.getColor() == null)
			return true;
		if (style.getLineWidth() == 0)
			return true;
		return false;
	}

	private int groupDepth = 0;

	void drawObject(JRObjectResult result) throws IOException,
			JRStopEngineException {
		// Group markers produce no output. Flag -1 opens a level and 1 closes it, and this runs
		// before the exclusion check so the depth stays balanced.
		if (result instanceof DSGroup) {
			int opt = ((DSGroup) result).getFlag();
			if (opt == -1) {
				groupDepth++;
			} else if (opt == 1) {
				groupDepth--;
			}
			return;
		}
		if (isExcluded(result)) {
			return;
		}
		indent();
		writeObjectAnchor(result);
		// The first matching branch wins. An object that matches several tests is handled only by
		// the earliest one.
		if (result instanceof DSField) {
			exportField((DSField) result);
		} else if (result instanceof DSSection) {
			exportSection((DSSection) result);
		} else if (result instanceof DSPicture) {
			// Only picture types 128 and 129 are rendered. Any other type writes just the anchor.
			int type = result.getObjectType();
			if (type == 128) {
				exportPicture((DSPicture) result);
			} else if (type == 129) {
				drawPicture((DSPicture) result);
			}
		} else if (result instanceof DSColumn) {
			exportColumn((DSColumn) result);
		} else if (result.getObjectType() == 4096) {
			exportVisibleObject((JRVisiableResult) result);
		} else if (result instanceof DSBarcode) {
			drawBarcode((DSBarcode) result);
		} else if (result instanceof DSTableCell) {
			drawTableCell((DSTableCell) result);
		} else if (result instanceof DSTableRow) {
			drawTableRow((DSTableRow) result);
		} else if (result instanceof DSTextBox) {
			drawTextBox((DSTextBox) result);
		} else if (result instanceof DSMultiValueContainer) {
			drawMultiValue((DSMultiValueContainer) result);
		} else if (result instanceof DSChartPlatform) {
			DSChartPlatform chart = (DSChartPlatform) result;
			exportChart(chart);
		} else if (result instanceof DSTabularCell) {
			drawTabularCell((DSTabularCell) result);
		} else if (result instanceof DSParagraphText) {
			drawParagraphText((DSParagraphText) result);
		} else if (result instanceof DSTextObj) {
			exportTextObj((DSTextObj) result);
		} else if (result instanceof DSMap) {
			exportMap((DSMap) result);
		} else if (result instanceof DSCrossTab) {
			exportCrossTab((DSCrossTab) result);
		} else if (result instanceof DSTable) {
			exportTable((DSTable) result);
		} else if (result instanceof DSBody) {
			drawBody((DSBody) result);
		} else if (result instanceof DSTabular) {
			drawTabular((DSTabular) result);
		} else if (result instanceof DSParagraph) {
			drawParagraph((DSParagraph) result);
		} else if (result instanceof DSTableObject) {
			drawTableObject((DSTableObject) result);
		} else if (result instanceof DSSubReport) {
			exportSubReport((DSSubReport) result);
		} else if (result instanceof DSShape) {
			exportShape((DSShape) result);
		}
		outdent();
	}

	private void drawTableRow(DSTableRow row) throws IOException,
			JRStopEngineException {
		exportContainer(row);
	}

	/**
	 * Type 8192 entries are references. The chain is followed until a non-reference is reached,
	 * and that result is returned.
	 */
	JRObjectResult resolveReference(JRObjectResult result) {
		JRObjectResult res = result;
		int type = res.getObjectType();
		int posY = 0;
		boolean isChart = false;
		// The y position comes from the parent of the first reference in the chain, not from the
		// resolved data.
		if (type == 8192) {
			posY = ((JRVisiableResult) res.getParent()).getStartYPos();
			isChart = true;
		}
		while (type == 8192) {
			res = ((DSReference) res).getRefData();
			type = res.getObjectType();
		}
		if (res instanceof DSChartPlatform) {
			if (isChart) {
				// The key is the page number and template index, e.g. page 3, template 7 gives
				// "3-7". It is stored only when the input was a reference.
				String key = getChartKey(res);
				String y = String.valueOf(posY);
				pixelByChartKey.put(key, y);
			}
		}
		return res;
	}

	private String getChartKey(JRObjectResult res) {
		return new StringBuffer().append(_pageNum).append("-").append(
				res.getTemplateIndex()).toString();
	}

	/**
	 * Chart y positions in pixels, keyed as "page-templateIndex".
	 */
	Map pixelByChartKey = new HashMap();

	protected void drawContainerFooter() throws IOException {
		writeDivEnd();
	}

	void drawBarcode(DSBarcode barcode) throws IOException,
			JRStopEngineException {
		int bmpWidth = convertUnitToPixel(barcode.getWidth());
		int bmpHeight = convertUnitToPixel(barcode.getHeight());
		Rectangle bounds = getPixelBounds(barcode);
		JReportBarcode imageBarCode = new JReportBarcode();
		imageBarCode.setBounds(bounds);
		imageBarCode.setProperty(barcode);
		// BufferedImage rejects zero or negative sizes, so barcodes under one pixel are skipped.
		if (bmpWidth < 1 || bmpHeight < 1)
			return;
		BufferedImage img = new BufferedImage(bmpWidth, bmpHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);//如果画条码，先要清背景，否则背景就是黑色的。
		// The fill uses the bounds size, so it must cover at least the image area or part of the
		// background stays black.
		g.fillRect(0, 0, bounds.width, bounds.height);
		imageBarCode.paint(g);
		exportImage(barcode, img);
	}

	private void drawPicture(DSPicture pic) throws IOException {
		String key, fname;
		key = fname = "";
		ExpRect rect = new ExpRect();
		String attrs = buildStyle(pic, rect, true, true);
		if (shouldSkip(rect)) {
			return;
		}
		drawObjectShadow(pic);
		boolean alwaysFit = false;
		// Overflow type 0 forces the content to fit the div.
		if (_params.getOverflowType() == 0) {
			alwaysFit = true;
		}
		String lob = getTagAttributes(pic);
		StringBuffer sb = new StringBuffer();
		sb.append(attrs).append(
				getHtmlStyle(CCUtil.getStringPropertyByName(pic, "Html_style")));
		attrs = sb.toString();
		writeDivStart(getClassId(pic), rect, attrs, key, lob,
				alwaysFit);
		indent();

		DbBinary s = (DbBinary) pic.getRecord().getCell(
				CCUtil.getStringPropertyByName(pic, "ColumnName"));
		Image image = null;
		Toolkit tlk = Toolkit.getDefaultToolkit();
		// The div is opened before the data check and closed at the end, so a null or empty
		// picture still leaves an empty positioned div.
		if (!s.isNull()) {
			byte bs[] = s.get();
			int pictype = ((Integer) pic.getPropertyByName("MediaType")
					.getObject()).intValue();
			if (bs != null && bs.length > 0) {
				// 类型 2 需要根据数据内容识别实际的图片格式
				if (pictype == 2) {
					pictype = PictureFileFormatDetector.getPictureFileType(bs);
				}
				if (pictype == 4 || pictype == 0) {
					image = tlk.createImage(bs);
				} else if (pictype == 1) {
					BitmapReader loader = BitmapReader
							.loadFromBMP(new DataInputStream(
									new ByteArrayInputStream(bs)));
					if (loader != null) {
						image = tlk.createImage(loader.getMemImgSrc());
					}
				}
			}
			// The long description is added to the image attributes only for Section 508 output.
			if (_params.isSect508Html()) {
				lob = new StringBuffer().append(lob).append(
						getPropertyAttribute(pic, "Longdesc")).toString();
			}
			sb = new StringBuffer();
			sb.append(attrs).append(
					getHtmlStyle(CCUtil.getStringPropertyByName(pic, "Html_style")));
			attrs = sb.toString();
			if (image != null) {
				drawImage(image, 0, 0, rect.getWidth(), rect.getHeight(),
						pictype, null, lob, null, attrs);
			}
		}
		writeDivEnd();
	}

	void drawTextBox(DSTextBox textBox) throws IOException,
			JRStopEngineException {
		exportContainer(textBox);
	}

	private void drawMultiValue(DSMultiValueContainer multiValue)
			throws IOException, JRStopEngineException {
		exportContainer(multiValue);
	}

	private void drawBody(DSBody body) throws IOException,
			JRStopEngineException {
		exportContainer(body);
	}

	private void drawTabularCell(DSTabularCell tabularCell) throws IOException,
			JRStopEngineException {
		exportContainer(tabularCell);
	}

	private void drawTabular(DSTabular tabular) throws IOException,
			JRStopEngineException {
		exportContainer(tabular);
	}

	private void drawParagraphText(DSParagraphText pt) throws IOException {
		writeParagraphLines(pt);
	}

	private void drawParagraph(DSParagraph paragraph) throws IOException,
			JRStopEngineException {
		exportContainer(paragraph);
	}

	private void drawTableCell(DSTableCell tcell) throws IOException,
			JRStopEngineException {
		exportContainer(tcell);
	}

	private void drawTableObject(DSTableObject to) throws IOException,
			JRStopEngineException {
		// A real HTML table is needed for Section 508 output or when requested. Otherwise the
		// table is laid out as positioned divs.
		if (_params.isUseHtmlTable() || _params.isSect508Html()) {
			writeTableObject(to);
		} else {
			exportContainer(to);
		}

	}

	/**
	 * 以 HTML 表格导出表格对象。
	 */
	void writeTableObject(DSTableObject res) throws IOException,
			JRStopEngineException {
		if (isExcluded(res)) {
			return;
		}
		ExpRect rect = new ExpRect();
		String attrs = buildStyle(res, rect, true, true);
		String classID = getClassId(res);
		addStyle(classID, rect, null);
		write(new StringBuffer().append(
				"<table cellpadding=\"0\" cellspacing=\"0\" class=\"")
				.append(classID).append("\"").toString());
		writeRectStyle(rect);
		if (attrs != null) {
			write(attrs);
		}
		// The quote written here ends the style text, so attrs must hold only CSS declarations and
		// no quotes.
		write("position:absolute;\" ");
		write(getTagAttributes(res));
		if (_params.isSect508Html()) {
			write(getPropertyAttribute(res, "Summary"));
		}
		write(">");
		// Horizontal tables supply their cells grouped per row. Otherwise only DSTableRow children
		// become rows and other children are ignored.
		if (res.isHorizontal()) {
			List rows = res.getCells();
			int len = rows.size();
			for (int i = 0; i < len; i++) {
				writeHtmlCells((List) rows.get(i));
			}
		} else {
			Vector rows = res.getChildren();
			int len = rows.size();
			for (int i = 0; i < len; i++) {
				if (rows.get(i) instanceof DSTableRow) {
					writeHtmlRow((DSTableRow) rows.get(i));
				}
			}
		}
		writeIndentLine();
		write("</table>");
		outdent();
	}

}
