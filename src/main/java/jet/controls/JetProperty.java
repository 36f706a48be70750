/*
 * Base for a named property owned by a JetObject: the constructor registers the property with its
 * parent, and changes are reported both to the parent and to a hand-managed array of
 * PropertyChangeListeners. getObject reads through a priority chain: first a non-null value from
 * the JetChangeBy, then a changeByObject override, then the property's own value, which falls back
 * to defaultValue while the null flag is set. Subclasses store values by clearing isnull and
 * calling propertyChanged with an event, usually followed by the no-argument form that sends the
 * parent an Event.
 */
package jet.controls;

import java.awt.Component;
import java.awt.Event;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Types;
import java.util.Vector;

import jet.convert.PropInfo;
import jet.exception.UnsupportedFunctionException;
import jet.util.Propertiable;

/**
 * The properties of a JetObject.It contains a name and a value.
 */
public abstract class JetProperty implements Propertiable, PropInfo {
    /**
     * Editor type codes are distinct single bits; editorType holds one of them and starts at
     * TEXT_EDITOR.
     */
    public static int TEXT_EDITOR = 0x0001;

    public static int COMBO_EDITOR = 0x0004;
    public static int COLOR_EDITOR = 0x0008;
    public static int COMMAND_EDITOR = 0x0010;
    public static int CHOICE_EDITOR = 0x0020;
    public static int DBCOL_EDITOR = 0x0040;
    public static int PARAMCOL_EDITOR = 0x0080;
    public static int QUERY_EDITOR = 0x0100;
    public static int CHART_PATTERN_LIST_EDITOR = 0x0200;
    public static int LINK_EDITOR = 0x0400;
    public static int RECORDDB_EDITOR = 0x0800;
    public static int MULSEL_EDITOR = 0x1000;

    public static int CHART_FILTER_EDITOR = 0x2000;
    public static int CHART_FILTER_EDITOR_NO_DATE = 0x4000;
    public static int CHART_ICON_STYLE = 0x8000;
    public static int DATASOURCE_EDITOR = 0x10000;
    public static int SECURITY_EDITOR = 0x20000;
    public static int DETAIL_REPORT_EDITOR = 0x40000;
    public static int CONTROL_SELECT_ITEMS = 0x80000;

//  edit flag
    /**
     * edit / insp is always forbidden
     */
    public static final int EDIT_FORBIDDEN = 0;
    /**
     * edit is forbidden in startup but can be set value in run time
     */
    public static final int EDIT_FORBIDDEN_INIT = 1;
    /**
     * editable in whole time
     */
    public static final int EDITABLE_ALLTIME = 2;
    /**
     * edit is internal
     */
    public static final int INTERNAL = 3;


    public static int CHART_TEXTSTYLE_EDITOR = 0x100000;
    public static int CHART_PENSTYLE_EDITOR = 0x200000;
    public static int CHART_FILLPATTERN_EDITOR = 0x400000;
    public static int CHART_BACKGROUND_EDITOR = 0x800000;
    JetObject parent;
    protected Object value = null;
    Object defaultValue = null;
    Object changeByObject = null;
    JetChangeBy changeBy = null;
    int editorType = TEXT_EDITOR;

    int editFlag = EDITABLE_ALLTIME;
    // a flag that if the value of the property can be changed by others
    boolean canChangeByOthersFlag = true;
    /**
     * Stays true until a value is stored, so reads return defaultValue; subclass setters clear it.
     */
    protected boolean isnull = true;
    String name;
    boolean transientFlag = false;
    /**
     * Number of live entries at the front of listeners; only those are notified or searched.
     */
    int listenerCount;
    PropertyChangeListener[] listeners;

    public JetProperty() {
        parent = null;
    }

    public JetProperty(JetObject parent, String name) {
        this.parent = parent;
        this.name = name;

        if (parent != null) {
            // This runs before any subclass constructor body, so the parent receives the property
            // before its value and default are assigned.
            parent.appendToPropManager(name, this);
        }
    }

