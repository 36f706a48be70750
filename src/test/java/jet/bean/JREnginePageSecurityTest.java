/*
 * Covers page-level security in two ways: whether a saved report has it, read again after the
 * report file is rewritten, and which page numbers getPages picks from a PageACL for the current
 * user. Group membership comes from the server info callback. When that callback is missing the
 * answer is null, and when it throws the user is judged alone.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.util.Arrays;
import java.util.Vector;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.security.PageACL;
import jet.server.api.RptServerException;

/** Page-level security: a report has it when a group is granted; a user sees the pages of its own or its groups' entry. */
class JREnginePageSecurityTest {

	@Test
	void hasPageSecurityWhenAGroupIsGranted(@TempDir Path home) throws Exception {
		TestReports t = TestReports.create();
		String file = home.resolve("customers.cls").toString();
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		JREngine bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);
		bean.setReportName(file);
		assertFalse(bean.hasPageSecurity());

		TestReports.group(t.report).grant.set("Managers");
		// The report is written again after the grant, so the check finds it in the saved file.
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		assertTrue(bean.hasPageSecurity());
		assertTrue(bean.hasPageSecurity(t.reportName(), t.viewName()));
	}

	@Test
	void pagesAreThoseOfTheUserElseOfItsFirstGroupWithAnEntry() {
		PageACL acl = new PageACL();
		acl.put("sales", new int[] {2, 3});
		acl.put("east", new int[] {1});
		acl.put(PageACL.ANONYMOUSE, new int[] {1, 2, 3});
		JREngine bean = new JREngine();
		assertNull(bean.getPages(acl), "no server to ask for the user's groups");
		bean.setServerInfo(user -> new Vector(Arrays.asList("sales", "east")));
		bean.setUserName("eve");
		// eve has no entry of her own, so the pages of the first listed group that has one, sales,
		// are used.
		assertArrayEquals(new int[] {2, 3}, bean.getPages(acl));
		bean.setUserName("east");
		assertArrayEquals(new int[] {1}, bean.getPages(acl), "the user's own entry comes first");
		bean.setServerInfo(user -> {
			throw new RptServerException("no server");
		});
		bean.setUserName("eve");
		// With the group lookup failing, eve has no entry of her own and gets the pages of the
		// anonymous entry.
		assertArrayEquals(new int[] {1, 2, 3}, bean.getPages(acl), "without its groups the user alone counts");
	}
}
