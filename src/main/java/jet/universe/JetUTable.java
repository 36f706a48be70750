/*
 * A table entry of a connection; it adds only its instance prefix to JetUTableView.
 */
package jet.universe;

/** A table of a connection (a view is a JetUTableView of type VIEW). */
public class JetUTable extends JetUTableView {

	public JetUTable() {
		super();
	}

	public String getInstancePrefix() {
		return "Table";
	}
}
