/*
 * Measures strings with Font.getStringBounds under a FontRenderContext whose anti-aliasing and
 * fractional metrics follow the precision flag. clipString relies on charsWidth to shorten text
 * until it fits.
 */
package jet.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Measures text in a font, in pixels, and clips it to a width. High precision measures with
 * fractional metrics and anti-aliasing; otherwise with whole pixels.
 */
public class TextBreaker {
    /** Alignments of clipString: which part of a text that is too wide is kept. */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private static Rectangle2D bounds(String text, Font font, boolean highPrecision) {
        // A null transform means the identity, so text is measured without scaling.
        FontRenderContext frc = new FontRenderContext(null, highPrecision, highPrecision);
        return font.getStringBounds(text, frc);
    }

    public static int charsWidth(String text, Font font, boolean highPrecision) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        // Rounded up, so 10.2 becomes 11; null or empty text is 0 wide.
        return (int) Math.ceil(bounds(text, font, highPrecision).getWidth());
    }

    public static double charsHeight(String text, Font font, boolean highPrecision) {
        // Empty text is measured as one space, so a blank line still has a line's height.
        return bounds(text == null || text.length() == 0 ? " " : text, font, highPrecision).getHeight();
    }

    /**
     * The longest part of the text that fits the width: its start when left aligned (and for any
     * other alignment), its end when right aligned, its middle when centered.
     */
    public static String clipString(String text, Font font, int align, int width, boolean highPrecision) {
        if (text == null || charsWidth(text, font, highPrecision) <= width) {
            return text;
        }
        int begin = 0;
        int end = text.length();
        while (end > begin && charsWidth(text.substring(begin, end), font, highPrecision) > width) {
            // Centered clipping alternates ends, dropping from the end first: "abcdef" cut to
            // three characters goes "abcde", "bcde", "bcd". If no character fits, the result is
            // "".
            if (align == RIGHT || (align == CENTER && begin < text.length() - end)) {
                begin++;
            } else {
                end--;
            }
        }
        return text.substring(begin, end);
    }
}
