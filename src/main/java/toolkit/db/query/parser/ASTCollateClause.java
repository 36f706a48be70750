/*
 * Each part keeps its token image as written. Only the collation name can be read back, and the
 * catalog and schema stay null when they are not written.
 */
package toolkit.db.query.parser;

/** COLLATE [[catalog.]schema.]collation. */
public class ASTCollateClause extends SimpleNode {

  public ASTCollateClause(int id) {
    super(id);
  }

  private String catalog;
  private String schema;
  private String collationName;

  public void setCatalog(Token t) {
    catalog = t.image;
  }

  public void setSchema(Token t) {
    schema = t.image;
  }

  public void setCollationName(Token t) {
    collationName = t.image;
  }

  public String getCollationName() {
    return collationName;
  }
}
