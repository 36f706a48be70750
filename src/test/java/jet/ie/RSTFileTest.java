/*
 * Runs the sample report, saves its result to an .rst file as the engine bean does, and opens it
 * again through JREngine. The original and the reopened result are compared by a depth-first list
 * of every object and by a comma-delimited text export. A second test saves a result with one
 * region per page, exports only listed pages, and checks which page a page-limited reopen marks as
 * last.
 */
package jet.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.TestReports;
import jet.bean.ExportInfo;
import jet.bean.JREngine;
import jet.bean.TextParameter;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSSubStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.ExportEngineForViewer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A laid-out result saved to a result file and opened again, as the engine bean does. */
class RSTFileTest {

  @TempDir Path dir;

  /** Type, template index and place of each result object under r; the text of each field. */
  private static void objects(JRObjectResult r, List<String> out) {
    // The key is type and template index; bounds are added only for visible results that have a
    // template.
    String s = r.getObjectType() + "#" + r.getTemplateIndex();
    if (r instanceof JRVisiableResult && r.getTemplate() != null)
      s += " " + ((JRVisiableResult) r).getUnitBounds();
    out.add(r instanceof DSField ? s + " " + ((DSField) r).getText() : s);
    // Children are visited in order, depth first, so two lists are equal only if structure and
    // order match.
    if (r instanceof DSContainer)
      for (int i = 0; i < ((DSContainer) r).size(); i++)
        objects(((DSContainer) r).getObject(i), out);
  }

  private static List<String> objects(Communicator comm) throws Exception {
    List<String> out = new ArrayList<>();
    // Only page 1 is walked; the page-count check covers the rest.
    objects(comm.getPage(1), out);
    return out;
  }

  private static String csv(Communicator comm) throws Exception {
    TextParameter p = new TextParameter();
    // Not a normal text file but delimited by commas, so strings come out quoted, as in
    // "North","East"; decoding as ISO-8859-1 keeps each byte as one character.
    p.setNormalTextFile(false);
    p.setDelimiter(',');
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToTextStream(comm, out, p, null);
    return out.toString("ISO-8859-1");
  }

  /** Saves the result to r.rst as JREngine.exportToRst saves the current view's result; the file's name. */
  private String save(TestReports t, Communicator comm) throws Exception {
    String file = dir.resolve("r.rst").toString();
    RSTExporter exporter = RSTExporterFactory.createRSTExporter(0, file);
    exporter.setCommunicators(t.reportName(), t.viewName(), comm);
    Hashtable infos = new Hashtable();
    Vector views = new Vector();
    // Each report name maps to a Vector of String arrays whose first element is a view name; here
    // one view with two empty fields.
    views.add(new String[] {t.viewName(), "", ""});
    infos.put(t.reportName(), views);
    exporter.setReportInfos(infos);
    exporter.saveRSTFile();
    return file;
  }

  @Test
  void aSavedResultOpensWithItsObjectsTypesPlacesAndTexts() throws Exception {
    TestReports t = TestReports.create();
    Communicator comm = t.run(t.newSetEngine()).getCommunicator();
    String file = save(t, comm);

    // A null page list opens every page of the file.
    Communicator back = new JREngine().getCommunicator(file, (int[]) null);
    assertEquals(comm.getNumberOfPages(), back.getNumberOfPages());
    assertEquals(objects(comm), objects(back));
    String csv = csv(back);
    assertEquals(csv(comm), csv);
    assertTrue(csv.contains("\"North\",\"East\"\r\n\"Eve Evans\",\"10\"\r\n\"\",\"10.0\""), csv);
    // the last row read, as a subreport's return value is taken
    for (Communicator c : new Communicator[] {comm, back})
      assertEquals("Eve Evans", ((DSSubStream) c.getDataStream(1)).getLastRecord().getCell("NAME").toString());
  }

  @Test
  void theListedPagesOfASavedResultAreExported() throws Exception {
    TestReports t = TestReports.create();
    // each region on its own page: East, North, West
    TestReports.group(t.report.getRptBody()).getHeader().onNewPage.set(true);
    ExportInfo info = new ExportInfo();
    info.setRstName(save(t, t.run(t.newSetEngine()).getCommunicator()));
    // With pages East, North, West, pages 2 and 3 are North and West, so Eve Evans and Carol Clark
    // appear and East's Alice Adams does not.
    info.setPageNums(new int[] {2, 3});
    info.setFileName(dir.resolve("r.txt").toString());
    assertTrue(new JREngine().exportToText(info, new TextParameter()));
    String text = new String(java.nio.file.Files.readAllBytes(dir.resolve("r.txt")), "ISO-8859-1");
    assertTrue(text.contains("Eve Evans") && text.contains("Carol Clark") && !text.contains("Alice Adams"), text);
    // printed, the last listed page is the last page
    Communicator listed = new JREngine().getCommunicator(info.getRstName(), new int[] {1, 2});
    // getPrintable counts from 0 while the listed pages count from 1; of the two pages opened,
    // index 1 is the last.
    assertFalse(((DSPage) listed.getPrintable(0)).isLastPage());
    assertTrue(((DSPage) listed.getPrintable(1)).isLastPage());
  }
}
