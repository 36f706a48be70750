/*
 * Hands out indexes by first use. Each table is a list whose position gives the index, with a map
 * (or, for colours, a list search) to find an existing entry, so asking twice for an equal font,
 * format or XF returns the same index. A colour's index is 8 plus its list position, a font's
 * index is its position, a custom format's index is 164 plus its position, and an XF's index is 16
 * plus its position. The Workbook reads the tables back in index order to build its fonts and
 * styles.
 */
package jet.report.xls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;

/**
 * The workbook-wide tables that cells refer to by index: the colour palette, the fonts, the number
 * formats and the cell formats (XF). Indexes handed out here are the ones the records carry; the
 * Workbook maps them onto the written file.
 * <p>
 * The palette holds the 56 custom colours of a workbook, indexes 8 to 63; 8 is black and 9 white
 * as in the default palette. Colours are collected with addColor until makePalette; after that a
 * colour not in the palette gets the index of the nearest one. XF indexes 0 to 15 are the built-in
 * formats (15 is the default cell format); the XFs made by the report follow.
 */
public class GlobalWorksheet
{
	/**
	 * Palette index of the first list entry; black at list position 0 becomes index 8.
	 */
	public static final int FIRST_COLOR = 8;
	public static final int MAX_COLORS = 56;
	public static final int FIRST_XF = 16;
	/**
	 * Custom number formats start at 164, above the built-in format indexes.
	 */
	public static final int FIRST_FORMAT = 164;

	private final String encoding;
	private boolean shareLabel;
	private boolean paletteMade;
	/**
	 * RGB values held as Integers; list position i is palette index 8 + i, and the list never
	 * grows beyond 56 entries.
	 */
	private final List colors = new ArrayList();
	private final List fonts = new ArrayList();
	private final Map fontIndexes = new HashMap();
	private final List formats = new ArrayList();
	private final Map formatIndexes = new HashMap();
	private final List xfs = new ArrayList();
	private final Map xfIndexes = new HashMap();
	/**
	 * 1-based indexes of the sheets that hold formulas.
	 */
	private final Set formulaSheets = new HashSet();

	public GlobalWorksheet(String encoding)
	{
		this.encoding = encoding;
		colors.add(new Integer(0x000000));
		colors.add(new Integer(0xFFFFFF));
	}

	/**
	 * With shared labels, equal texts are stored once in the shared string table.
	 */
	public void setShareLabel(boolean shareLabel)
	{
		this.shareLabel = shareLabel;
	}

	/**
	 * Adds a colour (0xRRGGBB) to the palette while it is open and has room.
	 */
	public void addColor(int rgb)
	{
		// The top byte is dropped, so 0xFF336699 and 0x336699 are the same colour. A duplicate, a
		// full list or a closed palette adds nothing.
		Integer c = new Integer(rgb & 0xFFFFFF);
		if(!paletteMade && !colors.contains(c) && colors.size() < MAX_COLORS)
			colors.add(c);
	}

	/**
	 * Closes the palette: the colours collected so far are the ones written.
	 */
	public void makePalette()
	{
		paletteMade = true;
	}

	/**
	 * The palette index of a colour (0xRRGGBB); an unknown colour is added while there is room,
	 * else the nearest palette colour is taken.
	 */
	public int getColorIndex(int rgb)
	{
		rgb &= 0xFFFFFF;
		int i = colors.indexOf(new Integer(rgb));
		// Not in the list yet, so try to add it; this fails when the palette is closed or full.
		if(i < 0)
		{
			addColor(rgb);
			i = colors.indexOf(new Integer(rgb));
		}
		if(i < 0)
		{
			// Takes the nearest colour by squared RGB distance, the first of equal distances
			// winning. With only black and white, 0x808080 is 3*128*128 = 49152 from black and
			// 3*127*127 = 48387 from white, so it gets index 9.
			long best = Long.MAX_VALUE;
			for(int j = 0; j < colors.size(); j++)
			{
				int c = ((Integer)colors.get(j)).intValue();
				long dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
				long dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
				long db = (c & 0xFF) - (rgb & 0xFF);
				long d = dr * dr + dg * dg + db * db;
				if(d < best)
				{
					best = d;
					i = j;
				}
			}
		}
		return FIRST_COLOR + i;
	}

	/**
	 * The colours of the palette in index order, from index 8.
	 */
	public int[] getPalette()
	{
		int[] ret = new int[colors.size()];
		for(int i = 0; i < ret.length; i++)
			ret[i] = ((Integer)colors.get(i)).intValue();
		return ret;
	}

	public int getFontIndex(BFont font)
	{
		Integer idx = (Integer)fontIndexes.get(font);
		if(idx == null)
		{
			// A new font's index is its list position, counting from 0. The font object itself is
			// the key, so it should not change afterwards.
			idx = new Integer(fonts.size());
			fonts.add(font);
			fontIndexes.put(font, idx);
		}
		return idx.intValue();
	}

	public BFont getFont(int index)
	{
		return index >= 0 && index < fonts.size() ? (BFont)fonts.get(index) : null;
	}

	public int getFontCount()
	{
		return fonts.size();
	}

	/**
	 * The index of a number format. Built-in formats keep their own index; others are numbered
	 * from 164 on. The encoding is the one of the format text.
	 */
	public short getFormatIndex(String format, String encoding)
	{
		if(format == null)
			return 0;
		// getBuiltinFormat gives -1 for text that is not a built-in format.
		short builtin = HSSFDataFormat.getBuiltinFormat(format);
		if(builtin >= 0)
			return builtin;
		Integer idx = (Integer)formatIndexes.get(format);
		if(idx == null)
		{
			// The first custom text gets 164 and the next new one 165; the same text again returns
			// its first index.
			idx = new Integer(FIRST_FORMAT + formats.size());
			formats.add(format);
			formatIndexes.put(format, idx);
		}
		return idx.shortValue();
	}

	/**
	 * The format text behind a format index, or null for index 0 (General).
	 */
	public String getFormat(int index)
	{
		// Indexes from 164 within the list map back to their text; other positive indexes are
		// looked up among the built-in formats.
		if(index >= FIRST_FORMAT && index - FIRST_FORMAT < formats.size())
			return (String)formats.get(index - FIRST_FORMAT);
		if(index > 0)
			return HSSFDataFormat.getBuiltinFormat((short)index);
		return null;
	}

	public int getXfIndex(Xf xf)
	{
		Integer idx = (Integer)xfIndexes.get(xf);
		if(idx == null)
		{
			// The clone, not the caller's object, is what is stored and used as the key.
			Xf copy = (Xf)xf.clone();
			// The first XF made gets index 16, the next 17.
			idx = new Integer(FIRST_XF + xfs.size());
			xfs.add(copy);
			xfIndexes.put(copy, idx);
		}
		return idx.intValue();
	}

	/**
	 * The XF behind an index, or null for the built-in ones.
	 */
	public Xf getXf(int index)
	{
		// Indexes below 16 or beyond the list give null.
		int i = index - FIRST_XF;
		return i >= 0 && i < xfs.size() ? (Xf)xfs.get(i) : null;
	}

	public int getXfCount()
	{
		return xfs.size();
	}

	/**
	 * Notes that the sheet with this (1-based) index holds formulas, so it is recalculated when
	 * opened.
	 */
	public void addRecofFormula(int sheetIndex)
	{
		formulaSheets.add(new Integer(sheetIndex));
	}

	public boolean hasFormula(int sheetIndex)
	{
		return formulaSheets.contains(new Integer(sheetIndex));
	}
}
