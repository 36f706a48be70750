/*
 * The operator is rebuilt each time it is asked for, from MATCH and the optional keywords, which
 * are upper-cased when set.
 */
package toolkit.db.query.parser;

/** row MATCH [UNIQUE] [FULL | PARTIAL] subquery. */
public class ASTMatchPredicate extends ASTPredicate {

  private String unique;
  private String matchType;

  public ASTMatchPredicate(int id) {
    super(id);
  }

  public int getType() {
    return MATCH;
  }

  public String getOperator() {
    return match().toString();
  }

  public void setUnique(Token t) {
    unique = t.image.toUpperCase();
  }

  public void setMatchType(Token t) {
    matchType = t.image.toUpperCase();
  }

  /**
   * Unique "unique" with match type "partial" yields "MATCH UNIQUE PARTIAL"; a missing keyword is
   * skipped along with its space.
   */
  private StringBuffer match() {
    StringBuffer sb = new StringBuffer("MATCH");
    if (unique != null) sb.append(' ').append(unique);
    if (matchType != null) sb.append(' ').append(matchType);
    return sb;
  }
}
