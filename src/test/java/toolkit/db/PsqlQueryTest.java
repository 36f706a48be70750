/*
 * Drives PsqlQuery's SQL building through a subclass with empty raw query text: search condition
 * groups joined by their connectors, joins turned into conditions with qualified and quoted names,
 * and joins rebound after the query's tables are replaced.
 */
package toolkit.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class PsqlQueryTest {

  private static class Query extends PsqlQuery {
    public String getRawQueryString(boolean hasCRLF) {
      return "";
    }
  }

  /**
   * Each item is {left, operator, right, connector}; within a group the connector joins an item to
   * the next, and the last item's connector joins the group to the next group, so the final AND is
   * dropped.
   */
  private static Vector group(String[]... items) {
    Vector g = new Vector();
    for (String[] i : items) {
      g.add(i);
    }
    return g;
  }

  @Test
  void searchConditionGroupsJoinByTheirConnectorsAndDropNullParameters() {
    Query q = new Query();
    q.vSCGrps = new Vector();
    q.vSCGrps.add(group(new String[] {"A", "=", ":P1", "AND"}, new String[] {"B", ">", "2", "OR"}));
    q.vSCGrps.add(group(new String[] {"C", "IS NULL", "", "AND"}));
    assertEquals("(A = :P1 AND B > 2) OR (C IS NULL)", q.getStringOfSearchConditionGroups());

    Vector nullParams = new Vector();
    nullParams.add("P1");
    assertEquals("(A = :P1 AND B > 2) OR (C IS NULL)", q.getStringOfSearchConditionGroups(nullParams));
    q.bIgnorePredicateIfParamIsNull = true;
    // A parameter listed as null removes its condition only when bIgnorePredicateIfParamIsNull is
    // set; its AND goes with it.
    assertEquals("(B > 2) OR (C IS NULL)", q.getStringOfSearchConditionGroups(nullParams));
  }

  @Test
  void innerJoinsBecomeConditionsWithQualifiedQuotedNames() {
    Query q = new Query();
    PsqlTable orders = new PsqlTable(null, "SALES", "ORDERS", "Orders", "c");
    PsqlTable cust = new PsqlTable(null, "SALES", "CUSTOMER LIST", "Customers", "c");
    PsqlColumn oc = new PsqlColumn("CUST_ID", 4, null, 10, 10, 0, 10, 1, null, 0);
    PsqlColumn cc = new PsqlColumn("ID", 4, null, 10, 10, 0, 10, 1, null, 0);
    orders.addPsqlColumn(oc);
    cust.addPsqlColumn(cc);
    q.vTables.add(orders);
    q.vTables.add(cust);
    q.vPsqlJoin.add(new PsqlJoin(q.vTables, orders, cust, oc, cc, "="));
    PsqlJoin outer = new PsqlJoin(q.vTables, cust, orders, cc, oc, "=");
    outer.setOuterJoin(1);
    q.vPsqlJoin.add(outer);
    // Of the two joins only the inner one appears; names carry the schema, and the space in
    // CUSTOMER LIST forces quotes.
    assertEquals("SALES.ORDERS.CUST_ID = SALES.\"CUSTOMER LIST\".ID",
        q.getJoinString(false, 1, "", "\"", "", false, null));
    // With the sixth argument true the condition is written as @column == @column.
    assertEquals("@CUST_ID == @ID", q.getJoinString(false, 1, "", "\"", "", true, null));
    cust.setCorrelationName("C");
    // Once cust has a correlation name, C replaces its qualified name, and with the second
    // argument 0 ORDERS loses its schema.
    assertEquals("ORDERS.CUST_ID = C.ID", q.getJoinString(false, 0, "", "\"", "", false, null));
  }

  @Test
  void joinsRebindToTheQueryTablesOrAreMarkedUnresolved() {
    Query q = new Query();
    PsqlTable a = new PsqlTable(null, null, "A", null, "c");
    PsqlTable b = new PsqlTable(null, null, "B", null, "c");
    PsqlColumn x = new PsqlColumn("X", 4, null, 10, 10, 0, 10, 1, null, 0);
    a.addPsqlColumn(x);
    b.addPsqlColumn(new PsqlColumn("Y", 4, null, 10, 10, 0, 10, 1, null, 0));
    q.vTables.add(a);
    q.vTables.add(b);
    PsqlJoin good = new PsqlJoin(q.vTables, a, b, x, b.getColumnByName("Y"), "=");
    PsqlJoin bad = new PsqlJoin(q.vTables, a, b, x, new PsqlColumn("GONE", 4, null, 0, 0, 0, 10, 1, null, 0), "=");
    q.vPsqlJoin.add(good.getCopy());
    q.vPsqlJoin.add(bad);
    // The copy of A replaces the table the joins point at; updatePsqlJoins must repoint the good
    // join to it and mark the join on column GONE, which B lacks, unresolved.
    q.vTables.set(0, a.getCopy());
    q.updatePsqlJoins();
    assertSame(q.vTables.get(0), ((PsqlJoin) q.vPsqlJoin.get(0)).getTableFrom());
    assertFalse(((PsqlJoin) q.vPsqlJoin.get(0)).isNotResolved());
    assertTrue(bad.isNotResolved());
    assertNotNull(q.getResolveErrors());
  }
}
