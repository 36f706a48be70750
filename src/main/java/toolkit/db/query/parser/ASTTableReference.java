/*
 * Uses the base class's joining of catalog, schema and table without change.
 */
package toolkit.db.query.parser;

/** A table named by one to three segments: [[catalog.]schema.]table, with an optional alias. */
public class ASTTableReference extends ASTTableReferenceAbstract {

  public ASTTableReference(int id) {
    super(id);
  }
}
