/*
 * Puts "MODULE." in front of the written parts, so table "t" gives "MODULE.t"; the alias stays out
 * of it.
 */
package toolkit.db.query.parser;

/** A table of the module: MODULE.table, with an optional alias. */
public class ASTLocalTableReference extends ASTTableReferenceAbstract {

  public ASTLocalTableReference(int id) {
    super(id);
  }

  public String getQualifiedName() {
    return "MODULE." + super.getQualifiedName();
  }
}
