/*
 * getText rebuilds the factor from three strings: the upper-cased NOT first, then the body, then
 * the truth test, with single spaces between them.
 */
package toolkit.db.query.parser;

/**
 * [NOT] body [IS [NOT] TRUE | FALSE | UNKNOWN]. The body is an explicit boolean, a parenthesised
 * search condition or a predicate, which is also the one child.
 */
public class ASTBooleanFactor extends SimpleNode {

  public ASTBooleanFactor(int id) {
    super(id);
  }

  private String prefix;
  private String body;
  private String postfix;

  public void setNot(Token not) {
    prefix = not.image.toUpperCase();
  }

  /** NOT, or null. */
  public String getPrefix() {
    return prefix;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getBody() {
    return body;
  }

  public void setTruthTest(String test) {
    // The test is kept as passed; unlike NOT, it is not upper-cased here.
    postfix = test;
  }

  /** The truth test, or null. */
  public String getPostfix() {
    return postfix;
  }

  /**
   * A prefix of NOT, body "a = 1" and postfix "IS TRUE" give "NOT a = 1 IS TRUE"; a missing part
   * adds no space.
   */
  public String getText() {
    StringBuffer sb = new StringBuffer();
    if (prefix != null) sb.append(prefix).append(' ');
    sb.append(body);
    if (postfix != null) sb.append(' ').append(postfix);
    return sb.toString();
  }
}
