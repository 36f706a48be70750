/*
 * The operator is always "UNIQUE" and there is no row value, so the text starts with it.
 */
package toolkit.db.query.parser;

/** UNIQUE subquery; it has no row value. */
public class ASTUniquePredicate extends ASTPredicate {

  public ASTUniquePredicate(int id) {
    super(id);
  }

  public int getType() {
    return UNIQUE;
  }

  public String getOperator() {
    return "UNIQUE";
  }
}
