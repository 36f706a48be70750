/*
 * Choice property that stores the chosen index as its number and keeps the choice names in the
 * property choice list. getValue maps a key to an index and getCurKey maps back. set and setValue
 * accept either a name from the list or an index written as text. setValue only fires the listener
 * event, while set also calls propertyChanged().
 */
package jet.controls;

import java.beans.PropertyChangeEvent;
import java.util.Vector;

/**
 * A choice among named values. The value is the index of the choice; its key is the name at that
 * index in the choice list. The id given to the constructor names the product's list of choices;
 * those names are kept hidden by the product and are not part of this program, so a choice with
 * no known name is named by its index, as text ("0", "1" ...). A key that is neither in the list
 * nor a number selects nothing.
 */
public class JetEnumeration extends JetNumber {
    /**
     * Stored and returned only; this class never uses it to fill the choice list.
     */
    private int enumId;

    public JetEnumeration() {
        setPropertyChoice(new Vector());
    }

    public JetEnumeration(JetObject parent, String name, int enumId) {
        super(parent, name);
        this.enumId = enumId;
        setPropertyChoice(new Vector());
        editorType = CHOICE_EDITOR;
    }

    public int getEnumId() {
        return enumId;
    }

    /**
     * The key of the current choice: its name in the list, else its index as text.
     */
    public String getCurKey() {
        int index = intValue();
        Vector keys = getPropertyChoice();
        // An index outside the list, negative or past the end, falls back to its number as text,
        // so a stale index still gives a key.
        if (keys != null && index >= 0 && index < keys.size()) {
            return String.valueOf(keys.elementAt(index));
        }
        return String.valueOf(index);
    }

    /** The value (index) of the key: its place in the list, else the key read as a number, else -1. */
    public int getValue(String key) {
        Vector keys = getPropertyChoice();
        // A name in the list wins over reading the key as a number. Example: if the list holds "2"
        // at index 0, the key "2" gives 0.
        int index = keys == null ? -1 : keys.indexOf(key);
        if (index >= 0) {
            return index;
        }
        try {
            // key must not be null here. The number is not checked against the list size, so "7"
            // gives 7 even with three choices.
            return Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Selects the choice by key (or by index as text) and tells the listeners and the parent.
     * Null or "" keeps the current choice.
     */
    public void set(String key) {
        setValue(key);
        propertyChanged();
    }

    /**
     * Selects the choice by key (or by index as text) and tells the listeners only. Null, "" or an
     * unknown key keeps the current choice.
     */
    public void setValue(String key) {
        int index = key == null || key.length() == 0 ? -1 : getValue(key);
        // For a missing or unknown key nothing is stored, but the property is marked set and an
        // event with equal old and new values is still fired.
        if (index < 0) {
            Object old = value;
            isnull = false;
            propertyChanged(new PropertyChangeEvent(this, name, old, value));
            return;
        }
        // Stores the index through the inherited setValue(int).
        setValue(index);
    }

    /**
     * Takes a key out of the choice list; the later choices move up by one.
     */
    public boolean remove(String key) {
        Vector keys = getPropertyChoice();
        // The stored index is not adjusted, so after an earlier key is removed it names the next
        // choice.
        return keys != null && keys.removeElement(key);
    }
}
