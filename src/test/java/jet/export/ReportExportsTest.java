/*
 * Checks the PDF, XML and printed output of one shared run of the test report: the PDF's page
 * count against the run's, the texts in the XML file, where XML goes when given only a file name,
 * and PostScript from a Java print stream service. The run uses UTF-8, so the files it writes are
 * read back as UTF-8.
 */
package jet.export;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Stack;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import jet.TestReports;
import jet.bean.PDFParameter;
import jet.bean.XmlParameter;
import jet.datastream.Communicator;
import jet.export.print.JReportSwingPrinter;
import jet.export.xml.ExportToXML;
import jet.rptservice.engine.JRptSetEngine;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Exports of one run of the test report. */
class ReportExportsTest {

  /**
   * Set once by run and read by every test.
   */
  static Communicator comm;
  @TempDir Path dir;

  @BeforeAll
  static void run() throws Exception {
    TestReports t = TestReports.create();
    JRptSetEngine se = t.newSetEngine();
    // the report set bean hands its encoding on to the set engine before it runs
    se.setEncoding("UTF-8");
    comm = t.run(se).getCommunicator();
  }

  private static String read(Object file) throws Exception {
    // Takes the file name as an Object because the exports return a raw List or Stack.
    return new String(Files.readAllBytes(new File((String) file).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void pdfHasOnePagePerResultPage() throws Exception {
    List files = ExportEngineForViewer.exportToPDFFile(comm, dir.resolve("r.pdf").toString(), new PDFParameter(), null);
    // One PDF file holds the whole result.
    assertEquals(1, files.size());
    try (PDDocument d = Loader.loadPDF(new File((String) files.get(0)))) {
      assertEquals(comm.getNumberOfPages(), d.getNumberOfPages());
    }
  }

  @Test
  void xmlOfTheResultHoldsTheLaidOutTexts() throws Exception {
    XmlParameter p = new XmlParameter();
    p.setXmlFileName(dir.resolve("r.xml").toString());
    Stack files = ExportToXML.export(comm, p);
    String xml = read(files.get(0));
    // The TotalPage attribute must equal the run's page count.
    assertTrue(xml.contains("TotalPage=\"" + comm.getNumberOfPages() + "\""), xml);
    assertTrue(xml.contains(TestReports.TITLE), xml);
  }

  @Test
  void xmlToABareFileNameGoesToTheWorkingFolder() throws Exception {
    XmlParameter p = new XmlParameter();
    // The nanoTime suffix keeps the name unique, since the file lands in the working folder rather
    // than in a temporary one.
    String name = "h4-bare" + System.nanoTime();
    p.setXmlFileName(name + ".xml");
    try {
      Stack files = ExportToXML.export(comm, p);
      assertTrue(files.contains(name + ".xml"), files.toString());
      assertTrue(read(name + ".xml").contains(TestReports.TITLE));
    } finally {
      // The .xml and any .xsd of the same name are removed even when an assertion fails.
      new File(name + ".xml").delete();
      new File(name + ".xsd").delete();
    }
  }

  @Test
  void printingGoesToAPostScriptStreamService() throws Exception {
    File out = dir.resolve("print.ps").toFile();
    // Looks up factories that turn a Pageable into PostScript written to a stream; f[0] takes the
    // first.
    StreamPrintServiceFactory[] f = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
        DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
    try (FileOutputStream os = new FileOutputStream(out)) {
      PrinterJob job = PrinterJob.getPrinterJob();
      // The service writes into os, so the job prints to the file rather than to a printer.
      job.setPrintService(f[0].getPrintService(os));
      JReportSwingPrinter.printInSameProcess(null, comm, job, true, null, false, null, false, false, false, null, null);
    }
    String ps = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(ps.startsWith("%!PS"));
    // showpage in the output shows that at least one page was printed.
    assertTrue(ps.contains("showpage"));
  }
}
