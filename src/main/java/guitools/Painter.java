/*
 * Draws report graphics with AWT and measures text for wrapping. The line and shape methods work
 * on a copy of the Graphics and pick a BasicStroke by style through stroke. drawShape and
 * drawBorder keep outlines inside their bounds by insetting the stroke's path. layoutText splits
 * text into paragraphs at '\n', finds each line's end by binary search in fit, then moves it back
 * to a break point. adjustString brings text into the form that layoutText breaks on.
 */
package guitools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.util.Vector;

/**
 * Paints the outlines and fills of report shapes and lays text out in lines. Sizes are pixels.
 * A line style is 0 for none, 1 solid, 2 dashed, 3 dotted, 4 dash-dot and 5 double; a double line
 * takes three line widths: a line, a gap and a line.
 */
public class Painter implements PainterConstants {

	/**
	 * Integer metrics without antialiasing, as on screen; PRECISE below uses antialiasing and
	 * fractional metrics, so the same text can measure differently and wrap elsewhere.
	 */
	private static final FontRenderContext SCREEN = new FontRenderContext(null, false, false);

	private static final FontRenderContext PRECISE = new FontRenderContext(null, true, true);

	/**
	 * Brings line ends to '\n' ("\r\n" and a lone '\r') and tabs to a space, so that the text that
	 * is laid out and the text that is later cut at the laid-out line positions are the same.
	 */
	public static String adjustString(String s) {
		if (s == null) {
			return null;
		}
		// The pair is replaced before the lone '\r', so "a\r\nb" becomes "a\nb" and not "a\n\nb".
		return s.replace("\r\n", "\n").replace('\r', '\n').replace('\t', ' ');
	}

	/**
	 * Widens a line for justified alignment by adding count spaces, one after each run of spaces
	 * between words from the left, around again while some are left. A line without inner spaces
	 * is given back as it is.
	 */
	public static String adjustJustifyString(String line, int count) {
		if (line == null || count <= 0) {
			return line;
		}
		// Leading and trailing spaces are left out of the search, so no extra space goes before
		// the first word or after the last.
		int begin = 0;
		int end = line.length();
		while (begin < end && line.charAt(begin) == ' ') {
			begin++;
		}
		while (end > begin && line.charAt(end - 1) == ' ') {
			end--;
		}
		Vector gaps = new Vector();
		for (int i = begin; i < end; i++) {
			// Records the last space of each run; i + 1 stays in range because the character at
			// end - 1 is not a space.
			if (line.charAt(i) == ' ' && line.charAt(i + 1) != ' ') {
				gaps.addElement(Integer.valueOf(i));
			}
		}
		if (gaps.isEmpty()) {
			return line;
		}
		// Deals count out in turn from the left: count 5 over 3 gaps gives 2, 2, 1.
		int[] extra = new int[gaps.size()];
		for (int i = 0; i < count; i++) {
			extra[i % extra.length]++;
		}
		StringBuilder sb = new StringBuilder(line.length() + count);
		int from = 0;
		for (int i = 0; i < extra.length; i++) {
			int at = ((Integer) gaps.elementAt(i)).intValue();
			// Copies up to and including the gap's last space, then appends its share of extra
			// spaces: "a b c" with count 3 becomes "a   b  c".
			sb.append(line, from, at + 1);
			for (int k = 0; k < extra[i]; k++) {
				sb.append(' ');
			}
			from = at + 1;
		}
		sb.append(line, from, line.length());
		return sb.toString();
	}

	public static Dimension layoutText(Vector lines, String text, int width, Font font) {
		return layoutText(lines, text, 0, width, font, ' ', false);
	}

	public static Dimension layoutText(Vector lines, String text, int width, Font font,
			boolean highPrecision) {
		return layoutText(lines, text, 0, width, font, ' ', highPrecision);
	}

