/*
 * Checks on construction that the three required keys are present, then keeps the op code and the
 * table as given. The getters read the table on each call, so later changes to it show through
 * them.
 */
package jet.rptservice.design;

import java.util.Hashtable;

import jet.exception.InvalidParameterException;

/**
 * An action of the designer: its operation code and its parameters, among them the report set
 * id ("rpt_set_id"), report ("rpt_name"), view ("view_name") and engine key word
 * ("engine_keyword") it works on.
 */
public class ActionParameter {

	private int op;
	private Hashtable properties;

	/** The report set id, report and view must be given. */
	public ActionParameter(int op, Hashtable properties) throws InvalidParameterException {
		// The keys are checked in order, so the exception names only the first missing key; a null
		// table is reported as a missing rpt_set_id.
		if (properties == null || properties.get("rpt_set_id") == null)
			throw new InvalidParameterException("rpt_set_id");
		if (properties.get("rpt_name") == null)
			throw new InvalidParameterException("rpt_name");
		if (properties.get("view_name") == null)
			throw new InvalidParameterException("view_name");
		this.op = op;
		this.properties = properties;
	}

	public int getOp() {
		return op;
	}

	/** The parameters of the action themselves. */
	public Hashtable getProperties() {
		return properties;
	}

	public String getRptSetId() {
		return (String) properties.get("rpt_set_id");
	}

	public String getRptName() {
		return (String) properties.get("rpt_name");
	}

	public String getViewName() {
		return (String) properties.get("view_name");
	}

	/**
	 * The engine key word is not required by the constructor and may be null.
	 */
	public String getEngineKeyWord() {
		return (String) properties.get("engine_keyword");
	}
}
