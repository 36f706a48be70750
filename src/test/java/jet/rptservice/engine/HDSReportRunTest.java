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
 * customers): its HDS data set, made by the report logic, goes through the query builder's HDS
 * query to the data engine, and the body shows the customers grouped by region.
 */
class HDSReportRunTest {

	static final String XML = "<Regions><Region><Name>West</Name><Customer><Name>Carol</Name></Customer>"
			+ "<Customer><Name>Dan</Name></Customer></Region>"
			+ "<Region><Name>East</Name><Customer><Name>Alice</Name></Customer></Region></Regions>";

	/** A table below the parent node's (the source itself at the top) with its fields (column, element), and its node. */
	private static SimpleTreeNode table(JetUHDSTable t, SimpleTreeNode parentNode, String name, String... fields) {
		t.name.set(name);
		t.fullName.set(parentNode == null ? name : ((JetUHDSTable) parentNode.getData()).getFullName() + "." + name);
		SimpleTreeNode node = new SimpleTreeNode(parentNode, name, t);
		if (parentNode != null) {
			((JetUHDSTable) parentNode.getData()).add(t);
			parentNode.insert(node, -1);
		}
		for (int i = 0; i < fields.length; i += 2) {
			JetUHDSField f = new JetUHDSField();
			f.name.set(fields[i]);
			f.fullName.set(t.getFullName() + "." + fields[i + 1]);
			t.add(f);
			node.insert(new SimpleTreeNode(node, fields[i], f), -1);
		}
		return node;
	}

	@Test
	void showsTheCustomersOfTheDocumentGroupedByRegion(@TempDir Path dir) throws Exception {
		File xml = dir.resolve("regions.xml").toFile();
		Files.writeString(xml.toPath(), XML);
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		JetUHierDataSource hds = new JetUHierDataSource();
		hds.uri.set(xml.toURI().toString());
		SimpleTreeNode root = table(hds, null, "Regions");
		table(new JetUHDSTable(), table(new JetUHDSTable(), root, "Region", "REGION_NAME", "Name"), "Customer", "CUST_NAME", "Name");
		db.add(hds);
		db.resetMapTable();

		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		JetRptHDSDataSet ds = (JetRptHDSDataSet) rsl.addDataSet(t.reportSet,
				rsl.createHDSDataSet(t.reportSet.universeName.get(), TestReports.DATA_SOURCE, "Regions"));
		ds.setRoots(new Vector(List.of(root)));
		// as a report set read from its file: the tree is made again from the tables and fields kept
		ds.getRoots();
		assertEquals(List.of("Regions.Region.Customer"), ds.getBranchs());

		BasicComponentLogic bcl = ObjectLogicFactory.getBasicComponentLogic();
		SimpleComponentLogic scl = ObjectLogicFactory.getSimpleComponentLogic();
		SectionObjectLogic sol = ObjectLogicFactory.getSectionObjectLogic();
		JetRptReport report = rsl.createReport();
		JetRptSectionObject section = sol.createSectionObject();
		section.dataInherit.set(false);
		section.dataSet.setObject(ds);
		section.width.setUnitValue(43200);
		JetRptGroupPanel group = sol.createGroupPanel(null, "REGION_NAME", true);
		sol.addGroupPanel(section, group, -1);
		JetRptDetailPanel detail = sol.createDetailPanel();
		detail.height.setUnitValue(1100);
		JetRptField name = scl.createSimpleField("CUST_NAME", "CUST_NAME", SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
		name.width.setUnitValue(6000);
		name.height.setUnitValue(1037);
		bcl.add(detail, name);
		sol.addDetailPanel(group, detail, -1);
		bcl.add(report.getRptBody(), section);
		report = rsl.addReport(t.reportSet, report);

		JRptSetEngine se = new JRptSetEngine("TestReports.cls", t.reportSet, t.universe, null, false);
		se.setSingleThread(true);
		se.getSysVariable().setModifiedDate(new java.util.Date());
		String[] rpts = {report.getInstName()};
		Vector[] views = {new Vector(List.of(report.getCurViewName()))};
		se.prepareReportEngines(rpts, views);
		se.preinitEngine(rpts, views, false);
		se.prepareRunningEnv();
		se.initRunEngine(rpts, views, false);
		se.runReport(rpts[0], report.getCurViewName());
		JReportEngine engine = se.getReportViewEngine(rpts[0], report.getCurViewName());
		engine.waitFinished();
		JCommunicator comm = (JCommunicator) engine.getCommunicator();
		assertTrue(comm.isEngineFinished());
		assertEquals(List.of("East", "Alice", "West", "Carol", "Dan"), ReportRunTest.texts(comm.getPage(1)));
	}
}
