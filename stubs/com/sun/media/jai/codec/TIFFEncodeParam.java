/*
 * Unlike JAI's TIFFEncodeParam, no compression constants, tiling or JPEG and deflate settings
 * exist.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

/**
 * Replacement for the JAI codec's TIFF settings: the compression (a TIFF compression code), the
 * extra fields written into each page's directory, and the pages after the first.
 */
public class TIFFEncodeParam extends ImageEncodeParam
{
	private int compression = 1;
	private TIFFField[] extraFields;
	private Iterator extraImages;

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public int getCompression()
	{
		return compression;
	}

	public void setExtraFields(TIFFField[] extraFields)
	{
		this.extraFields = extraFields;
	}

	public TIFFField[] getExtraFields()
	{
		return extraFields;
	}

	public void setExtraImages(Iterator extraImages)
	{
		this.extraImages = extraImages;
	}

	public Iterator getExtraImages()
	{
		return extraImages;
	}
}
