/*
 * Used in two steps. split is called page by page with the height left until isFinished, each call
 * recording where its part starts; getPart then builds each page's field from those records.
 */
package jet.rptengine;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Vector;

import jet.datastream.DSField;
import jet.datastream.JRVisiableResult;

/**
 * Cuts the lines of a stretched text field over pages: each split takes the lines that fit in
 * the height the page has left (the top padding counts on the first part, the bottom padding on
 * the last), and each page's part is a copy of the field showing only its own lines.
 */
public class JDSFieldSplitter
{
	private DSField field;
	private Vector lines;
	private Font font;
	private int align;
	private int topPadding;
	private int bottomPadding;
	private boolean highPrecision = true;
	/** The first line of each split part, by part; the next line to place at the end. */
	private Vector firstLines = new Vector();
	private int nextLine = 0;

	public JDSFieldSplitter(DSField field, Vector lines, Font font, int align, int topPadding, int bottomPadding)
	{
		this.field = field;
		// A null line list counts as empty, so the splitter is finished at once.
		this.lines = lines == null ? new Vector() : lines;
		this.font = font;
		this.align = align;
		this.topPadding = topPadding;
		this.bottomPadding = bottomPadding;
	}

	public void setHighPrecision(boolean highPrecision)
	{
		this.highPrecision = highPrecision;
	}

	public int getAlignment()
	{
		return align;
	}

	/** The height of one line, in units. */
	private int lineHeight()
	{
		// The height is at least one unit, so each line always takes room; without a font every
		// line is one unit high.
		if (font == null)
			return 1;
		// High precision takes 1.2 times the font size in pixels; otherwise the font metrics'
		// height is used.
		if (highPrecision)
			return Math.max(1, Unit.convertPixelToUnit(font.getSize2D() * 1.2f));
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return Math.max(1, Unit.convertPixelToUnit(fm.getHeight()));
	}

	/** Whether every line has been placed in a part. */
	public boolean isFinished()
	{
		return nextLine >= lines.size();
	}

	/**
	 * Places the next lines in a part of at most the given height; gives the height the part
	 * takes (0 when not one more line fits).
	 */
	public int split(int availableHeight)
	{
		int lh = lineHeight();
		// Example: line height 10, top padding 4, 35 free and five lines. used goes 4, 14, 24, 34,
		// so three lines fit and 34 is returned. A next call with 25 free fits the two remaining
		// lines, reaches the end and adds the bottom padding.
		int used = nextLine == 0 ? topPadding : 0;
		int first = nextLine;
		while (nextLine < lines.size() && used + lh <= availableHeight) {
			used += lh;
			nextLine++;
		}
		// A call that places no line records no part.
		if (nextLine == first)
			return 0;
		if (isFinished())
			used += bottomPadding;
		firstLines.addElement(new Integer(first));
		return used;
	}

	/** The part of the field on the given split (0 the first), or null when there is none. */
	public JRVisiableResult getPart(int index)
	{
		if (index < 0 || index >= firstLines.size())
			return null;
		int first = ((Integer)firstLines.elementAt(index)).intValue();
		// A part ends one line before the next part starts; the last part ends one line before
		// nextLine.
		int last = index + 1 < firstLines.size() ? ((Integer)firstLines.elementAt(index + 1)).intValue() - 1 : nextLine - 1;
		DSField part = (DSField)field.clone();
		part.setStartLine(first);
		part.setEndLine(last);
		part.setHeight((last - first + 1) * lineHeight() + (first == 0 ? topPadding : 0) + (last == lines.size() - 1 ? bottomPadding : 0));
		return part;
	}
}