	/**
	 * Breaks text into the lines that fit in width and adds them to lines. A line ends at each
	 * '\n'; a longer one is wrapped after the last space, or the last delimiter when mode is not 0,
	 * that still fits, and else after the last character that fits (at least one). The spaces at a
	 * wrap are dropped, the delimiter stays at the line's end. Each line is a piece of text, in
	 * order. Gives back the widest line's width and the height of all lines.
	 */
	public static Dimension layoutText(Vector lines, String text, int mode, int width, Font font,
			char delimiter, boolean highPrecision) {
		FontRenderContext frc = highPrecision ? PRECISE : SCREEN;
		int maxWidth = 0;
		int count = 0;
		if (text != null) {
			int start = 0;
			int length = text.length();
			// The inner do loop runs at least once, so an empty paragraph, a text ending in '\n'
			// and an empty text each add one empty line.
			while (start <= length) {
				int nl = text.indexOf('\n', start);
				int paraEnd = nl < 0 ? length : nl;
				int pos = start;
				do {
					// end is where the widest prefix from pos that fits stops; it is never before
					// pos + 1 unless the paragraph is empty.
					int end = fit(text, pos, paraEnd, width, font, frc);
					if (end < paraEnd) {
						int brk = -1;
						// Looks back from end for a space, or, with mode set, for the character
						// after a delimiter. For "hello world" with room for "hello wor", end 9
						// moves back to the space at 5.
						for (int i = end; i > pos; i--) {
							char c = text.charAt(i);
							if (c == ' ' || (mode != 0 && text.charAt(i - 1) == delimiter)) {
								brk = i;
								break;
							}
						}
						// Without any break point the line is cut where fit stopped, in mid-word.
						if (brk > pos) {
							end = brk;
						}
					}
					int lineEnd = end;
					if (end < paraEnd) {
						// Trailing spaces before a wrap are left out of the line; a line made only
						// of spaces keeps them, so it is not empty.
						while (lineEnd > pos && text.charAt(lineEnd - 1) == ' ') {
							lineEnd--;
						}
						if (lineEnd == pos) {
							lineEnd = end;
						}
					}
					String line = text.substring(pos, lineEnd);
					lines.addElement(line);
					count++;
					maxWidth = Math.max(maxWidth, width(line, font, frc));
					pos = end;
					// After a wrap, the spaces that would start the next line are skipped (in the
					// example pos goes from 5 to 6, giving "world"); at a paragraph's end nothing
					// is skipped.
					while (pos < paraEnd && end < paraEnd && text.charAt(pos) == ' ') {
						pos++;
					}
				} while (pos < paraEnd);
				if (nl < 0) {
					break;
				}
				start = nl + 1;
			}
		}
		// Every line gets the height of "Ag" in the font, rounded up: three lines of height 14.2
		// give 3 * 15 = 45.
		int lineHeight = (int) Math.ceil(font.getLineMetrics("Ag", frc).getHeight());
		return new Dimension(maxWidth, count * lineHeight);
	}

