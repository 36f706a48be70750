/*
 * Property that points at one JetObject, held directly in value or as a pending name in
 * instanceName. Writing an object keeps the target's referencer list in step through addReferencer
 * and removeReferencer. Each read (getReference, getObject, getValue or toString) first tries to
 * turn a pending name into the object through the parent's nameToObject. The name-only setters let
 * a reference be stored before its target exists.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;

/**
 * A reference to another JetObject of the same tree. Its text form is the instance name of the
 * object. A name set before the object is known is kept and resolved through the parent's
 * naming table when the reference is read.
 */
public class JetReference extends JetProperty {
    /** A name not resolved yet. */
    protected String instanceName = null;

    public JetReference() {
        editorType = CHOICE_EDITOR;
    }

    public JetReference(JetObject parent, String name) {
        super(parent, name);
        editorType = CHOICE_EDITOR;
    }

    /**
     * Points at the object and records this property's owner among the object's referencers.
     */
    public void setObject(Object newobj) {
        Object old = value;
        // Unlinking runs before value changes, so the old target stops listing the parent. Setting
        // the same object again does nothing here.
        unlink(old, newobj);
        value = newobj;
        // A direct object clears any pending name, so resolve will not replace it.
        instanceName = null;
        isnull = false;
        // The target records the parent, not this property, as its referencer, and without a
        // parent no link is made.
        if (newobj instanceof JetObject && old != newobj && parent != null) {
            ((JetObject) newobj).addReferencer(parent);
        }
        propertyChanged(new PropertyChangeEvent(this, name, old, newobj));
        propertyChanged();
    }

    private void unlink(Object old, Object newobj) {
        // Skipped when the old target reports no referencer objects.
        if (old instanceof JetObject && old != newobj && parent != null
                && ((JetObject) old).getRefObjects() != null) {
            ((JetObject) old).removeReferencer(parent);
        }
    }

    public void setReference(JetObject obj) {
        setObject(obj);
    }

    /**
     * Looks the name up in the parent's tree. Found, the reference points at it and true is
     * returned; otherwise the name is kept for a later lookup and false is returned.
     */
    public boolean setInstanceName(String objName) {
        // The lookup needs a parent; without one every name stays pending.
        JetObject obj = (parent == null || objName == null) ? null : parent.nameToObject(objName);
        if (obj != null) {
            setObject(obj);
            return true;
        }
        // On a failed lookup the current value is left as it is; only the pending name changes.
        instanceName = objName;
        isnull = false;
        return false;
    }

    /**
     * Keeps the name; the object is looked up when the reference is read. Null or "" clears the
     * reference.
     */
    public void set(String objName) {
        if (objName == null || objName.length() == 0) {
            setObject(null);
        } else {
            Object old = value;
            // The old target is unlinked and the value cleared, so the name is the only state
            // until a read resolves it. The event carries the name as its new value.
            unlink(old, null);
            value = null;
            instanceName = objName;
            isnull = false;
            propertyChanged(new PropertyChangeEvent(this, name, old, objName));
            propertyChanged();
        }
    }

    public JetObject getReference() {
        resolve();
        return (JetObject) value;
    }

    public Object getObject() {
        resolve();
        return super.getObject();
    }

    public Object getValue() {
        resolve();
        return value;
    }

    private void resolve() {
        // Runs only while a name is pending and no object is held. On success setObject fires
        // change events, so a read can notify listeners. Example: set("Label1") before Label1
        // exists stores the name, and a later getReference finds the object and points at it.
        if (instanceName != null && value == null && parent != null) {
            String pending = instanceName;
            if (!setInstanceName(pending)) {
                instanceName = pending;
            }
        }
    }

    /** The instance name of the object referred to, or the name set while it is not found. */
    public String getRefName() {
        return toString();
    }

    public String toString() {
        resolve();
        if (value == null) {
            // Null when neither an object nor a name is held.
            return instanceName;
        }
        return ((JetObject) value).getInstName();
    }
}
