package jet.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jet.Env;
import jet.TestReports;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.datastream.Communicator;
import jet.export.rtf.ExportToRtfFlow;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptReportBody;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.InsertObjectService;
import jet.util.TreeIterater;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RTF, text and PostScript exports of one run of the test report. */
class TextExportsTest {

  /**
   * Built once in run and read by every test.
   */
  static Communicator comm;
  /**
   * The previous temporary path; restore writes it back so the static setting does not outlive
   * this class.
   */
  static String temp;
  @TempDir static Path tempDir;
  /**
   * A fresh folder for each test's export files.
   */
  @TempDir Path dir;

  @BeforeAll
  static void run() throws Exception {
    // the bean hands its temporary folder on to the exporters
    temp = Env.temporaryPath;
    Env.temporaryPath = tempDir.toString();
    TestReports t = TestReports.create();
    comm = t.run(t.newSetEngine()).getCommunicator();
  }

  @AfterAll
  static void restore() {
    Env.temporaryPath = temp;
  }

  private static String read(Object file) throws Exception {
    // ISO-8859-1 maps each byte to one char, so RTF and PostScript bytes come back unchanged for
    // plain string matching.
    return new String(Files.readAllBytes(new File((String) file).toPath()), StandardCharsets.ISO_8859_1);
  }

  /** The text runs of the RTF (written as \\uN characters), one a line. */
  static String rtfText(String rtf) {
    return Pattern.compile("(\\\\uc2\\\\u\\d+\\\\'..\\\\'..)+").matcher(rtf).results()
        .map(r -> Pattern.compile("\\\\uc2\\\\u(\\d+)\\\\'..\\\\'..").matcher(r.group())
            .replaceAll(m -> String.valueOf((char) Integer.parseInt(m.group(1)))))
        .collect(Collectors.joining("\n", "\n", "\n"));
  }

  static void assertHoldsTheCustomers(String out, String before, String after) {
    // Each row's name (index 1) and amount (index 3) must appear framed by before and after; the
    // whole output becomes the failure message.
    for (Object[] row : TestReports.CUSTOMERS) {
      assertTrue(out.contains(before + row[1] + after), out);
      assertTrue(out.contains(before + row[3] + after), out);
    }
  }