	/** The end of the longest run from pos that fits in width, at least one character. */
	private static int fit(String text, int pos, int end, int width, Font font,
			FontRenderContext frc) {
		if (width(text.substring(pos, end), font, frc) <= width) {
			return end;
		}
		// Binary search for the longest prefix that fits, relying on widths growing with length.
		// lo starts at pos + 1, so one character is taken even when it is wider than width.
		int lo = pos + 1;
		int hi = end;
		while (lo < hi) {
			// Rounding mid up keeps lo = mid from looping forever when hi is lo + 1.
			int mid = (lo + hi + 1) / 2;
			if (width(text.substring(pos, mid), font, frc) <= width) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	private static int width(String s, Font font, FontRenderContext frc) {
		return s.length() == 0 ? 0 : (int) Math.ceil(font.getStringBounds(s, frc).getWidth());
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, Color color,
			int width, int style) {
		if (color == null || style == 0 || width <= 0) {
			return;
		}
		// Works on a copy so the caller's Graphics keeps its color and stroke; the copy is
		// disposed on every return path.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(color);
		if (style == 5) {
			// A double line is two solid lines of full width, shifted by width along the normal:
			// (0,0)-(10,0) with width 2 gives lines at y = -2 and y = 2, a gap of one width. A
			// zero-length line has no normal, so nothing is drawn.
			double len = Math.hypot(x2 - x1, y2 - y1);
			if (len == 0) {
				g2.dispose();
				return;
			}
			int ox = (int) Math.round(-(y2 - y1) / len * width);
			int oy = (int) Math.round((x2 - x1) / len * width);
			g2.setStroke(stroke(width, 1));
			g2.drawLine(x1 - ox, y1 - oy, x2 - ox, y2 - oy);
			g2.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy);
		} else {
			g2.setStroke(stroke(width, style));
			g2.drawLine(x1, y1, x2, y2);
		}
		g2.dispose();
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, Color background,
			Color lineColor, int lineWidth, int lineStyle) {
		drawShape(g, 0, x, y, w, h, background, lineColor, lineWidth, lineStyle, 0, 0);
	}

	public static void drawRoundBox(Graphics g, int x, int y, int w, int h, Color background,
			Color lineColor, int lineWidth, int lineStyle, int corner) {
		drawShape(g, 1, x, y, w, h, background, lineColor, lineWidth, lineStyle, corner, 0);
	}

	public static void drawOval(Graphics g, int x, int y, int w, int h, Color background,
			Color lineColor, int lineWidth, int lineStyle) {
		drawShape(g, 2, x, y, w, h, background, lineColor, lineWidth, lineStyle, 0, 360);
	}

	public static void drawArc(Graphics g, int x, int y, int w, int h, Color background,
			Color lineColor, int lineWidth, int lineStyle, int startAngle, int arcAngle) {
		drawShape(g, 3, x, y, w, h, background, lineColor, lineWidth, lineStyle, startAngle,
				arcAngle);
	}

	/**
	 * Fills a box, round box, oval or pie with the background, when there is one, and draws its
	 * outline inside the bounds, when there is a color, a width and a style.
	 */
	private static void drawShape(Graphics g, int kind, int x, int y, int w, int h,
			Color background, Color lineColor, int lineWidth, int lineStyle, int a, int b) {
		if (background != null) {
			// The fill sets the color on the caller's Graphics itself and covers the whole bounds
			// under the outline.
			g.setColor(background);
			outline(g, kind, x, y, w, h, a, b, true);
		}
		if (lineColor == null || lineWidth <= 0 || lineStyle == 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(lineColor);
		// The stroke is centered on its path, so the path is inset by half the width and shrunk by
		// the width: x 0, w 100 and width 4 give a path at 2, 96 wide, painting 0 to 100.
		g2.setStroke(stroke(lineWidth, lineStyle == 5 ? 1 : lineStyle));
		int half = lineWidth / 2;
		outline(g2, kind, x + half, y + half, w - lineWidth, h - lineWidth, a, b, false);
		if (lineStyle == 5) {
			// The inner outline lies two widths further in, leaving a gap of one width between the
			// two lines.
			int in = 2 * lineWidth;
			outline(g2, kind, x + half + in, y + half + in, w - lineWidth - 2 * in,
					h - lineWidth - 2 * in, a, b, false);
		}
		g2.dispose();
	}

	private static void outline(Graphics g, int kind, int x, int y, int w, int h, int a, int b,
			boolean fill) {
		// A shape too small for its line width comes out with a negative size and is skipped.
		if (w < 0 || h < 0) {
			return;
		}
		switch (kind) {
		case 0:
			if (fill) g.fillRect(x, y, w, h); else g.drawRect(x, y, w, h);
			break;
		case 1:
			// For a round box a is the corner arc's width and height; for an arc a and b are the
			// start and extent in degrees.
			if (fill) g.fillRoundRect(x, y, w, h, a, a); else g.drawRoundRect(x, y, w, h, a, a);
			break;
		case 2:
			if (fill) g.fillOval(x, y, w, h); else g.drawOval(x, y, w, h);
			break;
		default:
			if (fill) g.fillArc(x, y, w, h, a, b); else g.drawArc(x, y, w, h, a, b);
		}
	}

	/**
	 * Fills the background of a size and draws the lines of its four sides, each in its own style,
	 * and a shadow of shadowWidth to the right and below; the box then leaves the shadow's room.
	 */
	public static void drawBorder(Graphics g, Dimension size, Color background, Color lineColor,
			int lineWidth, int topLine, int bottomLine, int leftLine, int rightLine,
			boolean shadow, Color shadowColor, int shadowWidth) {
		int w = size.width;
		int h = size.height;
		// The shadow takes shadowWidth off the box and fills one strip below it and one to its
		// right, each shifted by shadowWidth: size 100x50 with shadow 5 gives a 95x45 box and
		// strips (5,45,95,5) and (95,5,5,45).
		if (shadow) {
			w -= shadowWidth;
			h -= shadowWidth;
			if (shadowColor != null) {
				g.setColor(shadowColor);
				g.fillRect(shadowWidth, h, w, shadowWidth);
				g.fillRect(w, shadowWidth, shadowWidth, h);
			}
		}
		if (background != null) {
			g.setColor(background);
			g.fillRect(0, 0, w, h);
		}
		// Top and left draw inward from 0 with a positive step; bottom and right draw from h and w
		// with a negative step.
		side(g, 0, 0, w, lineWidth, true, topLine, lineColor, lineWidth);
		side(g, 0, h, w, -lineWidth, true, bottomLine, lineColor, lineWidth);
		side(g, 0, 0, h, lineWidth, false, leftLine, lineColor, lineWidth);
		side(g, w, 0, h, -lineWidth, false, rightLine, lineColor, lineWidth);
	}

	/** One side of a border, drawn inward from the edge at (x, y), step toward the inside. */
	private static void side(Graphics g, int x, int y, int length, int step, boolean horizontal,
			int style, Color color, int width) {
		if (style == 0 || color == null || width <= 0) {
			return;
		}
		int lines = style == 5 ? 2 : 1;
		for (int i = 0; i < lines; i++) {
			// Puts the stroke's center inside the edge. Step 4 gives 2, covering 0 to 4; step -4
			// gives -3, so at y = h it covers h - 5 to h - 1, the last row inside. A second,
			// double-style line lies two steps further in.
			int d = step / 2 + (step < 0 ? -1 : 0) + i * 2 * step;
			if (horizontal) {
				// Double style is passed on as solid, since side draws the two lines itself.
				drawLine(g, x, y + d, x + length, y + d, color, width, style == 5 ? 1 : style);
			} else {
				drawLine(g, x + d, y, x + d, y + length, color, width, style == 5 ? 1 : style);
			}
		}
	}

	private static Stroke stroke(int width, int style) {
		// Dash lengths scale with the width: dashed is 6 on and 3 off per unit of width, dotted 1
		// on and 2 off, dash-dot 6, 2, 1, 2. Style 1 and any other value are solid.
		float w = Math.max(1, width);
		switch (style) {
		case 2:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 6 * w, 3 * w }, 0f);
		case 3:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { w, 2 * w }, 0f);
		case 4:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 6 * w, 2 * w, w, 2 * w }, 0f);
		default:
			return new BasicStroke(w);
		}
	}
}
