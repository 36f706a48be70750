/*
 * Byte-backed property for user-defined values. Text passes through the platform default charset
 * in both directions.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;

/**
 * A user-defined property whose value is kept as bytes; its text form is those bytes as text.
 */
public class JetCustomerProperty extends JetProperty implements BytedProperty {

    public JetCustomerProperty() {
    }

    public JetCustomerProperty(JetObject parent, String name) {
        super(parent, name);
    }

    public byte[] toByteArray() {
        byte[] b = (byte[]) getV();
        // Never returns null: an unset value gives an empty array, so toString gives "".
        return b == null ? new byte[0] : b;
    }

    public void setByteArray(byte[] bytes) {
        Object old = value;
        value = bytes;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, old, bytes));
        propertyChanged();
    }

    public void set(String text) {
        // Null text clears the value; other text is encoded with the default charset.
        setByteArray(text == null ? null : text.getBytes());
    }

    public String toString() {
        return new String(toByteArray());
    }
}
