/*
 * Finds its access control list among its children, taking the first JetAcl; any further JetAcl
 * children are ignored, and getInstancePrefix returns "Security".
 */
package jet.universe;

import java.util.Vector;

import jet.acl.JetAcl;

/** A security entry of a data source: it holds the access control list reports name by the entry's name. */
public class JetUAcl extends JetUResourceEntity {

	public JetUAcl() {
		super();
	}

	/** The access control list of the entry, or null when it holds none. */
	public JetAcl getAcl() {
		Vector v = getChildren(JetAcl.class);
		return v.size() == 0 ? null : (JetAcl) v.elementAt(0);
	}

	public String getInstancePrefix() {
		return "Security";
	}
}
