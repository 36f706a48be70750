/*
 * Call makeTemplate or addEntries for every page, then calculate once all are in; until then the
 * getters give empty results. Boundaries and keys accumulate across pages in this object, and
 * calculate rebuilds both templates from them, so it can run again after more pages are added.
 */
package jet.export.excel.type1;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import jet.datastream.DSPage;
import jet.export.excel.ExcelToolkit;
import jet.util.LongKeyHashtable;

/**
 * Lays the objects of all pages on sheet columns, so every page of the workbook shares one set of
 * columns. Every left and right edge of a text-like object is a column boundary (the page's left
 * edge too); the template maps an object's horizontal key (x, width) to its first column and the
 * further columns it spans, and the image template maps a picture-like object's key to the
 * columns and offsets its edges fall in.
 */
public class ExcelColTemplateMaker
{
	private final boolean exportShape;
	private final float scale;
	private final TreeSet bounds = new TreeSet();
	private final List keys = new ArrayList();
	private final List imageKeys = new ArrayList();
	private LongKeyHashtable template = new LongKeyHashtable();
	private LongKeyHashtable imageTemplate = new LongKeyHashtable();
	private int[] columnWidths = new int[0];

	/**
	 * The formula writer is not needed to lay out columns.
	 */
	public ExcelColTemplateMaker(ExcelFomular excelFormula, boolean exportShape, float scale)
	{
		this.exportShape = exportShape;
		this.scale = scale;
		// Seeding 0 makes the page's left edge the first line, so space left of the first object
		// becomes a column.
		bounds.add(new Integer(0));
	}

	/**
	 * Adds the objects of a page.
	 */
	public void makeTemplate(DSPage page)
	{
		List entries = new ArrayList();
		ExcelRowTemplateMaker.collect(page, exportShape, entries);
		addEntries(entries);
	}

	/**
	 * Adds objects collected elsewhere (a container written to a sheet of its own).
	 */
	void addEntries(List entries)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			ExcelRowTemplateMaker.Entry e = (ExcelRowTemplateMaker.Entry)entries.get(i);
			int[] key = new int[] { e.bounds.x, e.bounds.width };
			// Pictures add no boundaries, so they never split columns; they are anchored with
			// offsets inside the columns text makes.
			if(e.image)
				imageKeys.add(key);
			else
			{
				keys.add(key);
				bounds.add(new Integer(e.bounds.x));
				bounds.add(new Integer(e.bounds.x + e.bounds.width));
			}
		}
	}

	/**
	 * Builds the templates and the column widths from all the pages added.
	 */
	public void calculate()
	{
		int[] lines = ExcelRowTemplateMaker.toArray(bounds);
		// Only the seeded 0 remains, as on pages of pictures only: one column reaching the
		// rightmost picture edge, at least 1 wide; a picture at x 100 with width 200 gives lines
		// {0, 300}.
		if(lines.length == 1)
		{
			int max = 0;
			for(int i = 0; i < imageKeys.size(); i++)
				max = Math.max(max, ((int[])imageKeys.get(i))[0] + ((int[])imageKeys.get(i))[1]);
			lines = new int[] { lines[0], Math.max(lines[0] + 1, max) };
		}
		columnWidths = new int[lines.length - 1];
		for(int i = 0; i < columnWidths.length; i++)
			columnWidths[i] = Math.round((lines[i + 1] - lines[i]) * scale);
		template = new LongKeyHashtable();
		imageTemplate = new LongKeyHashtable();
		for(int i = 0; i < keys.size(); i++)
		{
			int[] k = (int[])keys.get(i);
			long key = ExcelToolkit.createKey(k[0], k[1]);
			// The span depends only on the key and the lines, so duplicate keys from many pages
			// are computed once.
			if(template.get(key) == null)
				template.put(key, new Long(ExcelRowTemplateMaker.span(lines, k[0], k[1])));
		}
		for(int i = 0; i < imageKeys.size(); i++)
		{
			int[] k = (int[])imageKeys.get(i);
			long key = ExcelToolkit.createKey(k[0], k[1]);
			if(imageTemplate.get(key) == null)
				imageTemplate.put(key, ExcelRowTemplateMaker.locate(lines, k[0], k[1]));
		}
	}

	public LongKeyHashtable getTemplate() { return template; }
	public LongKeyHashtable getImageTemplate() { return imageTemplate; }
	public int[] getColumnWidths() { return columnWidths; }
}
