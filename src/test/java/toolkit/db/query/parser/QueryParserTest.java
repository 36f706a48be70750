/*
 * Checks the SQL query parser: its main entry dumping a file of statements, the tree it builds for
 * a SELECT with a join and a WHERE clause, MODULE tables and DEFAULT values, parsing of a single
 * column reference, and lexical errors.
 */
package toolkit.db.query.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QueryParserTest {

  @Test
  void mainDumpsEachStatementSkipsCommentsAndReportsBrokenLines(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("q.sql");
    Files.writeString(file, "# a comment\nSELECT a FROM t WHERE b = 1\nSELECT FROM\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // Both streams are captured and restored in finally, so a failing main cannot leave them
    // redirected.
    PrintStream oldOut = System.out, oldErr = System.err;
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      QueryParser.main(new String[] {file.toString()});
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    String text = out.toString();
    assertFalse(text.contains("a comment"));
    assertTrue(text.contains("Read from line #2"));
    assertTrue(text.contains("  WhereClause"));
    assertTrue(text.contains("Read from line #3"));
    assertTrue(err.toString().contains("Encountered \"FROM\" at line 1, column 8"));
  }

  @Test
  void treeKeepsTablesJoinsAndConditionParts() throws Exception {
    ASTQueryStatement q = QueryParser.parse(
        "SELECT DISTINCT c.id AS k FROM s.cust c LEFT OUTER JOIN ord o ON c.id = o.cid"
            + " WHERE NOT c.id > 5 AND o.x IS NOT NULL OR c.n LIKE 'a%'");
    // Children of the statement in order: set quantifier, select list, from clause, where clause;
    // without DISTINCT each index is one lower, as in the MODULE test.
    assertEquals("DISTINCT", ((ASTSetQuantifier) q.jjtGetChild(0)).getQuantifier());
    ASTDerivedColumn col = (ASTDerivedColumn) q.jjtGetChild(1).jjtGetChild(0);
    assertEquals("c.id", col.getExpression());
    assertEquals("k", col.getAliasName());
    Node from = q.jjtGetChild(2);
    ASTTableReference t = (ASTTableReference) from.jjtGetChild(0);
    assertEquals("s.cust", t.getQualifiedName());
    assertEquals("c", t.getAliasName());
    // The from clause holds the first table reference, then the join, whose child 1 is the ON
    // predicate.
    ASTQualifiedJoinClause join = (ASTQualifiedJoinClause) from.jjtGetChild(1);
    assertEquals(ASTQualifiedJoinClause.LEFT_OUTER_JOIN, join.getJoinType());
    ASTJoinPredicate on = (ASTJoinPredicate) join.jjtGetChild(1);
    assertEquals("c.id", on.getColumnFrom().getQualifiedName());
    assertEquals("=", on.getOperator());
    ASTSearchCondition where = (ASTSearchCondition) q.jjtGetChild(3).jjtGetChild(0);
    assertEquals("NOT c.id > 5 AND o.x IS NOT NULL OR c.n LIKE 'a%'", where.getExpression());
    // The where condition's first child has the NOT factor as its first child, and that factor
    // wraps the c.id > 5 comparison.
    ASTBooleanFactor first = (ASTBooleanFactor) where.jjtGetChild(0).jjtGetChild(0);
    assertEquals("NOT", first.getPrefix());
    ASTPredicate p = (ASTPredicate) first.jjtGetChild(0);
    assertEquals(ASTPredicate.COMPARISON, p.getType());
    assertEquals("c.id", p.getLeftExpression());
    assertEquals("5", p.getRightExpression());
  }

  @Test
  void moduleTableAndDefaultValueParse() throws Exception {
    ASTQueryStatement q = QueryParser.parse("SELECT a FROM MODULE.t m WHERE a = DEFAULT");
    assertEquals("MODULE.t", ((ASTLocalTableReference) q.jjtGetChild(1).jjtGetChild(0)).getQualifiedName());
    assertEquals("a = DEFAULT", ((ASTSearchCondition) q.jjtGetChild(2).jjtGetChild(0)).getExpression());
  }

  @Test
  void parseColumnRejectsTrailingText() {
    assertEquals("a.b", QueryParser.parseColumn("a.b").getQualifiedName());
    // Text after the column makes parseColumn return null instead of throwing.
    assertNull(QueryParser.parseColumn("a.b c"));
  }

  @Test
  void lexicalErrorIsATokenMgrError() {
    // Braces are not tokens, so the failure is a TokenMgrError from the token manager, an Error
    // rather than a ParseException.
    assertThrows(TokenMgrError.class, () -> QueryParser.parse("SELECT a FROM t WHERE a = {x}"));
  }
}