    public String getName() {
        return this.name;
    }

    public boolean isNull() {
        return this.isnull;
    }

    public Vector getPropertyChoice() {
        return null;
    }

    public Object getObject() {
        // A JetChangeBy whose value is null does not block the next fallback; the changeByObject
        // override comes second.
        if (changeBy != null) {
            Object changeBy_obj = changeBy.getValue();
            if (changeBy_obj != null) {
                return changeBy_obj;
            }
        }
        if (changeByObject != null) {
            return changeByObject;
        }
        return isnull ? defaultValue : value;
    }

    public Object getNormalObject() {
        // Same result as getObject, but without the change-by overrides.
        return isnull ? defaultValue : value;
    }

    public void setObject(Object newobj) {
        Object oldobj = this.value;
        value = newobj;
        isnull = false;
        propertyChanged(new PropertyChangeEvent(this, name, oldobj, value));
        propertyChanged();
    }

    public Object getValue() {
        return this.value;
    }

    protected Object getV() {
        return isnull ? defaultValue : value;
    }

    /**
     * Types that accept text override this; the base rejects it with UnsupportedFunctionException,
     * which setUnitValue also reaches unless overridden.
     */
    public void set(String newvalue) {
        throw new UnsupportedFunctionException();
    }

    public void setUnitValue(String newvalue) {
        set(newvalue);
    }

    public void setEditorType(int editorType) {
        this.editorType = editorType;
    }

    public int getEditorType() {
        return editorType;
    }

    public final void setChangeByObject(Object val) {
        // When changes by others are disabled, the call is ignored and no event fires.
        if (canChangeByOthersFlag) {
            Object oldValue;
            if (changeBy != null) {
                oldValue = changeBy.value;
                changeBy.setObject(val);
            }
            else {
                oldValue = changeByObject;
                changeByObject = val;
            }
            // Passes the old override and the new one as a ChangeByOtherEvent through the same
            // path as value changes.
            propertyChanged(new ChangeByOtherEvent(this, name, oldValue, val));
        }
    }

    public final Object getChangeByObject() {
        if (changeBy != null) {
            return changeBy.getValue();
        }
        return changeByObject;
    }

    public final String getChangeByObjectName() {
        // Throws ClassCastException when the override is not a String.
        return (String) getChangeByObject();
    }

    public boolean isChangeByOther() {
        if (changeBy != null) {
            return changeBy.getValue() != null;
        }
        return changeByObject != null;
    }

    public JetChangeBy getChangeBy() {
        return changeBy;
    }

    //represent its value has been changed
    public void propertyChanged() {
        if (parent != null) {
            // The Event uses id -1000, with the property name as its argument.
            parent.handleEvent(new Event(this, 0, -1000, 0, 0, 0, 0, name));
        }
    }

