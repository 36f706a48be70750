/*
 * A structural node; its children carry the clause's content.
 */
package toolkit.db.query.parser;

/** Node FromClause of the QueryParser tree; it holds no more than its children. */
public class ASTFromClause extends SimpleNode {

  public ASTFromClause(int id) {
    super(id);
  }
}
