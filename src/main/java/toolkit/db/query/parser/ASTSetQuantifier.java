/*
 * Upper-cases the token, so for "distinct" both getQuantifier and getText give "DISTINCT".
 */
package toolkit.db.query.parser;

/** ALL or DISTINCT in front of a select list or a function argument. */
public class ASTSetQuantifier extends SimpleNode {

  public ASTSetQuantifier(int id) {
    super(id);
  }

  private String quantifier;

  public void setQuantifier(Token t) {
    quantifier = t.image.toUpperCase();
  }

  public String getQuantifier() {
    return quantifier;
  }

  public String getText() {
    return quantifier;
  }
}
