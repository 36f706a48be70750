/*
 * Carries no fields; walkers read the cross join from its children.
 */
package toolkit.db.query.parser;

/** Node CrossJoinClause of the QueryParser tree; it holds no more than its children. */
public class ASTCrossJoinClause extends SimpleNode {

  public ASTCrossJoinClause(int id) {
    super(id);
  }
}
