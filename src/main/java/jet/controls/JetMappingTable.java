/*
 * Property holding a Vector of text entries. The text and byte forms both pass through set(String)
 * and toString, which split and join on DELIM. Each set replaces the whole Vector, fires a change
 * event and calls propertyChanged().
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A table of mapping entries, kept as a list of texts. Its text form joins the entries by DELIM.
 */
public class JetMappingTable extends JetProperty implements BytedProperty {
    /**
     * Shares JetVector's delimiter, so both list properties use the same text form.
     */
    public static final String DELIM = JetVector.DELIM;

    public JetMappingTable() {
        value = new Vector();
    }

    public JetMappingTable(JetObject parent, String name) {
        super(parent, name);
        value = new Vector();
    }

    public Vector getItemsVector() {
        Vector v = (Vector) getV();
        // The empty Vector returned for a null value is not stored, so adding to it changes
        // nothing.
        return v == null ? new Vector() : v;
    }

    public void set(String text) {
        Object old = value;
        Vector v = new Vector();
        if (text != null) {
            StringTokenizer st = new StringTokenizer(text, DELIM);
            // StringTokenizer drops empty tokens, so repeated or edge delimiters give no empty
            // entries, and null text gives an empty list.
            while (st.hasMoreTokens()) {
                v.addElement(st.nextToken());
            }
        }
        value = v;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, old, v));
        propertyChanged();
    }

    public byte[] toByteArray() {
        // Bytes use the platform default charset, the same charset setByteArray reads with.
        return toString().getBytes();
    }

    public void setByteArray(byte[] bytes) {
        set(bytes == null ? null : new String(bytes));
    }

    public String toString() {
        Vector v = getItemsVector();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            if (i > 0) {
                sb.append(DELIM);
            }
            sb.append(v.elementAt(i));
        }
        return sb.toString();
    }

    public int getPropType() {
        return 14;
    }
}
