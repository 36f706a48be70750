/*
 * Caches field sizes under string keys of kind, level and index. Getters fall back first to the
 * same kind at another level and then to the default constants, so a missing field still gets a
 * size.
 */
package jet.reportLogic.objectLogic.crosstabLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;

/**
 * The sizes (in units) of the parts of a cross table, read from its fields: the header fields of
 * each column and row level, the total text fields, the aggregation fields of each level and
 * index and the aggregation titles. The setters change the state only; the cross table logic
 * writes it back to the fields (refreshCrosstabGeometryInfo). The size of the whole table is the
 * sum of its row header widths and aggregation columns across, and of its column header heights
 * and aggregation rows down, unless it has been set.
 */
public class CrosstableGeometryState
{

	/**
	 * Fallback sizes when no field of a kind exists at any level: 4800 units for widths and 1037
	 * for heights.
	 */
	public static final int DEFAULT_WIDTH = 4800;
	public static final int DEFAULT_HEIGHT = 1037;

	/** the number of column header levels */
	public int columnSize = 0;
	/** the number of row header levels */
	public int rowSize = 0;
	/** the number of aggregations */
	public int aggSize = 0;
	/** whether the aggregations are laid out one under the other */
	public boolean isVertical;

	/**
	 * Maps kind:depth:index strings to Integer sizes; a key exists only for a size read from a
	 * field or set since.
	 */
	private Hashtable sizes = new Hashtable();
	/**
	 * -1 means not set, so the total is computed; any value of 0 or more, including 0, replaces
	 * the computed total.
	 */
	private int crosstabWidth = -1;
	private int crosstabHeight = -1;

