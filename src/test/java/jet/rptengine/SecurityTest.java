package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.acl.JetAcl;
import jet.acl.JetPolicy;
import jet.report.JetRptSectionObject;
import jet.rptservice.engine.JRptSetEngine;
import jet.universe.JetUAcl;

/** Column-level security of the catalog, as the engine prepares it for the user of a run. */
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
		t = secured();
		JReportEngine admin = t.newSetEngine("admin").getReportViewEngine(t.reportName(), t.viewName());
		assertFalse(admin.getDoCLS(section(admin)));
		t = secured();
		JReportEngine eve = t.newSetEngine("eve").getReportViewEngine(t.reportName(), t.viewName());
		assertTrue(eve.getDoCLS(section(eve)), "a user without a policy sees no column");
	}
}
