/*
 * getOperator gives "BETWEEN" or "NOT BETWEEN", so the predicate reads like "x NOT BETWEEN 1 AND
 * 5".
 */
package toolkit.db.query.parser;

/** row [NOT] BETWEEN low AND high; the operand is "low AND high". */
public class ASTBetweenPredicate extends ASTPredicate {

  public ASTBetweenPredicate(int id) {
    super(id);
  }

  public int getType() {
    return BETWEEN;
  }

  public String getOperator() {
    return negated("BETWEEN");
  }
}
