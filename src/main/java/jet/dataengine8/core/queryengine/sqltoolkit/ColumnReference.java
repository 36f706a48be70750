/*
 * Holds a parsed column name in its parts and prints them back as SQL text.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A database column, written [[[cat.]sch.]tab.]col or MODULE.tab.col (modId). A column is always
 * evaluated by the database.
 */
public class ColumnReference extends MappingName {

    public String cat;

    public String sch;

    public String tab;

    public String col;

    public boolean modId;

    /**
     * Never local, whatever the name finder knows, since the database evaluates columns.
     */
    public boolean isLocal(NameFinder nf) {
        return false;
    }

    public String toString() {
        // The module form leaves out cat and sch.
        if (modId) {
            return "MODULE." + tab + "." + col;
        }
        StringBuilder sb = new StringBuilder();
        // Missing parts are skipped along with their dots: with only sch, tab and col set, this
        // gives sch.tab.col.
        for (String s : new String[] { cat, sch, tab }) {
            if (s != null) {
                sb.append(s).append('.');
            }
        }
        return sb.append(col).toString();
    }
}
