/*
 * Builds a multi-page PDF with PDFBox, cuts it with PDFSpliter under a size limit and checks the
 * pieces. The limit comes from the source size so that at least three chunks result. split()
 * replaces the source path in the list with the chunk paths and removes the source. Each chunk is
 * read back, and the page labels are followed across chunks to show that all pages are present in
 * order.
 */
package jet.export.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jet.bean.PDFParameter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFSpliterTest {

  @TempDir Path dir;

  /** A PDF of the given pages, each some KB: its number, then lines of random hex digits. */
  private File pdf(String name, int pages) throws Exception {
    // The Random seeded by the page number makes each page's lines differ from one another yet
    // repeat between runs.
    File f = dir.resolve(name).toFile();
    try (PDDocument doc = new PDDocument()) {
      for (int p = 1; p <= pages; p++) {
        PDPage page = new PDPage();
        doc.addPage(page);
        try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
          c.beginText();
          c.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 8);
          c.newLineAtOffset(20, 760);
          // The "page p" line is what the test later searches for in each chunk.
          c.showText("page " + p);
          Random random = new Random(p);
          for (int l = 0; l < 150; l++) {
            c.newLineAtOffset(0, -5);
            c.showText(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
          }
          c.endText();
        }
      }
      doc.save(f);
    }
    return f;
  }

  private static String text(String file) throws Exception {
    try (PDDocument d = Loader.loadPDF(new File(file))) {
      return new PDFTextStripper().getText(d);
    }
  }

  @Test
  void aLargePdfIsCutIntoNumberedChunksUnderTheLimitThatKeepEveryPageInOrder() throws Exception {
    File source = pdf("report.pdf", 7);
    PDFParameter param = new PDFParameter();
    // The limit is read in KB as the source length / 3000 + 1; for example, a 90 000-byte source
    // gives 31, so each chunk may hold at most 31 000 bytes and at least three are needed.
    param.setMaxSizeOfOneFile((int) (source.length() / 3000) + 1);
    List files = new ArrayList();
    files.add(source.getPath());

    assertTrue(new PDFSpliter(files, param).split());

    assertFalse(source.exists());
    assertTrue(files.size() >= 3, files.toString());
    int next = 1;
    for (int i = 0; i < files.size(); i++) {
      String chunk = (String) files.get(i);
      // Chunks are named <base>_<n>of<total>.pdf and numbered from 1.
      assertTrue(chunk.endsWith("report_" + (i + 1) + "of" + files.size() + ".pdf"), chunk);
      assertTrue(new File(chunk).length() <= param.getMaxSizeOfOneFile() * 1000L, chunk);
      String text = text(chunk);
      while (text.contains("page " + next + "\n") || text.contains("page " + next + "\r")) next++;
    }
    // Seven pages found in order leave next at 8.
    assertEquals(8, next);
    // No temp file from the cutting is left behind.
    assertFalse(new File(dir.toFile(), "report_1.pdf.temp").exists());
  }
}
