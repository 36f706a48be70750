/*
 * Value object for one cell format whose equality covers every field, so a collection keyed by Xf
 * merges formats that look alike. values() lays the eighteen settings out as ints in a fixed
 * order, and both equals and hashCode are built on that array, which keeps them consistent.
 * Because all fields are primitives, clone gives an independent copy. A format can thus be varied
 * from an existing one without touching it.
 */
package jet.report.xls;

/**
 * A cell format (XF record): font and number-format indexes, alignment (0 general, 1 left,
 * 2 centre, 3 right, 5 justify), vertical alignment (0 top, 1 centre, 2 bottom), wrap, border
 * line styles, border colour indexes, fill pattern (fls, 1 solid) with its fore and back colour
 * indexes. The atr flags say which parts differ from the default. Equal formats share one index in
 * the GlobalWorksheet.
 */
public class Xf implements Cloneable
{
	private int fontIndex;
	private int formatIndex;
	private int alignment;
	/**
	 * Several defaults are non-zero: vertical alignment 2, border colour indexes 8, and fill
	 * colour indexes 64 and 65. Two untouched Xf objects compare equal, and one stops being equal
	 * to an untouched one as soon as any field moves off its default.
	 */
	private int vAlignment = 2;
	private boolean wrap;
	private boolean atrFnt;
	private boolean atrAlc;
	private int borderTop;
	private int borderLeft;
	private int borderBottom;
	private int borderRight;
	private int icvTop = 8;
	private int icvLeft = 8;
	private int icvBottom = 8;
	private int icvRight = 8;
	private int fls;
	private int icvFore = 64;
	private int icvBack = 65;

	public void setFontIndex(int fontIndex) { this.fontIndex = fontIndex; }
	public void setFormatIndex(int formatIndex) { this.formatIndex = formatIndex; }
	public void setAlignment(int alignment) { this.alignment = alignment; }
	public void setVAlignment(int vAlignment) { this.vAlignment = vAlignment; }
	public void setWrap(boolean wrap) { this.wrap = wrap; }
	public void setAtrFnt(boolean atrFnt) { this.atrFnt = atrFnt; }
	public void setAtrAlc(boolean atrAlc) { this.atrAlc = atrAlc; }
	public void setBorderTop(int borderTop) { this.borderTop = borderTop; }
	public void setBorderLeft(int borderLeft) { this.borderLeft = borderLeft; }
	public void setBorderBottom(int borderBottom) { this.borderBottom = borderBottom; }
	public void setBorderRight(int borderRight) { this.borderRight = borderRight; }
	public void setIcvTop(int icvTop) { this.icvTop = icvTop; }
	public void setIcvLeft(int icvLeft) { this.icvLeft = icvLeft; }
	public void setIcvBottom(int icvBottom) { this.icvBottom = icvBottom; }
	public void setIcvRight(int icvRight) { this.icvRight = icvRight; }
	public void setFls(int fls) { this.fls = fls; }
	public void setIcvFore(int icvFore) { this.icvFore = icvFore; }
	public void setIcvBack(int icvBack) { this.icvBack = icvBack; }

	public int getFontIndex() { return fontIndex; }
	public int getFormatIndex() { return formatIndex; }
	public int getAlignment() { return alignment; }
	public int getVAlignment() { return vAlignment; }
	public boolean isWrap() { return wrap; }
	public int getBorderTop() { return borderTop; }
	public int getBorderLeft() { return borderLeft; }
	public int getBorderBottom() { return borderBottom; }
	public int getBorderRight() { return borderRight; }
	public int getIcvTop() { return icvTop; }
	public int getIcvLeft() { return icvLeft; }
	public int getIcvBottom() { return icvBottom; }
	public int getIcvRight() { return icvRight; }
	public int getFls() { return fls; }
	public int getIcvFore() { return icvFore; }
	public int getIcvBack() { return icvBack; }

	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// This cannot happen, since Xf implements Cloneable; InternalError keeps clone free of
			// a checked exception.
			throw new InternalError(e.toString());
		}
	}

	private int[] values()
	{
		// A field left out of this array would not count in equality, so two formats differing
		// only in it would be treated as one. Booleans enter as 1 or 0; for example, wrap on gives
		// 1 in the fifth slot.
		return new int[] { fontIndex, formatIndex, alignment, vAlignment, wrap ? 1 : 0, atrFnt ? 1 : 0, atrAlc ? 1 : 0,
			borderTop, borderLeft, borderBottom, borderRight, icvTop, icvLeft, icvBottom, icvRight, fls, icvFore, icvBack };
	}

	public boolean equals(Object o)
	{
		// Any Xf, including a subclass, matches when these eighteen values agree.
		return (o instanceof Xf) && java.util.Arrays.equals(values(), ((Xf)o).values());
	}

	public int hashCode()
	{
		// Equal formats give equal arrays and so equal hash codes, as hash-based lookups require.
		return java.util.Arrays.hashCode(values());
	}
}
