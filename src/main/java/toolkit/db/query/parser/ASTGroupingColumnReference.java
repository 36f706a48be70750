/*
 * A structural node with no fields; its children carry the grouped column.
 */
package toolkit.db.query.parser;

/** Node GroupingColumnReference of the QueryParser tree; it holds no more than its children. */
public class ASTGroupingColumnReference extends SimpleNode {

  public ASTGroupingColumnReference(int id) {
    super(id);
  }
}
