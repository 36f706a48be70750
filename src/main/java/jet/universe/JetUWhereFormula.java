/*
 * A query formula that differs from JetUFormula only in the instance prefix it reports.
 */
package jet.universe;

/** The formula of a query that a record must make true to be selected. */
public class JetUWhereFormula extends JetUFormula {

	public JetUWhereFormula() {
		super();
	}

	public JetUWhereFormula(String name, String desc, String expression) {
		super(name, desc, expression);
	}

	public String getInstancePrefix() {
		return "WhereFormula";
	}
}
