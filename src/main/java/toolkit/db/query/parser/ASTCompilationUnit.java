/*
 * Knows only its children; walkers recognise it by its class.
 */
package toolkit.db.query.parser;

/** Node CompilationUnit of the QueryParser tree; it holds no more than its children. */
public class ASTCompilationUnit extends SimpleNode {

  public ASTCompilationUnit(int id) {
    super(id);
  }
}
