/*
 * Containment contract for JetObject trees, adding child list access, add and remove on top of
 * Containable.
 */
package jet.controls;

import java.util.Vector;

import jet.util.Containable;

/**
 * A JetObject that holds child JetObjects. add and remove return the object added or removed.
 */
public interface JetContainable extends Containable {
    Vector getChildren();

    JetObject add(JetObject obj);

    JetObject remove(JetObject obj);
}
