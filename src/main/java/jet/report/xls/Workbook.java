/*
 * output builds an Apache POI HSSFWorkbook in a fixed order: the palette, one HSSF font per
 * GlobalWorksheet font, one cell style per report XF (styles[i] for XF 16 + i), then each
 * worksheet in the order added. Sheet names are made once and shared by the sheet tabs, the
 * "sheetN" references in formulas and the location links. Within a sheet, cells are written before
 * links, because a link reads the cell's text and replaces its value with a HYPERLINK formula.
 * Pictures, charts and shapes then share one drawing patriarch.
 */
package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * A BIFF8 workbook: the GlobalWorksheet (palette, fonts, formats, XFs) and the worksheets in
 * order. output writes the file; the record level is handed on to Apache POI's HSSF.
 * <p>
 * Hyperlinks on text cells are written as HYPERLINK formulas showing the cell's text; links on
 * pictures are not written. Charts are placed as the picture of the chart.
 */
public class Workbook
{
	/**
	 * Last 0-based row and column of a BIFF8 sheet (65536 rows, 256 columns); cells, widths and
	 * heights beyond them are skipped and anchors are clamped to them.
	 */
	private static final int MAX_ROW = 65535;
	private static final int MAX_COL = 255;

	private GlobalWorksheet globalWorksheet;
	/**
	 * The order of adding is the sheet order; position i is written as sheet i + 1, the N of
	 * "sheetN" references.
	 */
	private List worksheets = new ArrayList();

	/**
	 * bufSize and tempPath are the buffer size and folder the export spools to; the workbook
	 * itself is built in memory, so they are not needed here.
	 */
	public Workbook(String encoding, int bufSize, String tempPath)
	{
		this.globalWorksheet = new GlobalWorksheet(encoding);
	}

	public GlobalWorksheet getGlobalWorksheet()
	{
		return globalWorksheet;
	}

	public void add(Worksheet sheet)
	{
		// Null and a sheet already present (by equals) are ignored, so each sheet is written once.
		if(sheet != null && !worksheets.contains(sheet))
			worksheets.add(sheet);
	}

	/**
	 * The sheet at a 0-based index, or null when there is none.
	 */
	public Worksheet getWorksheet(int index)
	{
		if(index < 0 || index >= worksheets.size())
			return null;
		return (Worksheet)worksheets.get(index);
	}

	/**
	 * Drops the sheets and tables.
	 */
	public void free()
	{
		// globalWorksheet is null afterwards, so output must not follow free.
		worksheets.clear();
		globalWorksheet = null;
	}

	/**
	 * Writes the workbook. A workbook without sheets gets one empty sheet, as a file needs one.
	 */
	public void output(OutputStream out) throws IOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		GlobalWorksheet gws = globalWorksheet;
		int[] palette = gws.getPalette();
		HSSFPalette pal = wb.getCustomPalette();
		// List entry i goes to palette index 8 + i. The byte casts keep the low 8 bits of each
		// shift, so 0x336699 gives red 0x33, green 0x66 and blue 0x99.
		for(int i = 0; i < palette.length; i++)
			pal.setColorAtIndex((short)(GlobalWorksheet.FIRST_COLOR + i), (byte)(palette[i] >> 16), (byte)(palette[i] >> 8), (byte)palette[i]);

		// fonts[i] stands for GlobalWorksheet font index i, the index that XFs carry.
		HSSFFont[] fonts = new HSSFFont[gws.getFontCount()];
		for(int i = 0; i < fonts.length; i++)
			fonts[i] = makeFont(wb, gws.getFont(i));

		HSSFDataFormat dataFormat = wb.createDataFormat();
		HSSFCellStyle[] styles = new HSSFCellStyle[gws.getXfCount()];
		for(int i = 0; i < styles.length; i++)
			styles[i] = makeStyle(wb, gws, dataFormat, fonts, gws.getXf(GlobalWorksheet.FIRST_XF + i));

