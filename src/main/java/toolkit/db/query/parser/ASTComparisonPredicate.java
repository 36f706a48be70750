/*
 * Keeps the operator as written and the quantifier upper-cased. ASTPredicate.getExpression calls
 * the overridden getRightExpression, so the quantifier lands between the operator and the operand.
 */
package toolkit.db.query.parser;

/** row op [ALL | SOME | ANY] row. */
public class ASTComparisonPredicate extends ASTPredicate {

  private String operator;
  private String quantifier;

  public ASTComparisonPredicate(int id) {
    super(id);
  }

  public int getType() {
    return COMPARISON;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(Token op) {
    operator = op.image;
  }

  public void setQuantifier(Token t) {
    quantifier = t.image.toUpperCase();
  }

  /** The operand, with the quantifier in front when there is one. */
  public String getRightExpression() {
    // Quantifier "any" with operand "(SELECT b FROM t)" gives "ANY (SELECT b FROM t)", and the
    // whole predicate reads "a = ANY (SELECT b FROM t)".
    String operand = super.getRightExpression();
    return quantifier == null ? operand : quantifier + " " + operand;
  }
}
