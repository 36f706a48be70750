/*
 * Draws a result as a check box; RenderCreator sets the tick from isTrueValue on the result's text
 * before paint.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a check box: a square, ticked when the result's value is a true one (true,
 * yes, y, on, t or a number other than 0), and the result's text beside it.
 */
public class RenderCheckBox extends Render
{
	protected boolean checked;

	public RenderCheckBox(JRVisiableResult parent)
	{
		super(parent);
	}

	public boolean isChecked() { return checked; }
	public void setChecked(boolean b) { checked = b; }

	/** Whether a value counts as ticked. */
	public static boolean isTrueValue(String value)
	{
		if (value == null)
			return false;
		// Surrounding spaces are ignored and the words are matched without regard to case.
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y")
				|| v.equalsIgnoreCase("on") || v.equalsIgnoreCase("t"))
			return true;
		try {
			// Any parsable number counts, so "0.0" is unticked and "2" or "-1" ticked; other text
			// is unticked.
			return Double.parseDouble(v) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void paint(Graphics g)
	{
		// The box is 2 pixels smaller than the shorter side, at most 13 and at least 1. Example:
		// 20 by 40 gives 13; 8 by 40 gives 6.
		int size = Math.max(1, Math.min(13, Math.min(width, height) - 2));
		int bx = x + 1;
		int by = y + (height - size) / 2;
		g.setColor(Color.white);
		g.fillRect(bx, by, size, size);
		g.setColor(Color.darkGray);
		g.drawRect(bx, by, size, size);
		if (checked) {
			g.drawLine(bx + 2, by + size / 2, bx + size / 2, by + size - 2);
			g.drawLine(bx + size / 2, by + size - 2, bx + size - 2, by + 2);
		}
		// The text starts 4 pixels right of the box and takes the rest of the width.
		drawTextLine(g, getText(), bx + size + 4, y, width - size - 5, height);
	}
}
