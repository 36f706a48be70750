package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.universe.exception.CannotFindQuery;

class ReportSetLogicImplTest {

	private final ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();

	@Test
	void aReportSetFromTheCatalogNamesItAndItsDataSetsAndContainersAreFound() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptReportSet set = fixture.reportSet;
		assertEquals(fixture.universe.getFullFileName(), set.universeName.get());
		assertSame(fixture.report, set.getReports().getChildren().get(0));
		assertEquals(set.universeName.get(), fixture.report.universeName.get());
		assertSame(set.getDataSets(), fixture.dataSet.getParent());
		assertEquals(TestReports.QUERY, fixture.dataSet.getQueryName());

		java.util.Vector containers = logic.getDataContainers(fixture.report);
		assertTrue(containers.get(0) instanceof JetRptReportBody);
		assertTrue(containers.get(1) instanceof JetRptSectionObject);
		logic.validationCheck(set);
	}

	@Test
	void aDataSetOnAQueryTheCatalogLacksFailsTheCheckUntilItIsRemoved() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptDataSet lost = logic.addDataSet(fixture.reportSet, logic.createQueryDataSet(
				fixture.reportSet.universeName.get(), TestReports.DATA_SOURCE, "NoSuchQuery", null));
		assertEquals(2, fixture.reportSet.getDataSets().getChildren().size());
		assertThrows(CannotFindQuery.class, () -> logic.validationCheck(fixture.reportSet));

		logic.removeDataSet(lost);
		assertFalse(fixture.reportSet.getDataSets().getChildren().contains(lost));
		logic.validationCheck(fixture.reportSet);
	}
}
