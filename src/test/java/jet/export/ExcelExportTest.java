/*
 * Exports one run of the test report to Excel in several layouts, to a file and to a stream, and
 * reads each result back with POI. cells flattens every sheet into newline-separated cell values,
 * so a test can look for a whole cell by wrapping it in newlines. The shared run is made once
 * before the tests; tests that add rows or change the report build their own run instead. columns
 * sets the row and column indexes a columned report needs and must be called before that report
 * runs.
 */
package jet.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import jet.TestReports;
import jet.bean.ExcelParameter;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.datastream.Communicator;
import jet.report.JetRptField;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Excel exports of one run of the test report, each read back with POI. */
class ExcelExportTest {

  /**
   * Filled once by run and shared by every test that exports the unchanged report.
   */
  static Communicator comm;
  /**
   * A fresh folder for each test, so file exports never see another test's output.
   */
  @TempDir Path dir;

  @BeforeAll
  static void run() throws Exception {
    TestReports t = TestReports.create();
    comm = t.run(t.newSetEngine()).getCommunicator();
  }

  /** The texts, numbers and formulas of all cells of all sheets, each on a line of its own. */
  static String cells(InputStream in) throws Exception {
    HSSFWorkbook wb = new HSSFWorkbook(in);
    // The leading newline lets the first cell match the newline-framed search as well.
    StringBuilder sb = new StringBuilder("\n");
    for (int s = 0; s < wb.getNumberOfSheets(); s++) {
      HSSFSheet sheet = wb.getSheetAt(s);
      for (Iterator rows = sheet.rowIterator(); rows.hasNext();) {
        for (Iterator cs = ((HSSFRow) rows.next()).cellIterator(); cs.hasNext();) {
          HSSFCell c = (HSSFCell) cs.next();
          // Blank, boolean and error cells are skipped; numbers are cut to a long, so 120.0 is
          // written as 120 and 2.5 as 2.
          if (c.getCellType() == HSSFCell.CELL_TYPE_STRING)
            sb.append(c.getRichStringCellValue().getString()).append('\n');
          else if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
            sb.append((long) c.getNumericCellValue()).append('\n');
          else if (c.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
            sb.append(c.getCellFormula()).append('\n');
        }
      }
    }
    return sb.toString();
  }

  static void assertHoldsTheCustomers(String cells) {
    for (Object[] row : TestReports.CUSTOMERS) {
      // Columns 1 and 3 of each customer row must each appear as a whole cell.
      assertTrue(cells.contains("\n" + row[1] + "\n"), cells);
      assertTrue(cells.contains("\n" + row[3] + "\n"), cells);
    }
  }

  private String file(ExcelParameter p) throws Exception {
    // Only the first file the export returns is read.
    List files = ExportEngine.exportToExcelFile(comm, dir.resolve("r.xls").toString(), p, null);
    try (InputStream in = new FileInputStream((String) files.get(0))) {
      return cells(in);
    }
  }

  private String stream(ExcelParameter p) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngine.exportToExcelStream(comm, out, p, null);
    return cells(new ByteArrayInputStream(out.toByteArray()));
  }

  @Test
  void biff8ThroughPoi() throws Exception {
    ExcelParameter p = new ExcelParameter();
    p.setBiff8(true);
    assertHoldsTheCustomers(file(p));
    assertHoldsTheCustomers(stream(p));
  }

  @Test
  void newLayoutWritesTheGroupSumsAsFormulas() throws Exception {
    ExcelParameter p = new ExcelParameter();
    p.setNewExcelLayout(true);
    String cells = file(p);
    assertHoldsTheCustomers(cells);
    // one sum formula per region footer
    assertEquals(3, cells.split("SUM\\(").length - 1, cells);
    assertHoldsTheCustomers(stream(p));
  }

