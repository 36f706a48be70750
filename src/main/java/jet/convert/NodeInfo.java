/*
 * Lets a converter walk a report tree: it looks up properties by name, climbs through
 * getParentNode and descends through getChildren.
 */
package jet.convert;

import java.util.Vector;

/**
 * A node of a report object tree, as a converter walks it: its properties by name, its parent and
 * its children (null when it holds none).
 */
public interface NodeInfo {
    PropInfo getPropertyValue(String name);

    NodeInfo getParentNode();

    Vector getChildren();
}
