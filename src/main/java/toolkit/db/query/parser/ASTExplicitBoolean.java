/*
 * Upper-cases the token, so "true" is kept and written back as "TRUE".
 */
package toolkit.db.query.parser;

/** TRUE or FALSE standing as a boolean factor. */
public class ASTExplicitBoolean extends SimpleNode {

  public ASTExplicitBoolean(int id) {
    super(id);
  }

  private String value;

  public void setValue(Token t) {
    value = t.image.toUpperCase();
  }

  public String getValue() {
    return value;
  }

  public String getText() {
    return value;
  }
}
