/*
 * Property for several object references. The names Vector is the lasting state, and value only
 * caches the resolved array. set(String) fills names from text and drops the cache, and setObject
 * fills both from an array. getObject resolves names on demand and caches the result only when
 * every name was found. toString writes the names, so the text form keeps targets that are not
 * found.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * References to several JetObjects of the same tree. Its text form is their instance names,
 * joined by JetVector.DELIM; names are resolved through the parent's naming table when read.
 */
public class JetReferences extends JetProperty {
    /**
     * Instance names in order; set(String) drops empty tokens and surrounding spaces.
     */
    private Vector names = new Vector();

    public JetReferences() {
    }

    public JetReferences(JetObject parent, String name) {
        super(parent, name);
    }

    public void set(String refNames) {
        // The old value is read through getObject, which resolves names, before they are replaced,
        // so the event reports the previous objects.
        Object old = getObject();
        names = new Vector();
        if (refNames != null) {
            StringTokenizer st = new StringTokenizer(refNames, JetVector.DELIM);
            while (st.hasMoreTokens()) {
                String n = st.nextToken().trim();
                if (n.length() > 0) {
                    names.addElement(n);
                }
            }
        }
        value = null;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, old, null));
        propertyChanged();
    }

    public void setObject(Object newobj) {
        Object old = value;
        names = new Vector();
        // Must be a JetObject[] or null, and every element must be non-null because its instance
        // name is read.
        JetObject[] objs = (JetObject[]) newobj;
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                names.addElement(objs[i].getInstName());
            }
        }
        value = objs;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, old, newobj));
        propertyChanged();
    }

    /** The objects referred to; names not found in the tree are left out. */
    public Object getObject() {
        if (value == null && names.size() > 0 && parent != null) {
            Vector found = new Vector();
            for (int i = 0; i < names.size(); i++) {
                JetObject o = parent.nameToObject((String) names.elementAt(i));
                if (o != null) {
                    found.addElement(o);
                }
            }
            // A partial result is returned but not cached, so later reads retry the missing names.
            // Example: with three names and two found, each read gives a two-element array until
            // the third exists.
            if (found.size() == names.size()) {
                value = found.toArray(new JetObject[found.size()]);
            } else {
                return found.toArray(new JetObject[found.size()]);
            }
        }
        // Never returns null: with no names, no parent or nothing cached, the result is an empty
        // array.
        return value == null ? new JetObject[0] : value;
    }

    public JetObject[] get() {
        return (JetObject[]) getObject();
    }

    public String[] getRefNames() {
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** The number of objects referred to. */
    public int getLength() {
        // Resolves the names first, so the count is of objects found, not of names held.
        return ((JetObject[]) getObject()).length;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(JetVector.DELIM);
            }
            sb.append(names.elementAt(i));
        }
        return sb.toString();
    }
}
