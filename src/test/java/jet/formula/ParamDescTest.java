/*
 * Tests ParamDesc. It covers setting a value from text in a locale against min and max limits, the
 * value class and data type each type name gives, and the shown and internal text forms. It also
 * covers dynamic dates built from a template and the order of parameters linked by import. param
 * builds a parameter of one type with no limits, no listed values and no default index.
 */
package jet.formula;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.exception.InvalidParameterException;

class ParamDescTest {

  private static Vector v(String... s) {
    return new Vector(Arrays.asList(s));
  }

  private static ParamDesc param(String type) {
    return new ParamDesc("P", type, "", null, v(), "", 0, -1);
  }

  @Test
  void valuesOfEachTypeAreCheckedAgainstLimitsAndListed() throws Exception {
    // Limits are 1 and 10, the listed values 3 and 5, and the default index 1, so the starting
    // value is the second listed one, 5.
    ParamDesc p = new ParamDesc("Qty", "Integer", "How many?", v("1", "10"), v("3", "5"), "", 0, 1);
    assertEquals(5L, ((DbBigInt) p.getValue()).get(), "the default index picks the listed value");
    assertEquals("5", p.inValue);
    // setValue returns the text as shown; 7 lies within 1 to 10.
    assertEquals("7", p.setValue("7", Locale.US));
    InvalidParameterException e = assertThrows(InvalidParameterException.class, () -> p.setValue("11", Locale.US));
    assertEquals("FML_CMPBEYOND: FML_CMPMAX: 10", e.getMessage());
    e = assertThrows(InvalidParameterException.class, () -> p.setValue("0", Locale.US));
    assertEquals("FML_CMPBEYOND: FML_CMPMIN: 1", e.getMessage());
    assertThrows(InvalidParameterException.class, () -> p.setValue("x1", Locale.US));
    // A minimum of 9 above a maximum of 2 is refused.
    e = assertThrows(InvalidParameterException.class, () -> p.setLimit(v("9", "2"), Locale.US));
    assertEquals("FML_INVALIDLIMIT: FML_LIMITMATCH", e.getMessage());
    assertEquals(7L, ((DbBigInt) p.getValue()).get(), "a refused limit keeps the value");
    // Empty texts for both limits remove them, so 100 passes.
    p.setLimit(v("", ""), Locale.US);
    assertEquals("100", p.setValue("100", Locale.US), "no bound left after empty limits");

    // Each row gives a type name, an input text, the expected value class and the expected data
    // type code.
    Object[][] kinds = {{"Number", "2.5", DbDouble.class, 2}, {"Currency", "3.25", DbDecimal.class, 3},
        {"Boolean", "true", DbBit.class, 4}, {"String", "abc", DbChar.class, 5}, {"Date", "3/5/24", DbDate.class, 6},
        {"Time", "10:20 AM", DbTime.class, 7}, {"DateTime", "3/5/24, 10:20 AM", DbTimestamp.class, 8}};
    for (Object[] k : kinds) {
      ParamDesc q = param((String) k[0]);
      String shown = q.setValue((String) k[1], Locale.US);
      assertEquals(k[2], q.getValue().getClass(), (String) k[0]);
      assertEquals(k[3], q.getInfo().getDataType());
      // Both the shown text and the internal text read back to the same value.
      assertEquals(shown, q.getDisplayValue(q.getValue(), Locale.US));
      assertEquals(q.getValue(), q.parseInternalValue(q.inValue), "internal text reads back: " + k[0]);
    }
    assertEquals("$3.25", param("Currency").setValue("3.25", Locale.US));
  }

  @Test
  void dynamicDatesKeepTheFixedPartsOfTheirTemplate() {
    ParamDesc d = param("Date");
    // Only a date-kind parameter takes the current-date option; Integer refuses it.
    assertFalse(param("Integer").setUseCurrentDate(true));
    assertNull(d.getDynamicValue(0L, Locale.US), "no dynamic value unless asked for");
    assertTrue(d.setUseCurrentDate(true));
    assertFalse(d.setDynamicTemplate("2024-03-05"), "a template needs a part taken from the date");
    // A template must take at least one part from the date. yyyy-MM-01 takes the year and month
    // and fixes the day at 1, so a time late in May gives the first of May.
    assertTrue(d.setDynamicTemplate("yyyy-MM-01"));
    java.util.Calendar c = java.util.Calendar.getInstance(Locale.US);
    c.clear();
    c.set(2024, java.util.Calendar.MAY, 20, 13, 0);
    java.util.Calendar got = java.util.Calendar.getInstance(Locale.US);
    got.setTime(((DbDate) d.getDynamicValue(c.getTimeInMillis(), Locale.US)).toUtilDate());
    assertEquals(2024, got.get(java.util.Calendar.YEAR));
    assertEquals(java.util.Calendar.MAY, got.get(java.util.Calendar.MONTH));
    assertEquals(1, got.get(java.util.Calendar.DAY_OF_MONTH));
  }

  @Test
  void linkedParametersAreShownBeforeTheirUsers() {
    ParamDesc country = param("String");
    country.name = "Country";
    ParamDesc city = param("String");
    city.name = "City";
    // City imports Country, so Country must come first.
    city.setImportParams(v("Country"));
    // The table is keyed by upper-case name, as the COUNTRY lookup below shows.
    Hashtable byName = ParamDesc.changedVectorToHash(new Vector(Arrays.asList(country, city)));
    Vector order = v("City");
    Hashtable shown = new Hashtable();
    // Country is put ahead of City in order and recorded in shown, and both sides are marked as
    // referring or referred.
    city.addReferParamToVsortParams(byName, shown, order);
    assertEquals(v("Country", "City"), order);
    assertSame(country, shown.get("COUNTRY"));
    assertTrue(country.isReferedBy());
    assertTrue(city.isReferOther());
    assertTrue(ParamDesc.isImportByPara(country, city, new Vector(Arrays.asList(country, city))));
  }
}
