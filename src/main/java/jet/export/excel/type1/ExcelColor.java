/*
 * Each getter reads the Foreground, Background and BorderColor properties through colors, then
 * fills an empty background from where it is inherited: the containers for fields, the grid cell
 * for cross-tab fields, the paragraph for paragraph text. ExcelColorRegister calls the getters in
 * the first pass and hands each result to register to build the palette.
 */
package jet.export.excel.type1;

import java.awt.Color;
import java.util.List;

import jet.datastream.CTGridInfo;
import jet.datastream.DSContainer;
import jet.datastream.DSCTField;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.report.xls.GlobalWorksheet;
import jet.util.Containable;

/**
 * Reads the colours of report objects for the sheet: each getter gives {text, background, border}
 * as 0xRRGGBB, with -1 for a background that is not filled and for a border colour not set.
 */
public class ExcelColor
{
	private final GlobalWorksheet globalWorksheet;

	public ExcelColor(GlobalWorksheet globalWorksheet, String encoding)
	{
		this.globalWorksheet = globalWorksheet;
	}

	/**
	 * The colour as 0xRRGGBB, or -1 for none.
	 */
	public static int calculateColor(Color color)
	{
		// The alpha byte is masked off: new Color(255, 0, 0) gives 0xFF0000.
		return color == null ? -1 : color.getRGB() & 0xFFFFFF;
	}

	/**
	 * A field without a background of its own takes the one of its parent or grandparent
	 * container.
	 */
	public int[] getFieldColor(DSField field)
	{
		int[] colors = colors(field);
		// -1 means unfilled, so only then is an inherited background looked up; a colour that is
		// set is never replaced.
		if(colors[1] == -1)
			colors[1] = calculateColor(parentBackground(field));
		return colors;
	}

	/**
	 * A cross-tab field without a background takes the fill of the grid cell it lies in, else the
	 * one of its containers.
	 */
	public int[] getCrosstabFieldColor(DSCTField field)
	{
		int[] colors = colors(field);
		// Only a field whose direct parent is the cross-tab is matched against grid cells.
		if(colors[1] == -1 && field.getParent() instanceof DSCrossTab)
		{
			List gridInfos = ((DSCrossTab)field.getParent()).getGridInfos();
			search:
			for(int i = 0; gridInfos != null && i < gridInfos.size(); i++)
			{
				List row = (List)gridInfos.get(i);
				for(int j = 0; j < row.size(); j++)
				{
					CTGridInfo grid = (CTGridInfo)row.get(j);
					// The field's top-left point decides the grid cell; the first cell whose
					// background rectangle contains it wins, and a cell with no fill colour yields
					// -1, which falls back to the containers below.
					if(grid.bgRect != null && grid.bgRect.contains(field.getX(), field.getY()))
					{
						colors[1] = calculateColor(grid.fillColor);
						break search;
					}
				}
			}
		}
		if(colors[1] == -1)
			colors[1] = calculateColor(parentBackground(field));
		return colors;
	}

	/**
	 * Paragraph text takes its background from the paragraph when it has none; it has no border.
	 */
	public int[] getParaTextColor(JRVisiableResult text)
	{
		int[] colors = colors(text);
		if(colors[1] == -1 && text.getParent() instanceof JRObjectResult)
			colors[1] = calculateColor(CCUtil.getColorPropertyByName((JRObjectResult)text.getParent(), "Background"));
		colors[2] = -1;
		return colors;
	}

	public int[] getUDOColor(JRVisiableResult obj)
	{
		return colors(obj);
	}

	private static int[] colors(JRObjectResult obj)
	{
		int[] colors = new int[3];
		colors[0] = calculateColor(CCUtil.getColorPropertyByName(obj, "Foreground"));
		// An unset text colour becomes 0, black, so the text colour is never -1.
		if(colors[0] == -1)
			colors[0] = 0;
		colors[1] = calculateColor(CCUtil.getColorPropertyByName(obj, "Background"));
		colors[2] = calculateColor(CCUtil.getColorPropertyByName(obj, "BorderColor"));
		return colors;
	}

	/**
	 * Looks at most two levels up and only through DSContainer parents; null when neither has a
	 * background.
	 */
	private static Color parentBackground(JRVisiableResult obj)
	{
		Containable parent = obj.getParent();
		if(parent instanceof DSContainer)
		{
			Color bg = CCUtil.getColorPropertyByName((DSContainer)parent, "Background");
			if(bg == null && ((DSContainer)parent).getParent() instanceof DSContainer)
				bg = CCUtil.getColorPropertyByName((DSContainer)((DSContainer)parent).getParent(), "Background");
			return bg;
		}
		return null;
	}

	/**
	 * Puts the colours of an object into the palette.
	 */
	void register(int[] colors)
	{
		for(int i = 0; i < colors.length; i++)
			if(colors[i] != -1)
				globalWorksheet.addColor(colors[i]);
	}
}
