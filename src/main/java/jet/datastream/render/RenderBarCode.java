package jet.datastream.render;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a barcode: bars for its text, with the text under them when the field shows
 * it (HRDisplay), in the field's colours.
 * Plain stand-in for the barcode symbologies: the bars follow the bits of each character (a one a
 * wide bar, a zero a narrow one) between start and stop bars, and are not read by a scanner.
 */
public class RenderBarCode extends Render
{
	protected boolean hrDisplay = true;
	protected int narrowWidth = 1;
	protected int ratio = 2;

	public RenderBarCode(JRVisiableResult parent)
	{
		super(parent);
	}

	public void setBarSettings(boolean hrDisplay, int narrowWidth, int ratio)
	{
		this.hrDisplay = hrDisplay;
		this.narrowWidth = Math.max(1, narrowWidth);
		this.ratio = Math.max(2, ratio);
	}

	public void paint(Graphics g)
	{
		String text = getText();
		if (text == null)
			text = "";
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int barHeight = hrDisplay ? height - fm.getHeight() : height;
		g.setColor(foreground == null ? Color.black : foreground);
		int bx = x + narrowWidth * 10;
		bx = bar(g, bx, true, barHeight);
		bx = bar(g, bx, true, barHeight);
		for (int i = 0; i < text.length(); i++) {
			int ch = text.charAt(i);
			for (int b = 7; b >= 0; b--)
				bx = bar(g, bx, ((ch >> b) & 1) != 0, barHeight);
		}
		bx = bar(g, bx, true, barHeight);
		bar(g, bx, false, barHeight);
		if (hrDisplay)
			drawTextLine(g, text, x, y + barHeight, width, fm.getHeight());
	}

	/** Draws one bar and the gap after it; gives back where the next bar starts. */
	private int bar(Graphics g, int bx, boolean wide, int barHeight)
	{
		int w = wide ? narrowWidth * ratio : narrowWidth;
		g.fillRect(bx, y, w, Math.max(0, barHeight));
		return bx + w + narrowWidth;
	}
}