  @Test
  void rtfPositionedShapes() throws Exception {
    // The file export returns the paths it wrote; the first is the RTF.
    List files = ExportEngineForViewer.exportToRtfFile(comm, dir.resolve("r.rtf").toString(), new RtfParameter(), null);
    String rtf = read(files.get(0));
    assertTrue(rtf.startsWith("{\\rtf"), rtf);
    assertHoldsTheCustomers(rtfText(rtf), "\n", "\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToRtfStream(comm, out, new RtfParameter(), null);
    // The stream export must carry the same texts as the file.
    assertHoldsTheCustomers(rtfText(out.toString("ISO-8859-1")), "\n", "\n");
  }

  @Test
  void rtfImagesOfRendersCoverTheirFields() throws Exception {
    // as the designer switches the renderers: names to radio buttons, amounts to lists
    TestReports t = TestReports.create();
    TreeIterater ti = new TreeIterater(t.report, true);
    for (Object o; (o = ti.next()) != null;)
      if (o instanceof JetRptDBField f)
        ObjectLogicFactory.getModeRendererLogic().changeRenderer(f, "NAME".equals(f.getInstName()) ? 7 : 8);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToRtfStream(t.run(t.newSetEngine()).getCommunicator(), out, new RtfParameter(), null);
    // Each match is one positioned shape; groups 1 to 4 are its left, top, right and bottom in
    // twips.
    Matcher m = Pattern.compile("\\\\shpleft(\\d+)\\\\shptop(\\d+)\\\\shpright(\\d+)\\\\shpbottom(\\d+)\\\\shpfhdr0\\\\shpbxcolumn")
        .matcher(out.toString("ISO-8859-1"));
    Set<String> lefts = new HashSet<>();
    while (m.find()) {
      lefts.add(m.group(1));
      // a field is 6000 x 1037 units: 1500 x 259 twips, to within a pixel
      assertEquals(1500, Integer.parseInt(m.group(3)) - Integer.parseInt(m.group(1)), 15, m.group());
      assertEquals(259, Integer.parseInt(m.group(4)) - Integer.parseInt(m.group(2)), 15, m.group());
    }
    // Exactly two left edges occur, one for each column of rendered fields.
    assertEquals(Set.of("720", "2345"), lefts);
  }

  @Test
  void rtfCrosstabCellsOfAlignmentZeroAreLeftAligned() throws Exception {
    // the amounts of the names by region, every crosstab field at the first alignment
    TestReports t = TestReports.create();
    JetRptReportBody body = t.report.getRptBody();
    JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(new CrosstableInfo(null, t.dataSet,
        new Vector(List.of(new CTHdFldInfo("REGION", true))), new Vector(List.of(new CTHdFldInfo("NAME", false))),
        new Vector(List.of(new CTSumFldInfo("AMOUNT", "Sum")))));
    // With inheritance off, the crosstab takes the data set assigned on the next line.
    crosstab.dataInherit.set(false);
    crosstab.dataSet.setObject(t.dataSet);
    new InsertObjectService().insertCrosstable(new ActionManagerForService(10, 10), t.report, body, crosstab,
        body.getChildren().size() - 1, 0, 0, null);
    TreeIterater ti = new TreeIterater(crosstab, true);
    // Walks every field inside the crosstab, headers and sums alike, setting alignment 0.
    for (Object o; (o = ti.next()) != null;)
      if (o instanceof JetRptField f)
        f.align.set(0);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToRtfStream(t.run(t.newSetEngine()).getCommunicator(), out, new RtfParameter(), null);
    String rtf = out.toString("ISO-8859-1");
    // "Total" as a run of its own shows that the crosstab's totals were written.
    assertTrue(rtfText(rtf).contains("\nTotal\n"), rtf);
    // each cell that holds a field is left-aligned; the empty ones keep their own alignment
    assertTrue(Pattern.compile("\\\\clshdrawnil\\\\ql\\\\intbl\\\\cellx\\d+ \\{\\{").matcher(rtf).find(), rtf);
    assertFalse(Pattern.compile("\\\\clshdrawnil\\\\q[cjr]\\\\intbl\\\\cellx\\d+ \\{\\{").matcher(rtf).find(), rtf);
  }

  @Test
  void rtfFlowingParagraphs() throws Exception {
    String rtf = read(new ExportToRtfFlow(comm, dir.resolve("f.rtf").toString()).publish().get(0));
    assertTrue(rtf.startsWith("{\\rtf"), rtf);
    // font 0 is Times New Roman, the fonts the texts use come after it
    assertEquals(rtf.indexOf("{\\f0"), rtf.lastIndexOf("{\\f0"), rtf);
    assertHoldsTheCustomers(rtfText(rtf), "\n", "\n");
  }

  @Test
  void textCharacterGrid() throws Exception {
    TextParameter p = new TextParameter();
    p.setNormalTextFile(true);
    String text = read(ExportEngineForViewer.exportToTextFile(comm, dir.resolve("r.txt").toString(), p, null).get(0));
    assertHoldsTheCustomers(text, "", "");
    // Alice's row must come before Eve's in the grid.
    assertTrue(text.indexOf("Alice Adams") < text.indexOf("Eve Evans"), text);
  }

  @Test
  void delimitedTextCsv() throws Exception {
    TextParameter p = new TextParameter();
    p.setNormalTextFile(false);
    // In delimited mode each value is quoted, the amount 120 too, and a row ends in CR LF.
    p.setDelimiter(',');
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToTextStream(comm, out, p, null);
    String csv = out.toString("ISO-8859-1");
    assertTrue(csv.contains("\"Alice Adams\",\"120\"\r\n"), csv);
  }

  @Test
  void postScriptThroughPSPrinter() throws Exception {
    String ps = read(ExportEngineForViewer.exportToPsFile(comm, dir.resolve("r.ps").toString(), new PSParameter(), null).get(0));
    assertTrue(ps.startsWith("%!PS"), ps);
    // the texts are written in the printer's fonts
    assertHoldsTheCustomers(ps, "(", ") show");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToPsStream(comm, out, new PSParameter(), null);
    // The stream export writes the same show operands as the file.
    assertHoldsTheCustomers(out.toString("ISO-8859-1"), "(", ") show");
  }

  @Test
  void postScriptToABareFileNameGoesToTheWorkingFolder() throws Exception {
    // A relative name with a nanoTime suffix avoids clashing with other files; the export must
    // return the name as given and write it to the working directory, and finally removes it even
    // when an assertion fails.
    File f = new File("h4-bare" + System.nanoTime() + ".ps");
    try {
      assertEquals(f.getPath(), ExportEngineForViewer.exportToPsFile(comm, f.getPath(), new PSParameter(), null).get(0));
      assertTrue(read(f.getPath()).startsWith("%!PS"));
    } finally {
      f.delete();
    }
  }
}
