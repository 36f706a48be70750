package jet.controls;

import java.beans.PropertyChangeEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A list of texts. As one text the items are joined by DELIM; set(String) splits it again.
 */
public class JetVector extends JetProperty {
    /** The separator of the items in the text form. */
    public static final String DELIM = "\u0007";

    public JetVector() {
        value = new Vector();
        defaultValue = new Vector();
    }

    public JetVector(JetObject parent, String name) {
        super(parent, name);
        value = new Vector();
        defaultValue = new Vector();
    }

    /**
     * The live list: changing it changes the property without an event.
     */
    public Vector get() {
        return (Vector) getV();
    }

    private Vector own() {
        if (isnull || value == null) {
            value = new Vector();
            isnull = false;
        }
        return (Vector) value;
    }

    public void add(String item) {
        Vector old = (Vector) get().clone();
        own().addElement(item);
        fire(old);
    }

    public boolean remove(String item) {
        Vector old = (Vector) get().clone();
        boolean removed = own().removeElement(item);
        if (removed) {
            fire(old);
        }
        return removed;
    }

    public void clear() {
        Vector old = (Vector) get().clone();
        own().removeAllElements();
        fire(old);
    }

    public void set(Vector newvalue) {
        Vector old = (Vector) get().clone();
        value = newvalue == null ? new Vector() : newvalue;
        isnull = false;
        fire(old);
    }

    /**
     * Splits the text at DELIM; empty items are dropped. Null or "" clears the list.
     */
    public void set(String newvalue) {
        Vector v = new Vector();
        if (newvalue != null) {
            StringTokenizer st = new StringTokenizer(newvalue, DELIM);
            while (st.hasMoreTokens()) {
                v.addElement(st.nextToken());
            }
        }
        set(v);
    }

    public void setObject(Object newobj) {
        if (newobj instanceof Vector || newobj == null) {
            set((Vector) newobj);
        } else {
            set(newobj.toString());
        }
    }

    private void fire(Vector old) {
        propertyChanged(new PropertyChangeEvent(this, name, old, value));
        propertyChanged();
    }

    public String[] toStringArray() {
        Vector v = get();
        String[] res = new String[v.size()];
        for (int i = 0; i < res.length; i++) {
            Object o = v.elementAt(i);
            res[i] = o == null ? null : o.toString();
        }
        return res;
    }

    public String toString() {
        Vector v = get();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            if (i > 0) {
                sb.append(DELIM);
            }
            sb.append(v.elementAt(i));
        }
        return sb.toString();
    }
}
