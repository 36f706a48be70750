/*
 * Holds a font's settings for the GlobalWorksheet font table, which keys a HashMap by BFont, so
 * equals and hashCode decide when two fonts share an index. The Workbook later turns each stored
 * font into an HSSF font.
 */
package jet.report.xls;

/**
 * A font record: name, height in twips (1/20 point), colour index, bold, italic, strike-out,
 * shadow and underline (0 none, 1 single, 2 double). Equal fonts share one index in the
 * GlobalWorksheet.
 */
public class BFont
{
	/**
	 * Defaults are Arial, 200 twips (10 points), colour 0x7FFF and no styles.
	 */
	private String fontName = "Arial";
	private short fontHeight = 200;
	private short color = 0x7FFF;
	private boolean bold;
	private boolean italic;
	private boolean strikeout;
	private boolean shadow;
	private byte underline;

	/**
	 * A null name falls back to Arial, so equals and hashCode never meet a null name.
	 */
	public void setFontName(String fontName) { this.fontName = fontName == null ? "Arial" : fontName; }
	public void setFontHeight(short fontHeight) { this.fontHeight = fontHeight; }
	public void setColor(short color) { this.color = color; }
	public void setBoldStyle(boolean bold) { this.bold = bold; }
	public void setItalic(boolean italic) { this.italic = italic; }
	public void setStrickout(boolean strikeout) { this.strikeout = strikeout; }
	public void setShadow(boolean shadow) { this.shadow = shadow; }
	public void setUnderline(byte underline) { this.underline = underline; }

	public String getFontName() { return fontName; }
	public short getFontHeight() { return fontHeight; }
	public short getColor() { return color; }
	public boolean isBold() { return bold; }
	public boolean isItalic() { return italic; }
	public boolean isStrikeout() { return strikeout; }
	public byte getUnderline() { return underline; }

	public boolean equals(Object o)
	{
		if(!(o instanceof BFont))
			return false;
		BFont f = (BFont)o;
		// All eight fields must match, shadow included.
		return fontName.equals(f.fontName) && fontHeight == f.fontHeight && color == f.color && bold == f.bold
			&& italic == f.italic && strikeout == f.strikeout && shadow == f.shadow && underline == f.underline;
	}

	public int hashCode()
	{
		// Shadow is left out, which still keeps equal fonts at equal hashes. Because fonts are map
		// keys, changing a font after it has been given an index leaves it filed under its old
		// hash.
		return fontName.hashCode() * 31 + fontHeight * 7 + color + (bold ? 1 : 0) + (italic ? 2 : 0) + (strikeout ? 4 : 0) + underline * 8;
	}
}
