/*
 * List property of business view column names. Only the named constructor selects DBCOL_EDITOR.
 */
package jet.controls;

/**
 * A list of business view column names.
 */
public class JetBLColumnVector extends JetVector implements JetBLColumnable {

    public JetBLColumnVector() {
    }

    public JetBLColumnVector(JetObject parent, String name) {
        super(parent, name);
        editorType = DBCOL_EDITOR;
    }
}
