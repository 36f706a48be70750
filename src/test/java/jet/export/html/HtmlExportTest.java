/*
 * Exports the test report as HTML in several layouts and checks the files and links written. run
 * adds a REGION field to the first group header, flagged to go to its group's detail, optionally
 * starts each group on a new page and runs with UTF-8 output; the shared communicator uses new
 * pages, giving one page each for East, North and West. Tests cover single and multi-file output,
 * page ranges, external or embedded CSS, body and style sheet streams, a stop while streaming, the
 * pipe exporter, drill pages and DHTML frames. Two tests insert rows into the fixture database and
 * run their own report.
 */
package jet.export.html;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jet.JRStopEngineException;
import jet.TestReports;
import jet.bean.Filenames;
import jet.bean.HtmlParameter;
import jet.export.ExportEngineForViewer;
import jet.report.JetRptField;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.rptengine.JCommunicator;
import jet.rptservice.engine.JRptSetEngine;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HTML exports of one run of the test report, each region on its own page (3 pages), and of a longer one. */
class HtmlExportTest {

  static JCommunicator comm;
  @TempDir Path dir;

  @BeforeAll
  static void run() throws Exception {
    comm = run(TestReports.create(), true);
  }

  /** Runs the test report, REGION in its group header going to the detail of its group. */
  static JCommunicator run(TestReports t, boolean onNewPage) throws Exception {
    // The first section object among the body's children holds the group panels; get fails if
    // there is none.
    JetRptSectionObject section = (JetRptSectionObject) t.report.getRptBody().getChildren().stream()
        .filter(JetRptSectionObject.class::isInstance).findFirst().get();
    JetRptGroupHeaderPanel header = ((JetRptGroupPanel) section.getGroupPanels().get(0)).getHeader();
    header.onNewPage.set(onNewPage);
    // The region field spans 13000 to 19000 units, inside the 43200 header width.
    header.width.setUnitValue(43200);
    // the group-by field in the group header, set to go to the detail of its group
    JetRptField region = ObjectLogicFactory.getSimpleComponentLogic().createSimpleField("REGION", "REGION",
        SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
    region.x.setUnitValue(13000);
    region.width.setUnitValue(6000);
    region.height.setUnitValue(1037);
    region.gotoDetail.set(true);
    ObjectLogicFactory.getBasicComponentLogic().add(header, region);
    JRptSetEngine se = t.newSetEngine();
    // UTF-8 output matches the charset read decodes with.
    se.setEncoding("UTF-8");
    return (JCommunicator) t.run(se).getCommunicator();
  }

  private String read(Object file) throws Exception {
    // Path.resolve returns an absolute argument unchanged, so read takes both bare names and the
    // full paths the exports return.
    return new String(Files.readAllBytes(dir.resolve((String) file)), StandardCharsets.UTF_8);
  }

  private List export(String name, HtmlParameter p) throws Exception {
    return ExportEngineForViewer.exportToHtmlFile(comm, dir.resolve(name).toString(), p, null);
  }

  @Test
  void oneFileHoldsEveryPageAndARangeOnlyItsPages() throws Exception {
    HtmlParameter p = new HtmlParameter();
    p.setIsExportToMultiFiles(false);
    Properties nls = new Properties();
    // The page-number text comes from these NLS properties, its tokens filled in per page, so the
    // last page reads "Page 3 of 3".
    nls.put("4000107", "Page @CurrentPageNumber; of @TotalPageNumber;");
    p.setNLSProperties(nls);
    // Single-file mode returns exactly the one path it was given.
    assertEquals(List.of(dir.resolve("r.html").toString()), export("r.html", p));
    String html = read("r.html");
    for (Object[] row : TestReports.CUSTOMERS)
      assertTrue(html.contains(">" + row[1] + "<"), (String) row[1]);
    assertTrue(html.contains("<style type=\"text/css\">") && html.contains("Page 3 of 3"), html);

    // The range {2, 2} is page 2 alone, North's, with Eve but neither East's Alice nor West's
    // Carol.
    p.setExportPageNumberRange(new int[][] {{2, 2}});
    export("range.html", p);
    html = read("range.html");
    assertTrue(html.contains("Eve Evans") && !html.contains("Alice Adams") && !html.contains("Carol Clark"), html);
  }

  @Test
  void onePerPageWithNavigationAndExternalOrEmbeddedCss() throws Exception {
    // Default parameters write one file per page plus the style sheet: three pages and m.css make
    // four.
    List files = export("m.html", new HtmlParameter());
    assertEquals(4, files.size());
    assertTrue(read("m.css").contains(".pagenum{"));
    String second = read("m_2.html");
    assertTrue(second.contains("href=\"m.css\"") && second.contains("Eve Evans") && !second.contains("Alice Adams"), second);
    assertTrue(second.contains("<a href=\"m_1.html\" title=\"HTML_PREV\">") && second.contains("<a href=\"m_3.html\" title=\"HTML_NEXT\">"), second);

    HtmlParameter p = new HtmlParameter();
    p.setEmbededCSS(true);
    // With embedded CSS no sheet file is written, leaving the three pages.
    assertEquals(3, export("e.html", p).size());
    assertTrue(read("e_1.html").contains(".pagenum{") && !read("e_1.html").contains(".css\""));
  }

  @Test
  void bodyAndStyleSheetGoToTheirStreams() throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream(), css = new ByteArrayOutputStream();
    // The CSS stream comes before the body stream in the arguments.
    ExportEngineForViewer.exportHtmlBodyToStream(comm, css, body, new HtmlParameter(), dir.toString(), null);
    String html = body.toString(StandardCharsets.UTF_8);
    assertTrue(html.contains("Alice Adams") && html.contains("Eve Evans") && html.contains("Dan Dorsey"), html);
    // Only body content is streamed, with no head element.
    assertFalse(html.contains("<head>"));
    assertTrue(css.toString().contains(".pagenum{"));
  }

