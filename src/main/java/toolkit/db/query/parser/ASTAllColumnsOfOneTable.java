/*
 * Keeps the table name as a plain string, apart from the child reference; it is null until
 * setTableName is called.
 */
package toolkit.db.query.parser;

/** table.* in a select list; its child is the table reference. */
public class ASTAllColumnsOfOneTable extends SimpleNode {

  public ASTAllColumnsOfOneTable(int id) {
    super(id);
  }

  private String tableName;

  public void setTableName(String name) {
    tableName = name;
  }

  public String getTableName() {
    return tableName;
  }
}
