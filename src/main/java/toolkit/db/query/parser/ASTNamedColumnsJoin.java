/*
 * Has no fields of its own; its children carry the join columns.
 */
package toolkit.db.query.parser;

/** Node NamedColumnsJoin of the QueryParser tree; it holds no more than its children. */
public class ASTNamedColumnsJoin extends SimpleNode {

  public ASTNamedColumnsJoin(int id) {
    super(id);
  }
}
