/*
 * A structural node; its children carry the sort keys.
 */
package toolkit.db.query.parser;

/** Node OrderByClause of the QueryParser tree; it holds no more than its children. */
public class ASTOrderByClause extends SimpleNode {

  public ASTOrderByClause(int id) {
    super(id);
  }
}
