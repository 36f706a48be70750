/*
 * Turns a where-condition string into a CritNode tree for a catalog query. When a query is given,
 * parse gives the parser a name finder over that query, and after a successful parse it walks the
 * whole tree with reflection to collect every MappingName. bindNames then looks each one up in the
 * query's database. Parameters are recorded in the query's parameter maps, and fields get their
 * table.column text. A parse failure gives null and leaves its message in errors until the next
 * parse.
 */
package jet.universe.psql;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Vector;

import jet.dataengine8.core.queryengine.sqltoolkit.CritNode;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.MappingName;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseException;
import jet.dataengine8.core.queryengine.sqltoolkit.SQLSearchConditionParser;
import jet.dataengine8.core.queryengine.sqltoolkit.TokenMgrError;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import toolkit.db.DbTools;
import toolkit.db.sql.SqlTools;

/**
 * Parses the where condition of a catalog query into its condition tree, the mapping names in it
 * resolved in the query's data source and its parameters registered with the query. A condition
 * that does not parse gives null, and the reason is kept for getErrors.
 */
public class WhereClauseParser {

	/** How the universe the query belongs to is used: 0 by a single thread, else shared. */
	private final int threadMode;
	/**
	 * Reset at the start of each parse, so it describes only the most recent call.
	 */
	private String errors;

	public WhereClauseParser(int threadMode) {
		this.threadMode = threadMode;
	}

	/** The condition tree of the condition, or null when it does not parse. */
	public CritNode parse(RptPsqlQuery query, String condition) {
		errors = null;
		// A null condition is parsed as empty text.
		SQLSearchConditionParser p = new SQLSearchConditionParser(new StringReader(condition == null ? "" : condition));
		if (query != null) {
			// Without a query, names are not resolved and none are bound.
			p.nameFinder = new DataEngineV8NameFinder(new RptPsqlNameFinder(query));
		}
		try {
			CritNode n = p.search_condition();
			// Names are bound only after the whole condition has parsed, so a failed parse leaves
			// the query's parameter maps unchanged.
			if (query != null)
				bindNames(query, n);
			return n;
		} catch (ParseException e) {
			// The message starts with the condition text, for example "a >: …" for the condition
			// "a >".
			errors = condition + ": " + e.getMessage();
		} catch (TokenMgrError e) {
			errors = condition + ": " + e.getMessage();
		}
		return null;
	}

	/** The reason the last condition did not parse, or null. */
	public String getErrors() {
		return errors;
	}

	/**
	 * Registers the names of the condition with the query: a name of a catalog parameter (":p" or
	 * "@p") among the query's parameter objects, with its default value, so that bindParameters binds its
	 * value and the predicate goes to the database; a name of a field ("@f") is written as its
	 * column, table.column.
	 */
	private static void bindNames(RptPsqlQuery query, CritNode root) {
		JetUDatabase db = query.getDatabase();
		if (db == null)
			return;
		JetUSupportInfo info = query.getSupportInfo();
		// Without support info, quoting falls back to DbTools' defaults.
		String extra = info == null ? DbTools.sExtraNameChar : info.getExtraNameChar();
		String quote = info == null ? DbTools.sQuoteChar : info.getQuoteChar();
		String keywords = info == null ? DbTools.strExtraKeywords : info.getExtraKeywords();
		Vector names = new Vector();
		collect(root, names, new IdentityHashMap());
		for (int i = 0; i < names.size(); i++) {
			MappingName mn = (MappingName) names.elementAt(i);
			JetUResourceEntity e = mn.name == null ? null : db.getResourceByName(SqlTools.removeQuotes(mn.name));
			if (e instanceof JetUParameter) {
				query.getParameterObjectPairs().put(mn, e);
				// The default value is stored only when the parameter has no value yet, so a value
				// set earlier is kept; a null default is stored as empty text.
				if (!query.getParameterValuePairs().containsKey(e)) {
					String d = ((JetUParameter) e).getDefaultValue();
					query.getParameterValuePairs().put(e, d == null ? "" : d);
				}
			} else if (mn.hasAt) {
				JetUField f = e instanceof JetUField ? (JetUField) e
						: e instanceof JetUFldQueryField ? ((JetUFldQueryField) e).getRefField() : null;
				if (f != null) {
					mn.obj = e;
					String col = DbTools.quotedWhenNeed(f.getFldName(), extra, quote, keywords);
					String table = f.getTableName();
					// With no table name, only the quoted column is written, so field "Total" of
					// table "Orders" gives Orders.Total, or just Total when the table name is
					// null.
					mn.paramVal = table == null ? col : DbTools.quotedWhenNeed(table, extra, quote, keywords) + "." + col;
				}
			}
		}
	}

	/** The mapping names anywhere in the condition tree (its nodes' public fields, lists and arrays). */
	private static void collect(Object o, Vector names, IdentityHashMap seen) {
		// The identity map guards against cycles and shared nodes, so each object is visited once.
		if (o == null || seen.containsKey(o))
			return;
		seen.put(o, o);
		if (o instanceof MappingName) {
			names.addElement(o);
			return;
		}
		if (o instanceof Collection) {
			for (Iterator it = ((Collection) o).iterator(); it.hasNext();)
				collect(it.next(), names, seen);
			return;
		}
		if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			for (int i = 0; i < a.length; i++)
				collect(a[i], names, seen);
			return;
		}
		// Reflection goes only into classes of CritNode's own package; strings and other library
		// objects are not walked.
		if (!o.getClass().getName().startsWith(CritNode.class.getPackage().getName() + "."))
			return;
		if (o instanceof CritNode)
			collect(((CritNode) o).getChildren(), names, seen);
		Field[] fields = o.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			// Only public fields are read, inherited ones included, and static or primitive fields
			// are skipped because they cannot hold a name.
			if (Modifier.isStatic(fields[i].getModifiers()) || fields[i].getType().isPrimitive())
				continue;
			try {
				collect(fields[i].get(o), names, seen);
			} catch (IllegalAccessException e) {
				// a field that cannot be read holds no name to bind
			}
		}
	}
}
