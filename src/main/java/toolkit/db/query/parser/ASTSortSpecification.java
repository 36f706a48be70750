/*
 * A structural node; its children carry one sort key.
 */
package toolkit.db.query.parser;

/** Node SortSpecification of the QueryParser tree; it holds no more than its children. */
public class ASTSortSpecification extends SimpleNode {

  public ASTSortSpecification(int id) {
    super(id);
  }
}
