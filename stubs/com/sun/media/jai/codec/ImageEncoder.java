/*
 * Unlike JAI's ImageEncoder, only encode(RenderedImage) is declared, with no raster encode or
 * settings accessors.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Replacement for the JAI codec's image encoder: writes an image to the stream it was made for.
 */
public interface ImageEncoder
{
	void encode(RenderedImage image) throws IOException;
}
