/*
 * Stores the settings as given and builds the matching AWT font once, in the constructor; changing
 * a field later doesn't update font.
 */
package jet.export.rtf;

import java.awt.Font;

import guitools.toolkit.Unit;
import jet.util.FontSets;

/**
 * The font settings of a text object, kept per template by the RTF export: face, size (in
 * report units), bold, italic, strike-out and underline, and the font they give (its size in
 * pixels).
 */
class PropertyInfo
{
	String fontFace;
	int fontSize;
	boolean bold;
	boolean italic;
	boolean strikeOut;
	boolean underline;
	Font font;

	PropertyInfo(String fontFace, int fontSize, boolean bold, boolean italic, boolean strikeOut, boolean underline)
	{
		this.fontFace = fontFace;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.strikeOut = strikeOut;
		this.underline = underline;
		// AWT font styles carry only bold and italic, so strike-out and underline stay in their
		// own fields.
		int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		this.font = FontSets.getFont(fontFace, style, Unit.convertUnitToPixel(fontSize));
	}
}
