/*
 * NOT sits inside the operator and there is no operand, so getExpression yields, for example, "x
 * IS NOT NULL".
 */
package toolkit.db.query.parser;

/** row IS [NOT] NULL; it has no operand. */
public class ASTNullPredicate extends ASTPredicate {

  public ASTNullPredicate(int id) {
    super(id);
  }

  public int getType() {
    return NULL;
  }

  public String getOperator() {
    return not ? "IS NOT NULL" : "IS NULL";
  }
}
