/*
 * After a name-of-region parameter is added to the test catalog, reads P_NAME's value list from
 * the set engine, sets the region parameter to West, prepares the running environment again and
 * checks the new list, its first value and the run's output.
 */
package jet.rptservice.manager;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.formula.ParamDesc;
import jet.rptengine.JCommunicator;
import jet.rptservice.engine.JRptSetEngine;

/**
 * A cascading parameter: a catalog parameter bound to a column whose value list comes from a query
 * on another parameter's value. The set engine's parameter manager fills its list from the value
 * the caller gives the other one, and the report shows the first name of the list.
 */
class CascadingParameterTest {

	/**
	 * Linear search by exact name; null when the engine has no such parameter.
	 */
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
		t.addNameOfRegionParameter();

		JRptSetEngine se = t.newSetEngine();
		// Before any value is given, the list holds the names of the default region East.
		assertEquals(List.of("Alice Adams", "Bob Brown"), param(se, "P_NAME").getValues());
		se.setParamValues(TestReports.PARAM + "=West");
		// The running environment is prepared again after the new value so the list is refilled,
		// and the run engine is then initialised before t.run.
		se.prepareRunningEnv();
		assertEquals(List.of("Carol Clark", "Dan Dorsey"), param(se, "P_NAME").getValues());
		// The string value is the first name of the refilled list.
		assertEquals("Carol Clark", param(se, "P_NAME").getStrValue());
		se.initRunEngine(new String[] {t.reportName()}, new Vector[] {new Vector(List.of(t.viewName()))}, false);
		List<String> texts = new ArrayList<>();
		collect(((JCommunicator) t.run(se).getCommunicator()).getPage(1), texts);
		assertTrue(texts.containsAll(List.of("West", "Carol Clark")), texts.toString());
	}
}
