/*
 * Draws a fax cover page with CoverImage and checks its size and a horizontal rule under the
 * To/From row. A second check makes sure a long comment wraps onto more lines instead of running
 * past the right edge.
 */
package jet.report.fax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CoverImageTest {

    private static final int BLACK = 0xff000000;

    private static BufferedImage cover(String comments) {
        return (BufferedImage) new CoverImage("555-0100", "Sales", "Accounts", "ACME", "555-0101",
                "2026-12-14", "Invoice", comments, true, false, false, true, 3).getCoverImage();
    }

    /** The lowest row holding black between the side margins. */
    private static int lowestInk(BufferedImage img) {
        // Scans from the bottom row upward over columns 172 to 1555 and returns the first row
        // holding an opaque black pixel, or -1 when there is none.
        for (int y = img.getHeight() - 1; y >= 0; y--)
            for (int x = 172; x < 1556; x++)
                if (img.getRGB(x, y) == BLACK)
                    return y;
        return -1;
    }

    @Test
    void drawsAFaxSizedCoverWithRulesAndWrappedComments() {
        BufferedImage img = cover("short note");
        assertEquals(1728, img.getWidth());
        assertEquals(2387, img.getHeight());
        // The rule under the To/From row: baseline 200 + 9 * 41 = 569, rule 41 / 3 lower.
        assertEquals(BLACK, img.getRGB(800, 582));
        assertEquals(BLACK, img.getRGB(1550, 582));

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++)
            longText.append("word").append(i).append(' ');
        BufferedImage wrapped = cover(longText.toString());
        // The long comment does not run off the page: it goes on over several lines.
        assertTrue(lowestInk(wrapped) > lowestInk(img) + 2 * 32,
                lowestInk(wrapped) + " vs " + lowestInk(img));
        // Column 1727 is the last of the 1728, and no row may hold black in it.
        for (int y = 0; y < wrapped.getHeight(); y++)
            assertTrue(wrapped.getRGB(1727, y) != BLACK);
    }
}
