/*
 * Writes an XML document to a temporary directory, describes it in the catalog as a tree of HDS
 * tables and fields, makes an HDS data set from that tree, and runs a report with one section
 * grouped by region name. table builds both the catalog tables and the SimpleTreeNode tree the
 * data set is given. run adds the source to the database and resets its map table before the data
 * set is made from it, then drives the single-threaded set engine through its preparation steps
 * and returns the texts of page 1. The two tests differ only in an Office branch, which switches
 * the body from one plain detail to one parallel detail per branch.
 */
package jet.rptservice.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import guitools.tree.SimpleTreeNode;
import jet.TestReports;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.ReportRunTest;
import jet.universe.JetUDatabase;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;

/**
 * A report over a hierarchical data source of the catalog (an XML document of regions with their
 * customers, and their offices): its HDS data set, made by the report logic, goes through the query
 * builder's HDS query to the data engine, and the body shows each branch's rows grouped by region.
 */
class HDSReportRunTest {

	/**
	 * West comes first with two customers and East second with one, yet the expected output begins
	 * with East, so groups do not follow document order.
	 */
	static final String XML = "<Regions><Region><Name>West</Name><Customer><Name>Carol</Name></Customer>"
			+ "<Customer><Name>Dan</Name></Customer></Region>"
			+ "<Region><Name>East</Name><Customer><Name>Alice</Name></Customer></Region></Regions>";

	/** A table below the parent node's (the source itself at the top) with its fields (column, element), and its node. */
	private static SimpleTreeNode table(JetUHDSTable t, SimpleTreeNode parentNode, String name, String... fields) {
		// The full name is a dotted path from the parent's full name: Regions, then
		// Regions.Region, then Regions.Region.Customer.
		t.name.set(name);
		// The top table has no parent, so its full name is its own name.
		t.fullName.set(parentNode == null ? name : ((JetUHDSTable) parentNode.getData()).getFullName() + "." + name);
		SimpleTreeNode node = new SimpleTreeNode(parentNode, name, t);
		// A child is linked into both the parent table and the parent node, keeping the catalog
		// and the tree the same shape.
		if (parentNode != null) {
			((JetUHDSTable) parentNode.getData()).add(t);
			parentNode.insert(node, -1);
		}
		// fields come in pairs of column name and element name; a field's full name is the table's
		// full name plus the element, so REGION_NAME becomes Regions.Region.Name.
		for (int i = 0; i < fields.length; i += 2) {
			JetUHDSField f = new JetUHDSField();
			f.name.set(fields[i]);
			f.fullName.set(t.getFullName() + "." + fields[i + 1]);
			t.add(f);
			node.insert(new SimpleTreeNode(node, fields[i], f), -1);
		}
		// The node is returned so callers can hang child tables below it.
		return node;
	}

