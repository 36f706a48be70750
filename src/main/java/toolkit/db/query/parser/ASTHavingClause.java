/*
 * A structural node; its children carry the clause's content.
 */
package toolkit.db.query.parser;

/** Node HavingClause of the QueryParser tree; it holds no more than its children. */
public class ASTHavingClause extends SimpleNode {

  public ASTHavingClause(int id) {
    super(id);
  }
}
