/*
 * Knows only its children; walkers recognise it by its class.
 */
package toolkit.db.query.parser;

/** Node QueryStatement of the QueryParser tree; it holds no more than its children. */
public class ASTQueryStatement extends SimpleNode {

  public ASTQueryStatement(int id) {
    super(id);
  }
}
