/*
 * Records one stored-procedure parameter: its SQL type, VARCHAR until set, and its call position,
 * 0 until set; the parent procedure writes it into the call by resource name.
 */
package jet.universe;

import jet.controls.JetNumber;

/** A parameter of a stored procedure; its resource name is the catalog parameter it takes. */
public class JetUProcParameter extends JetUResourceField {

	public JetNumber sqlType;
	/** 1-based position of the parameter in the call. */
	public JetNumber position;

	public JetUProcParameter() {
		super();
	}

	void init() {
		super.init();
		sqlType = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
		position = new JetNumber(this, "Position", 0);
	}

	public int getSqlType() {
		return sqlType.get();
	}
}
