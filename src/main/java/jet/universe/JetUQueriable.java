/*
 * Base for every queriable catalog entry: it stores the row and time limits of a run, and finds
 * its fields and its business view among its children by type.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A data source entry that can be queried for records: a query, a stored procedure, a file
 * query, a user data source ... Its fields are its children; MaxRows and MaxDuration limit a run
 * (0: no limit). A business view made on it is a child too.
 */
public class JetUQueriable extends JetUResourceEntity {

	public JetNumber maxRows;
	public JetNumber maxDuration;

	public JetUQueriable() {
		super();
	}

	void init() {
		super.init();
		maxRows = new JetNumber(this, "MaxRows", 0);
		maxDuration = new JetNumber(this, "MaxDuration", 0);
	}

	public int getMaxRows() {
		return maxRows.get();
	}

	/** The longest a run may take, in seconds; 0 for no limit. */
	public int getMaxDuration() {
		return maxDuration.get();
	}

	/** The fields of the queriable, in order. */
	public Vector getFields() {
		return getChildren(JetUResourceField.class);
	}

	/** The field whose resource name is name (any case), or null. */
	public JetUResourceField getFieldByResourceName(String name) {
		Vector v = getFields();
		for (int i = 0; i < v.size(); i++) {
			JetUResourceField f = (JetUResourceField) v.elementAt(i);
			// Fields without a name are skipped and the first case-insensitive match wins; a null
			// name finds nothing, since equalsIgnoreCase(null) is false.
			if (f.getResourceName() != null && f.getResourceName().equalsIgnoreCase(name)) {
				return f;
			}
		}
		return null;
	}

	/** The business view made on the queriable, or null. */
	public JBusinessLogic getBL() {
		Vector v = getChildren(JBusinessLogic.class);
		// Only the first JBusinessLogic child counts when there are several.
		return v.size() == 0 ? null : (JBusinessLogic) v.elementAt(0);
	}
}
