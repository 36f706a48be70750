/*
 * Builds subreports on a second report of the test report set and checks how the set engine lays
 * them out. The cases are a subreport after the main report's rows, one spanning three or more
 * pages, and one in a group footer linked on REGION. Each test creates a fresh TestReports, edits
 * the main report's body before running, then reads the JCommunicator's pages. The helpers add
 * generated customers, join the texts of all pages, find the subreport's result in a page tree,
 * and check that nested results fit inside their parent's height. The last test writes a report to
 * a file beside the set and loads it by that file name.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import jet.TestReports;
import jet.datastream.DSContainer;
import jet.datastream.DSSubBody;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageEnd;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

/** Subreports of the set laid out in their main report by their subreport engines. */
class SubReportTest {

	/**
	 * Shared by the tests and helpers to add objects into bodies, link containers and group
	 * footers.
	 */
	static final BasicComponentLogic BCL = ObjectLogicFactory.getBasicComponentLogic();

	/** A subreport on a second customer report of the set (named by the set's file) with the links. */
	private static JetRptSubReport subReport(TestReports t, List links) {
		// The second report must be in the set before createSubReport, which takes its instance
		// name and current view name; the set is referred to by its file name without the
		// directory.
		JetRptReport sub = t.addReport();
		JetRptSubReport s = ObjectLogicFactory.getSubReportLogic().createSubReport(new File(t.reportSet.getFullFileName()).getName(),
				sub.getInstName(), sub.getCurViewName(), null, links, null, null);
		// Fixed size in units; the layout tests then check how the rows place relative to this box
		// and to the pages.
		s.width.setUnitValue(43200);
		s.height.setUnitValue(3000);
		return s;
	}

