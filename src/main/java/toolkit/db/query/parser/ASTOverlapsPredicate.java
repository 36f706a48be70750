/*
 * The operator is always "OVERLAPS"; the negation flag has no effect on it.
 */
package toolkit.db.query.parser;

/** row OVERLAPS row. */
public class ASTOverlapsPredicate extends ASTPredicate {

  public ASTOverlapsPredicate(int id) {
    super(id);
  }

  public int getType() {
    return OVERLAPS;
  }

  public String getOperator() {
    return "OVERLAPS";
  }
}
