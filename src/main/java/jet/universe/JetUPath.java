/*
 * A catalog folder holding the joins of a join path; it adds only its instance prefix.
 */
package jet.universe;

/** A join path between tables of a connection, as a folder of its joins. */
public class JetUPath extends JetUResourceContainer {

	public JetUPath() {
		super();
	}

	public String getInstancePrefix() {
		return "Path";
	}
}
