/*
 * Turns any AWT image into image-file bytes. Each public method first draws the image into a
 * BufferedImage of a fitting type, then hands it to render, which writes it through ImageIO into a
 * byte array.
 */
package jet.export.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Encodes an AWT image as JPEG, PNG or GIF bytes, through javax.imageio.
 */
public class ImageEncoder {
    /** encode's result: the image was written as GIF. */
    public static final int GIF = 1;
    /** encode's result: the image was written as JPEG. */
    public static final int JPEG = 2;

    public byte[] renderImageToJpeg(Image img) {
        // JPEG gets an RGB image with no alpha, and toBufferedImage fills it with white first, so
        // transparent parts come out white.
        return render(toBufferedImage(img, BufferedImage.TYPE_INT_RGB), "jpeg");
    }

    public byte[] renderImageToPNG(Image img) {
        return render(toBufferedImage(img, BufferedImage.TYPE_INT_ARGB), "png");
    }

    public byte[] renderImageToGif(Image img) {
        return render(toBufferedImage(img, BufferedImage.TYPE_INT_ARGB), "gif");
    }

    /**
     * Writes the image to the stream as GIF when it has at most 256 colors, else as JPEG, and
     * returns GIF or JPEG accordingly.
     */
    public int encode(Image img, DataOutputStream out) throws IOException {
        BufferedImage bi = toBufferedImage(img, BufferedImage.TYPE_INT_ARGB);
        // Counting stops at 257 colors, so a large image with many colors is not fully scanned.
        // Pixels are counted as ARGB values, so one color at two alpha levels counts twice.
        if (countColors(bi, 257) <= 256) {
            out.write(render(bi, "gif"));
            return GIF;
        }
        // The JPEG path redraws the image as RGB on white instead of reusing the ARGB copy.
        out.write(render(toBufferedImage(img, BufferedImage.TYPE_INT_RGB), "jpeg"));
        return JPEG;
    }

    private static int countColors(BufferedImage bi, int limit) {
        Set colors = new HashSet();
        for (int y = 0; y < bi.getHeight(); y++) {
            for (int x = 0; x < bi.getWidth(); x++) {
                colors.add(Integer.valueOf(bi.getRGB(x, y)));
                if (colors.size() >= limit) {
                    return colors.size();
                }
            }
        }
        return colors.size();
    }

    private static BufferedImage toBufferedImage(Image img, int type) {
        // An image that is already of the wanted type is returned itself, not copied.
        if (img instanceof BufferedImage && ((BufferedImage) img).getType() == type) {
            return (BufferedImage) img;
        }
        // A negative width or height means the image has not loaded yet.
        if (img.getWidth(null) < 0 || img.getHeight(null) < 0) {
            img = new ImageIcon(img).getImage(); // waits until the image is loaded
        }
        // Each side is at least 1, so an image with no size still gives a 1 by 1 image.
        int w = Math.max(1, img.getWidth(null));
        int h = Math.max(1, img.getHeight(null));
        BufferedImage bi = new BufferedImage(w, h, type);
        Graphics2D g = bi.createGraphics();
        if (type == BufferedImage.TYPE_INT_RGB) {
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
        }
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }

    private static byte[] render(BufferedImage bi, String format) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // ImageIO.write writes nothing when it has no writer for the format, and the array is
            // then empty.
            ImageIO.write(bi, format, bos);
            return bos.toByteArray();
        } catch (IOException e) {
            // The IOException is wrapped as unchecked, so the renderImageTo methods declare no
            // exception.
            throw new UncheckedIOException(e);
        }
    }
}
