/*
 * For each page the order is makeTemplate or setEntries, then calculate, then the getters;
 * calculate rebuilds all its outputs every time, so they describe only the last page given. The
 * static helpers toArray, nearest, cellOf, span and locate turn boundaries into cells and are also
 * used by ExcelColTemplateMaker horizontally. Text-like objects get a cell range through span and
 * pictures an anchor through locate, while printableObjects pairs every object with the row and
 * column keys under which ExcelChartRegister looks up those templates.
 */
package jet.export.excel.type1;

import guitools.toolkit.Unit;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderCheckBox;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderRank;
import jet.export.excel.ExcelToolkit;
import jet.export.util.ExportUtil;
import jet.util.LongKeyHashtable;

/**
 * Lays the objects of one page on sheet rows. Every top and bottom edge of a text-like object is a
 * row boundary (the page top too); the row template maps an object's vertical key (y, height) to
 * its first row and the further rows it spans, and the row image template maps a picture-like
 * object's key to the rows and offsets its edges fall in.
 * <p>
 * The walk over a page (collect) is shared with the column template and the colour register:
 * references are resolved, objects that are not exported are skipped, containers are entered with
 * their offset, and containers written to a sheet of their own stand as one object.
 */
public class ExcelRowTemplateMaker
{
	private final boolean exportShape;
	private final float scale;
	private List entries = new ArrayList();
	private ArrayList printableObjects = new ArrayList();
	private LongKeyHashtable rowTemplate = new LongKeyHashtable();
	private LongKeyHashtable rowImageTemplate = new LongKeyHashtable();
	private int[] rowHeights = new int[0];

	public ExcelRowTemplateMaker(boolean exportShape, float scale)
	{
		this.exportShape = exportShape;
		this.scale = scale;
	}

	/**
	 * Collects the page's objects; calculate lays them on rows.
	 */
	public void makeTemplate(DSPage page)
	{
		entries = new ArrayList();
		collect(page, exportShape, entries);
	}

	/**
	 * Takes objects collected elsewhere (a container written to a sheet of its own).
	 */
	void setEntries(List entries)
	{
		this.entries = entries;
	}

	/**
	 * Builds the templates of the page last given and returns its number of rows.
	 */
	public int calculate()
	{
		printableObjects = new ArrayList();
		rowTemplate = new LongKeyHashtable();
		rowImageTemplate = new LongKeyHashtable();
		TreeSet bounds = new TreeSet();
		// Seeding 0 makes the page top a line, so space above the first object becomes a row.
		bounds.add(new Integer(0));
		for(int i = 0; i < entries.size(); i++)
		{
			Entry e = (Entry)entries.get(i);
			// Pictures add no lines; they are anchored inside the rows that text makes.
			if(!e.image)
			{
				bounds.add(new Integer(e.bounds.y));
				bounds.add(new Integer(e.bounds.y + e.bounds.height));
			}
		}
		int[] lines = toArray(bounds);
		// Only the seeded 0 remains although there are objects, as on pages of pictures only: one
		// row as tall as the tallest object, at least 1, so heights 40 and 25 give lines {0, 40}.
		// An empty page keeps lines {0}, has no rows and returns 0.
		if(lines.length == 1 && !entries.isEmpty())
			lines = new int[] { lines[0], lines[0] + Math.max(1, maxExtent(entries, false)) };
		rowHeights = new int[Math.max(0, lines.length - 1)];
		for(int i = 0; i < rowHeights.length; i++)
			rowHeights[i] = Math.round((lines[i + 1] - lines[i]) * scale);
		for(int i = 0; i < entries.size(); i++)
		{
			Entry e = (Entry)entries.get(i);
			// Keys are packed with ExcelToolkit.createKey from (y, height) and (x, width), so
			// objects of the same extent share one template entry.
			long rowKey = ExcelToolkit.createKey(e.bounds.y, e.bounds.height);
			long colKey = ExcelToolkit.createKey(e.bounds.x, e.bounds.width);
			if(rowHeights.length == 0)
				continue;
			if(e.image)
			{
				if(rowImageTemplate.get(rowKey) == null)
					rowImageTemplate.put(rowKey, locate(lines, e.bounds.y, e.bounds.height));
			}
			else if(rowTemplate.get(rowKey) == null)
				rowTemplate.put(rowKey, new Long(span(lines, e.bounds.y, e.bounds.height)));
			// Every object, text or picture, is listed with both keys; the column key is resolved
			// against the column templates, which are built separately.
			printableObjects.add(new Object[] { e.object, new long[] { rowKey, colKey } });
		}
		return rowHeights.length;
	}

