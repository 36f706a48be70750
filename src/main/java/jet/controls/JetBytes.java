/*
 * Byte array property. Every setter ends in setByteArray, which stores the array, fires a change
 * event and then calls propertyChanged(). Text goes in and out as Base64, so toString and
 * set(String) round-trip.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;

import org.apache.commons.codec.binary.Base64;

/**
 * A property holding bytes (an image's data). Its text form is the bytes in Base64.
 */
public class JetBytes extends JetProperty implements BytedProperty {

    public JetBytes() {
    }

    public JetBytes(JetObject parent, String name) {
        super(parent, name);
    }

    public byte[] get() {
        return (byte[]) getV();
    }

    public void setByteArray(byte[] bytes) {
        Object old = value;
        value = bytes;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, old, bytes));
        propertyChanged();
    }

    public void set(byte[] bytes) {
        setByteArray(bytes);
    }

    public byte[] toByteArray() {
        return get();
    }

    public void set(String text) {
        // Null and "" both clear the value to null; any other text is Base64-decoded.
        setByteArray(text == null || text.length() == 0 ? null : Base64.decodeBase64(text.getBytes()));
    }

    public void setObject(Object newobj) {
        // Only a byte[] or null is accepted; any other type fails the cast.
        setByteArray((byte[]) newobj);
    }

    public String toString() {
        byte[] b = get();
        // A null value prints as "", which set(String) reads back as null.
        return b == null ? "" : new String(Base64.encodeBase64(b));
    }
}