		// This is the only place a sheet is made before the loop; with no worksheets the loop does
		// not run, so inside the loop sheet position i always matches worksheet i.
		if(worksheets.isEmpty())
			wb.createSheet("Sheet1");
		String[] names = sheetNames();
		for(int i = 0; i < worksheets.size(); i++)
		{
			Worksheet ws = (Worksheet)worksheets.get(i);
			HSSFSheet sheet = wb.createSheet();
			// Sheet names are written as UTF-16.
			wb.setSheetName(i, names[i], HSSFWorkbook.ENCODING_UTF_16);
			// i + 1 is the 1-based index that hasFormula and "sheetN" references use.
			writeSheet(wb, sheet, ws, styles, names, i + 1);
		}
		wb.write(out);
		out.flush();
	}

	/**
	 * Sheet names made valid and unique: at most 31 characters, none of : \ / ? * [ ].
	 */
	private String[] sheetNames()
	{
		// A blank name becomes "Sheet3" for the third sheet, and "Q1:Sales" becomes "Q1_Sales". A
		// second "data" after "Data" becomes "data(2)", because names are compared in upper case.
		String[] names = new String[worksheets.size()];
		Set used = new HashSet();
		for(int i = 0; i < names.length; i++)
		{
			String n = ((Worksheet)worksheets.get(i)).getSheetName();
			if(n == null || n.trim().length() == 0)
				n = "Sheet" + (i + 1);
			n = n.replaceAll("[:\\\\/?*\\[\\]]", "_");
			if(n.length() > 31)
				n = n.substring(0, 31);
			String base = n;
			// For a 31-character base, the suffix "(2)" replaces its last three characters,
			// keeping the name at 31.
			for(int k = 2; used.contains(n.toUpperCase()); k++)
			{
				String suffix = "(" + k + ")";
				n = (base.length() + suffix.length() > 31 ? base.substring(0, 31 - suffix.length()) : base) + suffix;
			}
			used.add(n.toUpperCase());
			names[i] = n;
		}
		return names;
	}

	private HSSFFont makeFont(HSSFWorkbook wb, BFont f)
	{
		HSSFFont font = wb.createFont();
		font.setFontName(f.getFontName());
		// A height of 0 or less keeps POI's default height.
		if(f.getFontHeight() > 0)
			font.setFontHeight(f.getFontHeight());
		// The colour is the palette index carried by BFont, written unchanged.
		font.setColor(f.getColor());
		font.setBoldweight(f.isBold() ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL);
		font.setItalic(f.isItalic());
		font.setStrikeout(f.isStrikeout());
		font.setUnderline(f.getUnderline());
		return font;
	}

	private HSSFCellStyle makeStyle(HSSFWorkbook wb, GlobalWorksheet gws, HSSFDataFormat dataFormat, HSSFFont[] fonts, Xf xf)
	{
		HSSFCellStyle style = wb.createCellStyle();
		// An out-of-range font index keeps the style's default font.
		if(xf.getFontIndex() >= 0 && xf.getFontIndex() < fonts.length)
			style.setFont(fonts[xf.getFontIndex()]);
		String format = gws.getFormat(xf.getFormatIndex());
		// Index 0 (General) gives null and keeps the default. Otherwise the text is registered in
		// the file's data format table, which may number it differently from GlobalWorksheet.
		if(format != null)
			style.setDataFormat(dataFormat.getFormat(format));
		// Alignment, border and colour codes are cast to short and passed on unchanged.
		style.setAlignment((short)xf.getAlignment());
		style.setVerticalAlignment((short)xf.getVAlignment());
		style.setWrapText(xf.isWrap());
		style.setBorderTop((short)xf.getBorderTop());
		style.setBorderLeft((short)xf.getBorderLeft());
		style.setBorderBottom((short)xf.getBorderBottom());
		style.setBorderRight((short)xf.getBorderRight());
		style.setTopBorderColor((short)xf.getIcvTop());
		style.setLeftBorderColor((short)xf.getIcvLeft());
		style.setBottomBorderColor((short)xf.getIcvBottom());
		style.setRightBorderColor((short)xf.getIcvRight());
		style.setFillPattern((short)xf.getFls());
		// Fill colours are set only with a fill pattern; pattern 0 leaves the cell unfilled.
		if(xf.getFls() != 0)
		{
			style.setFillForegroundColor((short)xf.getIcvFore());
			style.setFillBackgroundColor((short)xf.getIcvBack());
		}
		return style;
	}

	private void writeSheet(HSSFWorkbook wb, HSSFSheet sheet, Worksheet ws, HSSFCellStyle[] styles, String[] names, int sheetIndex)
	{
		sheet.setDisplayGridlines(ws.isGridLine());
		sheet.setPrintGridlines(ws.isPrintGridlines());
		sheet.getPrintSetup().setLandscape(ws.isPrintLandscape());
		if(ws.getHeader() != null)
			sheet.getHeader().setCenter(ws.getHeader());
		if(ws.getFooter() != null)
			sheet.getFooter().setCenter(ws.getFooter());
		// Sheets noted through addRecofFormula are recalculated when opened.
		if(globalWorksheet.hasFormula(sheetIndex))
			sheet.setForceFormulaRecalculation(true);

		// Keys are column numbers and values are widths, both Shorts; columns outside 0-255 are
		// skipped.
		for(Iterator it = ws.getColumnWidths().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			short col = ((Short)e.getKey()).shortValue();
			if(col >= 0 && col <= MAX_COL)
				sheet.setColumnWidth(col, ((Short)e.getValue()).shortValue());
		}
		for(Iterator it = ws.getRowHeights().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			int row = ((Integer)e.getKey()).intValue();
			// Heights are set on the row, which is created when missing; rows outside 0-65535 are
			// skipped.
			if(row >= 0 && row <= MAX_ROW)
				row(sheet, row).setHeight(((Short)e.getValue()).shortValue());
		}

		for(Iterator it = ws.cells(); it.hasNext();)
		{
			Blank b = (Blank)it.next();
			// cell returns null outside the sheet limits, and such cells are skipped.
			HSSFCell cell = cell(sheet, b.getRow(), b.getCol());
			if(cell == null)
				continue;
			// XF indexes below 16 or beyond the style table leave the default style.
			if(b.getIxfe() >= GlobalWorksheet.FIRST_XF && b.getIxfe() - GlobalWorksheet.FIRST_XF < styles.length)
				cell.setCellStyle(styles[b.getIxfe() - GlobalWorksheet.FIRST_XF]);
			if(b instanceof BLabel)
			{
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue(((BLabel)b).getLabel());
			}
			else if(b instanceof BNumber)
				cell.setCellValue(((BNumber)b).getValue());
			else if(b instanceof BoolErr)
			{
				// Any non-zero value is written as true.
				BoolErr be = (BoolErr)b;
				if(be.isError())
					cell.setCellErrorValue(be.getValue());
				else
					cell.setCellValue(be.getValue() != 0);
			}
			else if(b instanceof Formula)
			{
				Formula f = (Formula)b;
				try
				{
					// sheetReferences throws IllegalArgumentException for a sheet name the parser
					// can not take; it lands in the catch below just like a parse error.
					cell.setCellFormula(sheetReferences(f.getFormula(), names));
				}
				catch(RuntimeException e)
				{
					// a formula the parser does not take keeps its computed value
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					cell.setCellValue(f.getValue());
				}
			}
		}

		for(Iterator it = ws.getMergeRegions().iterator(); it.hasNext();)
		{
			Region r = (Region)it.next();
			// A region is written when its start is not negative and its last column is within
			// 255.
			if(r.getRowFrom() >= 0 && r.getColumnFrom() >= 0 && r.getColumnTo() <= MAX_COL)
				sheet.addMergedRegion(new org.apache.poi.hssf.util.Region(r.getRowFrom(), r.getColumnFrom(), r.getRowTo(), r.getColumnTo()));
		}

		for(Iterator it = ws.getHyperLinks().iterator(); it.hasNext();)
		{
			// Each entry is {HLink, description}, and the description may be null.
			Object[] l = (Object[])it.next();
			writeLink(sheet, (HLink)l[0], (String)l[1], names);
		}

		// The patriarch is made at the first drawing only, so sheets without pictures, charts or
		// shapes get no drawing layer.
		HSSFPatriarch patriarch = null;
		for(Iterator it = ws.getPictures().iterator(); it.hasNext();)
		{
			// Only the ImgInfo at position 0 of each entry is used.
			ImgInfo img = (ImgInfo)((Object[])it.next())[0];
			if(patriarch == null)
				patriarch = sheet.createDrawingPatriarch();
			HSSFPicture picture = addPicture(wb, patriarch, img.getLocInfo(), img.getContent());
			// A frame needs both a pattern of 0 or more and a positive width; a colour of -1 is
			// drawn black.
			if(img.getLinePattern() >= 0 && img.getLineWidth() > 0)
			{
				int lc = img.getLineColor() == -1 ? 0 : img.getLineColor();
				picture.setLineStyle(img.getLinePattern());
				picture.setLineStyleColor((lc >> 16) & 0xFF, (lc >> 8) & 0xFF, lc & 0xFF);
				// Points become EMU, so a 2-point frame is 25400.
				picture.setLineWidth(img.getLineWidth() * EMU_PER_POINT);
			}
		}
		for(Iterator it = ws.getCharts().iterator(); it.hasNext();)
		{
			ChartInfo chart = (ChartInfo)it.next();
			if(patriarch == null)
				patriarch = sheet.createDrawingPatriarch();
			addPicture(wb, patriarch, chart.getChartLocInfo(), chart.getContent());
		}
		for(Iterator it = ws.getShapes().iterator(); it.hasNext();)
		{
			ShapesInfo shape = (ShapesInfo)it.next();
			if(patriarch == null)
				patriarch = sheet.createDrawingPatriarch();
			addShape(patriarch, shape);
		}
	}

	private static HSSFRow row(HSSFSheet sheet, int row)
	{
		// Gets the row or creates it, so repeated calls for one row share the same row.
		HSSFRow r = sheet.getRow(row);
		if(r == null)
			r = sheet.createRow(row);
		return r;
	}

	private static HSSFCell cell(HSSFSheet sheet, int row, int col)
	{
		// Out-of-sheet coordinates give null. An existing cell is returned as is, which lets
		// writeLink work on the cell a value was already written to.
		if(row < 0 || row > MAX_ROW || col < 0 || col > MAX_COL)
			return null;
		HSSFRow r = row(sheet, row);
		HSSFCell c = r.getCell((short)col);
		if(c == null)
			c = r.createCell((short)col);
		return c;
	}

	/**
	 * A link to a place in the workbook names its sheet as "sheetN" (1-based) or by name; the
	 * first is turned into the sheet's written name.
	 */
	private static String linkTarget(HLink link, String[] names)
	{
		String v = link.getValue();
		if(v == null)
			return null;
		// URL links are returned unchanged, with no '#'.
		if(link.getType() != HLink.TYPE_LOCATION)
			return v;
		// A value with no '!', or one that starts with it, skips the sheet-name step but still
		// gets the '#'.
		int bang = v.indexOf('!');
		if(bang > 0)
		{
			String sheet = v.substring(0, bang);
			if(sheet.toLowerCase().startsWith("sheet"))
			{
				try
				{
					// For a sheet written as "Bob's", "sheet2!A1" becomes "#'Bob''s'!A1". With 3
					// sheets, "sheet9!A1" and "sheetX!A1" stay as written, with only the '#'
					// added.
					int n = Integer.parseInt(sheet.substring(5));
					if(n >= 1 && n <= names.length)
						sheet = "'" + names[n - 1].replaceAll("'", "''") + "'";
				}
				catch(NumberFormatException e)
				{
					// a sheet really named like that
				}
			}
			v = sheet + v.substring(bang);
		}
		return "#" + v;
	}

	/**
	 * References written as "sheetN!B3" (N the 1-based sheet number) name the sheet as written.
	 * A sheet whose name the formula parser can not take makes the formula fail, so the cell
	 * keeps its computed value.
	 */
	private static String sheetReferences(String formula, String[] names)
	{
		if(formula == null)
			return null;
		Matcher m = SHEET_REF.matcher(formula);
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			// Example: "SUM(sheet2!A1:A3)" with sheet 2 written as "Data" becomes
			// "SUM(Data!A1:A3)"; an N outside the sheets leaves the reference as written.
			int n = Integer.parseInt(m.group(1));
			String ref = m.group();
			if(n >= 1 && n <= names.length)
			{
				// the formula parser takes plain sheet names only
				if(!names[n - 1].matches("[A-Za-z_][A-Za-z0-9_]*"))
					throw new IllegalArgumentException(names[n - 1]);
				ref = names[n - 1] + "!";
			}
			// quoteReplacement keeps any '$' or '\' in the replacement literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(ref));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Matches case-insensitively. The lookbehind skips matches preceded by a word character or a
	 * quote, so "mysheet2!" and "'sheet2!" stay unchanged.
	 */
	private static final Pattern SHEET_REF = Pattern.compile("(?i)(?<![\\w'])sheet(\\d+)!");

	private static String quote(String s)
	{
		// Does no escaping; writeLink turns away any text holding a double quote before calling
		// it.
		return "\"" + s + "\"";
	}

	private static void writeLink(HSSFSheet sheet, HLink link, String description, String[] names)
	{
		// Links without a placement, such as those built from only a value and a type with -1
		// coordinates, are not written.
		if(link.getRowF() < 0 || link.getColF() < 0)
			return;
		String target = linkTarget(link, names);
		// A target of more than 255 characters is left out.
		if(target == null || target.length() > 255)
			return;
		HSSFCell cell = cell(sheet, link.getRowF(), link.getColF());
		if(cell == null)
			return;
		// A given description is used first. Otherwise a text cell shows its own text, a numeric
		// cell gets no text argument, and any other cell shows the link value.
		String text = description;
		if(text == null)
		{
			if(cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
				text = cell.getStringCellValue();
			else if(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
				text = null;
			else
				text = link.getValue();
		}
		// the formula parser takes no quote inside a text, so such a link is left out
		if(target.indexOf('"') >= 0 || (text != null && (text.indexOf('"') >= 0 || text.length() > 255)))
			return;
		// Example: target "#'Data'!A1" with text "Go" gives HYPERLINK("#'Data'!A1","Go").
		String formula = "HYPERLINK(" + quote(target) + (text == null ? "" : "," + quote(text)) + ")";
		try
		{
			cell.setCellFormula(formula);
		}
		catch(RuntimeException e)
		{
			// the cell keeps its text when the link can not be written as a formula
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			if(text != null)
				cell.setCellValue(text);
		}
	}

	private static HSSFClientAnchor anchor(ChartLocInfo loc)
	{
		// Offsets are clamped to the drawing-anchor ranges, columns to 0-255 and rows to 0-65535.
		int dx1 = clamp(loc.getLeftOffset(), 1023);
		int dy1 = clamp(loc.getTopOffset(), 255);
		int dx2 = clamp(loc.getRightOffset(), 1023);
		int dy2 = clamp(loc.getBottomOffset(), 255);
		short col1 = (short)clamp(loc.getLeft(), MAX_COL);
		short col2 = (short)clamp(loc.getRight(), MAX_COL);
		int row1 = clamp(loc.getTop(), MAX_ROW);
		int row2 = clamp(loc.getBottom(), MAX_ROW);
		// A right edge before the left edge collapses onto it: left 3 with right 1 gives col2 3
		// and dx2 = dx1, a zero-width anchor. Rows are handled the same way.
		if(col2 < col1 || (col2 == col1 && dx2 < dx1))
		{
			col2 = col1;
			dx2 = dx1;
		}
		if(row2 < row1 || (row2 == row1 && dy2 < dy1))
		{
			row2 = row1;
			dy2 = dy1;
		}
		return new HSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);
	}

	private static int clamp(int v, int max)
	{
		return v < 0 ? 0 : (v > max ? max : v);
	}

	private static HSSFPicture addPicture(HSSFWorkbook wb, HSSFPatriarch patriarch, ChartLocInfo loc, byte[] content)
	{
		int type = HSSFWorkbook.PICTURE_TYPE_PNG;
		byte[] data = content;
		// JPEG is recognised by its FF D8 start and BMP by "BM"; everything else is taken as PNG.
		if(content.length > 2 && (content[0] & 0xFF) == 0xFF && (content[1] & 0xFF) == 0xD8)
			type = HSSFWorkbook.PICTURE_TYPE_JPEG;
		else if(content.length > 14 && content[0] == 'B' && content[1] == 'M')
		{
			// a BMP file is stored as its device-independent bitmap, without the file header
			type = HSSFWorkbook.PICTURE_TYPE_DIB;
			// The 14-byte file header is cut off, so a 1014-byte BMP stores 1000 bytes.
			data = new byte[content.length - 14];
			System.arraycopy(content, 14, data, 0, data.length);
		}
		return patriarch.createPicture(anchor(loc), wb.addPicture(data, type));
	}

	private static void addShape(HSSFPatriarch patriarch, ShapesInfo info)
	{
		int type;
		// 1 draws a line, 3 an oval, and 2 and 30 a rectangle; any other type, 4 included, draws
		// nothing.
		switch(info.getType())
		{
		case 1:
			type = HSSFSimpleShape.OBJECT_TYPE_LINE;
			break;
		case 3:
			type = HSSFSimpleShape.OBJECT_TYPE_OVAL;
			break;
		case 2:
		case 30:
			type = HSSFSimpleShape.OBJECT_TYPE_RECTANGLE;
			break;
		default:
			return;
		}
		HSSFSimpleShape shape = patriarch.createSimpleShape(anchor(info.getLocInfo()));
		shape.setShapeType(type);
		int lc = info.getLineColor();
		// The colour is split into its red, green and blue bytes.
		shape.setLineStyleColor((lc >> 16) & 0xFF, (lc >> 8) & 0xFF, lc & 0xFF);
		// Points become EMU, so 1.5 points gives 19050.
		shape.setLineWidth((int)(info.getLineWidth() * EMU_PER_POINT));
		// the line types are the drawing layer's own line styles (0 solid, 2 dotted, 6 dashed,
		// 8 dash-dot); -1 draws no line
		shape.setLineStyle(info.getLineType() < 0 ? HSSFSimpleShape.LINESTYLE_NONE : info.getLineType());
		int fc = info.getFillColor();
		// A fill colour of -1 leaves the shape unfilled.
		if(fc == -1)
			shape.setNoFill(true);
		else
			shape.setFillColor((fc >> 16) & 0xFF, (fc >> 8) & 0xFF, fc & 0xFF);
	}

	/**
	 * 12700 EMU make one point: 914400 EMU per inch divided by 72 points per inch.
	 */
	private static final int EMU_PER_POINT = 12700;
}
