/*
 * Text property whose suggested values are a separate list, returned as the property choice. The
 * value is stored apart from the list and need not be in it.
 */
package jet.controls;

import java.util.Vector;

/**
 * A text chosen from a list of texts (a font name, a format, a style). The list offers the
 * choices; the value itself is any text.
 */
public class JetStringList extends JetString {
    /**
     * Package-visible and returned by reference, so callers share it and may change it. setList
     * never leaves it null.
     */
    Vector list = new Vector();

    public JetStringList() {
        editorType = COMBO_EDITOR;
    }

    public JetStringList(JetObject parent, String name) {
        super(parent, name);
        editorType = COMBO_EDITOR;
    }

    public JetStringList(JetObject parent, String name, String def) {
        super(parent, name, def);
        editorType = COMBO_EDITOR;
    }

    public Vector getList() {
        return list;
    }

    public void setList(Vector list) {
        this.list = list == null ? new Vector() : list;
    }

    /** Sets the text read while no value is set. */
    public void setDefault(String def) {
        // Changes only the default; the current value stays as it is.
        defaultValue = def;
    }

    public Vector getPropertyChoice() {
        return list;
    }
}
