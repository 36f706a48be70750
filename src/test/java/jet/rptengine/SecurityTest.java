/*
 * secured builds the test report set with a column-level security entry, CustomerSecurity, on the
 * data source. In it, admin is an administrator and bob's policy denies NAME; the data set refers
 * to the entry by name. Engines are made for a user name, and the tests check denied columns,
 * record conditions, records matched through a user column, and pages granted per region. Page
 * grants are read from the engine's PageACL and applied through a PageFilter, as the report set
 * bean filters a result.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.acl.JetAcl;
import jet.acl.JetPolicy;
import jet.report.JetRptGroupPanel;
import jet.security.PageACL;
import jet.security.PageFilter;
import jet.report.JetRptSectionObject;
import jet.rptservice.engine.JRptSetEngine;
import jet.universe.JetUAcl;

/** Column-, record- and page-level security, as the engine applies them for the user of a run. */
class SecurityTest {

	/** The test report set with a security entry on its data set: bob may not see NAME. */
	private static TestReports secured() throws Exception {
		TestReports t = TestReports.create();
		JetUAcl entry = new JetUAcl();
		entry.name.set("CustomerSecurity");
		JetAcl acl = new JetAcl();
		acl.columnLevel.set(true);
		Vector admins = new Vector();
		admins.add("admin");
		acl.administrators.set(admins);
		JetPolicy bob = new JetPolicy();
		bob.principal.set("bob");
		Vector denied = new Vector();
		denied.add("NAME");
		bob.deniedColumns.set(denied);
		acl.add(bob);
		entry.add(acl);
		t.universe.getDatabase(TestReports.DATA_SOURCE).add(entry);
		t.dataSet.secuName.set("CustomerSecurity");
		return t;
	}

	/**
	 * The first section child of the body, or null.
	 */
	private static JetRptSectionObject section(JReportEngine e) {
		for (Object o : e.getReport().getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				return (JetRptSectionObject) o;
		return null;
	}

	@Test
	void deniesTheUsersColumnsAndLetsAdministratorsSeeAll() throws Exception {
		TestReports t = secured();
		JRptSetEngine se = t.newSetEngine("bob");
		JReportEngine bob = se.getReportViewEngine(t.reportName(), t.viewName());
		assertTrue(bob.getDoCLS(section(bob)));
		assertEquals("[NAME]", bob.getDeniedFlds(section(bob)).toString());
		// the banded object's detail shows bob no names, the administrator all
		List<String> texts = ReportRunTest.texts(((JCommunicator) t.run(se).getCommunicator()).getPage(1));
		// Amounts still show while every customer name is left out.
		assertTrue(texts.contains("120"), texts.toString());
		for (Object[] row : TestReports.CUSTOMERS)
			assertFalse(texts.contains(row[1]), texts.toString());
		// Each user gets a freshly built report set.
		t = secured();
		se = t.newSetEngine("admin");
		JReportEngine admin = se.getReportViewEngine(t.reportName(), t.viewName());
		assertFalse(admin.getDoCLS(section(admin)));
		texts = ReportRunTest.texts(((JCommunicator) t.run(se).getCommunicator()).getPage(1));
		assertTrue(texts.contains("Alice Adams") && texts.contains("Eve Evans"), texts.toString());
		t = secured();
		JReportEngine eve = t.newSetEngine("eve").getReportViewEngine(t.reportName(), t.viewName());
		// eve has no policy, yet column security still applies to her.
		assertTrue(eve.getDoCLS(section(eve)), "a user without a policy sees no column");
	}

	@Test
	void showsTheUserOnlyTheRecordsOfItsPolicy() throws Exception {
		TestReports t = secured();
		// The entry's first child is the ACL added in secured, and its first child is bob's
		// policy.
		JetAcl acl = (JetAcl) t.universe.getDatabase(TestReports.DATA_SOURCE).getAclByResourceName("CustomerSecurity").getChildren().get(0);
		// records only: the names stay visible
		acl.columnLevel.set(false);
		acl.recordLevel.set(true);
		Vector conditions = new Vector();
		// Tab-separated column, operator and value: bob sees only rows whose REGION is 'West'.
		conditions.add("REGION\t=\t'West'\t");
		((JetPolicy) acl.getChildren().get(0)).conditions.set(conditions);
		List<String> bob = ReportRunTest.texts(((JCommunicator) t.run(t.newSetEngine("bob", true)).getCommunicator()).getPage(1));
		assertTrue(bob.contains("Carol Clark") && bob.contains("Dan Dorsey"), bob.toString());
		assertFalse(bob.contains("Alice Adams") || bob.contains("Eve Evans"), bob.toString());
		// The administrator sees every region despite bob's conditions.
		List<String> admin = ReportRunTest.texts(((JCommunicator) t.run(t.newSetEngine("admin", true)).getCommunicator()).getPage(1));
		assertTrue(admin.contains("Alice Adams") && admin.contains("Dan Dorsey"), admin.toString());
	}

	@Test
	void showsTheUserTheRecordsWhoseTextColumnNamesIt() throws Exception {
		TestReports t = TestReports.create();
		// record security by a user column: the user East sees the rows whose REGION is East
		t.dataSet.functionName.set("REGION");
		List<String> east = ReportRunTest.texts(((JCommunicator) t.run(t.newSetEngine("East", true)).getCommunicator()).getPage(1));
		assertTrue(east.contains("Alice Adams") && east.contains("Bob Brown"), east.toString());
		assertFalse(east.contains("Carol Clark") || east.contains("Eve Evans"), east.toString());
	}

	@Test
	void givesEachGrantedPrincipalItsOwnPages() throws Exception {
		TestReports t = TestReports.create();
		// the region group grants its pages to the principal its REGION names
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				((JetRptGroupPanel) ((JetRptSectionObject) o).getGroupPanels().get(0)).grant.setChangeByObject("REGION");
		JReportEngine e = t.run(t.newSetEngine());
		PageACL acl = e.getPageACL();
		assertArrayEquals(new int[] {1}, acl.get("East"));
		assertArrayEquals(new int[] {2}, acl.get("North"));
		// a principal without pages sees the public ones: none but the last, empty page
		assertArrayEquals(acl.get(PageACL.ANONYMOUSE), acl.get("nobody"));
		// as the report set bean filters the result for a user
		PageFilter west = new PageFilter(e.getCommunicator(), acl.get("West"));
		List<String> texts = ReportRunTest.texts(west.getPage(1));
		assertTrue(texts.contains("Carol Clark") && texts.contains("Dan Dorsey"), texts.toString());
		assertFalse(texts.contains("Alice Adams") || texts.contains("Eve Evans"), texts.toString());
	}
}