	public LongKeyHashtable getRowTemplate() { return rowTemplate; }
	public LongKeyHashtable getRowImageTemplate() { return rowImageTemplate; }
	public int[] getRowHeights() { return rowHeights; }

	/**
	 * One {object, long[] {row key, column key}} per object of the page.
	 */
	public ArrayList getPrintableObjects() { return printableObjects; }

	/**
	 * The boundaries in order; one closer than a pixel (Unit.GRID) to the one kept before it is
	 * dropped, so edges that nearly line up share a line.
	 */
	static int[] toArray(TreeSet bounds)
	{
		int[] ret = new int[bounds.size()];
		int n = 0;
		for(java.util.Iterator it = bounds.iterator(); it.hasNext();)
		{
			int b = ((Integer)it.next()).intValue();
			if(n == 0 || b - ret[n - 1] >= Unit.GRID)
				ret[n++] = b;
		}
		int[] lines = new int[n];
		System.arraycopy(ret, 0, lines, 0, n);
		return lines;
	}

	/**
	 * The index of the boundary nearest to pos.
	 */
	static int nearest(int[] lines, int pos)
	{
		int idx = 0;
		// Ties keep the earlier, lower line, since only a strictly closer one replaces it.
		for(int i = 1; i < lines.length; i++)
			if(Math.abs(lines[i] - pos) < Math.abs(lines[idx] - pos))
				idx = i;
		return idx;
	}

	/**
	 * The largest width (horizontal) or height of any entry, or 0 when there are none; it measures
	 * size, not where the object ends.
	 */
	static int maxExtent(List entries, boolean horizontal)
	{
		int max = 0;
		for(int i = 0; i < entries.size(); i++)
		{
			Rectangle r = ((Entry)entries.get(i)).bounds;
			max = Math.max(max, horizontal ? r.width : r.height);
		}
		return max;
	}

	/**
	 * The index of the last boundary at or before pos, within the cells (0 .. lines.length - 2).
	 */
	static int cellOf(int[] lines, int pos)
	{
		int idx = 0;
		for(int i = 0; i < lines.length; i++)
			if(lines[i] <= pos)
				idx = i;
		// Positions before the first line give 0 and positions at or past the last line give the
		// last cell, so with two or more lines the result always lies in 0 .. lines.length - 2.
		return Math.max(0, Math.min(idx, lines.length - 2));
	}

	/**
	 * The first cell of an extent and the number of further cells it covers, as a key: from the
	 * line nearest its start to the line nearest its end.
	 */
	static long span(int[] lines, int start, int length)
	{
		// Example with lines {0, 20, 50}: y 0 with height 50 gives first 0 and last nearest(50) -
		// 1 = 1, so one further row, while y 20 with height 30 gives row 1 alone. The clamps keep
		// both inside the last cell and last never falls before first, so a zero-height object
		// still gets one cell.
		int first = Math.min(nearest(lines, start), lines.length - 2);
		int last = Math.min(Math.max(first, nearest(lines, start + length) - 1), lines.length - 2);
		return ExcelToolkit.createKey(first, last - first);
	}

	/**
	 * The cells an extent's start and end fall in, with the offsets into them.
	 */
	static ImageLocInfo locate(int[] lines, int start, int length)
	{
		int first = cellOf(lines, start);
		int end = start + length;
		int last = first;
		for(int i = first; i < lines.length; i++)
			if(lines[i] <= end)
				last = i;
		// The end may be the last line itself, one past the last cell, as when an object ends
		// exactly at the bottom line with offset 0.
		last = Math.min(last, lines.length - 1);
		// Negative offsets, from an object beginning above the first line, are raised to 0.
		return new ImageLocInfo(first, Math.max(0, start - lines[first]), last, Math.max(0, end - lines[last]));
	}

	/**
	 * An object of a page with where it lies on the page, whether it is anchored as a picture, and
	 * the subreport index and subreport flag of where it was found.
	 */
	static class Entry
	{
		/**
		 * The report object, or for an image-like field its Render.
		 */
		Object object;
		Rectangle bounds;
		/**
		 * True for objects anchored with locate rather than spanned with span.
		 */
		boolean image;
		int subIdx;
		boolean inSubReport;

		Entry(Object object, Rectangle bounds, boolean image, int subIdx, boolean inSubReport)
		{
			this.object = object;
			this.bounds = bounds;
			this.image = image;
			this.subIdx = subIdx;
			this.inSubReport = inSubReport;
		}
	}

