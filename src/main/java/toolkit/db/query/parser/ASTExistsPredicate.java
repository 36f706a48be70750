/*
 * The operator is always "EXISTS", so the text reads like "EXISTS (SELECT ...)".
 */
package toolkit.db.query.parser;

/** EXISTS subquery; it has no row value. */
public class ASTExistsPredicate extends ASTPredicate {

  public ASTExistsPredicate(int id) {
    super(id);
  }

  public int getType() {
    return EXISTS;
  }

  public String getOperator() {
    return "EXISTS";
  }
}
