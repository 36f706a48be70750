/*
 * Paints a barcode object as its text. setBounds gives the size and setProperty the DSBarcode, and
 * paint draws in the graphics' own coordinates from 0,0; the bounds' x and y are not used.
 */
package jet.thinviewer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import jet.datastream.DSBarcode;

/**
 * Plain stand-in for the viewer component that draws a barcode: it draws the barcode's value as
 * text, centered in its bounds on a white ground.
 */
public class JReportBarcode
{
	private Rectangle bounds = new Rectangle();
	private DSBarcode barcode;

	public void setBounds(Rectangle bounds)
	{
		// Copies the rectangle, so later changes by the caller do not move it.
		this.bounds = new Rectangle(bounds);
	}

	public void setProperty(DSBarcode barcode)
	{
		this.barcode = barcode;
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, bounds.width, bounds.height);
		if (barcode == null)
			return;
		String text = barcode.toString();
		if (text == null)
			return;
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics();
		// Centered, but pinned to 0 when the text is wider than the box.
		int x = Math.max(0, (bounds.width - fm.stringWidth(text)) / 2);
		// Centers the text between ascent and descent: height 30, ascent 12 and descent 4 give a
		// baseline at 19.
		int y = (bounds.height + fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(text, x, y);
	}
}
