/*
 * Keeps a predefined join's name and its SQL condition in the catalog; the condition is stored as
 * text in the Expression property and read back by getExpression.
 */
package jet.universe;

import jet.controls.JetString;

/**
 * A join defined ahead between two tables of a connection: its condition, as SQL that may name
 * catalog resources as "@name", which an on-demand query whose join path names it applies.
 */
public class JetUPrejoin extends JetUResourceEntity {

	public JetString expression;

	public JetUPrejoin() {
		super();
	}

	/**
	 * The description is left empty.
	 */
	public JetUPrejoin(String name, String expression) {
		super(name, "");
		this.expression.set(expression);
	}

	void init() {
		super.init();
		expression = new JetString(this, "Expression");
	}

	public String getExpression() {
		return expression.get();
	}

	public String getInstancePrefix() {
		return "Prejoin";
	}
}
