/*
 * Only its class and its children say what it stands for.
 */
package toolkit.db.query.parser;

/** Node Asterisk of the QueryParser tree; it holds no more than its children. */
public class ASTAsterisk extends SimpleNode {

  public ASTAsterisk(int id) {
    super(id);
  }
}
