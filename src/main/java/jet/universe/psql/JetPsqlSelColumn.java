/*
 * Converts a selected column to and from the catalog file. The two-argument constructor copies a
 * PsqlSelColumn into named properties, and makePsqlSelColumn builds a new one from them. Null
 * condition rows and empty names cannot be stored as themselves, so storedConditions,
 * modelConditions and unset map them in each direction.
 */
package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import toolkit.db.PsqlSelColumn;

/** A selected table column of a query, with its conditions, as the catalog file keeps it. */
public class JetPsqlSelColumn extends JetObject {

	public JetString qlf = new JetString(this, "Qualifier");
	public JetString owner = new JetString(this, "Owner");
	public JetString tableName = new JetString(this, "TableName");
	public JetString tableCorrName = new JetString(this, "TableCorrName");
	/**
	 * -1 until set; the constructor takes the index from the caller.
	 */
	public JetNumber tableIndex = new JetNumber(this, "TableIndex", -1);
	public JetString name = new JetString(this, "ColumnName");
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString superMappingName = new JetString(this, "SuperMappingName");
	public JetNumber type = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
	public JetNumber precision = new JetNumber(this, "Precision", 0);
	public JetNumber length = new JetNumber(this, "Length", 0);
	public JetNumber scale = new JetNumber(this, "Scale", 0);
	public JetNumber nullable = new JetNumber(this, "Nullable", 2);
	public JetNumber array = new JetNumber(this, "Array", 0);
	public JetVector conditions = new JetVector(this, "Conditions");

	public JetPsqlSelColumn() {
	}

	public JetPsqlSelColumn(PsqlSelColumn c, int tableIdx) {
		qlf.set(c.getQualifier());
		owner.set(c.getOwner());
		// A column bound to a table stores the table's mapping name; an unbound one stores its own
		// table name.
		tableName.set(c.table == null ? c.getTableName() : c.table.getMappingName());
		tableCorrName.set(c.getTableCorrName());
		tableIndex.set(tableIdx);
		name.set(c.getName());
		mappingName.set(c.mappingName);
		superMappingName.set(c.getSuperMappingName());
		type.set(c.type);
		precision.set(c.precision);
		length.set(c.length);
		scale.set(c.scale);
		nullable.set(c.nullable);
		array.set(c.array);
		// Conditions go into a new vector, not the model's own.
		conditions.set(storedConditions(c.getConditionsVector()));
	}

	/** Condition rows as stored: a row without a condition is kept as "". */
	static Vector storedConditions(Vector v) {
		Vector s = new Vector();
		for (int i = 0; v != null && i < v.size(); i++) {
			// Writing null as "" keeps the row count and each row's position. For example, {"x>1",
			// null} is stored as {"x>1", ""}.
			s.addElement(v.elementAt(i) == null ? "" : v.elementAt(i));
		}
		return s;
	}

	/** Condition rows of the model: a stored "" is a row without a condition. */
	static Vector modelConditions(Vector v) {
		Vector m = new Vector();
		for (int i = 0; v != null && i < v.size(); i++) {
			Object o = v.elementAt(i);
			// The reverse of storedConditions. For example, {"", "x>1"} gives {null, "x>1"}, and a
			// null vector gives an empty one.
			m.addElement(o == null || "".equals(o) ? null : o);
		}
		return m;
	}

	/** A name the file does not hold (the writer leaves out null and "") is null in the model. */
	static String unset(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	/** The column of the query model; it is bound to its table when the query resolves. */
	public PsqlSelColumn makePsqlSelColumn(int ver) {
		PsqlSelColumn c = new PsqlSelColumn(null, name.get(), type.get(), null, length.get(), precision.get(),
				scale.get(), 10, nullable.get(), null, array.get());
		c.qualifier = qlf.get();
		c.owner = owner.get();
		c.sTableName = tableName.get();
		String corr = tableCorrName.get();
		// An empty correlation name becomes null, as unset does for the mapping names.
		c.tableCorrName = corr == null || corr.length() == 0 ? null : corr;
		c.tableIndex = tableIndex.get();
		c.mappingName = unset(mappingName.get());
		c.setSuperMappingName(unset(superMappingName.get()));
		c.vConditions = modelConditions(conditions.get());
		return c;
	}
}
