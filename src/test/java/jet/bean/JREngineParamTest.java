/*
 * Checks that a cascading parameter's pick list is filled by querying over the connection set with
 * setConnection. The name list first shows the names of the default region. When getReportParams
 * is asked again with the region set to West, it returns only the dependent parameter, and that
 * parameter's values change to the West names.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.formula.ParamDesc;
import jet.jetc.JetCWriter;

/** The bean fills a cascading parameter's pick list over the database connection the caller gives it. */
class JREngineParamTest {

	@Test
	void thePickListFollowsTheRegionOverTheConnectionGiven(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		t.addNameOfRegionParameter();
		String file = dir.resolve("customers.cls").toString();
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		JREngine bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);
		bean.setReportName(file);
		bean.setConnection(t.jdbcUrl, "SA", "", "org.hsqldb.jdbc.JDBCDriver");
		// the bean's report set engine, driven behind the bean's licence check as JRSetEngineExportTest does
		TestReports.setEngineOf(bean).initReportSetEngine(new String[] {t.reportName()}, null, null, null, null);
		ParamDesc region = null, name = null;
		// There are two parameters: the one named PARAM is the region, and the other is the
		// dependent name list.
		for (Object o : bean.getReportParams())
			if (((ParamDesc) o).getName().equals(TestReports.PARAM))
				region = (ParamDesc) o;
			else
				name = (ParamDesc) o;
		assertEquals(List.of("Alice Adams", "Bob Brown"), name.getValues());
		assertEquals(List.of(name), bean.getReportParams(t.reportName(), region, "West", false));
		assertEquals(List.of("Carol Clark", "Dan Dorsey"), name.getValues());
	}
}
