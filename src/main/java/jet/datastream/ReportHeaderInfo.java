/*
 * Carries one report's header values as plain fields with getters and setters. Only getColWidths
 * computes anything, parsing the column width text into numbers. Each value stays at its Java
 * default until set, so ie is 0 (not an evaluation copy) and the strings and the table of contents
 * are null.
 */
package jet.datastream;

import java.awt.Color;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * What one report of a result tells its readers before its pages: the page background, the fonts
 * to embed, the Excel buffer size and rows per sheet, the root label and column widths of a
 * columned report, its table of contents, when it was built, and whether it is an evaluation copy
 * (ie 1), which the exporters mark on each page.
 */
public class ReportHeaderInfo
{
	public Color background;
	public Date timeOfBuilt = new Date();
	/**
	 * Starts as the same Date object as timeOfBuilt; assigning either field later separates them.
	 */
	public Date timeOfDataFetch = timeOfBuilt;

	private int ie;
	private String embFonts;
	private int excelBufSize;
	private int rowsPerSheet;
	private String rootLabel;
	private String colWidthList;
	private boolean preDefinedCol;
	private DSTOC toc;

	public void setie(int ie)
	{
		this.ie = ie;
	}

	public int ie()
	{
		return ie;
	}

	public void setEmbFonts(String fonts)
	{
		embFonts = fonts;
	}

	public String getEmbFonts()
	{
		return embFonts;
	}

	public void setExcelBufSize(int size)
	{
		excelBufSize = size;
	}

	public int getExcelBufSize()
	{
		return excelBufSize;
	}

	public void setRowsPerSheet(int rows)
	{
		rowsPerSheet = rows;
	}

	public int getRowsPerSheet()
	{
		return rowsPerSheet;
	}

	public void setRootLabel(String label)
	{
		rootLabel = label;
	}

	public String getRootLabel()
	{
		return rootLabel;
	}

	public void setColWidthList(String list)
	{
		colWidthList = list;
	}

	/** The comma-separated column widths as setColWidthList was given them, or null. */
	public String getColWidthList()
	{
		return colWidthList;
	}

	/**
	 * The widths of the comma-separated list, or null when there is none; an entry that is not a
	 * number counts as 0.
	 */
	public int[] getColWidths()
	{
		// A blank list gives null, not an empty array.
		if (colWidthList == null || colWidthList.trim().length() == 0)
			return null;
		// StringTokenizer drops empty entries, so "100,,50" gives two widths. "100, x,50" gives
		// 100, 0 and 50 after trimming.
		StringTokenizer st = new StringTokenizer(colWidthList, ",");
		int[] widths = new int[st.countTokens()];
		for (int i = 0; i < widths.length; i++)
		{
			try
			{
				widths[i] = Integer.parseInt(st.nextToken().trim());
			}
			catch (NumberFormatException e)
			{
				widths[i] = 0;
			}
		}
		return widths;
	}

	public void setPreDefinedCol(boolean columned)
	{
		preDefinedCol = columned;
	}

	public boolean isPreDefinedCol()
	{
		return preDefinedCol;
	}

	public void setTOC(DSTOC toc)
	{
		this.toc = toc;
	}

	public DSTOC getTOC()
	{
		return toc;
	}
}
