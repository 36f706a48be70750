package jet.rptservice.manager;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetObject;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.formula.ParamDesc;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.rptengine.JCommunicator;
import jet.rptservice.engine.JRptSetEngine;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;

/**
 * A cascading parameter: a catalog parameter bound to a column whose value list comes from a query
 * on another parameter's value. The set engine's parameter manager fills its list from the value
 * the caller gives the other one, and the report shows the first name of the list.
 */
class CascadingParameterTest {

	private static JetRptGroupPanel group(JetObject o) {
		if (o instanceof JetRptGroupPanel)
			return (JetRptGroupPanel) o;
		for (int i = 0; o.getChildren() != null && i < o.getChildren().size(); i++) {
			JetRptGroupPanel g = group((JetObject) o.getChildren().elementAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	private static ParamDesc param(JRptSetEngine se, String name) {
		for (Object o : se.getParameters(null))
			if (((ParamDesc) o).getName().equals(name))
				return (ParamDesc) o;
		return null;
	}

	private static void collect(JRObjectResult r, List<String> out) {
		if (r instanceof DSField)
			out.add(((DSField) r).getText());
		if (r instanceof DSContainer)
			for (int i = 0; i < ((DSContainer) r).size(); i++)
				collect(((DSContainer) r).getObject(i), out);
	}

	@Test
	void theNameListFollowsTheRegionGivenByTheCaller() throws Exception {
		TestReports t = TestReports.create();
		// added to the catalog as a user adds it: a parameter whose values are the names of the region
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		ParamDesc pd = db.getParameterByResourceName(TestReports.PARAM).getParamDesc();
		pd.name = "P_NAME";
		pd.setColumn("NAME");
		pd.setImportSql("SELECT NAME FROM CUSTOMERS WHERE REGION = @P_REGION");
		pd.setImportParams(new Vector(List.of(TestReports.PARAM)));
		db.add(JetUParameter.createParameter(pd));
		// shown in the group header, in a container bound to the data set as a parameter field must be
		JetRptField f = ObjectLogicFactory.getSimpleComponentLogic().createSimpleField("P_NAME",
				SimpleComponentLogic.FIELD_SIMPLE_PARAMETERFIELD);
		f.x.setUnitValue(13000);
		f.width.setUnitValue(6000);
		f.height.setUnitValue(1037);
		ObjectLogicFactory.getBasicComponentLogic().add(group(t.report.getRptBody()).getHeader(), f);

		JRptSetEngine se = t.newSetEngine();
		assertEquals(List.of("Alice Adams", "Bob Brown"), param(se, "P_NAME").getValues());
		se.setParamValues(TestReports.PARAM + "=West");
		se.prepareRunningEnv();
		assertEquals(List.of("Carol Clark", "Dan Dorsey"), param(se, "P_NAME").getValues());
		assertEquals("Carol Clark", param(se, "P_NAME").getStrValue());
		se.initRunEngine(new String[] {t.reportName()}, new Vector[] {new Vector(List.of(t.viewName()))}, false);
		List<String> texts = new ArrayList<>();
		collect(((JCommunicator) t.run(se).getCommunicator()).getPage(1), texts);
		assertTrue(texts.containsAll(List.of("West", "Carol Clark")), texts.toString());
	}
}
