/*
 * Runs the sample report once for the whole class and reads the result through its JCommunicator.
 * The tests cover page access, text search forward and backward, writing a page to bytes and
 * reading it back, printing to a file-backed print service as PostScript, and the table of
 * contents built from anchored objects. All tests but the last share the static communicator; the
 * contents test runs its own report because it turns on anchors.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetBoolean;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.datastream.FindResult;
import jet.datastream.TOCNode;
import jet.export.print.JReportSwingPrinter;
import jet.ie.io.PJFDataInput;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import printer.FilePrinter;

/** Reads, searches, prints and stores the result of a report run through its communicator. */
class ResultTest {

	/**
	 * Set once before all tests; static because the BeforeAll method is static.
	 */
	static JCommunicator comm;

	/** The texts of the fields under the result, in layout order. */
	static List<String> texts(JRObjectResult r) {
		List<String> out = new ArrayList<>();
		collect(r, out);
		return out;
	}

	/**
	 * The two checks are independent, so an object that is both a field and a container adds its
	 * own text before its children's.
	 */
	private static void collect(JRObjectResult r, List<String> out) {
		if (r instanceof DSField)
			out.add(((DSField) r).getText());
		if (r instanceof DSContainer) {
			DSContainer c = (DSContainer) r;
			for (int i = 0; i < c.size(); i++)
				collect(c.getObject(i), out);
		}
	}


	@BeforeAll
	static void run() throws Exception {
		TestReports t = TestReports.create();
		comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
	}

	@Test
	void readsPagesAndTheirStream() throws Exception {
		assertEquals(1, comm.getNumberOfPages());
		DSPage page = comm.getPage(1);
		// Pages are numbered from 1 but data streams from 0; asking for page 2 of a one-page
		// result gives null.
		assertSame(comm.getDataStream(0), page.getDataStream());
		assertSame(comm, page.getCommunicator());
		assertNotNull(comm.getHeaderInfo(0));
		assertNull(comm.getPage(2));
	}

	@Test
	void findsTextForwardAndBackward() throws Exception {
		// The arguments are the text, the start page, match case and whole words only, as the
		// assertion messages below show.
		FindResult next = comm.findNext("customer", 1, false, false);
		assertNotNull(next);
		assertEquals(1, next.getPageNum());
		assertEquals(TestReports.TITLE, next.getField().getText());
		assertEquals(0, next.getIndex());
		// The index is the match's character offset in the field's text: in "Customer list",
		// "list" starts after nine characters.
		assertEquals(9, comm.findPrev("list", 1, true, false).getIndex());
		assertNull(comm.findNext("customer", 1, true, false), "case is matched");
		// "li" is only part of the word "list", so a whole-word search fails.
		assertNull(comm.findNext("Customer li", 1, false, true), "whole words only");
	}

	@Test
	void pagesRoundTripThroughTheirBinaryForm() throws Exception {
		DSPage page = comm.getPage(1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		page.write(new DataOutputStream(bytes));
		// length() must predict the exact number of bytes written.
		assertEquals(page.length(), bytes.size());
		// as the data stream reads a page back from its spool file
		PJFDataInput in = new PJFDataInput(new ByteArrayInputStream(bytes.toByteArray()));
		// The object type comes first and is read by the caller, as the data stream does before
		// readPage; readPage then reads the rest, and nothing may remain.
		assertEquals(page.getObjectType(), in.readInt());
		DSPage copy = new DSPage(page.getDataStream(), 0);
		copy.readPage(in, page.getDataStream());
		assertEquals(0, in.available());
		assertEquals(page.getPageNum(), copy.getPageNum());
		assertEquals(page.getPageArea(), copy.getPageArea());
		assertEquals(texts(page), texts(copy));
	}

	@Test
	void printsThePagesToAPrinter(@TempDir File dir) throws Exception {
		File ps = new File(dir, "report.ps");
		// Registers a print service that writes to the file, so the printer named below can be
		// found by name.
		PrintServiceLookup.registerService(new FilePrinter("TestPrinter", ps));
		// silently on the printer named, as the engine bean prints through the JDK 1.4 print viewer
		JReportSwingPrinter.printJDK14(null, comm, true, false, null, false, "TestPrinter", null, null, null);
		String text = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("%!PS"));
		// Splitting on the page marker gives one more piece than there are markers.
		assertEquals(1, text.split("%%Page: ").length - 1, "one page");
		// the letter page in points, as Java printing measures it
		assertTrue(java.util.regex.Pattern.compile("/PageSize \\[612(\\.0)? 792(\\.0)?\\]").matcher(text).find(), text.substring(0, Math.min(text.length(), 2000)));
		StringBuilder hex = new StringBuilder("<");
		// PostScript carries the title as a hex string, so the bytes are written as two hex digits
		// each between angle brackets.
		for (byte b : TestReports.TITLE.getBytes("ISO-8859-1"))
			hex.append(String.format("%02x", b));
		assertTrue(text.contains(hex + ">"), "the title is shown on the page");
		comm.getPrintable(0);
		assertTrue(comm.getPage(1).isLastPage(), "the only page is the last");
	}

	@Test
	void listsTheAnchoredObjectsInTheTableOfContents() throws Exception {
		TestReports t = TestReports.create();
		((JetBoolean) t.report.getRptBody().getPropertyByName("TOCAnchor")).set(true);
		// Turns on TOCAnchor for the first group panel of each section object, so each region gets
		// an entry.
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				((JetBoolean) ((JetRptGroupPanel) ((JetRptSectionObject) o).getGroupPanels().get(0)).getPropertyByName("TOCAnchor")).set(true);
		TOCNode root = ((JCommunicator) t.run(t.newSetEngine()).getCommunicator()).getDSTOC().getTOCNode();
		// the body's bookmark, the banded object under it and a region entry each, on their page
		assertEquals(t.report.getRptBody().getInstName() + "@1", root.getAnchor() + "@" + root.getPage());
		// The root's first child is the section; its children are the region entries.
		TOCNode section = (TOCNode) root.getNode(0);
		List<String> regions = new ArrayList<>();
		for (int i = 0; i < section.getNodeCount(); i++)
			regions.add(((TOCNode) section.getNode(i)).getNodeDisplayValue() + "@" + ((TOCNode) section.getNode(i)).getPage());
		assertEquals(List.of("East@1", "North@1", "West@1"), regions);
	}
}