  @Test
  void newLayoutSumOfAGroupOverTwoSheetsNamesEachCellsSheet() throws Exception {
    TestReports t = TestReports.create();
    try (java.sql.Connection c = java.sql.DriverManager.getConnection(t.jdbcUrl, "SA", "");
        java.sql.PreparedStatement st = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, ?, 1)")) {
      // Customers 6 to 47 go to Bulk and 48 to 57 to East, each with 1 in the fourth column.
      for (int i = 6; i <= 57; i++) {
        st.setInt(1, i);
        st.setString(2, "Name" + i);
        st.setString(3, i <= 47 ? "Bulk" : "East");
        st.executeUpdate();
      }
    }
    Communicator big = t.run(t.newSetEngine()).getCommunicator();
    ExcelParameter p = new ExcelParameter();
    p.setNewExcelLayout(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngine.exportToExcelStream(big, out, p, null);
    String cells = cells(new ByteArrayInputStream(out.toByteArray()));
    // East's rows start on the first sheet and end on the second: its sum names the sheet of each cell
    String east = cells.substring(cells.indexOf("SUM(", cells.indexOf("Name57")));
    east = east.substring(0, east.indexOf('\n'));
    // Both sheets must be named in column D, and the regex rules out a bare ! right after ( or a
    // comma, which would be a reference with an empty sheet name.
    assertTrue(east.contains("Sheet1!D") && east.contains("Sheet2!D") && !east.matches(".*[(,]!.*"), cells);
  }

  @Test
  void v7GridLayout() throws Exception {
    ExcelParameter p = new ExcelParameter();
    assertHoldsTheCustomers(file(p));
    assertHoldsTheCustomers(stream(p));
  }

  /** Gives the report's objects their rows and columns, as the designer does for a columned report. */
  static void columns(JetObject o) {
    int row = 0;
    // row numbers the children that are not fields in order, starting again at 0 on each level of
    // the recursion.
    for (int i = 0; o.getChildren() != null && i < o.getChildren().size(); i++) {
      JetObject c = (JetObject) o.getChildren().get(i);
      JetProperty r = c.nameToProperty("RowIndex");
      if (r != null && c instanceof JetRptField) {
        r.set("1");
        // Fields share row 1 and take column 1 or 2 by whether x is below 6500 units.
        c.nameToProperty("ColumnIndex").set(((JetRptField) c).x.getUnit() < 6500 ? "1" : "2");
      } else if (r != null) {
        r.set("" + (++row));
        c.nameToProperty("ColumnIndex").set("1");
      }
      // Recurses into every child, so nested panels get indexes too.
      columns(c);
    }
  }

  @Test
  void v7ColumnedReportGetsGroupSumFormulas() throws Exception {
    TestReports t = TestReports.create();
    t.report.columned.set(true);
    columns(t.report.getRptBody());
    Communicator columned = t.run(t.newSetEngine()).getCommunicator();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngine.exportToExcelStream(columned, out, new ExcelParameter(), null);
    String cells = cells(new ByteArrayInputStream(out.toByteArray()));
    assertHoldsTheCustomers(cells);
    // the footer sums of the three regions become sums over the amount column
    assertEquals(3, cells.split("SUM\\(Sheet1!B").length - 1, cells);
  }

  @Test
  void v7ColumnedSumOfAGroupOverTwoSheetsTakesTheRowsOfBoth() throws Exception {
    TestReports t = TestReports.create();
    // rows 6 to 47 in region Bulk, 48 to 57 in East
    try (java.sql.Connection c = java.sql.DriverManager.getConnection(t.jdbcUrl, "SA", "");
        java.sql.PreparedStatement st = c.prepareStatement("INSERT INTO CUSTOMERS SELECT N, CAST(? AS VARCHAR(10)) || N,"
            + " CASE WHEN N <= ? THEN CAST(? AS VARCHAR(10)) ELSE ? END, 1 FROM UNNEST(SEQUENCE_ARRAY(?, ?, 1)) AS T(N)")) {
      // Bound in order: name prefix, last Bulk row, the two regions, then the range start and end.
      Object[] values = {"Name", 47, "Bulk", "East", 6, 57};
      for (int i = 0; i < values.length; i++)
        st.setObject(i + 1, values[i]);
      st.executeUpdate();
    }
    t.report.columned.set(true);
    // A sheet holds 40 rows, which pushes the later rows onto Sheet2.
    t.report.rowsPerSheet.set(40);
    columns(t.report.getRptBody());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngine.exportToExcelStream(t.run(t.newSetEngine()).getCommunicator(), out, new ExcelParameter(), null);
    String cells = cells(new ByteArrayInputStream(out.toByteArray()));
    // East starts on the first sheet and ends on the second: one sum takes its rows of both
    assertTrue(cells.matches("(?s).*SUM\\(Sheet1!B[0-9:B]+,Sheet2!B[0-9:B]+\\).*"), cells);
  }
}
