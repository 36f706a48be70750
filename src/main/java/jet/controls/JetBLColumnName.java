/*
 * Text property that names a business view column. Every constructor selects DBCOL_EDITOR as the
 * editor type, the same editor JetColumnName uses.
 */
package jet.controls;

/**
 * The name of a business view column.
 */
public class JetBLColumnName extends JetString implements JetBLColumnable {

    public JetBLColumnName() {
        editorType = DBCOL_EDITOR;
    }

    public JetBLColumnName(JetObject parent, String name) {
        super(parent, name);
        editorType = DBCOL_EDITOR;
    }

    public JetBLColumnName(JetObject parent, String name, String def) {
        super(parent, name, def);
        editorType = DBCOL_EDITOR;
    }
}
