/*
 * Draws a result as a barcode inside the render's bounds: paint picks ZXing's Code 128 encoding
 * for symbology 5 and otherwise lays down bars from the bits of each character, then writes the
 * text under the bars when HRDisplay is on. setBarSettings must be called before paint to set the
 * symbology and bar widths; the defaults show the text with 1-pixel narrow bars at ratio 2.
 */
package jet.datastream.render;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import barcode.linearBarcode.BarcodeConstraints;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import jet.datastream.JRVisiableResult;

/**
 * A result shown as a barcode: bars for its text, with the text under them when the field shows
 * it (HRDisplay), in the field's colours.
 * Code 128 (symbology 5) is encoded by ZXing, in the code set its Code 128 type asks for, and
 * drawn across the field's width. Plain stand-in for the other symbologies: the bars follow the
 * bits of each character (a one a wide bar, a zero a narrow one) between start and stop bars, and
 * are not read by a scanner.
 */
public class RenderBarCode extends Render
{
	protected boolean hrDisplay = true;
	protected int narrowWidth = 1;
	protected int ratio = 2;
	protected int symbology;
	protected int bar128Type;

	public RenderBarCode(JRVisiableResult parent)
	{
		super(parent);
	}

	public void setBarSettings(boolean hrDisplay, int narrowWidth, int ratio, int symbology, int bar128Type)
	{
		this.hrDisplay = hrDisplay;
		// The narrow bar is kept at least 1 pixel and the ratio at least 2, so a wide bar is
		// always at least twice a narrow one.
		this.narrowWidth = Math.max(1, narrowWidth);
		this.ratio = Math.max(2, ratio);
		this.symbology = symbology;
		this.bar128Type = bar128Type;
	}

	public void paint(Graphics g)
	{
		String text = getText();
		if (text == null)
			text = "";
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		// With the text shown, the bars leave one font line at the bottom; a field lower than that
		// line draws bars of height 0.
		int barHeight = hrDisplay ? height - fm.getHeight() : height;
		g.setColor(foreground == null ? Color.black : foreground);
		// Only symbology 5 uses ZXing; a text the chosen code set cannot encode falls back to the
		// bit bars below.
		BitMatrix code = symbology == 5 ? code128(text) : null;
		if (code != null) {
			// Each column of the single module row is one pixel, set columns drawn as bars from
			// the render's left edge.
			for (int i = 0; i < code.getWidth(); i++)
				if (code.get(i, 0))
					g.fillRect(x + i, y, 1, Math.max(0, barHeight));
		} else {
			// Leaves a margin of ten narrow widths before the first bar.
			int bx = x + narrowWidth * 10;
			// Two wide bars start the code.
			bx = bar(g, bx, true, barHeight);
			bx = bar(g, bx, true, barHeight);
			for (int i = 0; i < text.length(); i++) {
				int ch = text.charAt(i);
				// Eight bits per character, highest first, so characters above 255 lose their high
				// bits. Example: 'A' is 65, bits 01000001: narrow, wide, five narrow, wide.
				for (int b = 7; b >= 0; b--)
					bx = bar(g, bx, ((ch >> b) & 1) != 0, barHeight);
			}
			// A wide then a narrow bar end the code.
			bx = bar(g, bx, true, barHeight);
			bar(g, bx, false, barHeight);
		}
		if (hrDisplay)
			drawTextLine(g, text, x, y + barHeight, width, fm.getHeight());
	}

	/**
	 * The Code 128 modules of the text scaled to the field's width, its quiet zones included;
	 * null when the code set cannot encode the text.
	 */
	private BitMatrix code128(String text)
	{
		try {
			// Height 1 gives one module row; the hints are built from the field's Code 128 type.
			return new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, 1, BarcodeConstraints.code128Hints(bar128Type));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Draws one bar and the gap after it; gives back where the next bar starts. */
	private int bar(Graphics g, int bx, boolean wide, int barHeight)
	{
		// Example: narrow width 2, ratio 3: a wide bar is 6 pixels and the next bar starts 8
		// pixels further on.
		int w = wide ? narrowWidth * ratio : narrowWidth;
		g.fillRect(bx, y, w, Math.max(0, barHeight));
		return bx + w + narrowWidth;
	}
}
