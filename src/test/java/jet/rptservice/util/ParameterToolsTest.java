/*
 * Adds P_REGION, bound to the distinct REGION column, and P_NAME, whose import SQL selects the
 * names of @P_REGION, to the catalog database. ParameterTools then sorts their descriptions and
 * fills their value lists from the database.
 */
package jet.rptservice.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;

/** Cascading parameters: ordered after the ones they import and given their values from the database. */
class ParameterToolsTest {

	@Test
	void cascadingParametersAreOrderedAndFilledFromTheDatabase() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		JetUParameter region = new JetUParameter("P_REGION", "", "Region?", "String", "");
		region.column.set("REGION");
		region.distinct.set(true);
		db.add(region);
		JetUParameter name = new JetUParameter("P_NAME", "", "Name?", "String", "");
		// The description is taken, given its imported parameter and SQL, and set back on the
		// parameter before it is added to the database.
		ParamDesc d = name.getParamDesc();
		d.setImportParams(new Vector(Arrays.asList("P_REGION")));
		d.setImportSql("SELECT NAME FROM CUSTOMERS WHERE REGION = @P_REGION ORDER BY NAME");
		name.setParameter(d);
		db.add(name);
		db.resetMapTable();

		ParamDesc nameDesc = name.getParamDesc();
		ParamDesc regionDesc = region.getParamDesc();
		nameDesc.setBeColumn(4);
		regionDesc.setBeColumn(4);
		ParameterTools tools = ParameterTools.getInstance();
		// Given name first, sort puts region first because name imports it.
		ParamDesc[] sorted = tools.sort(new ParamDesc[] {nameDesc, regionDesc});
		assertSame(regionDesc, sorted[0]);
		assertSame(nameDesc, sorted[1]);

		// The unsorted order is passed here, and both lists are still filled.
		tools.getShowValue(new ParamDesc[] {nameDesc, regionDesc}, t.universe, TestReports.DATA_SOURCE, TestReports.QUERY);
		assertEquals(Arrays.asList("East", "North", "West"), regionDesc.getValues());
		// The region list is East, North, West, and the names are those of East, the first region.
		assertEquals(Arrays.asList("Alice Adams", "Bob Brown"), nameDesc.getValues(), "names of the region chosen first");
	}
}
