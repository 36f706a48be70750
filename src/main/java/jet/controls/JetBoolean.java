/*
 * Boolean property whose text and object setters all end in set(boolean). setValue stores the
 * value and fires a change event; set then also calls propertyChanged() to pass the change on.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.sql.Types;

/**
 * A true/false property, false unless a constructor gives another default. As text it is
 * "true" or "false"; set(String) takes "true" in any case as true and anything else as false.
 */
public class JetBoolean extends JetProperty {

    public JetBoolean() {
        value = Boolean.FALSE;
        defaultValue = Boolean.FALSE;
    }

    public JetBoolean(JetObject parent, String name) {
        this(parent, name, false);
    }

    public JetBoolean(JetObject parent, String name, boolean def) {
        super(parent, name);
        defaultValue = Boolean.valueOf(def);
        value = defaultValue;
    }

    public boolean get() {
        return booleanValue();
    }

    public boolean booleanValue() {
        Object v = getV();
        // A value of any other type, or null, reads as false.
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    public void set(boolean newvalue) {
        setValue(newvalue);
        propertyChanged();
    }

    /**
     * Example: " TRUE " trims to TRUE and gives true, while "yes", "1" and null all give false.
     */
    public void set(String newvalue) {
        set(newvalue != null && newvalue.trim().equalsIgnoreCase("true"));
    }

    public void setValue(boolean newvalue) {
        Object oldobj = this.value;
        this.value = Boolean.valueOf(newvalue);
        // Every set marks the property as set, even when the new value equals the default.
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
    }

    public void setObject(Object newobj) {
        // A Boolean is used directly. Anything else goes through its text form, so "true" in a
        // string is accepted.
        if (newobj instanceof Boolean) {
            set(((Boolean) newobj).booleanValue());
        } else {
            set(newobj == null ? null : newobj.toString());
        }
    }

    public String toString() {
        return String.valueOf(booleanValue());
    }

    public int[] getMatchingSqlType() {
        // BIT is the only SQL type a boolean matches.
        int[] types = {Types.BIT};
        return types;
    }
}
