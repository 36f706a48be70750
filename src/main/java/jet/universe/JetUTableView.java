/*
 * Describes a database table or view in the catalog: its database names, its type and its field
 * children, which can be looked up either by column name or by resource name. Links bind the
 * object driver's table parameters to catalog parameters, and getBindParameter resolves one
 * through the database that holds the table.
 */
package jet.universe;

import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A table or view of a connection, with its fields. TableName is the name in the database, Owner
 * its schema and Qualifier its catalog; the resource name is the name reports use. Links bind
 * the parameters of a table of the object driver to catalog parameters, each as
 * "tableParameter=catalogParameter".
 */
public class JetUTableView extends JetUResourceEntity {

	/** Table types, as getTableType gives them. */
	public static final int TABLE = JetUConnection.TABLE;
	public static final int VIEW = JetUConnection.VIEW;

	public JetString tableName;
	public JetString owner;
	public JetString qualifier;
	public JetNumber tableType;
	public JetVector links;

	public JetUTableView() {
		super();
	}

	void init() {
		super.init();
		tableName = new JetString(this, "TableName");
		owner = new JetString(this, "Owner");
		qualifier = new JetString(this, "Qualifier");
		// New entries count as tables until TableType is set.
		tableType = new JetNumber(this, "TableType", TABLE);
		links = new JetVector(this, "Links");
	}

	public String getTableName() {
		return tableName.get();
	}

	public String getOwner() {
		return owner.get();
	}

	public String getQualifier() {
		return qualifier.get();
	}

	public int getTableType() {
		return tableType.get();
	}

	/** The connection the table belongs to. */
	public JetUConnection getConnection() {
		Object p = getParent();
		// Null when the parent is not a connection.
		return p instanceof JetUConnection ? (JetUConnection) p : null;
	}

	/** The fields of the table, in catalog order. */
	public Vector getFields() {
		return getChildren(JetUField.class);
	}

	/** The field whose database column name is name (any case), or null. */
	public JetUField getFieldByFieldName(String name) {
		Vector v = getFields();
		for (int i = 0; i < v.size(); i++) {
			JetUField f = (JetUField) v.elementAt(i);
			// Matches the database column name, case ignored; the first match wins and a null name
			// finds nothing.
			if (f.getFldName() != null && f.getFldName().equalsIgnoreCase(name)) {
				return f;
			}
		}
		return null;
	}

	/** The field whose resource name is name (any case), or null. */
	public JetUField getFieldByResourceName(String name) {
		Vector v = getFields();
		for (int i = 0; i < v.size(); i++) {
			JetUField f = (JetUField) v.elementAt(i);
			// Matches the mapping name reports use, which may differ from the column name.
			if (f.getResourceName() != null && f.getResourceName().equalsIgnoreCase(name)) {
				return f;
			}
		}
		return null;
	}

	/** True when none of the table's parameters is bound to a catalog parameter. */
	public boolean isEmptyLinks() {
		Vector v = links.get();
		return v == null || v.size() == 0;
	}

	/** The catalog parameter bound to the table parameter of that name, or null. */
	public JetUParameter getBindParameter(String tableParamName) {
		Vector v = links.get();
		JetUDatabase db = getDatabase();
		// Without links or a database holding the table, the result is null.
		for (int i = 0; v != null && db != null && i < v.size(); i++) {
			// A link CustId = pCust binds table parameter CustId to catalog parameter pCust; both
			// sides are trimmed and the table side is compared case-insensitively.
			StringTokenizer st = new StringTokenizer((String) v.elementAt(i), "=");
			// Entries that do not split into exactly two tokens, such as a=b=c or a=, are skipped.
			if (st.countTokens() == 2 && st.nextToken().trim().equalsIgnoreCase(tableParamName)) {
				return db.getParameterByResourceName(st.nextToken().trim());
			}
		}
		return null;
	}

	public String getInstancePrefix() {
		return "TableView";
	}
}
