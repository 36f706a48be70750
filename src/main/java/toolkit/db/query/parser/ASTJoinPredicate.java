/*
 * Holds the two column references and the operator of one ON comparison, with the operator image
 * kept as written. getColumnFrom returns the left column and getColumnTo the right one, and each
 * stays null until its setter runs.
 */
package toolkit.db.query.parser;

/** column op column in the ON condition of a join. */
public class ASTJoinPredicate extends SimpleNode {

  public ASTJoinPredicate(int id) {
    super(id);
  }

  private ASTColumnReferenceAbstract left;
  private ASTColumnReferenceAbstract right;
  private String operator;

  public void setLeft(ASTColumnReferenceAbstract left) {
    this.left = left;
  }

  public void setRight(ASTColumnReferenceAbstract right) {
    this.right = right;
  }

  public void setOperator(Token op) {
    operator = op.image;
  }

  public ASTColumnReferenceAbstract getColumnFrom() {
    return left;
  }

  public ASTColumnReferenceAbstract getColumnTo() {
    return right;
  }

  public String getOperator() {
    return operator;
  }
}
