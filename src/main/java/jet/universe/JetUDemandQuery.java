/*
 * A JetUQuery subtype that changes nothing shown here except the instance prefix it reports.
 */
package jet.universe;

/** A query run on demand: its records are fetched when a report asks, not ahead of it. */
public class JetUDemandQuery extends JetUQuery {

	public JetUDemandQuery() {
		super();
	}

	public String getInstancePrefix() {
		return "DemandQuery";
	}
}
