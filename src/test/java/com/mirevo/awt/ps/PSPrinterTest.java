/*
 * Drives PSPrinter through a two-page print job written into a byte buffer, then checks the
 * PostScript text. The first page is drawn through the printer and through a copy made with
 * create(). The second page comes from the job's getGraphics and is ended with disposeEndPage.
 * After job.end the output must hold exactly two showpage operators and a single trailer with the
 * page count.
 */
package com.mirevo.awt.ps;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PSPrinterTest {

  /**
   * Counts overlapping hits too, because each search restarts one character after the previous
   * hit.
   */
  private static int count(String s, String part) {
    int n = 0;
    for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++;
    return n;
  }

  @Test
  void pagesAreScaledToThePaperAndEndedAsTheExportWalksThem() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PSPrinter first = new PSPrinter(out, false);
    // Worked numbers: a 10 by 5 page at 72 points per inch gives the 720 by 360 bounding box.
    // Mapping the 600-unit clip width onto 720 points gives the 1.2 scale, and the y axis is
    // flipped with a translate by 360.
    first.setPageSize(10.0, 5.0);
    PrintJob job = first.getPrintJob();
    first.setClip(0, 0, 600, 300);

    first.setColor(Color.red);
    first.fillRect(10, 10, 100, 50);
    // The copy draws onto the same page as the printer it came from.
    Graphics copy = first.create();
    copy.drawString("Total", 20, 40);
    copy.dispose();
    first.dispose();

    // The job hands out the next page's graphics, which is again a PSPrinter.
    PSPrinter second = (PSPrinter) job.getGraphics();
    BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, 0x00ff00);
    second.drawImage(img, 0, 0, null);
    second.disposeEndPage();
    job.end();

    String ps = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    assertTrue(ps.startsWith("%!PS-Adobe-3.0\n%%BoundingBox: 0 0 720 360"));
    assertTrue(ps.contains("0 360 translate 1.2 -1.2 scale"));
    assertTrue(ps.contains("1 0 0 setrgbcolor"));
    assertTrue(ps.contains("10 10 m"));
    assertEquals(2, count(ps, "showpage"));
    // The image's green pixel and its black pixel are written as hex RGB triples.
    assertTrue(ps.contains("00ff00000000\n"));
    assertTrue(ps.trim().endsWith("%%Pages: 2\n%%EOF".trim()));
    // The trailer appears only once, even though two pages were ended before it.
    assertEquals(1, count(ps, "%%EOF"));
  }
}
