/*
 * A catalog-file record of four strings, each a JetString registered on this object under the name
 * it is stored as; the four-argument constructor sets them in order.
 */
package jet.universe.psql;

import jet.controls.JetObject;
import jet.controls.JetString;

/** One condition of a query's AND expression: logic (and, or ...), left, operator, right. */
public class JetPsqlAndCondition extends JetObject {

	public JetString logic = new JetString(this, "Logic");
	public JetString left = new JetString(this, "Left");
	public JetString operator = new JetString(this, "Operator");
	public JetString right = new JetString(this, "Right");

	public JetPsqlAndCondition() {
	}

	public JetPsqlAndCondition(String logic, String left, String operator, String right) {
		this.logic.set(logic);
		this.left.set(left);
		this.operator.set(operator);
		this.right.set(right);
	}
}
