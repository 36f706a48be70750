package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetObject;
import jet.jetc.JetCWriter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportPanel;

/** A report has page-level security when one of its groups is granted to users. */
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

		group(t.report).grant.set("Managers");
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		assertTrue(bean.hasPageSecurity());
		assertTrue(bean.hasPageSecurity(t.reportName(), t.viewName()));
	}

	private static JetRptGroupPanel group(JetObject o) {
		if (o instanceof JetRptGroupPanel && !(o instanceof JetRptReportPanel))
			return (JetRptGroupPanel) o;
		for (int i = 0; o.getChildren() != null && i < o.getChildren().size(); i++) {
			JetRptGroupPanel g = group((JetObject) o.getChildren().elementAt(i));
			if (g != null)
				return g;
		}
		return null;
	}
}
