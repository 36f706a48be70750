/*
 * Records whether the join is NATURAL and which of five join types it is, coded as the int
 * constants. Comparisons against getJoinType should use those constants. The type starts as
 * INNER_JOIN, so a join read without a type keyword needs no setJoinType call.
 */
package toolkit.db.query.parser;

/**
 * [NATURAL] [INNER | LEFT | RIGHT | FULL [OUTER] | UNION] JOIN table [ON ... | USING (...)]. Its
 * first child is the joined table, the second the join specification.
 */
public class ASTQualifiedJoinClause extends SimpleNode {

  public ASTQualifiedJoinClause(int id) {
    super(id);
  }

  /** Join types, as getJoinType gives them. */
  public static final int INNER_JOIN = 0;
  public static final int LEFT_OUTER_JOIN = 1;
  public static final int RIGHT_OUTER_JOIN = 2;
  public static final int FULL_OUTER_JOIN = 3;
  public static final int UNION_JOIN = 4;

  /**
   * False until setNatural(true) is called.
   */
  private boolean natural;
  private int joinType = INNER_JOIN;

  public void setNatural(boolean natural) {
    this.natural = natural;
  }

  public boolean isNatural() {
    return natural;
  }

  /** Takes the join type from its keyword; INNER, or no keyword, is an inner join. */
  public void setJoinType(Token t) {
    // Case is ignored, so "left" gives LEFT_OUTER_JOIN; any image not listed below, OUTER
    // included, falls to INNER_JOIN rather than failing.
    String type = t.image.toUpperCase();
    if (type.equals("LEFT")) {
      joinType = LEFT_OUTER_JOIN;
    } else if (type.equals("RIGHT")) {
      joinType = RIGHT_OUTER_JOIN;
    } else if (type.equals("FULL")) {
      joinType = FULL_OUTER_JOIN;
    } else if (type.equals("UNION")) {
      joinType = UNION_JOIN;
    } else {
      joinType = INNER_JOIN;
    }
  }

  public int getJoinType() {
    return joinType;
  }
}