    protected void propertyChanged(PropertyChangeEvent evt) {
        if (parent != null) {
            String propName = evt.getPropertyName();
            if (propName != null) {
                // A name ending in _by is reduced to its base, e.g. color_by becomes color, before
                // the parent is told.
                if (propName.endsWith("_by")) {
                    propName = propName.substring(0, propName.length() - 3);
                }
                parent.toPrimitive(propName);
            }
        }

        // Listeners are called from the last added to the first, over a count copied before the
        // loop.
        int count = listenerCount;
        while (--count >= 0) {
            listeners[count].propertyChange(evt);
        }

    }


    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        // The first add allocates four slots; when the array is full it doubles, e.g. the fifth
        // listener grows it from 4 to 8.
        if (listeners == null || listeners.length == 0) {
            //reserve 4 size
            listeners = new PropertyChangeListener[4];
        }
        else if (listeners.length == listenerCount) { //enlarge the listeners
            PropertyChangeListener[] tempPropertyChangeListeners =
            new PropertyChangeListener[listenerCount + listenerCount];
            System.arraycopy(listeners, 0, tempPropertyChangeListeners, 0, listenerCount);
            listeners = tempPropertyChangeListeners;
        }
        // Nothing checks for duplicates, so a listener added twice is called twice.
        listeners[listenerCount++] = listener;
    }

    public final void removePropertyChangeListener(PropertyChangeListener l) {
        int index;
        index = indexOfListener(l);
        if (index != -1) {
            // Shifts later entries down one and decrements the count; e.g. removing index 1 of 3
            // copies one entry.
            System.arraycopy(listeners, index + 1, listeners, index, --listenerCount - index);

            //shrink:
            if ((listeners.length - listenerCount) > listenerCount) {
                // Shrinks to the live count once more than half the array is empty, e.g. 8 slots
                // holding 3 become 3. Removing the last listener leaves an empty array, which
                // addPropertyChangeListener treats like null.
                PropertyChangeListener[] temp = new PropertyChangeListener[listenerCount];
                System.arraycopy(listeners, 0, temp, 0, listenerCount);
                listeners = temp;
            }
        }
    }

    int indexOfListener(PropertyChangeListener l) {
        if (l != null) {
            int ii = listenerCount;
            while (--ii >= 0) {
                // Matches by identity, not equals; scanning from the end finds the latest
                // duplicate.
                if (listeners[ii] == l) {
                    return ii;
                }
            }
        }
        return -1;
    }

    public boolean isValidValue(String ival) {
        return true;
    }

    public String toUnitString() {
        return toString();
    }

    /**
     * Get inspector property value associated with valueIndex and operationtype
     * If getInspValue(valueIndex, operationtype) is null then getInspValue()
     * Should be call that or they should be meaningless
     */
    public String getInspValue(int valueIndex, int operationtype) {
        return getInspValue();
    }

    public String getInspValue() {
        return this.toUnitString();
    }

    public void setEditFlag(int p) {
        editFlag = p;
    }

    public int getEditFlag() {
        return editFlag;
    }

    // set/get the flag indicating whether the value of the property can be
    // changed
    // by others
    public void setCanChangeByOthers(boolean caco) {
        canChangeByOthersFlag = caco;
    }

    public boolean canChangeByOthers() {
        return canChangeByOthersFlag;
    }

    public JetObject getParent() {
        return this.parent;
    }

    public int getPropType() {
        int pType = 0;
        // The first matching instanceof wins, so for a subclass of two listed types the earlier
        // test decides; an unlisted type gives 0.
        if (this instanceof JetBoolean) {
            pType = 1;
        }
        else if (this instanceof JetColor) {
            pType = 2;
        }
        else if (this instanceof JetEnumeration) {
            pType = 3;
        }
        else if (this instanceof JetUnitNumber) {
            pType = 4;
        }
        else if (this instanceof JetNumber) {
            pType = 5;
        }
        else if (this instanceof JetImgProperty) {
            pType = 7;
        }
        else if (this instanceof JetString) {
            pType = 6;
        }
        else if (this instanceof JetVector) {
            pType = 9;
        }
        else if (this instanceof JetCustomerProperty) {
            pType = 8;
        }
        else if (this instanceof JetReference) {
            pType = 10;
        }
        return pType;
    }

    public int[] getMatchingSqlType() {
        // The default SQL match is Types.OTHER; JetNumber overrides this with numeric types.
        int[] types = {Types.OTHER};
        return types;
    }

    public void setTransient(boolean isTransient) {
        transientFlag = isTransient;
    }

    public boolean isTransient() {
        return transientFlag;
    }

    public boolean checkValue(String newValue, Component c) {
        return true;
    }

    /**
     * Compares values via getV, ignoring any change-by overrides; two null-valued properties count
     * as equal.
     */
    public boolean equal(JetProperty jProp) {
        Object obj = getV();
        Object objV = jProp.getV();
        boolean ret = false;
        if (obj != null && objV != null) {
            ret = obj.equals(objV);
        }
        else if (obj == null && objV == null) {
            ret = true;
        }
        return ret;
    }
}
