/*
 * A catalog folder holding a connection's predefined joins; it adds only its instance prefix.
 */
package jet.universe;

/** The joins defined ahead for a connection. */
public class JetUPrejoins extends JetUResourceContainer {

	public JetUPrejoins() {
		super();
	}

	public String getInstancePrefix() {
		return "Prejoins";
	}
}
