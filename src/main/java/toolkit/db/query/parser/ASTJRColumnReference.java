/*
 * getQualifiedName joins the symbol and the column name with no separator and ignores every other
 * part: "@" and "total" give "@total".
 */
package toolkit.db.query.parser;

/** A column named through a symbol: @name or :name. */
public class ASTJRColumnReference extends ASTColumnReferenceAbstract {

  public ASTJRColumnReference(int id) {
    super(id);
  }

  private String symbol;

  public void setSymbol(Token t) {
    symbol = t.image;
  }

  public String getSymbol() {
    return symbol;
  }

  public String getQualifiedName() {
    return symbol + getColumnName();
  }
}
