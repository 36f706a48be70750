/*
 * A column type that differs from JetUField only in the instance prefix it reports.
 */
package jet.universe;

/** A field of a table or view as read from the database. */
public class JetUDBField extends JetUField {

	public JetUDBField() {
		super();
	}

	public String getInstancePrefix() {
		return "DBField";
	}
}
