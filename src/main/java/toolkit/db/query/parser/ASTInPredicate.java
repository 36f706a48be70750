/*
 * The operator reads "IN" or "NOT IN", depending on the inherited negation flag.
 */
package toolkit.db.query.parser;

/** row [NOT] IN (values) or a subquery. */
public class ASTInPredicate extends ASTPredicate {

  public ASTInPredicate(int id) {
    super(id);
  }

  public int getType() {
    return IN;
  }

  public String getOperator() {
    return negated("IN");
  }
}
