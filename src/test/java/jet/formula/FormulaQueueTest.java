/*
 * Exercises FormulaQueue, the aggregation codes and the grouping range formulas through their
 * public calls. The first test fills a FormulaQueue's section, container, by-record and summary
 * queues and reads them back. The second feeds numbers, plus one null, into Aggregation and
 * RecAggregation objects and checks what each gives. The third runs each kind of range formula
 * through the group helper. That helper computes a group key into one record cell and then the
 * group's name from that key into another.
 */
package jet.formula;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.util.DbValueComparer;

class FormulaQueueTest {

  @Test
  void formulasAreQueuedBySectionPassAndGroup() {
    FormulaQueue q = new FormulaQueue();
    JetRptFormula a = new JetRptFormula("A", "1", null);
    JetRptFormula b = new JetRptFormula("B", "2", null);
    Object header = "header", footer = "footer";
    Hashtable toSection = new Hashtable();
    // A maps to a Vector of two sections, so it is queued under both; B maps to the footer alone.
    toSection.put("A", new Vector(Arrays.asList(header, footer)));
    toSection.put("B", footer);
    q.putSectionQueue(a, toSection);
    q.putSectionQueue(b, toSection);
    // B is put twice, yet the footer lists it once, so a repeated put of the same formula into a
    // section is ignored.
    q.putSectionQueue(b, toSection);
    assertEquals(Arrays.asList(a), q.getSectionQueue().get(header));
    assertEquals(Arrays.asList(a, b), q.getSectionQueue().get(footer));
    q.addContainerQueue(new JetRptFormula("C", "3", null));
    // Three names, one for each of the formulas A, B and C added so far.
    assertEquals(3, q.getPageLevelFormulaNames().size());

    // a goes in at pass 0 and b at pass 2; asking for pass 1 gives only b.
    q.addByRecordFormula(a, 0);
    q.addByRecordFormula(b, 2);
    assertEquals(Arrays.asList(b), q.getByRecordQueue(1), "passes after the first run in pass 1");
    // The last argument, 2, is the group size read back below.
    q.addSumFormula(a, 1, 1, 2);
    assertEquals(2, q.getGroupSize());
    assertEquals(Arrays.asList(a), q.getSumFmlQueue(1, 1));
    Aggregation sum = new Aggregation(new AggDesc(0, "X", "G", null));
    q.addSumFunction(sum, 0, 1, 2);
    // A second Aggregation built from an equal AggDesc is not queued again, though it is a
    // different object.
    q.addSumFunction(new Aggregation(new AggDesc(0, "X", "G", null)), 0, 1, 2);
    assertEquals(1, q.getSumFuncQueue(0, 1).size(), "the same summary is computed once");
    // An index of 5, beyond the size of 2 given as the last argument, throws instead of growing
    // the queue.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> q.addSumFunction(sum, 0, 5, 2));
  }

  /**
   * Builds an aggregation of the given code over the values, with one null DbDouble at the end, so
   * every result below also shows that the null is skipped.
   */
  private static Aggregation agg(int code, double... values) {
    Aggregation a = new Aggregation(new AggDesc(code, "X", "", null));
    for (double d : values) {
      a.add(JavaFormula.number(d));
    }
    a.add(new DbDouble());
    return a;
  }

  @Test
  void summariesSkipNullsAndNeedEnoughValues() {
    // On 2, 3 and 4, codes 0 to 4 give the sum 9.0, the count 3 as an integer, the mean 3.0, the
    // largest 4.0 and the smallest 2.0; the null counts toward neither the 3 nor the mean.
    assertEquals("9.0", agg(0, 2, 3, 4).getValue().toString());
    assertEquals("3", agg(1, 2, 3, 4).getValue().toString());
    assertEquals("3.0", agg(2, 2, 3, 4).getValue().toString());
    assertEquals("4.0", agg(3, 2, 4, 3).getValue().toString());
    assertEquals("2.0", agg(4, 3, 2, 4).getValue().toString());
    assertEquals("2", agg(5, 2, 2, 4).getValue().toString());
    // For 2, 3 and 4 the mean is 3 and the squared deviations sum to 2. Divided by n - 1 = 2 that
    // gives 1.0, whose root is also 1.0 (codes 6 and 8). Divided by n = 3 it gives 2/3, whose root
    // code 7 must match.
    assertEquals(1.0, ((DbDouble) agg(6, 2, 3, 4).getValue()).get(), 1e-9);
    assertEquals(Math.sqrt(2.0 / 3), ((DbDouble) agg(7, 2, 3, 4).getValue()).get(), 1e-9);
    assertEquals(1.0, ((DbDouble) agg(8, 2, 3, 4).getValue()).get(), 1e-9);
    // With one value, n - 1 is 0 and code 6 gives null; with no values at all, code 2 gives null
    // rather than zero.
    assertTrue(agg(6, 2).getValue().isNull(), "a sample deviation needs two values");
    assertTrue(agg(2).getValue().isNull());

    DbValueComparer c = new DbValueComparer();
    c.operator = DbValueComparer.MORE;
    c.value = JavaFormula.number(3);
    Aggregation max = RecAggregation.mapCode("RECMAX", "X", "G", true, c, true, false)[0];
    Aggregation none = RecAggregation.mapCode("RECNOTSATISFY", "X", "G", true, c, false, false)[0];
    // Of 1 and 5 only 5 is more than 3, so RECMAX reports true and RECNOTSATISFY false.
    for (double d : new double[] {1, 5}) {
      max.add(JavaFormula.number(d));
      none.add(JavaFormula.number(d));
    }
    assertEquals("true", max.getValue().toString());
    assertEquals("false", none.getValue().toString());
  }

