/*
 * Adds nothing to its base; its text is the written parts joined.
 */
package toolkit.db.query.parser;

/** A column named by one to four segments: [[[catalog.]schema.]table.]column. */
public class ASTColumnReference extends ASTColumnReferenceAbstract {

  public ASTColumnReference(int id) {
    super(id);
  }
}
