/*
 * Checks DbTools' SQL text helpers: when identifiers are quoted, how :name and @name references
 * are found outside string literals, how a token list becomes an and condition, and how literals
 * are quoted.
 */
package toolkit.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class DbToolsTest {

  @Test
  void namesAreQuotedOnlyWhenTheyMustBe() {
    // Arguments are the name, characters allowed unquoted, the quote string and a comma list of
    // extra reserved words; ORDER, a space or a quote forces quoting, an inner quote is doubled,
    // and $ stays unquoted only when listed.
    assertEquals("ORDERS", DbTools.quotedWhenNeed("ORDERS", "", "\"", ""));
    assertEquals("\"ORDER\"", DbTools.quotedWhenNeed("ORDER", "", "\"", ""));
    assertEquals("\"Order Date\"", DbTools.quotedWhenNeed("Order Date", "", "\"", ""));
    assertEquals("\"a\"\"b c\"", DbTools.quotedWhenNeed("a\"b c", "", "\"", ""));
    assertEquals("\"limit\"", DbTools.quotedWhenNeed("limit", "", "\"", "TOP, LIMIT"));
    assertEquals("COST$", DbTools.quotedWhenNeed("COST$", "$", "\"", ""));
    // a database that quotes nothing gets the name as it is
    assertEquals("Order Date", DbTools.quotedWhenNeed("Order Date", "", " ", ""));
  }

  @Test
  void parameterReferencesAreFoundOutsideLiterals() {
    StringBuffer sb = new StringBuffer("A = ':x' AND B = :P1 OR C = :\"Last Name\"");
    StringBuffer before = new StringBuffer();
    // Each call takes the first :name outside quotes out of sb and puts the text ahead of it in
    // before, so repeated calls walk the references and end with null.
    assertEquals("P1", DbTools.getFirstParameterNameInString(sb, before));
    assertEquals("A = ':x' AND B = ", before.toString());
    assertEquals("Last Name", DbTools.getFirstParameterNameInString(sb, new StringBuffer()));
    assertNull(DbTools.getFirstParameterNameInString(sb, new StringBuffer()));

    // @A appears twice but is listed once, and '@no' inside quotes is skipped.
    Vector names = DbTools.getMappingNamesInRawSql("SELECT @A, @\"B C\" FROM T WHERE X = '@no' AND Y = @A");
    assertEquals(2, names.size());
    assertEquals("A", names.get(0));
    assertEquals("B C", names.get(1));
  }

  @Test
  void andConditionsAndLiterals() {
    Vector v = new Vector();
    v.add("");
    v.add("A");
    v.add("=");
    v.add("1");
    v.add("and");
    v.add("B");
    v.add(">");
    v.add("2");
    assertEquals("A = 1 and B > 2", DbTools.convertToAndExpressionString(v));
    assertEquals("'it''s'", DbTools.makeSqlString("it's"));
  }
}
