package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.print.PrintServiceLookup;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.Env;
import jet.TestReports;
import jet.export.mail.mailconfig;
import jet.export.print.JReportSwingPrinter;
import jet.jetc.JetCWriter;
import printer.FilePrinter;

/** The report set engine behind the bean's licence check runs the report and hands it to each exporter. */
class JRSetEngineExportTest {

	/** How PostScript shows the text Alice Adams: its bytes in hex. */
	private static final String ALICE_PS = "<416c696365204164616d73>";

	@TempDir Path dir;
	private JREngine bean;
	private ReportSetEngineAPI set;
	private ReportEngineAPI rpt;
	private String home, temp;

	@BeforeEach
	void run() throws Exception {
		// the RTF export and the fax write their temporary files under the report home
		home = Env.homePath;
		temp = Env.temporaryPath;
		Env.homePath = Env.temporaryPath = dir.toString() + File.separator;
		TestReports t = TestReports.create();
		t.universe.setFullFileName(dir.resolve("TestCatalog.cat").toFile());
		String file = path("customers.cls");
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);
		bean.setReportName(file);
		bean.setSingleThread(true);
		// the bean's own report set engine (its exports go back through the bean to it), driven
		// directly behind the bean's licence check, which hands it out only with a valid key
		set = TestReports.setEngineOf(bean);
		set.initReportSetEngine(new String[] {t.reportName()}, new String[] {path("r.rst")}, new boolean[] {false},
				new String[] {path("r.rsd")}, new boolean[] {false});
		rpt = set.getReportEngineAPI(t.reportName());
		rpt.runReport();
		rpt.getCommunicator().waitFinished();
	}

	@AfterEach
	void restore() {
		Env.homePath = home;
		Env.temporaryPath = temp;
	}

	private String path(String name) {
		return dir.resolve(name).toString();
	}

	private ExportInfo to(String name) {
		ExportInfo info = new ExportInfo();
		info.setFileName(path(name));
		return info;
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.ISO_8859_1);
	}

	@Test
	void eachFormatGetsAFileWithTheRows() throws Exception {
		assertTrue(rpt.exportToPDF(to("r.pdf"), new PDFParameter()));
		try (PDDocument d = Loader.loadPDF(new File((String) rpt.getAllPdfFile().get(0)))) {
			assertEquals(1, d.getNumberOfPages());
		}
		assertTrue(rpt.exportToHtml(to("r.html"), new HtmlParameter()));
		assertTrue(read((String) rpt.getAllHtmlFile().get(0)).contains("Alice Adams"));
		assertTrue(rpt.exportToDhtml(to("d.html"), new HtmlParameter()));
		// the DHTML frame set, and the page of its content frame
		assertTrue(read("d_1.html").contains("<FRAMESET"));
		assertTrue(read("d_12_1.html").contains("Alice Adams"));
		ExcelParameter xls = new ExcelParameter();
		xls.setBiff8(true);
		assertTrue(rpt.exportToXls(to("r.xls"), xls));
		assertTrue(new File((String) rpt.getAllXlsFile().get(0)).length() > 0);
		assertTrue(rpt.exportToRtf(to("r.rtf"), new RtfParameter()));
		assertTrue(read((String) rpt.getAllRtfFile().get(0)).startsWith("{\\rtf1"));
		assertTrue(rpt.exportToText(to("r.txt"), new TextParameter()));
		assertTrue(read("r.txt").contains("Alice Adams"));
		assertTrue(rpt.exportToPS(to("r.ps"), new PSParameter()));
		// the texts are drawn as outlines here
		assertTrue(read("r.ps").startsWith("%!PS") && read("r.ps").contains("%%Page: 1 1"));
		assertTrue(rpt.exportToXML(to("r.xml"), new XmlParameter()));
		assertTrue(read((String) rpt.getAllXMLFile().get(0)).contains("Alice Adams"));
		// the result file exporters take the view's result, then the set writes them
		assertTrue(rpt.exportRST());
		assertTrue(set.saveRST());
		assertTrue(new File(path("r.rst")).length() > 0);
		assertTrue(rpt.exportRSD());
		assertTrue(set.saveRSD());
		assertTrue(new File(path("r.rsd")).length() > 0);
		// the pipe stops the run when it has written the last page
		Filenames pipe = rpt.exportToHtmlPipe(to("p.html"), new HtmlParameter(), null);
		assertTrue(read(pipe.getFilename(0)).contains("Alice Adams"));
		assertNull(pipe.getFilename(1));
	}

	@Test
	void exportToGivesTheExcelResult() throws Exception {
		java.util.Hashtable<String, Object> p = new java.util.Hashtable<>();
		p.put("export_type", "6");
		p.put("export_file_name", path("t.xls"));
		assertTrue(bean.exportTo(p));
	}

	@Test
	void runsTheReportAgainFromItsResultFile() throws Exception {
		assertTrue(rpt.exportRSD());
		assertTrue(set.saveRSD());
		// as the bean's runReport(rsdName) loads the file and hands it to its report set engine
		JREngine again = new JREngine();
		again.setSingleThread(true);
		java.lang.reflect.Method load = JREngine.class.getDeclaredMethod("loadRSDInfo", String.class);
		load.setAccessible(true);
		jet.rptservice.pub.RSDInfo info = (jet.rptservice.pub.RSDInfo) load.invoke(again, path("r.rsd"));
		JRSetEngine rsd = (JRSetEngine) TestReports.setEngineOf(again);
		rsd.runReport(info);
		String name = info.getRptSet(0).getOpenedRptNames()[0];
		// the set read from the file is prepared and preinitialized: its report's engine is made and runs
		jet.rptengine.JCommunicator comm = (jet.rptengine.JCommunicator) rsd.getCommunicator(name, null, true);
		assertNotNull(comm);
		comm.waitFinished();
		assertTrue(comm.isEngineFinished());
		// each column of the file is bound to its own mapping name: the page shows the rows as the first run did
		assertNull(again.getThreadError());
		assertEquals(TestReports.TITLE + " East East Alice Adams 120 Bob Brown 80 200.0 North East Eve Evans 10 10.0"
				+ " West East Carol Clark 200 Dan Dorsey 50 250.0", String.join(" ", jet.rptengine.ReportRunTest.texts(comm.getPage(1))));
	}

	@Test
	void anEvaluationCopysPdfPagesCarryTheMark() throws Exception {
		// a result run without a licence is an evaluation copy, marked in cyan as in HTML and RTF
		assertEquals(1, ((jet.datastream.DataStream) rpt.getCommunicator().getDataStream(0)).ie());
		assertTrue(rpt.exportToPDF(to("e.pdf"), new PDFParameter()));
		try (PDDocument d = Loader.loadPDF(new File(path("e.pdf")))) {
			java.awt.image.BufferedImage page = new org.apache.pdfbox.rendering.PDFRenderer(d).renderImage(0);
			int cyan = 0;
			for (int x = 0; x < page.getWidth(); x++)
				for (int y = 0; y < page.getHeight(); y++)
					if ((page.getRGB(x, y) & 0xffffff) == (java.awt.Color.CYAN.getRGB() & 0xffffff))
						cyan++;
			assertTrue(cyan > 100, "cyan pixels: " + cyan);
		}
	}

	@Test
	void mailFaxAndPrint() throws Exception {
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		server.start();
		String host = mailconfig.SMTPServerIP;
		int port = mailconfig.SMTPServerPort;
		try {
			mailconfig.SMTPServerIP = "127.0.0.1";
			mailconfig.SMTPServerPort = server.getSmtp().getPort();
			MailInformation mi = new MailInformation();
			mi.setMailFrom("me@localhost");
			mi.setMailTo("you@localhost");
			mi.setSubject("Customers");
			mi.setMailFormat(JREngine.PLAINTXTMAIL, true);
			rpt.exportToMail(new ExportInfo(), mi);
			assertEquals(1, server.getReceivedMessages().length);
			assertTrue(GreenMailUtil.getWholeMessage(server.getReceivedMessages()[0]).contains("Alice Adams"));
			// the bean's long form hands on its compress-text flag: no empty lines pad the page
			bean.exportToMail("me@localhost", "you@localhost", null, null, "Customers", null, false, JREngine.PLAINTXTMAIL,
					true, -1, -1, false, 20, false, null, false, true, false);
			String text = GreenMailUtil.getWholeMessage(server.getReceivedMessages()[1]);
			assertTrue(text.matches("(?s).*Bob Brown +80\r\n +200\\.0\r\n.*"), text);
		} finally {
			mailconfig.SMTPServerIP = host;
			mailconfig.SMTPServerPort = port;
			server.stop();
		}
		JRFaxServerInfo fax = new JRFaxServerInfo();
		fax.faxnumber = "test" + System.nanoTime();
		assertTrue(rpt.exportToFaxServer(new ExportInfo(), "jet.report.fax.HylaFax.JRHylaFaxServer", fax, new JRCoverInfo()));
		File tif = new File(System.getProperty("java.io.tmpdir"), "fax-" + fax.faxnumber + ".tif");
		assertTrue(tif.length() > 0 && tif.delete());
		File out = dir.resolve("print.ps").toFile();
		String printer = "TestPrinter" + System.nanoTime();
		PrintServiceLookup.registerService(new FilePrinter(printer, out));
		// silently, through the JDK 1.4 print viewer, on the printer named
		bean.printReport(new ExportInfo(), null, true, null, false, null, JReportSwingPrinter.JDK14, printer, null, null);
		assertTrue(read("print.ps").startsWith("%!PS") && read("print.ps").contains(ALICE_PS));
	}
}
