/*
 * Lets catalog styles be found by name: groups form a tree that getGroupByName searches, while
 * getStyleByName looks only at the styles directly in one group.
 */
package jet.universe;

import java.util.Vector;

/** A group of styles of the catalog; groups nest. */
public class JetUStyleGroup extends JetUResourceContainer {

	public JetUStyleGroup() {
		super();
	}

	/** This group or the group below it of that name (any case), or null. */
	public JetUStyleGroup getGroupByName(String name) {
		if (name == null) {
			return null;
		}
		// Depth-first: this group is checked before its children, and the first match in child
		// order wins.
		if (name.equalsIgnoreCase(getResourceName())) {
			return this;
		}
		Vector v = getChildren(JetUStyleGroup.class);
		for (int i = 0; i < v.size(); i++) {
			JetUStyleGroup g = ((JetUStyleGroup) v.elementAt(i)).getGroupByName(name);
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** The style of the group of that name (any case), or null. */
	public JetUStyleNode getStyleByName(String name) {
		Vector v = getChildren(JetUStyleNode.class);
		// Styles in nested groups are not searched; a null name finds nothing.
		for (int i = 0; name != null && i < v.size(); i++) {
			JetUStyleNode s = (JetUStyleNode) v.elementAt(i);
			if (name.equalsIgnoreCase(s.getResourceName())) {
				return s;
			}
		}
		return null;
	}

	public String getInstancePrefix() {
		return "StyleGroup";
	}
}
