/*
 * Like the other structural nodes, it keeps nothing but its children.
 */
package toolkit.db.query.parser;

/** Node BooleanTerm of the QueryParser tree; it holds no more than its children. */
public class ASTBooleanTerm extends SimpleNode {

  public ASTBooleanTerm(int id) {
    super(id);
  }
}
