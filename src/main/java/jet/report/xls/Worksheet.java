/*
 * Holds the content of one sheet as it is built: cells keyed by row and column in a LinkedHashMap,
 * lists of merged regions, hyperlink pairs, pictures, charts and shapes, and maps of column widths
 * and row heights. The add methods filter out incomplete entries or replace cells at a taken
 * position. The getters hand out the live collections themselves, not copies. A writer therefore
 * reads exactly what was added, and any change it makes shows in the sheet.
 */
package jet.report.xls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One sheet of a workbook: its cells, merged regions, hyperlinks, pictures, charts and shapes,
 * with the column widths, row heights and print settings. Everything is kept until the Workbook
 * writes the file, so cells and formulas may still be added after the sheet joined the workbook.
 */
public class Worksheet
{
	private final String encoding;
	private String sheetName;
	private String header;
	private String footer;
	private boolean gridLine = true;
	private boolean printGridlines;
	private boolean printLandscape;
	/**
	 * Keys are Short column numbers and values are Short widths; a lookup must use a Short key,
	 * since an Integer with the same value finds nothing.
	 */
	private final Map columnWidths = new HashMap();
	/**
	 * Keys are Integer rows and values are Short heights, so a row number is not limited to the
	 * range of a short here.
	 */
	private final Map rowHeights = new HashMap();
	/**
	 * Insertion order is kept, and LinkedHashMap keeps a key's first slot when its value is
	 * replaced, so cells() lists a replaced cell where the first cell at that position stood.
	 */
	private final Map cells = new LinkedHashMap();
	private final List regions = new ArrayList();
	private final List links = new ArrayList();
	private final List pictures = new ArrayList();
	private final List charts = new ArrayList();
	private final List shapes = new ArrayList();

	public Worksheet(String encoding)
	{
		this.encoding = encoding;
	}

	public void setSheetName(String sheetName) { this.sheetName = sheetName; }
	public String getSheetName() { return sheetName; }
	public void setHeader(String header) { this.header = header; }
	public String getHeader() { return header; }
	public void setFooter(String footer) { this.footer = footer; }
	public String getFooter() { return footer; }

	/**
	 * Whether the grid lines show on screen.
	 */
	public void setGridLine(boolean gridLine) { this.gridLine = gridLine; }
	public boolean isGridLine() { return gridLine; }
	public void setPrintGridlines(boolean printGridlines) { this.printGridlines = printGridlines; }
	public boolean isPrintGridlines() { return printGridlines; }
	public void setPrintLandscape(boolean printLandscape) { this.printLandscape = printLandscape; }
	public boolean isPrintLandscape() { return printLandscape; }

	/**
	 * The width of a column in 1/256 of a character.
	 */
	public void setColumnWidth(short col, short width)
	{
		// Width 2560 gives ten characters (2560 / 256); a second call for the same column replaces
		// the first width.
		columnWidths.put(new Short(col), new Short(width));
	}

	public Map getColumnWidths() { return columnWidths; }

	/**
	 * The height of a row in twips.
	 */
	public void setRowHeight(int row, short height)
	{
		// Height 300 twips is 15 points, at 20 twips to the point; a second call for the same row
		// replaces the first height.
		rowHeights.put(new Integer(row), new Short(height));
	}

	public Map getRowHeights() { return rowHeights; }

	private static Long key(int row, int col)
	{
		// The row goes in the high bits and the column in the low 16 bits: row 3, column 5 gives
		// (3 << 16) | 5 = 196613, one key per position.
		return new Long(((long)row << 16) | (col & 0xFFFF));
	}

	/**
	 * Puts a cell. A plain Blank does not replace a cell that holds a value; any other cell
	 * replaces what stood there.
	 */
	public void addCell(Blank cell)
	{
		if(cell == null)
			return;
		Long k = key(cell.getRow(), cell.getCol());
		Blank old = (Blank)cells.get(k);
		// The exact class test means only a plain Blank yields to a stored value. A label at (2,
		// 3) followed by a plain Blank at (2, 3) keeps the label, while a Blank subclass would
		// replace it.
		if(old != null && cell.getClass() == Blank.class && old.getClass() != Blank.class)
			return;
		cells.put(k, cell);
	}

	/**
	 * Puts a text cell; with the global sheet's shared labels the text goes to the shared string
	 * table when the file is written.
	 */
	public void addLabel(BLabel label, GlobalWorksheet gws)
	{
		addCell(label);
	}

	public void addFormula(Formula formula, GlobalWorksheet gws)
	{
		addCell(formula);
	}

	/**
	 * Labels are turned into shared strings when the workbook is written; nothing is left to do
	 * here once the sheet's labels are all added.
	 */
	public void converLabel()
	{
	}

	public Iterator cells()
	{
		// Values come in first-insertion order, one cell per position, the latest one put kept.
		return cells.values().iterator();
	}

	public void addMergeRegion(Region region)
	{
		regions.add(region);
	}

	public List getMergeRegions() { return regions; }

	/**
	 * Links the link's cells. The description, when given, is the text shown instead of the
	 * cell's own.
	 */
	public void addHyperLink(HLink link, GlobalWorksheet gws, String encoding, String description, boolean isCell)
	{
		if(link != null)
			links.add(new Object[] { link, description });
	}

	public List getHyperLinks() { return links; }

	public void addPicture(GlobalWorksheet gws, String name, ImgInfo info)
	{
		addPicture(gws, name, info, null);
	}

	public void addPicture(GlobalWorksheet gws, String name, ImgInfo info, HLink link)
	{
		// A picture without content or location is dropped silently; entries are arrays of info,
		// link (null from the three-argument form) and name, in that order.
		if(info != null && info.getContent() != null && info.getLocInfo() != null)
			pictures.add(new Object[] { info, link, name });
	}

	public List getPictures() { return pictures; }

	public void addChart(ChartInfo chart, GlobalWorksheet gws, String encoding)
	{
		// Charts lacking content or location are skipped, so getCharts never holds a null or
		// unplaced chart.
		if(chart != null && chart.getContent() != null && chart.getChartLocInfo() != null)
			charts.add(chart);
	}

	public List getCharts() { return charts; }

	public void addShapes(GlobalWorksheet gws, ShapesInfo shape)
	{
		// Shapes without a location are skipped, as are null shapes.
		if(shape != null && shape.getLocInfo() != null)
			shapes.add(shape);
	}

	public List getShapes() { return shapes; }
}
