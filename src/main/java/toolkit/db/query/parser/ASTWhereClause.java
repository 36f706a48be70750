/*
 * A structural node; its children carry the clause's condition.
 */
package toolkit.db.query.parser;

/** Node WhereClause of the QueryParser tree; it holds no more than its children. */
public class ASTWhereClause extends SimpleNode {

  public ASTWhereClause(int id) {
    super(id);
  }
}
