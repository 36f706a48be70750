/*
 * Holds the column's text, which the parser sets as one whole string, and the image of the alias
 * token. getExpression stays null until setExpression is called.
 */
package toolkit.db.query.parser;

/** One select-list column: its expression as text and its optional alias. */
public class ASTDerivedColumn extends SimpleNode {

  public ASTDerivedColumn(int id) {
    super(id);
  }

  private String expression;
  private String aliasName;

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public String getExpression() {
    return expression;
  }

  public void setAlias(Token alias) {
    aliasName = alias.image;
  }

  /** The alias, or null when the column has none. */
  public String getAliasName() {
    return aliasName;
  }
}
