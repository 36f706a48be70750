/*
 * Named list of properties for one section of a property sheet, kept in insertion order. The group
 * holds references only and never changes the properties.
 */
package jet.controls;

import java.util.Vector;

/**
 * A named, ordered group of the properties of a JetObject, as shown together in a property sheet.
 */
public class JetPropertyGroup {
    private final String name;
    private final Vector properties = new Vector();

    public JetPropertyGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live Vector, so changes made through it change the group.
     */
    public Vector getProperties() {
        return properties;
    }

    public void addProperty(JetProperty property) {
        // There is no duplicate check, and removeProperty removes only the first match.
        properties.addElement(property);
    }

    public void removeProperty(JetProperty property) {
        properties.removeElement(property);
    }
}
