/*
 * The operator is "LIKE" or "NOT LIKE", depending on the inherited negation flag.
 */
package toolkit.db.query.parser;

/** row [NOT] LIKE pattern [ESCAPE escape]. */
public class ASTLikePredicate extends ASTPredicate {

  public ASTLikePredicate(int id) {
    super(id);
  }

  public int getType() {
    return LIKE;
  }

  public String getOperator() {
    return negated("LIKE");
  }
}
