/*
 * Reads an image through ImageIO, which accepts any format it has a reader for, and keeps its
 * width, height and ARGB pixels for a MemoryImageSource. Failures come back as null instead of
 * exceptions.
 */
package jet.util;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads a Windows bitmap (BMP) picture, through the JDK's image reader, into pixels that AWT can
 * make an image of.
 */
public class BitmapReader {
    private final int width;
    private final int height;
    private final int[] pixels;

    private BitmapReader(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        // The pixels come back row by row, width values per row from offset 0, in the default ARGB
        // form that MemoryImageSource expects.
        pixels = image.getRGB(0, 0, width, height, null, 0, width);
    }

    /** The picture of the stream, or null if it is no bitmap the reader knows. */
    public static BitmapReader loadFromBMP(DataInputStream in) {
        try {
            BufferedImage image = ImageIO.read(in);
            // ImageIO.read gives null when no reader recognises the stream; that case and an
            // IOException both yield null.
            return image == null ? null : new BitmapReader(image);
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture's pixels, for Toolkit.createImage. */
    public ImageProducer getMemImgSrc() {
        // Each call builds a new source over the same pixel array.
        return new MemoryImageSource(width, height, pixels, 0, width);
    }
}
