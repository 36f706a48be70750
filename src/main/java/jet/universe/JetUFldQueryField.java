/*
 * A query column that takes every type property from the database field it selects. Each getter
 * resolves that field again through the data source's map table, so renaming or removing the field
 * changes the column at once. Fallback values apply when the field is not found.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetString;

/**
 * A query column that selects a database field; RefField holds the field's mapping name, and the
 * column's type is the field's.
 */
public class JetUFldQueryField extends JetUQueryField {

	public JetString refField;

	public JetUFldQueryField() {
		super();
	}

	void init() {
		super.init();
		refField = new JetString(this, "RefField");
		guiField.set("Standard_DBField");
	}

	/** The database field selected, or null when the data source has no field of that name. */
	public JetUField getRefField() {
		JetUDatabase db = getDatabase();
		// Uses the one-argument lookup, which searches only the map table, so resolving does not
		// run back through query columns.
		JetUResourceEntity e = db == null ? null : db.getResourceByName(refField.get());
		// A mapping name that names a formula or a parameter gives null, because only fields count
		// here.
		return e instanceof JetUField ? (JetUField) e : null;
	}

	public JetUTableView getTable() {
		JetUField f = getRefField();
		return f == null ? null : f.getTable();
	}

	public String getFldName() {
		JetUField f = getRefField();
		return f == null ? null : f.getFldName();
	}

	public int getSqlType() {
		JetUField f = getRefField();
		// OTHER, 0 and unknown nullability are what an unresolved column reports.
		return f == null ? java.sql.Types.OTHER : f.getSqlType();
	}

	public int getPrecision() {
		JetUField f = getRefField();
		return f == null ? 0 : f.getPrecision();
	}

	public int getScale() {
		JetUField f = getRefField();
		return f == null ? 0 : f.getScale();
	}

	public int getNullable() {
		JetUField f = getRefField();
		return f == null ? java.sql.ResultSetMetaData.columnNullableUnknown : f.getNullable();
	}

	public DbColDesc getColDesc() {
		JetUField f = getRefField();
		if (f == null) {
			return null;
		}
		// JetUField.getColDesc builds a new description on each call, so renaming it to this
		// column's name leaves the field's own description unchanged.
		DbColDesc d = f.getColDesc();
		d.setColName(getResourceName());
		return d;
	}
}