  /** Runs a range's formulas on a one-record environment and gives the key and group name. */
  private static String[] group(SpecFormulaInfo info, DbValue value, DbValue key) {
    // IN holds the value to group, KEY receives the key SpecFormula derives, and NAME receives the
    // text SpecFormulaGroupName makes from KEY. The two execs must run in this order because the
    // name is read from the key cell.
    DbColDesc in = new DbColDesc("IN", value.getSqlType(), 0, 0, 1);
    DbColDesc out = new DbColDesc("KEY", key.getSqlType(), 0, 0, 1);
    DbColDesc name = new DbColDesc("NAME", Types.VARCHAR, 0, 0, 1);
    Hashtable cells = new Hashtable();
    cells.put("IN", value);
    cells.put("KEY", key);
    DbChar text = new DbChar();
    cells.put("NAME", text);
    JavaFormula jf = new JavaFormula();
    jf.setEnvironment(JetRptFormulaTest.record(cells));
    SpecFormula f = new SpecFormula(info);
    f.setTarget(in);
    f.setColDesc(out);
    f.exec(jf);
    SpecFormulaGroupName n = new SpecFormulaGroupName(info);
    n.setTarget(out);
    n.setColDesc(name);
    n.exec(jf);
    return new String[] {key.toString(), text.toString()};
  }

  @Test
  void rangesGiveTheKeyAndNameOfTheirGroup() {
    SpecFormulaNum num = new SpecFormulaNum();
    // With start 5 and interval 10 the groups run -5 to 5, 5 to 15, 15 to 25 and so on. So -1 keys
    // as -5.0 and 15 begins the third group; an integer input still gives a double key.
    num.setInterval(10);
    num.setStartPoint(5);
    assertArrayEquals(new String[] {"-5.0", "-5 - 5"}, group(num, JavaFormula.number(-1), new DbDouble()));
    assertArrayEquals(new String[] {"15.0", "15 - 25"}, group(num, JavaFormula.integer(15), new DbDouble()));

    SpecFormulaString str = new SpecFormulaString();
    // The key is the first two characters upper-cased, while the name set by
    // setConvertGroupName(2) is lower case: abc gives AB and ab.
    str.setLength(2);
    str.setConvertGroupName(2);
    assertArrayEquals(new String[] {"AB", "ab"}, group(str, new DbChar("abc"), new DbChar()));
    // Interval type 1 takes the last two characters instead, and case sensitivity keeps the key as
    // written: abC gives bC, while the name stays lower case.
    str.setIntervalType(1);
    str.setCaseSensitive(true);
    assertArrayEquals(new String[] {"bC", "bc"}, group(str, new DbChar("abC"), new DbChar()));
    str.setOtherGroupName("Others");
    // An empty input falls into the other group, named by setOtherGroupName.
    assertEquals("Others", group(str, new DbChar(), new DbChar())[1]);

    SpecFormulaDateTime month = new SpecFormulaDateTime();
    month.setUnit(3);
    DbTimestamp t = new DbTimestamp();
    t.set(java.time.LocalDateTime.parse("2024-05-20T13:00:00").toInstant(java.time.ZoneOffset.UTC).toEpochMilli());
    assertEquals("2024-04-01", group(month, t, new DbTimestamp())[1], "the quarter begins in April");
    SpecFormulaDateTime week = new SpecFormulaDateTime();
    // Weeks start on Monday and two weeks make a group; the timestamp falls on a Monday, and the
    // group is named by that same day.
    week.setUnit(1);
    week.setFirstDayOfWeek(java.util.Calendar.MONDAY);
    week.setInterval(2);
    assertEquals("2024-05-20", group(week, t, new DbTimestamp())[1]);

    // With tolerance 2, the values 1, 2 and 4 stay in group 1 (steps of 1 and 2). 9 jumps by 5 and
    // starts group 2, 8 steps down and starts group 3, and the last 9 rises by 1 and stays. The
    // count carries from call to call, though each call builds a new SpecFormula and only run is
    // shared.
    SpecFormulaValueChange run = new SpecFormulaValueChange();
    run.setTolerance(2);
    StringBuilder keys = new StringBuilder();
    for (long v : new long[] {1, 2, 4, 9, 8, 9}) {
      keys.append(group(run, JavaFormula.integer(v), new DbBigInt())[0]);
    }
    assertEquals("111233", keys.toString(), "a step down or beyond the tolerance starts a group");
  }
}
