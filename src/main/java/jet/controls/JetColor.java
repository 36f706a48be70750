/*
 * Color property whose setters all end in set(Color), which stores the color, fires a change event
 * and calls propertyChanged(). set(String) parses the text forms, and toString writes the unpadded
 * hex of getRGB.
 */
package jet.controls;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

/**
 * A color. Where the constructor allows it, the color may be null, which means transparent. Its
 * text form is the hexadecimal ARGB value ("ff000000" for black), or "" for null; set(String)
 * also takes "Transparent", "#rrggbb" and "0x" forms.
 */
public class JetColor extends JetProperty {
    /**
     * True when null, meaning transparent, is an accepted value. The three-argument constructor
     * sets it true exactly when the default is null.
     */
    private boolean nullable = false;

    public JetColor() {
        editorType = COLOR_EDITOR;
    }

    public JetColor(JetObject parent, String name) {
        // Defaults to black, so the property is not nullable.
        this(parent, name, Color.black);
    }

    public JetColor(JetObject parent, String name, Color def) {
        this(parent, name, def, def == null);
    }

    public JetColor(JetObject parent, String name, Color def, boolean nullable) {
        super(parent, name);
        this.nullable = nullable;
        defaultValue = def;
        value = def;
        editorType = COLOR_EDITOR;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Color get() {
        return (Color) getV();
    }

    public void set(Color newvalue) {
        Object old = value;
        value = newvalue;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, old, newvalue));
        propertyChanged();
    }

    public void set(String newvalue) {
        String s = newvalue == null ? "" : newvalue.trim();
        // Empty text and "Transparent" both store null, whatever nullable says.
        if (s.length() == 0 || s.equalsIgnoreCase("Transparent")) {
            set((Color) null);
            return;
        }
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        // The text is parsed into a long so eight-digit values above 7fffffff still parse, and the
        // int cast keeps the low 32 bits as ARGB. More than six digits means alpha is given.
        // Example: #ff0000 gives opaque red, and 80ff0000 gives red with alpha 0x80. Text that is
        // not hex throws NumberFormatException.
        long rgb = Long.parseLong(s, 16);
        set(new Color((int) rgb, s.length() > 6));
    }

    public void setObject(Object newobj) {
        if (newobj == null || newobj instanceof Color) {
            set((Color) newobj);
        } else {
            set(newobj.toString());
        }
    }

    public String toString() {
        Color c = get();
        // getRGB includes alpha, so an opaque color prints eight digits and is read back with its
        // alpha.
        return c == null ? "" : Integer.toHexString(c.getRGB());
    }
}
