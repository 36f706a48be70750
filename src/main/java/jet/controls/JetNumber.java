/*
 * Numeric property whose value may be an Integer, Long, Float or Double, with an Integer default
 * of 0 unless a default is given. The typed setValue overloads box the argument, clear the null
 * flag and fire a PropertyChangeEvent. The public set overloads add the parent event on top, and
 * set(String) chooses the boxed type from the text. The readers convert through Number and return
 * the default while the property is still null.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.sql.Types;
import java.util.Vector;

import jet.convert.NumberInfo;

public class JetNumber extends JetProperty implements Integerable, NumberInfo {
    private Vector propertyChoice = null;

    public JetNumber() {
    }

    public JetNumber(JetObject parent, String name) {
        super(parent, name);
        this.value = new Integer(0);
        this.defaultValue = new Integer(0);
    }

    public JetNumber(JetObject parent, String name, int def) {
        super(parent, name);
        defaultValue = new Integer(def);
        // setValue(int) also clears the null flag, so a property built with a default starts
        // non-null, holding that same number.
        setValue(def);
    }

    public void set(int newvalue) {
        setValue(newvalue);
        propertyChanged();
    }

    public void set(long newvalue) {
        setValue(newvalue);
        propertyChanged();
    }

    public void set(float newvalue) {
        setValue(newvalue);
        propertyChanged();
    }

    public void set(double newvalue) {
        setValue(newvalue);
        propertyChanged();
    }

    public void set(String newvalue) {
        Object oldobj = this.value;
        // Null or empty text keeps the old value but still clears the null flag and fires both
        // notifications.
        if (newvalue == null || newvalue.length() == 0) {
        } else {
            // Text containing a dot is treated as floating point; otherwise it must parse as a
            // long. A NumberFormatException propagates before any state changes.
            if (newvalue.indexOf(".") != -1) {
                double dbl = Double.parseDouble(newvalue);
                // Float.MIN_VALUE is the smallest positive float, so zero and negatives also take
                // the Double branch; e.g. "2.5" becomes Float 2.5 while "-2.5" becomes Double
                // -2.5.
                if (dbl > Float.MAX_VALUE || dbl < Float.MIN_VALUE) {
                    value = new Double(dbl);
                } else {
                    value = new Float((float) dbl);
                }
            } else {
                long lng = Long.parseLong(newvalue);
                int lngint = (int) lng; // may lost presision

                // Values inside the int range are stored as Integer, e.g. "42" gives Integer 42
                // and "3000000000" gives Long 3000000000.
                if (lng > Integer.MAX_VALUE || lng < Integer.MIN_VALUE) {
                    value = new Long(lng);
                } else {
                    value = new Integer(lngint);
                }
            }
        }

        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
        propertyChanged();
    }

    public int intValue() {
        return isnull ? ((Number) defaultValue).intValue() : ((Number) value).intValue();
    }

    public long longValue() {
        return isnull ? ((Number) defaultValue).longValue() : ((Number) value).longValue();
    }

    public float floatValue() {
        return isnull ? ((Number) defaultValue).floatValue() : ((Number) value).floatValue();
    }

    public double doubleValue() {
        return isnull ? ((Number) defaultValue).doubleValue() : ((Number) value).doubleValue();
    }

    public String toString() {
        return this.isnull ? this.defaultValue.toString() : this.value.toString();
    }

    public int get() {
        return isnull ? ((Number) defaultValue).intValue() : ((Number) value).intValue();
    }

    public void setValue(int newvalue) {
        Object oldobj = this.value;
        this.value = new Integer(newvalue);
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
    }

    void setValue(long newvalue) {
        Object oldobj = this.value;
        this.value = new Long(newvalue);
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
    }

    void setValue(float newvalue) {
        Object oldobj = this.value;
        this.value = new Float(newvalue);
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
    }

    void setValue(double newvalue) {
        Object oldobj = this.value;
        this.value = new Double(newvalue);
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
    }

    public int getInt() {
        // Unlike get and intValue, this returns 0 rather than the default while the property is
        // null.
        return isnull ? 0 : ((Number) value).intValue();
    }

    public void setInt(int newvalue) {
        Object oldobj = this.value;
        this.value = new Integer(newvalue);
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
    }

    public boolean isValidValue(String ival) {
        boolean valid = true;
        try {
            // Only int text counts as valid, so text that set(String) accepts, such as "2.5" or a
            // long beyond the int range, is rejected here.
            Integer.parseInt(ival);
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        return valid;
    }

    public int[] getMatchingSqlType() {
        int[] types = {Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL, Types.FLOAT, Types.REAL, Types.DOUBLE};
        return types;
    }

    public Vector getPropertyChoice() {
        return propertyChoice;
    }

    public void setPropertyChoice(Vector propertyChooses) {
        propertyChoice = propertyChooses;
    }

}
