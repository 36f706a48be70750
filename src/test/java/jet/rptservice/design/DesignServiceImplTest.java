package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import jet.TestReports;

/** The design service opens only report sets of ids it gave out, and only with a runtime licence. */
class DesignServiceImplTest {

	@Test
	void openReportNeedsAnIssuedIdAndALicence() throws Exception {
		TestReports t = TestReports.create();
		DesignServiceImpl service = new DesignServiceImpl();
		Hashtable params = new Hashtable();
		params.put("rpt_set_id", "not-issued");
		params.put("report_set", t.reportSet);
		params.put("user_id", "someone");
		params.put("key", "00112233445566778899AABBCCDDEEFF");
		assertNull(service.openReport(params));

		String id = service.getReportId();
		assertNotEquals(id, service.getReportId());
		params.put("rpt_set_id", id);
		ReportRst rst = service.openReport(params);
		assertEquals(-1, rst.getErrorCode());
		assertEquals(id, rst.getReportId());
		assertTrue(rst.getException().getMessage().endsWith("RPT_0"), rst.getException().getMessage());
		assertSame(t.reportSet, service.getJREngine(id).getReportSet());
	}
}
