/*
 * Holds every setting a linear barcode field needs as plain bean properties, with the message and
 * supplement never null, and works out from them how large the drawn barcode is. getPreferredSize
 * takes the bar width from getModuleCount, adds the quiet zones and measures the human-readable
 * line in its font. code128Hints turns the Code 128 type into the hint map the ZXing encoder
 * takes. No method changes state, so the getters and the size can be read in any order.
 */
package barcode.linearBarcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.Map;

import com.google.zxing.EncodeHintType;

/**
 * The settings of a linear barcode, as a barcode field keeps them: symbology (5 is Code 128, with
 * its code set in the Code 128 type), message and supplement, check digit, bar height, narrow bar
 * width and wide-to-narrow ratio (in pixels), quiet zone, the human-readable line and its font,
 * colors, orientation (0, 90, 180 or 270 degrees) and scale mode. getPreferredSize gives the size
 * the bars and their text take.
 */
public class BarcodeConstraints
{
	private int bar128Type = 3;
	private boolean checkEnable;
	private short narrowWidth = 1;
	private String message = "";
	private short quietZone;
	private int ratio = 2;
	private int scaleMode = 2;
	private String supplement = "";
	private int symbology = 5;
	private short barHeight = 50;
	private boolean hrDisplay = true;
	private Font hrFont;
	private Color background = Color.white;
	private Color foreground = Color.black;
	private int orientation;

	/**
	 * The ZXing hints for the Code 128 type: 0, 1 and 2 force code set A, B or C; any other type,
	 * the default 3 among them, lets the encoder choose the sets the message needs.
	 */
	public static Map<EncodeHintType, ?> code128Hints(int bar128Type)
	{
		// substring picks one letter, so type 1 gives FORCE_CODE_SET "B"; every other type,
		// negatives included, gets Map.of(), an empty unmodifiable map.
		return bar128Type >= 0 && bar128Type <= 2 ? Map.of(EncodeHintType.FORCE_CODE_SET, "ABC".substring(bar128Type, bar128Type + 1)) : Map.of();
	}

	public int getBar128Type() { return bar128Type; }
	public void setBar128Type(int type) { bar128Type = type; }

	public boolean getBarCheckEnable() { return checkEnable; }
	public void setBarCheckEnable(boolean b) { checkEnable = b; }

	public short getBarNarrowWidth() { return narrowWidth; }
	public void setBarNarrowWidth(short w) { narrowWidth = w; }

	public String getBarMessage() { return message; }
	/**
	 * Null is stored as the empty string so the size methods can join and measure the text without
	 * a null check.
	 */
	public void setBarMessage(String s) { message = s == null ? "" : s; }

	public short getBarQuietZone() { return quietZone; }
	public void setBarQuietZone(short q) { quietZone = q; }

	public int getBarRatio() { return ratio; }
	public void setBarRatio(int r) { ratio = r; }

	public int getBarScaleMode() { return scaleMode; }
	public void setBarScaleMode(int mode) { scaleMode = mode; }

	public String getBarSupplement() { return supplement; }
	public void setBarSupplement(String s) { supplement = s == null ? "" : s; }

	public int getBarSymbology() { return symbology; }
	public void setBarSymbology(int s) { symbology = s; }

	public short getBarHeight() { return barHeight; }
	public void setBarHeight(short h) { barHeight = h; }

	public boolean getBarHRDisplay() { return hrDisplay; }
	public void setBarHRDisplay(boolean b) { hrDisplay = b; }

	public Font getBarHRFont() { return hrFont; }
	public void setBarHRFont(Font f) { hrFont = f; }

	public Color getBackground() { return background; }
	public void setBackground(Color c) { background = c; }

	public Color getForeground() { return foreground; }
	public void setForeground(Color c) { foreground = c; }

	public int getBarOrientation() { return orientation; }
	public void setBarOrientation(int o) { orientation = o; }

	/**
	 * The number of narrow-bar modules the message takes. Code 128 (symbology 5) uses 11 modules a
	 * symbol, with start, check and a 13-module stop; code set C (type 2) packs two digits a symbol. The
	 * other symbologies are counted as two-width codes: each character is three wide and six narrow
	 * elements plus a narrow gap, between start and stop characters.
	 */
	public int getModuleCount()
	{
		String text = message + supplement;
		int n = text.length();
		if (symbology == 5) {
			// Set C rounds an odd digit count up; e.g. 6 or 5 characters both make 3 symbols, so
			// 11 + 33 + 11 + 13 = 68 modules.
			int symbols = bar128Type == 2 ? (n + 1) / 2 : n;
			// The check symbol is counted here whether or not checkEnable is set.
			return 11 + 11 * symbols + 11 + 13;
		}
		int chars = n + 2 + (checkEnable ? 1 : 0);
		// A ratio below 1 counts as 1 so a wide element is never narrower than a narrow one; e.g.
		// 4 characters, no check, ratio 2 give 6 * (6 + 6 + 1) = 78 modules.
		int wide = Math.max(1, ratio);
		return chars * (3 * wide + 6 + 1);
	}

	/**
	 * The size of the barcode in pixels: the modules times the narrow width plus both quiet zones
	 * across, the bar height plus the text line (when shown) down; turned by 90 or 270 degrees the
	 * two are swapped.
	 */
	public Dimension getPreferredSize()
	{
		int narrow = Math.max(1, narrowWidth);
		int width = getModuleCount() * narrow + 2 * Math.max(0, quietZone);
		int height = Math.max(0, barHeight);
		if (hrDisplay && hrFont != null) {
			// A 1 x 1 image supplies a Graphics only to read the font metrics, so no component on
			// screen is needed; text wider than the bars widens the whole barcode.
			FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(hrFont);
			height += fm.getHeight();
			width = Math.max(width, fm.stringWidth(message + supplement));
		}
		if (orientation == 90 || orientation == 270)
			return new Dimension(height, width);
		return new Dimension(width, height);
	}
}