	public CrosstableGeometryState(JetRptCTCrossTab crosstab)
	{
		isVertical = crosstab.verticalLayout.get();
		Vector children = crosstab.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptCTHdDBField)
			{
				JetRptCTHdDBField f = (JetRptCTHdDBField)child;
				int depth = f.depth.get();
				if(f.isXheader.get())
				{
					// The level count follows the deepest depth seen, not the number of fields:
					// header fields at depths 0 and 2 give columnSize 3.
					columnSize = Math.max(columnSize, depth + 1);
					put("colDBW", depth, 0, f.width.getUnit());
					put("colDBH", depth, 0, f.height.getUnit());
				}
				else
				{
					rowSize = Math.max(rowSize, depth + 1);
					put("rowDBW", depth, 0, f.width.getUnit());
					put("rowDBH", depth, 0, f.height.getUnit());
				}
			}
			else if(child instanceof JetRptCTHdLabelField)
			{
				JetRptCTHdLabelField f = (JetRptCTHdLabelField)child;
				put("titleW", f.index.get(), 0, f.width.getUnit());
				put("titleH", f.index.get(), 0, f.height.getUnit());
			}
			else if(child instanceof JetRptCTAggField)
			{
				JetRptCTAggField f = (JetRptCTAggField)child;
				aggSize = Math.max(aggSize, f.index.get() + 1);
				// An aggregation's width is filed under its column depth and its height under its
				// row depth, both with its own index.
				put("aggW", f.xdepth.get(), f.index.get(), f.width.getUnit());
				put("aggH", f.ydepth.get(), f.index.get(), f.height.getUnit());
			}
			else if(child != null && child.getClass() == JetRptCTHdTextField.class)
			{
				JetRptCTHdTextField f = (JetRptCTHdTextField)child;
				int depth = f.depth.get();
				if(f.isXheader.get())
				{
					put("colTextW", depth, 0, f.width.getUnit());
					put("colTextH", depth, 0, f.height.getUnit());
				}
				else
				{
					put("rowTextW", depth, 0, f.width.getUnit());
					put("rowTextH", depth, 0, f.height.getUnit());
				}
			}
		}
	}

	/**
	 * The colons keep keys apart: depth 1 with index 12 gives aggW:1:12 and depth 11 with index 2
	 * gives aggW:11:2, which would coincide without separators.
	 */
	private static String key(String kind, int depth, int index)
	{
		return kind + ':' + depth + ':' + index;
	}

	private void put(String kind, int depth, int index, int value)
	{
		sizes.put(key(kind, depth, index), new Integer(value));
	}

	/**
	 * The size of that kind, level and index; else the size of the same kind at another level;
	 * else def.
	 */
	private int get(String kind, int depth, int index, int def)
	{
		Integer v = (Integer)sizes.get(key(kind, depth, index));
		if(v != null)
			return v.intValue();
		// Scans depths 0 through max(columnSize, rowSize) with the same index and returns the
		// first hit: if only depth 0 was read, depth 2 gets the depth-0 size. Titles keep their
		// index in the depth slot, so a missing title falls back to the lowest title index in that
		// range.
		for(int d = 0; d <= Math.max(columnSize, rowSize); d++)
		{
			v = (Integer)sizes.get(key(kind, d, index));
			if(v != null)
				return v.intValue();
		}
		return def;
	}

	public int getColCTDBFieldHeight(int depth)
	{
		return get("colDBH", depth, 0, DEFAULT_HEIGHT);
	}

	public void setColCTDBFieldHeight(int depth, int height)
	{
		// The column text height is stored too, so getColHeaderTextHeight follows the header
		// height after this call.
		put("colDBH", depth, 0, height);
		put("colTextH", depth, 0, height);
	}

	public int getColCTDBFieldWidth(int depth)
	{
		return get("colDBW", depth, 0, DEFAULT_WIDTH);
	}

	public int getRowCTDBFieldWidth(int depth)
	{
		return get("rowDBW", depth, 0, DEFAULT_WIDTH);
	}

	public void setRowCTDBFieldWidth(int depth, int width)
	{
		// The row text width is stored too, so getRowHeaderTextWidth follows the header width
		// after this call.
		put("rowDBW", depth, 0, width);
		put("rowTextW", depth, 0, width);
	}

	public int getRowCTDBFieldHeight(int depth)
	{
		return get("rowDBH", depth, 0, DEFAULT_HEIGHT);
	}

	public int getColCTTextFieldWidth(int depth)
	{
		// Text field sizes fall back to the header field size of the same level, which in turn
		// falls back to another level and then to the default.
		return get("colTextW", depth, 0, getColCTDBFieldWidth(depth));
	}

	public int getColHeaderTextHeight(int depth)
	{
		return get("colTextH", depth, 0, getColCTDBFieldHeight(depth));
	}

	public int getRowHeaderTextWidth(int depth)
	{
		return get("rowTextW", depth, 0, getRowCTDBFieldWidth(depth));
	}

	public int getRowCTTextFieldHeight(int depth)
	{
		return get("rowTextH", depth, 0, getRowCTDBFieldHeight(depth));
	}

	public int getAggFieldWidth(int depth, int index)
	{
		return get("aggW", depth, index, DEFAULT_WIDTH);
	}

	public void setAggFieldWidth(int depth, int index, int width)
	{
		put("aggW", depth, index, width);
	}

	public int getAggFieldHeight(int depth, int index)
	{
		return get("aggH", depth, index, DEFAULT_HEIGHT);
	}

	public void setAggFieldHeight(int depth, int index, int height)
	{
		put("aggH", depth, index, height);
	}

	public int getHorizontalAggTitleHeight(int index)
	{
		return get("titleH", index, 0, DEFAULT_HEIGHT);
	}

	public void setHorizontalAggTitleHeight(int index, int height)
	{
		put("titleH", index, 0, height);
	}

	public int getVerticalAggTitleWidth(int index)
	{
		return get("titleW", index, 0, DEFAULT_WIDTH);
	}

	public void setVerticalAggTitleWidht(int index, int width)
	{
		put("titleW", index, 0, width);
	}

	public void setCrosstableWidth(int width)
	{
		crosstabWidth = width;
	}

	public void setCrosstableHeight(int height)
	{
		crosstabHeight = height;
	}

	/**
	 * The set width, else the row headers and, for each column level and the detail, the widest
	 * aggregation (all of them side by side when they are not laid out vertically).
	 */
	public int getCrosstabWidth()
	{
		if(crosstabWidth >= 0)
			return crosstabWidth;
		int width = 0;
		// With nothing set and no stored sizes, one row level and one column level give 4800 for
		// the row header plus the aggregation extents at depths 0 and 1, 4800 each, for 14400 in
		// all.
		for(int d = 0; d < rowSize; d++)
			width += getRowCTDBFieldWidth(d);
		for(int d = 0; d <= columnSize; d++)
			width += aggExtent("aggW", d, isVertical);
		return width;
	}

	/**
	 * The set height, else the column headers and, for each row level and the detail, the
	 * highest aggregation (all of them one under the other when laid out vertically).
	 */
	public int getCrosstabHeight()
	{
		if(crosstabHeight >= 0)
			return crosstabHeight;
		int height = 0;
		for(int d = 0; d < columnSize; d++)
			height += getColCTDBFieldHeight(d);
		for(int d = 0; d <= rowSize; d++)
			height += aggExtent("aggH", d, !isVertical);
		return height;
	}

	private int aggExtent(String kind, int depth, boolean widest)
	{
		// With no aggregation fields, one default-sized slot is still counted. When widest is true
		// the largest size wins, otherwise sizes add up: 2000 and 3000 give 3000 or 5000.
		int n = Math.max(aggSize, 1);
		int result = 0;
		for(int i = 0; i < n; i++)
		{
			// The default follows the kind: aggW gets the default width, any other kind the
			// default height.
			int v = get(kind, depth, i, "aggW".equals(kind) ? DEFAULT_WIDTH : DEFAULT_HEIGHT);
			result = widest ? Math.max(result, v) : result + v;
		}
		return result;
	}
}
