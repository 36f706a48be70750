/*
 * A structural node; its children carry the clause's content.
 */
package toolkit.db.query.parser;

/** Node GroupByClause of the QueryParser tree; it holds no more than its children. */
public class ASTGroupByClause extends SimpleNode {

  public ASTGroupByClause(int id) {
    super(id);
  }
}
