/*
 * List property of data column names. Only the named constructor selects DBCOL_EDITOR.
 */
package jet.controls;

/**
 * A list of data column names.
 */
public class JetColumnVector extends JetVector implements JetColumnable {

    public JetColumnVector() {
    }

    public JetColumnVector(JetObject parent, String name) {
        super(parent, name);
        editorType = DBCOL_EDITOR;
    }
}
