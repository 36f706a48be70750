/*
 * A node either wraps another predicate and hands getType, both expressions and the operator on to
 * it, or is itself a form node. A form node keeps its own row value and operand, while its
 * subclass supplies the type and the operator. The text is built from those three parts, so a
 * wrapper's text equals that of the form it wraps.
 */
package toolkit.db.query.parser;

/**
 * A predicate of a search condition. The node QueryParser pushes holds the one predicate of a
 * particular form (comparison, between, in ...) that was read, and answers for it. Each form
 * splits into a left expression (the row value), an operator and a right expression (the operand),
 * and getExpression joins those that are there with single spaces.
 */
public class ASTPredicate extends SimpleNode {

  /** Predicate forms, as getType gives them. */
  public static final int BETWEEN = 1;
  public static final int IN = 2;
  public static final int COMPARISON = 3;
  public static final int LIKE = 4;
  public static final int NULL = 5;
  public static final int EXISTS = 6;
  public static final int UNIQUE = 7;
  public static final int MATCH = 8;
  public static final int OVERLAPS = 9;

  /** The predicate read, in the pushed node; null in the form nodes themselves. */
  private ASTPredicate predicate;
  private String rowValue;
  private String operand;
  /**
   * Protected so the form subclasses can fold NOT into their operator; only setNot sets it, and
   * the token passed to setNot is not read.
   */
  protected boolean not;

  public ASTPredicate(int id) {
    super(id);
  }

  public void setPredicate(ASTPredicate predicate) {
    this.predicate = predicate;
  }

  public ASTPredicate getPredicate() {
    return predicate;
  }

  public void setRowValue(String rowValue) {
    this.rowValue = rowValue;
  }

  public void setOperand(String operand) {
    this.operand = operand;
  }

  public void setNot(Token t) {
    not = true;
  }

  /** The form of the predicate, one of the constants above. */
  public int getType() {
    // A result of 0 matches none of the constants and marks a wrapper with nothing set yet; form
    // subclasses override this with their own constant.
    return predicate == null ? 0 : predicate.getType();
  }

  /** The row value left of the operator, or null when the form has none (EXISTS, UNIQUE). */
  public String getLeftExpression() {
    return predicate != null ? predicate.getLeftExpression() : rowValue;
  }

  public String getOperator() {
    // A form node that does not override this, and an empty wrapper, both report no operator.
    return predicate != null ? predicate.getOperator() : null;
  }

  /** The operand right of the operator, or null when the form has none (IS NULL). */
  public String getRightExpression() {
    return predicate != null ? predicate.getRightExpression() : operand;
  }

  public String getExpression() {
    StringBuffer sb = new StringBuffer();
    // Null parts are skipped along with their space. Row "x", operator "NOT BETWEEN" and operand
    // "1 AND 5" give "x NOT BETWEEN 1 AND 5", and an EXISTS form with no row starts with "EXISTS".
    for (String part : new String[] {getLeftExpression(), getOperator(), getRightExpression()}) {
      if (part == null) continue;
      if (sb.length() > 0) sb.append(' ');
      sb.append(part);
    }
    return sb.toString();
  }

  public String getText() {
    return getExpression();
  }

  /** The keyword of a form, with NOT in front when the predicate is negated. */
  protected String negated(String keyword) {
    // The BETWEEN, IN and LIKE forms use this, so "LIKE" becomes "NOT LIKE".
    return not ? "NOT " + keyword : keyword;
  }
}
