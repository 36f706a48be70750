/*
 * Lays a text result out as lines and draws them. layout breaks the text, measures each line with
 * the font, places it by the two alignments and stores each line's top-left corner and height in
 * units. paint turns those units back into pixels at the current resolution. layout must run
 * before paint can show the text, because paint falls back to the plain render while vLines or
 * everyLinePos is null.
 */
package jet.datastream.render;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import jet.datastream.DSField;
import jet.datastream.JRVisiableResult;

/**
 * A result shown as text: its lines (vLines), the place of each line's top left corner in the
 * result (everyLinePos, in units) and each line's height (everyLineHeight, in units).
 */
public class RenderText extends Render
{
	protected Vector vLines;
	protected int[][] everyLinePos;
	protected int[] everyLineHeight;

	public RenderText(JRVisiableResult parent)
	{
		super(parent);
	}

	public Vector getVLines() { return vLines; }
	public void setVLines(Vector lines) { vLines = lines; }
	public int[][] getEveryLinePos() { return everyLinePos; }
	public void setEveryLinePos(int[][] pos) { everyLinePos = pos; }
	public int[] getEveryLineHeight() { return everyLineHeight; }
	public void setEveryLineHeight(int[] heights) { everyLineHeight = heights; }

	/** The whole text of a field, before it is broken into lines. */
	public String getFieldRealString(DSField field)
	{
		// A null field gives an empty string, so layout still yields one empty line.
		return field == null ? "" : field.toString();
	}

	/**
	 * Lays the text out in the render's width: broken at line ends, and wrapped when wordWrap is
	 * set; each line is placed by the render's alignment.
	 */
	public void layout(String text, boolean wordWrap)
	{
		Vector lines = new Vector();
		if (text == null)
			text = "";
		text = Painter.adjustString(text);
		// With no font set, lines are measured in a plain 12-point Dialog font, while paint keeps
		// whatever font the Graphics already holds.
		java.awt.Font f = font != null ? font : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
		// Wrapping is given a width of at least 1, so a zero or negative width still reaches the
		// splitter.
		if (wordWrap)
			Painter.layoutText(lines, text, Math.max(1, width), f);
		else {
			// Without wrapping the text is cut at '\n' only: "a\nb\n" gives "a", "b" and a
			// trailing empty line, and empty text gives one empty line.
			int start = 0;
			while (true) {
				int nl = text.indexOf('\n', start);
				lines.add(nl < 0 ? text.substring(start) : text.substring(start, nl));
				if (nl < 0)
					break;
				start = nl + 1;
			}
		}
		// A 1x1 off-screen image supplies the FontMetrics, so layout needs no on-screen Graphics.
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(f);
		int res = getResolution();
		int lineHeight = fm.getHeight();
		int total = lineHeight * lines.size();
		int top = y;
		// Alignment 1 centres the block and 2 puts it at the bottom; other values keep the top.
		// With height 100 and three 15-pixel lines, total is 45 and a centred block starts at y +
		// 27; text taller than the box gives a negative offset and starts above y.
		if (verticalAlignment == 1)
			top = y + (height - total) / 2;
		else if (verticalAlignment == 2)
			top = y + height - total;
		everyLinePos = new int[lines.size()][2];
		everyLineHeight = new int[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			int tw = fm.stringWidth((String)lines.get(i));
			int left = x;
			// The same codes apply across: 1 centres each line in the width, 2 puts it flush
			// right, and anything else puts it flush left.
			if (horizontalAlignment == 1)
				left = x + (width - tw) / 2;
			else if (horizontalAlignment == 2)
				left = x + width - tw;
			// Positions are kept in units at the current resolution, and paint converts them back
			// with getResolution again.
			everyLinePos[i][0] = Unit.convertPixelToUnit(left, res);
			everyLinePos[i][1] = Unit.convertPixelToUnit(top + i * lineHeight, res);
			everyLineHeight[i] = Unit.convertPixelToUnit(lineHeight, res);
		}
		vLines = lines;
	}

	public void paint(Graphics g)
	{
		if (vLines == null || everyLinePos == null) {
			super.paint(g);
			return;
		}
		if (font != null)
			g.setFont(font);
		if (foreground != null)
			g.setColor(foreground);
		FontMetrics fm = g.getFontMetrics();
		int res = getResolution();
		// Both bounds are checked because the setters can give vLines and everyLinePos different
		// lengths.
		for (int i = 0; i < vLines.size() && i < everyLinePos.length; i++) {
			int px = Unit.convertUnitToPixel(everyLinePos[i][0], res);
			int py = Unit.convertUnitToPixel(everyLinePos[i][1], res);
			// The stored y is a line's top, so the ascent is added to reach the baseline that
			// drawString expects.
			g.drawString((String)vLines.get(i), px, py + fm.getAscent());
		}
	}
}
