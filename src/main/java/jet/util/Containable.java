/*
 * Tree node contract: a node gives its parent and its children as a Vector.
 */
package jet.util;

import java.util.Vector;

/**
 * A node of a tree of report results or objects that holds children.
 */
public interface Containable {
    Containable getParent();

    Vector getChildren();
}