	/** Adds customers up to n rows in all, three regions in turn; gives every customer's name. */
	private static List<String> customers(TestReports t, int n) throws Exception {
		// Starts from the names of the fixed CUSTOMERS rows (column 1), so the returned list
		// covers every customer and not only the inserted ones.
		List<String> names = new ArrayList<>();
		for (Object[] row : TestReports.CUSTOMERS)
			names.add((String) row[1]);
		try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
				PreparedStatement st = c.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, ?, ?)")) {
			// Ids continue after the fixed rows: with k fixed rows the ids k+1 to n are inserted,
			// and if n is not above k nothing is inserted.
			for (int i = names.size() + 1; i <= n; i++) {
				st.setInt(1, i);
				st.setString(2, "Customer " + i);
				// The region cycles on the id: id 6 gives 6 % 3 = 0, East; 7 gives North; 8 gives
				// West.
				st.setString(3, new String[] {"East", "North", "West"}[i % 3]);
				st.setInt(4, i);
				st.execute();
				names.add("Customer " + i);
			}
		}
		return names;
	}

	/** The texts of every page of the run, in order. */
	private static List<String> allTexts(JCommunicator comm) throws Exception {
		List<String> texts = new ArrayList<>();
		// Pages are numbered from 1 up to getPageNum inclusive.
		for (int p = 1; p <= comm.getPageNum(); p++)
			texts.addAll(ReportRunTest.texts(comm.getPage(p)));
		return texts;
	}

	/**
	 * Returns the first section object directly under the body, or null when there is none.
	 */
	private static JetRptSectionObject section(JetRptReport r) {
		for (Object o : r.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				return (JetRptSectionObject) o;
		return null;
	}

	/** The result of the subreport under r (a banded object's result is a DSSubReport too). */
	private static DSSubReport found(JRObjectResult r) {
		// A banded section's result is also a DSSubReport, so the template's type is checked to
		// keep the section from being taken for the subreport.
		if (r instanceof DSSubReport && !(r.getTemplate() instanceof JetRptSectionObject))
			return (DSSubReport) r;
		// Depth first in child order, and the first match wins; a result that is not a container
		// fails the loop test at once and returns null.
		for (int i = 0; r instanceof DSContainer && i < ((DSContainer) r).size(); i++) {
			DSSubReport s = found(((DSContainer) r).getObject(i));
			if (s != null)
				return s;
		}
		return null;
	}

	/** Asserts that each part of a subreport under r, and its bodies, hold their results inside them. */
	private static void assertInside(JRObjectResult r) {
		for (int i = 0; r instanceof DSContainer && i < ((DSContainer) r).size(); i++) {
			JRObjectResult child = ((DSContainer) r).getObject(i);
			// Only children of a subreport result or subreport body, or children that are
			// subreport results themselves, are checked; the recursion below still visits every
			// child, so nested parts anywhere in the page are reached.
			if ((r instanceof JDSSubReport || r instanceof DSSubBody || child instanceof JDSSubReport) && child instanceof JRVisiableResult) {
				JRVisiableResult c = (JRVisiableResult) child;
				// The child's bottom edge, y plus height, must not pass the parent's height; the
				// message names both.
				assertTrue(c.getY() + c.getHeight() <= ((JRVisiableResult) r).getHeight(), c + " in " + r);
			}
			assertInside(child);
		}
	}

	@Test
	void laysOutTheSubreportAfterTheMainReport() throws Exception {
		TestReports t = TestReports.create();
		// Finds the index of the page end among the body's children, so the subreport is inserted
		// just before it, after the report's other content; without a page end, get throws.
		int end = 0;
		while (!(t.report.getRptBody().getChildren().get(end) instanceof JetRptPageEnd))
			end++;
		BCL.add(t.report.getRptBody(), subReport(t, null), end);
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine(null, true)).getCommunicator();
		List<String> main = ReportRunTest.texts(comm.getPage(1));
		// The texts of the subreport's result alone, found inside page 1.
		List<String> sub = ReportRunTest.texts(found(comm.getPage(1)));
		// the subreport lists the customers below the main report, as the main report does
		assertTrue(sub.contains("Dan Dorsey"), sub.toString());
		// The page's texts are the subreport's list twice: the first half is the main report's
		// copy and the second half is the subreport's.
		assertEquals(main.subList(0, sub.size()), sub);
		assertEquals(main.subList(sub.size(), main.size()), sub);
	}

	@Test
	@Timeout(120)
	void laysOutASubreportOfThreeAndMorePagesEachRowOnce() throws Exception {
		TestReports t = TestReports.create();
		List<String> names = customers(t, 120);
		// Inserted before the body's last child.
		BCL.add(t.report.getRptBody(), subReport(t, null), t.report.getRptBody().getChildren().size() - 1);
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine(null, true)).getCommunicator();
		List<String> texts = allTexts(comm);
		// each customer in the main report and once more in the subreport
		for (String name : names)
			assertEquals(2, Collections.frequency(texts, name), name + " in " + comm.getPageNum() + " pages");
	}

	/** Master and detail: a subreport in the group footer, linked on REGION to the rows of the group's region. */
	private static void subReportInTheGroupFooter(TestReports t) throws Exception {
		// One link that joins the main report's REGION to the subreport's REGION.
		JetRptSubLinkContainer links = new JetRptSubLinkContainer();
		JetRptSubLink region = new JetRptSubLink();
		region.mainColumn.set("REGION");
		region.subColumn.set("REGION");
		BCL.add(links, region);
		JetRptSubReport s = subReport(t, List.of(links));
		Vector targets = new Vector();
		// The link targets the section of the subreport's own report, looked up through the report
		// name the subreport holds.
		targets.add(section(t.reportSet.getReport(s.report.get())).getInstName());
		links.targetCompInst.set(targets);
		JetRptGroupPanel group = (JetRptGroupPanel) section(t.report).getGroupPanels().get(0);
		// The footer is made 4200 units high and the subreport sits 1100 units down inside it.
		group.getFooter().height.setUnitValue(4200);
		s.y.setUnitValue(1100);
		BCL.add(group.getFooter(), s);
	}

	@Test
	void showsEachGroupTheSubreportRowsOfItsRegion() throws Exception {
		TestReports t = TestReports.create();
		// master and detail: the subreport in the group footer takes the rows whose REGION is the group's
		subReportInTheGroupFooter(t);
		List<String> texts = ReportRunTest.texts(((JCommunicator) t.run(t.newSetEngine(null, true)).getCommunicator()).getPage(1));
		// The first "North" and "West" texts split page 1 into the East, North and West groups, in
		// that order.
		int north = texts.indexOf("North"), west = texts.indexOf("West");
		// Twice in the East range: once from the main rows and once from the East footer's
		// subreport.
		assertEquals(2, texts.subList(0, north).stream().filter("Alice Adams"::equals).count(), texts.toString());
		assertEquals(2, texts.subList(north, west).stream().filter("Eve Evans"::equals).count(), texts.toString());
		// A West customer must not show up in the North range, which proves the link filters the
		// detail by region.
		assertFalse(texts.subList(north, west).contains("Dan Dorsey"), texts.toString());
		assertEquals(2, texts.subList(west, texts.size()).stream().filter("Dan Dorsey"::equals).count(), texts.toString());
	}

	@Test
	@Timeout(120)
	void endsAGroupsLongDetailUnderItsGroupEachRowOnce() throws Exception {
		TestReports t = TestReports.create();
		List<String> names = customers(t, 200);
		// master and detail: each region's footer lists its customers, more than the room left on the page
		subReportInTheGroupFooter(t);
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine(null, true)).getCommunicator();
		List<String> texts = allTexts(comm);
		for (String name : names)
			assertEquals(2, Collections.frequency(texts, name), name + " in " + comm.getPageNum() + " pages");
		// the regions in order: a region's rows, its own and its footer's, all come before the next region's first row
		String[] regions = {"East", "North", "West"}, first = {"Alice Adams", "Eve Evans", "Carol Clark"};
		for (int i = 0; i < names.size(); i++) {
			// Fixed rows take their region from column 2; an inserted row at index i has id i + 1,
			// so its region repeats customers()'s rule as (i + 1) % 3. For example, i = 5 is id 6,
			// and 6 % 3 = 0 gives East.
			String rg = i < TestReports.CUSTOMERS.length ? (String) TestReports.CUSTOMERS[i][2] : regions[(i + 1) % 3];
			int r = java.util.Arrays.asList(regions).indexOf(rg);
			// The last region has no following region, so its rows are not checked.
			if (r + 1 < regions.length)
				assertTrue(texts.lastIndexOf(names.get(i)) < texts.indexOf(first[r + 1]), names.get(i) + " after " + first[r + 1]);
		}
		// no page without rows, and each part of a subreport holds its rows inside it
		for (int p = 1; p <= comm.getPageNum(); p++) {
			// A page holding none of the customer names fails.
			assertTrue(ReportRunTest.texts(comm.getPage(p)).stream().anyMatch(names::contains), "page " + p);
			assertInside(comm.getPage(p));
		}
	}

	@Test
	void loadsASubreportByItsFileName() throws Exception {
		TestReports t = TestReports.create();
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine(null, true)).getCommunicator();
		// a report of the set in a file of its own beside the set, where the engine reads its reports
		JetRptReport sub = t.addReport();
		// The file is created in the set's directory, where the engine reads its reports, and is
		// removed when the JVM exits.
		File file = File.createTempFile("sub", ".cls", new File(t.reportSet.getPath()));
		file.deleteOnExit();
		// Writes the report into the file under its instance name.
		new jet.jetc.JetCWriter().write(sub, file.getPath(), sub.getInstName());
		jet.report.JetRptReportPanel panel = comm.getSubReport(file.getName());
		assertEquals(sub.getInstName(), panel.getInstName());
		// its subreport engine is registered under the file name, and the name gives it again
		assertSame(panel, comm.getSubReport(comm.subIndex(file.getName())));
		assertSame(panel, comm.getSubReport(file.getName()));
	}
}
