/*
 * Base text property. set(String) is the public setter, setValue is the quieter one underneath,
 * and setObject converts any object through toString. The value is the String itself, so get and
 * toString return the same text.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.sql.Types;

/**
 * A text property. Unset, it reads as its default, which is "" unless a constructor gives one.
 */
public class JetString extends JetProperty {

    public JetString() {
        value = "";
        defaultValue = "";
    }

    public JetString(JetObject parent, String name) {
        super(parent, name);
        value = "";
        defaultValue = "";
    }

    public JetString(JetObject parent, String name, String def) {
        super(parent, name);
        defaultValue = def;
        value = def;
    }

    public String get() {
        return (String) getV();
    }

    /**
     * Stores the text and tells the listeners and the parent.
     */
    public void set(String newvalue) {
        setValue(newvalue);
        propertyChanged();
    }

    /**
     * Stores the text and tells the listeners only. Null leaves the property not set.
     */
    void setValue(String newvalue) {
        Object oldobj = this.value;
        this.value = newvalue;
        // Only null marks the property unset; "" counts as a set value.
        isnull = newvalue == null;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, newvalue));
    }

    public void setObject(Object newobj) {
        set(newobj == null ? null : newobj.toString());
    }

    public String toString() {
        return get();
    }

    public int[] getMatchingSqlType() {
        // Matches the three SQL character types, so any text column fits.
        int[] types = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR};
        return types;
    }
}
