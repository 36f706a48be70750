/*
 * Stores the four name parts from their tokens as written, with no change of case. getText returns
 * getQualifiedName, so a subclass that overrides getQualifiedName changes getText as well.
 */
package toolkit.db.query.parser;

/** A column reference in any of its forms; the parts not written are null. */
public abstract class ASTColumnReferenceAbstract extends SimpleNode {

  private String catalogName;
  private String schemaName;
  private String tableName;
  private String columnName;

  public ASTColumnReferenceAbstract(int id) {
    super(id);
  }

  public void setCatalog(Token t) {
    catalogName = t.image;
  }

  public void setSchema(Token t) {
    schemaName = t.image;
  }

  public void setTableName(Token t) {
    tableName = t.image;
  }

  public void setColumnName(Token t) {
    columnName = t.image;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  /** The parts written, joined by '.'. */
  public String getQualifiedName() {
    // Null parts are skipped, so no stray dots appear: table "t" and column "c" give "t.c", and
    // all parts null give the empty string.
    StringBuffer sb = new StringBuffer();
    for (String part : new String[] {catalogName, schemaName, tableName, columnName}) {
      if (part == null) continue;
      if (sb.length() > 0) sb.append('.');
      sb.append(part);
    }
    return sb.toString();
  }

  /** The reference as it is written in a statement. */
  public String getText() {
    return getQualifiedName();
  }
}