	/**
	 * Collects the objects of a page as Entries, in page order.
	 */
	static void collect(DSPage page, boolean exportShape, List out)
	{
		// Top-level objects start at the page origin with zero offsets and inSubReport false; a
		// top-level table or subreport passes its own subreport index.
		for(int i = 0; i < page.size(); i++)
		{
			JRObjectResult obj = ExportUtil.getRealObject(page.getObject(i));
			int subIdx = -1;
			if(obj instanceof DSTableObject)
				subIdx = ((DSTableObject)obj).getSubIdx();
			else if(obj instanceof DSSubReport)
				subIdx = ((DSSubReport)obj).getSubIdx();
			visit(obj, 0, 0, 0, exportShape, out, subIdx, false);
		}
	}

	/**
	 * Collects the objects of a container as Entries, placed relative to the container.
	 */
	static void collect(DSContainer container, boolean exportShape, List out)
	{
		int subIdx = -1;
		if(container instanceof DSTableObject)
			subIdx = ((DSTableObject)container).getSubIdx();
		else if(container instanceof DSSubReport)
			subIdx = ((DSSubReport)container).getSubIdx();
		// The flag comes from the container itself, so a container written to its own sheet from
		// inside a subreport keeps its summaries in the subreport tables.
		boolean inSubReport = ExcelToolkit.isProcessedAsSubReport(container);
		Vector children = container.getChildren();
		int start = container.getStartYPos();
		for(int i = 0; children != null && i < children.size(); i++)
			visit(ExportUtil.getRealObject((JRObjectResult)children.elementAt(i)), 0, 0, start, exportShape, out, subIdx, inSubReport);
	}

	private static void visit(JRObjectResult obj, int dx, int dy, int startYPos, boolean exportShape, List out, int subIdx, boolean inSubReport)
	{
		// Null objects and those that ExcelToolkit.isExport rejects under the exportShape flag add
		// nothing.
		if(obj == null || !ExcelToolkit.isExport(obj, exportShape))
			return;
		if(obj instanceof DSShape)
		{
			// Shapes take their bounds from getBounds plus the offsets, without the start-Y
			// adjustment that other objects get.
			Rectangle b = ((DSShape)obj).getBounds();
			out.add(new Entry(obj, new Rectangle(b.x + dx, b.y + dy, b.width, b.height), true, subIdx, inSubReport));
			return;
		}
		JRVisiableResult v = (JRVisiableResult)obj;
		int x = v.getX() + dx;
		// The y comes from ExcelToolkit.getY with the enclosing container's start Y position, then
		// that container's offset is added; nested containers pass their own x and y down, so
		// offsets add up.
		int y = ExcelToolkit.getY(v, startYPos) + dy;
		Rectangle bounds = new Rectangle(x, y, v.getWidth(), v.getHeight());
		if(obj instanceof DSChartPlatform || obj instanceof DSMap || obj instanceof DSPicture)
		{
			out.add(new Entry(obj, bounds, true, subIdx, inSubReport));
			return;
		}
		if(obj instanceof DSContainer)
		{
			DSContainer c = (DSContainer)obj;
			// Not entered, so its children add no lines to this page.
			if(ExcelToolkit.isSplit(c))
			{
				out.add(new Entry(obj, bounds, false, subIdx, inSubReport));
				return;
			}
			if(obj instanceof DSTableObject)
				subIdx = ((DSTableObject)obj).getSubIdx();
			else if(obj instanceof DSSubReport)
			{
				subIdx = ((DSSubReport)obj).getSubIdx();
				// A subreport resets the flag from isProcessedAsSubReport, so a nested subreport
				// not processed as one clears it for its children.
				inSubReport = ExcelToolkit.isProcessedAsSubReport(c);
			}
			Vector children = c.getChildren();
			int start = c.getStartYPos();
			for(int i = 0; children != null && i < children.size(); i++)
				visit(ExportUtil.getRealObject((JRObjectResult)children.elementAt(i)), x, y, start, exportShape, out, subIdx, inSubReport);
			return;
		}
		if(obj instanceof DSField)
		{
			Render render = ((DSField)obj).getRender();
			// An image-like render that has an image is anchored as a picture and stored as the
			// render itself; without an image the field stays text.
			if((render instanceof RenderImage || render instanceof RenderImageButton || render instanceof RenderRank || render instanceof RenderCheckBox)
				&& render.getImage() != null)
				out.add(new Entry(render, bounds, true, subIdx, inSubReport));
			else
				out.add(new Entry(obj, bounds, false, subIdx, inSubReport));
			return;
		}
		// Objects matching none of the branches are not collected.
		if(obj instanceof DSParagraphText || obj.getObjectType() == 4096)
			out.add(new Entry(obj, bounds, false, subIdx, inSubReport));
	}
}
