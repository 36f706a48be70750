/*
 * A structural node; its children are the select-list entries.
 */
package toolkit.db.query.parser;

/** Node SelectList of the QueryParser tree; it holds no more than its children. */
public class ASTSelectList extends SimpleNode {

  public ASTSelectList(int id) {
    super(id);
  }
}
