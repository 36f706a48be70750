/*
 * Static helpers that build query-model tables from catalog tables and views, find a formula's
 * column among selected columns, and walk formulas through the formulas they use. The walks keep a
 * list of visited formulas, so a formula that uses itself, directly or in a cycle, is visited
 * once.
 */
package jet.universe.psql;

import java.util.Vector;

import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/** Conversions between the catalog's tables and formulas and a query's SQL model. */
public class RptPsqlTools {

	/** The table of the query model for a table or view of the catalog, with all its columns. */
	public static PsqlTable UTableToPsqlTable(JetUTableView tv, boolean showMappingName) {
		if (tv == null) {
			return null;
		}
		JetUConnection c = tv.getConnection();
		// The model table keeps the catalog resource name as its mapping name and the connection's
		// resource name, which is null when the table has no connection.
		PsqlTable t = new PsqlTable(tv.getQualifier(), tv.getOwner(), tv.getTableName(), tv.getResourceName(),
				c == null ? null : c.getResourceName());
		t.setShowMappingName(showMappingName);
		// The connection object itself is attached as the table's data object.
		t.setDataObj(c);
		Vector fields = tv.getFields();
		for (int i = 0; i < fields.size(); i++) {
			JetUField f = (JetUField) fields.elementAt(i);
			PsqlColumn col = new PsqlColumn(f.getFldName(), f.getSqlType(), null, f.getPrecision(), f.getPrecision(),
					f.getScale(), 10, f.getNullable(), null, f.getArray());
			// Each column's mapping name is the catalog field's resource name, which is how
			// version-1 queries match columns.
			col.setMappingName(f.getResourceName());
			col.setShowMappingName(showMappingName);
			t.addPsqlColumn(col);
		}
		return t;
	}

	/** The formula column of the list bound to that formula (or named like it), or null. */
	public static RptPsqlFormulaColumn getPsqlFmlCol(Vector selCols, JetUFormula formula) {
		// A null formula finds nothing.
		for (int i = 0; formula != null && i < selCols.size(); i++) {
			Object o = selCols.elementAt(i);
			if (o instanceof RptPsqlFormulaColumn) {
				RptPsqlFormulaColumn c = (RptPsqlFormulaColumn) o;
				if (c.getUFormulaEntity() == formula
						|| formula.getResourceName().equalsIgnoreCase(((PsqlSelColumn) c).getName())) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * The tables and views of the fields the formula uses, directly or through the formulas it
	 * uses, each once.
	 */
	public static Vector getRefTablesOfFormula(JetUUniverse universe, JetUFormula formula) {
		Vector tables = new Vector();
		collectTables(formula, formula.getDatabase(), tables, new Vector());
		return tables;
	}

	private static void collectTables(JetUFormula f, JetUDatabase db, Vector tables, Vector seen) {
		// The seen list stops the recursion when formula A uses B and B uses A.
		if (f == null || db == null || seen.contains(f)) {
			return;
		}
		seen.addElement(f);
		// References to database fields and to formulas are merged into a copy, so the formula's
		// own lists are left as they are.
		Vector names = new Vector(f.getRefDbFld());
		names.addAll(f.getRefFormuFld());
		for (int i = 0; i < names.size(); i++) {
			JetUResourceEntity e = db.getResourceByName((String) names.elementAt(i));
			// A field adds its table, a formula is walked in turn, and a name that resolves to
			// anything else is ignored.
			if (e instanceof JetUField) {
				JetUTableView t = ((JetUField) e).getTable();
				if (t != null && !tables.contains(t)) {
					tables.addElement(t);
				}
			} else if (e instanceof JetUFormula) {
				collectTables((JetUFormula) e, db, tables, seen);
			}
		}
	}

	/**
	 * Adds to names the mapping names of the fields the formula uses, directly or through the
	 * formulas it uses, each once.
	 */
	public static void getColumnsOfFormula(JetUUniverse universe, JetUFormula formula, Vector names) {
		// A null formula adds nothing.
		collectFields(formula, formula == null ? null : formula.getDatabase(), names, new Vector());
	}

	private static void collectFields(JetUFormula f, JetUDatabase db, Vector names, Vector seen) {
		if (f == null || db == null || seen.contains(f)) {
			return;
		}
		seen.addElement(f);
		Vector refs = new Vector(f.getRefDbFld());
		refs.addAll(f.getRefFormuFld());
		for (int i = 0; i < refs.size(); i++) {
			String n = (String) refs.elementAt(i);
			JetUResourceEntity e = db.getResourceByName(n);
			if (e instanceof JetUField) {
				// Names are added as the formula wrote them, and only once each.
				if (!names.contains(n)) {
					names.addElement(n);
				}
			} else if (e instanceof JetUFormula) {
				collectFields((JetUFormula) e, db, names, seen);
			}
		}
	}
}
