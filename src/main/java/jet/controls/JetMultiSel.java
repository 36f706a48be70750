/*
 * Holds one value object alongside a separate vector of string items that getPropertyChoice hands
 * out as the choices for it. Both set overloads go through setValue, which clears the null flag
 * and notifies through both propertyChanged forms. get, toString and intValue read the default
 * until a value is set.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class JetMultiSel extends JetProperty {
    Vector items = new Vector();

    public JetMultiSel() {
    }

    public JetMultiSel(JetObject parent, String name) {
        super(parent, name);
        editorType = MULSEL_EDITOR;
    }

    public void add(String value) {
        items.addElement(value);
    }

    public void addAll(Vector vec) {
        // Stores the caller's vector itself, so later add or remove calls also change that vector.
        items = vec;
    }

    public boolean remove(String value) {
        return items.removeElement(value);
    }

    public void remove(int index) {
        items.removeElementAt(index);
    }

    public void set(Object value) {
        setValue(value);
    }

    public void set(String value){
        setValue(value);
    }

    public void setValue(Object value) {
        Object oldobj = this.value;
        this.value = value;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, this.value));
        propertyChanged();
    }

    public Object get() {
        return isnull ? defaultValue : value;
    }

    public String toString() {
        String str = "";
        Object obj = get();
        if (obj != null) {
            str = obj.toString();
        }
        return str;
    }

    public int intValue() {
        Object obj = get();
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        } else {
            // Any non-Integer value, including null, yields -1.
            return -1;
        }
    }

    public void removeAll() {
        items.removeAllElements();
    }

    public Vector getPropertyChoice() {
        return items;
    }
}
