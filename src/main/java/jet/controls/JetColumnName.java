/*
 * Column name text property with an optional display name kept beside it. The display name is
 * separate state: it is not stored in the value, and setting it fires no change event.
 */
package jet.controls;

/**
 * The name of a data column. Beside the name it keeps the name shown to the user.
 */
public class JetColumnName extends JetString implements JetColumnable {
    private String dispName;

    public JetColumnName() {
        editorType = DBCOL_EDITOR;
    }

    public JetColumnName(JetObject parent, String name) {
        super(parent, name);
        editorType = DBCOL_EDITOR;
    }

    public JetColumnName(JetObject parent, String name, String def) {
        super(parent, name, def);
        editorType = DBCOL_EDITOR;
    }

    /** The display name, or the column name when none is set. */
    public String getDispName() {
        return dispName == null ? get() : dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }
}
