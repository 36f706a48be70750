/*
 * Exports runs of the test report to PDF and reads them back with PDFBox to check page selection
 * and encryption. The first test adds 155 rows so the report spans several pages, then exports
 * page 1 and the range 3 to 3 under a password. The second writes to a stream with explicit
 * encryption settings and checks the key length and permissions.
 */
package jet.export.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import jet.TestReports;
import jet.bean.PDFParameter;
import jet.datastream.Communicator;
import jet.export.ExportEngineForViewer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportToPDFTest {

  @TempDir Path dir;

  @Test
  void aPasswordedPageRangeHoldsTheTextsOfJustThosePages() throws Exception {
    TestReports t = TestReports.create();
    try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
        PreparedStatement st = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, 'South', 1)")) {
      // Ids 6 to 160 add 155 rows, named Name6 to Name160, all in South.
      for (int i = 6; i <= 160; i++) {
        st.setInt(1, i);
        st.setString(2, "Name" + i);
        st.executeUpdate();
      }
    }
    Communicator comm = t.run(t.newSetEngine()).getCommunicator();
    PDFParameter p = new PDFParameter();
    p.setPassword("secret");
    // Single pages and ranges combine: page 1 plus 3..3 gives the two pages counted below.
    p.setExportPages(new int[] {1});
    p.setExportPageRange(new int[][] {{3, 3}});
    List files = ExportEngineForViewer.exportToPDFFile(comm, dir.resolve("r.pdf").toString(), p, null);

    File pdf = new File((String) files.get(0));
    // Without the password the file does not open.
    assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf).close());
    try (PDDocument d = Loader.loadPDF(pdf, "secret")) {
      assertEquals(2, d.getNumberOfPages());
      String text = new PDFTextStripper().getText(d);
      // the report's pages 1 and 3 as text; page 2 (Name47 to Name96) is left out
      assertTrue(text.contains("Alice Adams") && text.contains("Name46") && text.contains("Name97"), text);
      // Name60 lies between Name47 and Name96, so it belongs to the left-out page.
      assertFalse(text.contains("Name60"), text);
    }
  }

  @Test
  void anEncryptionKeepsItsUserPasswordKeyLengthAndPermissions() throws Exception {
    TestReports t = TestReports.create();
    PDFParameter p = new PDFParameter();
    // The asserts below show what these settings give: a key length of 40, printing allowed and
    // modifying refused.
    p.setEncryption(false, "user", "owner", 4);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToPDFStream(t.run(t.newSetEngine()).getCommunicator(), out, p, null);
    // Opened with the user password, so the permissions checked are those granted to the user.
    try (PDDocument d = Loader.loadPDF(out.toByteArray(), "user")) {
      assertEquals(40, d.getEncryption().getLength());
      assertTrue(d.getCurrentAccessPermission().canPrint());
      assertFalse(d.getCurrentAccessPermission().canModify());
      assertTrue(new PDFTextStripper().getText(d).contains("Alice Adams"));
    }
  }
}
