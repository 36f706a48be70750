/*
 * Puts "MODULE." in front of the written parts, so table "t" and column "c" give "MODULE.t.c".
 */
package toolkit.db.query.parser;

/** A column of a module table: MODULE.table.column. */
public class ASTLocalColumnReference extends ASTColumnReferenceAbstract {

  public ASTLocalColumnReference(int id) {
    super(id);
  }

  public String getQualifiedName() {
    return "MODULE." + super.getQualifiedName();
  }
}
