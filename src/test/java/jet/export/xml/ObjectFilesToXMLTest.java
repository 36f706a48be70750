/*
 * Converts saved catalog and report files to XML with CATToXML and CLSToXML, and checks that
 * XMLToObject refuses to read XML without the licence. Each converter takes a source path and an
 * output directory and returns a Vector of written paths: the XML first, then a second, non-empty
 * file. It returns null when the source is not of its kind. The catalog saver, the report saver
 * and JetCWriter write the source files before conversion.
 */
package jet.export.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import jet.ReportEnv;
import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectFilesToXMLTest {

  @TempDir Path dir;

  private static String read(Object path) throws Exception {
    return new String(Files.readAllBytes(new File((String) path).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void reportAndCatalogFilesBecomeXmlWithTheirSchema() throws Exception {
    TestReports t = TestReports.create();
    File cat = dir.resolve("TestCatalog.cat").toFile();
    // The catalog must have a file name before saveCatalog can write it.
    t.universe.setFullFileName(cat);
    assertTrue(t.universe.saveCatalog());
    Vector catOut = CATToXML.catToXML(cat.getPath(), dir.toString());
    assertEquals(2, catOut.size(), String.valueOf(catOut));
    String catXml = read(catOut.get(0));
    assertTrue(((String) catOut.get(0)).endsWith(".cat.xml"));
    assertTrue(catXml.contains("CUSTOMERS"), catXml);
    // The saved catalog keeps the JDBC URL, which therefore shows up in the XML.
    assertTrue(catXml.contains(t.jdbcUrl), catXml);
    assertTrue(new File((String) catOut.get(1)).length() > 0);

    File cls = dir.resolve("Customers.cls").toFile();
    ReportLoader.save(t.report, null, cls.getPath());
    Vector clsOut = CLSToXML.clsToXML(cls.getPath(), dir.toString());
    assertEquals(2, clsOut.size(), String.valueOf(clsOut));
    String clsXml = read(clsOut.get(0));
    assertTrue(((String) clsOut.get(0)).endsWith(".cls.xml"));
    assertTrue(clsXml.contains(TestReports.TITLE), clsXml);
    assertTrue(clsXml.contains("REGION"), clsXml);

    // a catalog file is no report: nothing is written
    assertNull(CLSToXML.clsToXML(cat.getPath(), dir.toString()));
  }

  @Test
  void aReportSetFileBecomesXmlWithItsReports() throws Exception {
    TestReports t = TestReports.create();
    String cls = dir.resolve("customers.cls").toString();
    // JetCWriter writes the whole report set, which CLSToXML also accepts; the XML then carries
    // both the title and the query.
    new JetCWriter().write(t.reportSet, cls, t.reportSet.getInstName());
    Vector out = CLSToXML.clsToXML(cls, dir.toString());
    assertNotNull(out);
    String xml = read(out.get(0));
    assertTrue(xml.contains(TestReports.TITLE) && xml.contains(TestReports.QUERY), xml);
  }

  @Test
  void xmlIsNotOpenedWithoutTheLicenceNorAfterARefusedKey() throws Exception {
    File xml = dir.resolve("Report.cls.xml").toFile();
    Files.write(xml.toPath(), "<Report Name='Report'/>".getBytes(StandardCharsets.UTF_8));
    // The read is refused before the check, and again after it with the same error key.
    assertEquals(200073,
        assertThrows(ReadFailureException.class, () -> XMLToObject.toObject(xml.getPath())).getErrorKey());
    // A key that the check refuses, giving -1 in the first slot, must not unlock XML reading.
    assertEquals(-1, ReportEnv.check(new Object(), "admin",
        "00112233445566778899AABBCCDDEEFF0011223344556677", ReportEnv.ENGINE_API)[0]);
    assertEquals(200073,
        assertThrows(ReadFailureException.class, () -> XMLToObject.toObject(xml.getPath())).getErrorKey());
  }
}
