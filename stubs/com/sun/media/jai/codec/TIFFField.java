/*
 * Unlike JAI's TIFFField, only TIFF_RATIONAL is defined and no typed value getters exist.
 */
package com.sun.media.jai.codec;

/**
 * Replacement for the JAI codec's TIFF field: one tag of a TIFF directory with its type, count
 * and values (for rationals, pairs of numerator and denominator).
 */
public class TIFFField
{
	/** The TIFF type of a rational value: two unsigned longs. */
	public static final int TIFF_RATIONAL = 5;

	private int tag;
	private int type;
	private int count;
	private Object data;

	public TIFFField(int tag, int type, int count, Object data)
	{
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	public int getTag()
	{
		return tag;
	}

	public int getType()
	{
		return type;
	}

	public int getCount()
	{
		return count;
	}

	public Object getData()
	{
		return data;
	}
}
