/*
 * Turns a picture's pixels into a 32-bit key: width, height and every pixel go into one SHA-256
 * digest, and the first four hash bytes become the Integer. The same size and pixels always give
 * the same key; different pictures can still share one, since only 32 bits are kept.
 */
package jet.util;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes a digest of a picture's pixels, so that equal pictures are found by it: two images with
 * the same size and pixels give the same digest (the first four bytes of their SHA-256 hash).
 */
public class MessageDigestMaker {
    private final MessageDigest digest;

    public MessageDigestMaker() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this is not expected to
            // be reached.
            throw new IllegalStateException(e);
        }
    }

    /** The digest of the image's pixels, or null if they can't be read. */
    public synchronized Integer generate(Image image) {
        // Width and height -1 grab the whole image; forcing RGB makes getPixels return an int[] of
        // default RGB values.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) {
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        int w = grabber.getWidth();
        int h = grabber.getHeight();
        int[] pixels = (int[]) grabber.getPixels();
        // The digest is shared by every call, which is why generate is synchronized and resets it
        // first.
        digest.reset();
        byte[] b = new byte[4];
        // Starting at -2 feeds width and height before the pixels, so a 2x3 and a 3x2 image with
        // the same six pixels differ; each int goes in as four big-endian bytes.
        for (int i = -2; i < pixels.length; i++) {
            int v = i == -2 ? w : i == -1 ? h : pixels[i];
            b[0] = (byte) (v >> 24);
            b[1] = (byte) (v >> 16);
            b[2] = (byte) (v >> 8);
            b[3] = (byte) v;
            digest.update(b);
        }
        byte[] d = digest.digest();
        return Integer.valueOf(((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff));
    }
}