  @Test
  void aStopWhileTheBodyIsStreamedEndsTheExportAsStopped() throws Exception {
    // five more regions, each on a page of its own
    TestReports t = TestReports.create();
    try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
        PreparedStatement ps = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, ?, ?)")) {
      // Ids 6 to 10 each get a region of their own, so the report grows from three pages to eight.
      for (int i = 6; i <= 10; i++) {
        ps.setInt(1, i);
        ps.setString(2, "Row " + i);
        ps.setString(3, "Region " + i);
        ps.setInt(4, i);
        ps.executeUpdate();
      }
    }
    JCommunicator stopped = run(t, true);
    // the viewer stops the report's engine as the first part of the body reaches it
    OutputStream body = new ByteArrayOutputStream() {
      @Override
      public void write(byte[] b, int off, int len) {
        // Every write stops the engine before passing its bytes on, so the stop lands while pages
        // remain.
        stopped.getReportEngine(0).stop();
        super.write(b, off, len);
      }
    };
    // The export ends with JRStopEngineException instead of finishing the remaining pages.
    assertThrows(JRStopEngineException.class, () -> ExportEngineForViewer.exportHtmlBodyToStream(stopped,
        new ByteArrayOutputStream(), body, new HtmlParameter(), dir.toString(), null));
  }

  @Test
  void pipeListsEachPageFileAsItIsWritten() throws Exception {
    HtmlParameter p = new HtmlParameter();
    // Page links are this URL followed by a zero-based page index, so page 2 links to n=0 and n=2.
    p.setUrl("page?n=");
    // as the engine bean pipes a communicator it has run
    Filenames names = new HtmlPipeExporter(null, null).start(comm, p, dir.resolve("p.html").toString());
    // getFilename takes a zero-based page index; the first page file is p_1.html.
    assertEquals("p_1.html", names.getFilename(0));
    assertEquals("p_3.html", names.getFilename(2));
    assertNull(names.getFilename(3), "three pages, then the pipe ends");
    String second = read("p_2.html");
    assertTrue(second.contains("Eve Evans") && second.contains("href=\"page?n=0\"") && second.contains("href=\"page?n=2\""), second);
  }

  @Test
  void drillPageShowsTheRecordsOfItsGroup() throws Exception {
    HtmlParameter p = new HtmlParameter();
    p.setIsIncludeDrillDownFile(true);
    List files = export("r.html", p);
    // the group header's REGION links to the drill page of its group
    assertTrue(files.contains(dir.resolve("r_East.html").toString()), files.toString());
    assertTrue(read("r_1.html").contains("<a href=\"r_East.html\" >"));
    String html = read("r_East.html");
    assertTrue(html.contains("Alice Adams") && html.contains("Bob Brown") && !html.contains("Eve Evans"), html);
    // The drill page links back to its group's anchor on page 1.
    assertTrue(html.contains("href=\"r_1.html#r_East\""), html);
  }

  @Test
  void drillPagesOfGroupsThatRunOverPagesHoldAllTheirRows() throws Exception {
    TestReports t = TestReports.create();
    String[] regions = {"East", "North", "South", "West"};
    Map<String, List<String>> names = new HashMap<>();
    for (Object[] row : TestReports.CUSTOMERS)
      names.computeIfAbsent((String) row[2], r -> new ArrayList<>()).add((String) row[1]);
    try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
        PreparedStatement ps = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, ?, ?)")) {
      for (int i = 6; i <= 200; i++) {
        ps.setInt(1, i);
        ps.setString(2, "Row " + i);
        // i % 4 cycles South, West, East, North from i = 6, adding 48 or 49 rows to each region;
        // South is new to the fixture.
        ps.setString(3, regions[i % 4]);
        ps.setInt(4, i);
        ps.executeUpdate();
        names.computeIfAbsent(regions[i % 4], r -> new ArrayList<>()).add("Row " + i);
      }
    }
    HtmlParameter p = new HtmlParameter();
    p.setIsIncludeDrillDownFile(true);
    // Without new pages the groups flow on and fill exactly five pages: dr_5 exists, dr_6 does
    // not.
    List files = ExportEngineForViewer.exportToHtmlFile(run(t, false), dir.resolve("dr.html").toString(), p, null);
    assertTrue(files.contains(dir.resolve("dr_5.html").toString()) && !files.contains(dir.resolve("dr_6.html").toString()), files.toString());
    // The style sheet is kept and the temporary dr.tmp is gone once the export ends.
    assertTrue(Files.exists(dir.resolve("dr.css")) && !Files.exists(dir.resolve("dr.tmp")));
    String pages = "";
    for (int n = 1; n <= 5; n++)
      pages += read("dr_" + n + ".html");
    for (String region : regions) {
      // each group runs over two pages, the second repeating its header with the link
      assertEquals(3, pages.split("<a href=\"dr_" + region + ".html\" >", -1).length, region);
      String html = read("dr_" + region + ".html");
      // Each drill page holds every name of its own region and none from any other.
      names.forEach((r, list) -> list.forEach(n -> assertEquals(r.equals(region), html.contains(">" + n + "<"), region + ": " + n)));
    }
  }

  @Test
  void dhtmlFramesTheTableOfContentsBesideThePages() throws Exception {
    HtmlParameter p = new HtmlParameter();
    p.setDhtml(true);
    List files = export("d.html", p);
    // d_12_3.html is the third page's file.
    assertTrue(files.contains(dir.resolve("d_12_3.html").toString()), files.toString());
    String frames = read("d_1.html");
    // d_1 is the frame set, loading d_11 (the table of contents) and d_12_1 (page 1).
    assertTrue(frames.contains("src=\"d_11.html\"") && frames.contains("src=\"d_12_1.html\"") && frames.contains("HREF=\"d_12_1.html\""), frames);
    String toc = read("d_11.html");
    assertTrue(toc.contains("<div class=\"tocNode\"") && toc.contains("function fold(obj)"), toc);
    // Takes the first img src of the contents page; it must be a non-empty gif the export wrote
    // and listed.
    String icon = toc.replaceFirst("(?s).*?<img src=\"([^\"]+)\".*", "$1");
    assertTrue(icon.endsWith(".gif") && files.contains(dir.resolve(icon).toString()) && dir.resolve(icon).toFile().length() > 0, icon);
    assertTrue(read("d_12_1.html").contains("Alice Adams"));
  }
}
