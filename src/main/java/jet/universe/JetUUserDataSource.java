/*
 * Describes a user data source with two string properties, the implementing class name and its
 * settings text; its columns are the JetUUDSField children, so getFields and getColumns both give
 * them in tree order.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetString;

/**
 * A user data source: a class implementing jet.datasource.JRUserDataSource, given Parameter as
 * its settings text (which may name catalog parameters as "@name"); its columns are children.
 */
public class JetUUserDataSource extends JetUQueriable {

	public JetString className;
	public JetString parameter;

	public JetUUserDataSource() {
		super();
	}

	void init() {
		super.init();
		className = new JetString(this, "ClassName");
		parameter = new JetString(this, "Parameter");
	}

	public String getClassName() {
		return className.get();
	}

	public String getParameter() {
		return parameter.get();
	}

	public void setParameter(String s) {
		parameter.set(s);
	}

	public Vector getFields() {
		return getChildren(JetUUDSField.class);
	}

	/** The columns of the records, in order. */
	public Vector getColumns() {
		// Same result as getFields: the field children in the order they were added.
		return getFields();
	}

	public String getInstancePrefix() {
		return "UserDataSource";
	}
}
