/*
 * Drives DesignServiceImpl through its id-keyed calls: an id comes from getReportId, openReport
 * binds a report set and a JREngine to it, and the later calls name the same id. The helper
 * openAndRun is the shared setup: it opens the set, gives the engine the test catalog, sets
 * single-threaded running and runs the report directly. Other tests parse an action with no report
 * behind it, read a column's value list through the data set's query, look up business views by
 * qualified name, and export with changed runtime info.
 */
package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.bean.ReportSetEngineAPI;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.util.GetValueTools;
import jet.rptservice.engine.JRptSetEngine;
import jet.util.EngineRuntimeInfo;

/**
 * The design service opens only report sets of ids it gave out, and only with a runtime licence;
 * behind it, it edits the view (and undoes the edit, and refuses an unknown op), makes a sheet
 * current, exports and saves the report set of its engine.
 */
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
		// An id this service never gave out opens nothing and gives null.
		assertNull(service.openReport(params));

		String id = service.getReportId();
		// Each call gives a new id.
		assertNotEquals(id, service.getReportId());
		params.put("rpt_set_id", id);
		ReportRst rst = service.openReport(params);
		// With a given id the result still fails with -1 and the exception checked next, yet the
		// set is bound to the id's engine, which openAndRun relies on.
		assertEquals(-1, rst.getErrorCode());
		assertEquals(id, rst.getReportId());
		assertTrue(rst.getException().getMessage().endsWith("RPT_0"), rst.getException().getMessage());
		assertSame(t.reportSet, service.getJREngine(id).getReportSet());
	}

	@Test
	void editsNavigatesExportsAndSavesTheReportSetOfItsEngine(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable params = new Hashtable();
		// openAndRun puts the id and set into params, so the later export can reuse them.
		JREngine bean = openAndRun(service, id, t, params);

		// navigation: the sheet made current gives its result
		assertEquals(0, service.activeReportSheet(id, t.reportName()).getErrorCode());
		assertEquals(1, service.getCommunicator(id, t.reportName()).getNumberOfPages());
		// Keeps the last section object found in the body.
		String section = null;
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				section = ((JetRptSectionObject) o).getInstName();
		Hashtable sort = new Hashtable();
		sort.put("rpt_set_id", id);
		sort.put("rpt_name", t.reportName());
		sort.put("comp_name", section);
		// Field names and sort types are parallel arrays, one type for each field.
		sort.put("field_name", new String[] {"AMOUNT"});
		sort.put("sort_type", new String[] {"0"});
		// an edit through the service: the view's section takes the sort, the view runs again, undo takes it back
		ReportRst r = service.doAction(66, sort);
		assertEquals(0, r.getErrorCode());
		assertEquals(1, r.getCommunicator().getNumberOfPages());
		assertEquals(List.of("AMOUNT"), sortOf(bean, t, section));
		// Undo clears the sort again and leaves a redo available.
		assertEquals(0, service.undo(id).getErrorCode());
		assertTrue(sortOf(bean, t, section).isEmpty());
		assertTrue(service.canRedo(id));
		// The same keys as the sort, plus the style sheet's name.
		Hashtable css = new Hashtable(sort);
		css.put("style_name", "Emphasis.css");
		assertEquals(0, service.doAction(88, css).getErrorCode());	// the section takes the style sheet
		assertEquals("Emphasis.css", ObjectLogicFactory.getViewLogic().getCSSFileName(
				(JetRptObject) bean.getRptSetEngine().getReportViewEngine(t.reportName(), t.viewName()).getReport().nameToObject(section)));
		// An unknown op gives no thrown exception; the result carries a JRScheduleException with
		// key 250020.
		ReportRst bad = service.doAction(999, sort);
		assertEquals(250020, ((JRScheduleException) bad.getException()).getErrorKey());

		// The view's runtime info tells exportTo what to lay out; type 5 writes the text file read
		// below.
		params.put("runtime_info", bean.getRptSetEngine().getRuntimeInfo(t.reportName(), t.viewName()));
		params.put("export_type", "5");
		params.put("export_file_name", dir.resolve("r.txt").toString());
		assertEquals(0, service.exportTo(params).getErrorCode());
		assertTrue(Files.readString(dir.resolve("r.txt")).contains("Alice Adams"));
		params.put("export_type", "99");
		// An unknown export type is reported in the result with key 250013.
		assertEquals(250013, ((JRScheduleException) service.exportTo(params).getException()).getErrorKey());

		String saved = dir.resolve("saved.cls").toString();
		service.saveAs(id, false, true, saved);
		assertTrue(Files.size(dir.resolve("saved.cls")) > 0);
		// After saving, the engine refers to the report set by its new path.
		assertEquals(saved, bean.getReportName());
	}

	@Test
	void aParserWithoutAReportGivesTheActionsNamesAndNoDataSet() throws Exception {
		Hashtable props = new Hashtable();
		props.put("rpt_set_id", "1");
		props.put("rpt_name", "r");
		props.put("view_name", "v");
		props.put("comp_name", "chart1");
		props.put("measure_name", new String[] {"AMOUNT"});
		// The parser has no engine behind it: the names come straight from measure_name, and there
		// is no data set to infer.
		ActionParser parser = new ActionParser(new ActionParameter(24, props));
		assertArrayEquals(new String[] {"AMOUNT"}, parser.getAccessBlName());
		assertNull(parser.getInductiveDataSet());
	}

	@Test
	void theValueListOfAColumnIsReadThroughTheDataSetsQuery() throws Exception {
		TestReports t = TestReports.create();
		DesignServiceImpl service = new DesignServiceImpl();
		JREngine bean = openAndRun(service, service.getReportId(), t, new Hashtable());
		// With the regions East, North and West, the expected values are the two after East.
		List regions = GetValueTools.getFormulaValueList(bean.getRptSetEngine(), t.dataSet, "REGION", 1, 2);
		assertEquals(List.of("North", "West"), regions.stream().map(String::valueOf).toList());
	}

	@Test
	void aBusinessViewIsFoundOnlyByItsOwnQualifiedName() throws Exception {
		TestReports t = TestReports.create();
		t.addView();
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		openAndRun(service, id, t, new Hashtable());
		// The view added by addView is found by its full qualified name only; a different last
		// part finds nothing.
		assertNotNull(service.getBlDisplayName(id, "Data.CustomerQuery.Sales"));
		assertNull(service.getBlDisplayName(id, "Data.CustomerQuery.Nothing"));
	}

	/** An export laid out with other runtime info gives the view back its own style group. */
	@Test
	void anExportWithOtherRuntimeInfoKeepsTheViewsStyleGroup(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable params = new Hashtable();
		// A style group given at open is set on the view's info, as the next assertion shows.
		params.put("style_group", "Emphasis");
		JREngine bean = openAndRun(service, id, t, params);
		JRptSetEngine set = bean.getRptSetEngine();
		assertEquals("Emphasis", set.getRptInfo(t.reportName()).getRptViewInfo(t.viewName()).getStyleGroup());
		// A copy of the view's runtime info; changing its export style group must leave the set's
		// view info as it was.
		EngineRuntimeInfo other = EngineRuntimeInfo.createEngineRuntimeInfo(set.getRuntimeInfo(t.reportName(), t.viewName()));
		other.setExportStyleGroup("None");
		params.put("runtime_info", other);
		params.put("export_type", "5");
		params.put("export_file_name", dir.resolve("r.txt").toString());
		assertEquals(0, service.exportTo(params).getErrorCode());
		assertEquals("Emphasis", set.getRptInfo(t.reportName()).getRptViewInfo(t.viewName()).getStyleGroup());
	}

	/** Opens the report set under the id and, behind the licence check, runs the report as getReportSetEngineAPI() would. */
	static JREngine openAndRun(DesignServiceImpl service, String id, TestReports t, Hashtable params) throws Exception {
		params.put("rpt_set_id", id);
		params.put("report_set", t.reportSet);
		service.openReport(params);
		JREngine bean = service.getJREngine(id);
		// The catalog is supplied as a lambda returning the test's universe.
		bean.setCatalogBean(() -> t.universe);
		bean.setSingleThread(true);
		ReportSetEngineAPI set = TestReports.setEngineOf(bean);
		// Only the test report is named; the other lists are empty.
		set.initReportSetEngine(new String[] {t.reportName()}, new String[0], new boolean[0], new String[0], new boolean[0]);
		set.getReportEngineAPI(t.reportName()).runReport();
		return bean;
	}

	private static List sortOf(JREngine bean, TestReports t, String section) {
		JetObject view = bean.getRptSetEngine().getReportViewEngine(t.reportName(), t.viewName()).getReport();
		// Read from the view engine's report, where the service's edits land, not from t.report.
		return ((JetRptSectionObject) view.nameToObject(section)).sortBy.get();
	}
}
