/*
 * Stores the name parts and the alias from their tokens as written. getQualifiedName joins the
 * non-null name parts, and the module subclass puts a prefix on that result. Callers therefore get
 * a name without the alias in every form.
 */
package toolkit.db.query.parser;

/** A table reference in any of its forms; the parts not written are null. */
public abstract class ASTTableReferenceAbstract extends SimpleNode {

  private String catalogName;
  private String schemaName;
  private String tableName;
  private String aliasName;

  public ASTTableReferenceAbstract(int id) {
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

  public void setAlias(Token t) {
    aliasName = t.image;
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

  /** The alias, or null when the table has none. */
  public String getAliasName() {
    return aliasName;
  }

  /** catalog, schema and table, those written, joined by '.'; the alias is not part of it. */
  public String getQualifiedName() {
    StringBuffer sb = new StringBuffer();
    // Skipping nulls keeps leading dots out: schema "s" and table "t" give "s.t", and no parts at
    // all give the empty string.
    for (String part : new String[] {catalogName, schemaName, tableName}) {
      if (part == null) continue;
      if (sb.length() > 0) sb.append('.');
      sb.append(part);
    }
    return sb.toString();
  }
}
