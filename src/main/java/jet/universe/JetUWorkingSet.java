/*
 * A resource folder that differs from its parent class only in its instance prefix.
 */
package jet.universe;

/** A working set: a folder gathering resources a designer works with together. */
public class JetUWorkingSet extends JetUResourceContainer {

	public JetUWorkingSet() {
		super();
	}

	public String getInstancePrefix() {
		return "WorkingSet";
	}
}
