/*
 * Builds JetUParameters directly and checks several things in turn. Each type maps to a SQL column
 * type and a data type code. checkParameter filters and normalises values. The MinValue and
 * MaxValue properties edit the limit. A date template yields a dynamic value. ReferParams links
 * parameters into a chain that getAllReferP gathers.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.connect.DbDate;
import jet.controls.JetBoolean;
import jet.controls.JetVector;

class JetUParameterTest {

	private static Vector v(String... s) {
		return new Vector(Arrays.asList(s));
	}

	/**
	 * Fixes the other constructor arguments ("", "?", "", -1, -1) so that only the name, type,
	 * limit and values vary.
	 */
	private static JetUParameter param(String name, String type, Vector limit, Vector values) {
		return new JetUParameter(name, "", type, "?", limit, values, "", -1, -1);
	}

	@Test
	void eachTypeHasItsColumnTypeAndCheckingKeepsOnlyValidValuesInInternalForm() throws Exception {
		String[] types = {"String", "Integer", "Number", "Currency", "Boolean", "Date", "Time", "DateTime"};
		int[] sql = {Types.VARCHAR, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BIT, Types.DATE, Types.TIME,
				Types.TIMESTAMP};
		// Expected data type codes in the same order as types. String is 5, and Integer through
		// Boolean are 1 to 4.
		int[] kinds = {5, 1, 2, 3, 4, 6, 7, 8};
		for (int i = 0; i < types.length; i++) {
			JetUParameter p = param("P", types[i], v(), v());
			assertEquals(sql[i], p.getColDesc().sqlType, types[i]);
			assertEquals(kinds[i], p.getInfo().getDataType(), types[i]);
		}

		// The limit is 1 to 10 and the values are 5, 20 and "x". 20 is above the maximum and "x"
		// is not a number, so only "5" is expected to remain.
		JetUParameter qty = param("Qty", "Integer", v("1", "10"), v("5", "20", "x"));
		qty.checkParameter(Locale.US);
		assertEquals(v("5"), qty.getValues(), "values beyond the limit or not numbers are dropped");
		JetUParameter day = param("Day", "Date", v(), v("3/5/24"));
		day.checkParameter(Locale.US);
		// With Locale.US, "3/5/24" is read as 5 March 2024. The stored string only has to start
		// with the ISO date, while getValue gives exactly 2024-03-05.
		assertTrue(((String) day.getValues().get(0)).startsWith("2024-03-05"), day.getValues().toString());
		assertEquals("2024-03-05", day.getValue().toString());

		// min and max edit the limit; text parameters have no editable range
		qty.nameToProperty("MaxValue").set("7");
		// Setting MaxValue replaces the second limit element and keeps the minimum of 1.
		assertEquals(v("1", "7"), qty.getLimit());
		// A numeric type gives edit flag 2 on MinValue, and once the type is String the flag is
		// expected to be 0.
		assertEquals(2, qty.nameToProperty("MinValue").getEditFlag());
		qty.type.set("String");
		assertEquals(0, qty.nameToProperty("MinValue").getEditFlag());
	}

	@Test
	void dateTemplateAndLinkedParametersReachTheDescriptor() {
		JetUParameter from = param("From", "Date", v(), v());
		((JetBoolean) from.nameToProperty("UseCurrentDate")).set(true);
		// The template yyyy-MM-01 keeps the reference year and month and fixes the day at 1, so 20
		// May 2024 gives 1 May.
		from.nameToProperty("DynamicTemplate").set("yyyy-MM-01");
		Calendar c = Calendar.getInstance(Locale.US);
		// clear removes every field, including the time of day, before the date is set.
		c.clear();
		c.set(2024, Calendar.MAY, 20);
		Calendar got = Calendar.getInstance(Locale.US);
		got.setTime(((DbDate) from.getParamDesc().getDynamicValue(c.getTimeInMillis(), Locale.US)).toUtilDate());
		assertEquals(1, got.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MAY, got.get(Calendar.MONTH));

		JetUUniverse u = new JetUUniverse("U");
		JetUDatabase db = new JetUDatabase("Data", "");
		u.add(db);
		JetUParameter country = param("Country", "String", v(), v("FR"));
		JetUParameter region = param("Region", "String", v(), v());
		JetUParameter city = param("City", "String", v(), v());
		((JetVector) region.nameToProperty("ReferParams")).set(v("Country"));
		((JetVector) city.nameToProperty("ReferParams")).set(v("Region"));
		db.add(country);
		db.add(region);
		db.add(city);
		db.resetMapTable();
		// isReferPara holds only for a parameter that names others in ReferParams, and Country
		// names none.
		assertTrue(city.isReferPara());
		assertFalse(country.isReferPara());
		Hashtable linked = new Hashtable();
		// From City the chain goes to Region and then to Country, and both are gathered by name.
		// City itself is not expected in linked.
		city.getAllReferP(u, null, "Data", linked);
		assertEquals(2, linked.size());
		assertSame(country, linked.get("Country"));
		assertSame(region, linked.get("Region"));
		// A parameter rebuilt from City's descriptor is expected to import only its direct link,
		// Region, not Country.
		assertEquals(v("Region"), JetUParameter.createParameter(city.getParamDesc()).getParamDesc().getImportParams());
	}
}
