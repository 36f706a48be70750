/*
 * Stores one expression string, which getExpression and getText both return. It is null until
 * setExpression is called, and the children are not consulted when the text is read.
 */
package toolkit.db.query.parser;

/**
 * A search condition: boolean terms joined by OR, each a child. Its text is kept as the parser
 * rebuilt it, or as a caller rewrote it.
 */
public class ASTSearchCondition extends SimpleNode {

  public ASTSearchCondition(int id) {
    super(id);
  }

  private String expression;

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public String getExpression() {
    return expression;
  }

  public String getText() {
    return expression;
  }

  /**
   * Called once the text has been rewritten from the children; the text is all this node keeps,
   * so there is nothing further to bring in line.
   */
  public void expressionChanged() {
  }
}