	/**
	 * Runs a report whose body is a section over the HDS data set of the XML source (regions with their
	 * customers, and their offices when given), grouped by region: one detail of the customers, or
	 * one parallel detail for each branch side by side. Gives the texts of the first page.
	 */
	private static List<String> run(Path dir, String xmlText, boolean offices) throws Exception {
		File xml = dir.resolve("regions.xml").toFile();
		Files.writeString(xml.toPath(), xmlText);
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		JetUHierDataSource hds = new JetUHierDataSource();
		// The source reads the document from the file's URI.
		hds.uri.set(xml.toURI().toString());
		// The source itself is the top table, Regions.
		SimpleTreeNode root = table(hds, null, "Regions");
		SimpleTreeNode region = table(new JetUHDSTable(), root, "Region", "REGION_NAME", "Name");
		table(new JetUHDSTable(), region, "Customer", "CUST_NAME", "Name");
		if (offices)
			table(new JetUHDSTable(), region, "Office", "OFFICE_CITY", "City");
		db.add(hds);
		// The map table is reset after the source is added and before the data set is created from
		// it.
		db.resetMapTable();

		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		JetRptHDSDataSet ds = (JetRptHDSDataSet) rsl.addDataSet(t.reportSet,
				rsl.createHDSDataSet(t.reportSet.universeName.get(), TestReports.DATA_SOURCE, "Regions"));
		ds.setRoots(new Vector(List.of(root)));
		// as a report set read from its file: the tree is made again from the tables and fields kept
		ds.getRoots();
		// One branch per leaf table under Region: Customer alone, or Customer and Office.
		assertEquals(offices ? List.of("Regions.Region.Customer", "Regions.Region.Office") : List.of("Regions.Region.Customer"),
				ds.getBranchs());

		BasicComponentLogic bcl = ObjectLogicFactory.getBasicComponentLogic();
		SimpleComponentLogic scl = ObjectLogicFactory.getSimpleComponentLogic();
		SectionObjectLogic sol = ObjectLogicFactory.getSectionObjectLogic();
		JetRptReport report = rsl.createReport();
		JetRptSectionObject section = sol.createSectionObject();
		section.dataInherit.set(false);
		section.dataSet.setObject(ds);
		section.width.setUnitValue(43200);
		if (offices) { // a parallel section takes the branch it begins with from its section header
			JetRptSectionHeader header = new JetRptSectionHeader();
			header.setEditable();
			sol.addSectionHeader(section, header, -1);
		}
		// Grouped by REGION_NAME, the column of Region's Name element.
		JetRptGroupPanel group = sol.createGroupPanel(null, "REGION_NAME", true);
		sol.addGroupPanel(section, group, -1);
		// Each pair holds a branch name (null in the plain case) and the column its field shows;
		// null gives a plain detail, and a name gives a parallel detail whose branch is the full
		// path matching getBranchs.
		for (String[] branch : offices ? new String[][] {{"Customer", "CUST_NAME"}, {"Office", "OFFICE_CITY"}}
				: new String[][] {{null, "CUST_NAME"}}) {
			JetRptDetailPanel detail = sol.createDetailPanel(branch[0] != null);
			if (branch[0] != null)
				((JetRptParallelDetailPanel) detail).branchName.set("Regions.Region." + branch[0]);
			detail.height.setUnitValue(1100);
			JetRptField name = scl.createSimpleField(branch[1], branch[1], SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
			name.width.setUnitValue(6000);
			name.height.setUnitValue(1037);
			bcl.add(detail, name);
			sol.addDetailPanel(group, detail, -1);
		}
		bcl.add(report.getRptBody(), section);
		// report is reassigned to what addReport returns, and the instance and view names below
		// come from it.
		report = rsl.addReport(t.reportSet, report);

		JRptSetEngine se = new JRptSetEngine("TestReports.cls", t.reportSet, t.universe, null, false);
		se.setSingleThread(true);
		se.getSysVariable().setModifiedDate(new java.util.Date());
		String[] rpts = {report.getInstName()};
		Vector[] views = {new Vector(List.of(report.getCurViewName()))};
		// Preparation runs in a fixed order: report engines, preinit, running environment, run
		// engine, and only then runReport.
		se.prepareReportEngines(rpts, views);
		se.preinitEngine(rpts, views, false);
		se.prepareRunningEnv();
		se.initRunEngine(rpts, views, false);
		se.runReport(rpts[0], report.getCurViewName());
		JReportEngine engine = se.getReportViewEngine(rpts[0], report.getCurViewName());
		// The engine is waited on before its communicator is read, and finishing is asserted so
		// page 1 is complete.
		engine.waitFinished();
		JCommunicator comm = (JCommunicator) engine.getCommunicator();
		assertTrue(comm.isEngineFinished());
		return ReportRunTest.texts(comm.getPage(1));
	}

	@Test
	void showsTheCustomersOfTheDocumentGroupedByRegion(@TempDir Path dir) throws Exception {
		// East with its single customer, then West with Carol and Dan.
		assertEquals(List.of("East", "Alice", "West", "Carol", "Dan"), run(dir, XML, false));
	}

	/** Customers and offices side by side: each branch's rows come out under their own region. */
	@Test
	void showsEachBranchOfTheDocumentUnderItsRegion(@TempDir Path dir) throws Exception {
		// replaceFirst hits the first closing Region tag, so Denver goes into West, while Boston
		// follows Alice in East; each region lists its customers and then its offices.
		String xml = XML.replaceFirst("</Region>", "<Office><City>Denver</City></Office></Region>")
				.replace("Alice</Name></Customer>", "Alice</Name></Customer><Office><City>Boston</City></Office>");
		assertEquals(List.of("East", "Alice", "Boston", "West", "Carol", "Dan", "Denver"), run(dir, xml, true));
	}
}
