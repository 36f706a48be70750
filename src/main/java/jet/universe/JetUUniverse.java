/*
 * Holds a report catalog as a tree whose children are data sources, where portions, style groups
 * and document folders, and answers most lookups by passing the data source name through
 * getDatabase to the matching JetUDatabase. A static field binds the one universe the program
 * works with. LoadUniverse reads a catalog and records its file, and saveCatalog writes it back
 * there; every where-portion change saves again at once. loadJavaFormula turns a data source's
 * formulas into Java source, compiles it with javac in a temporary folder and caches the loaded
 * class per data source. clearMem and free release connections and map tables when the catalog is
 * put aside.
 */
package jet.universe;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import jet.connect.DbColDesc;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.jetc.JetCReader;
import jet.jetc.JetCWriter;
import jet.jetc.ReadFailureException;
import jet.formula.FormulatoJava;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.util.FullClassPath;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.InvalidEntityException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.exception.UniverseFileException;

/**
 * The catalog: the root of a tree of data sources (JetUDatabase) and the named WHERE portions
 * reports may add. It is kept in a .cat file (JetCReader / JetCWriter). One universe is the
 * current one of the running program (GetCurrentUniverse), which loading code binds while it
 * reads reports made on it.
 */
public class JetUUniverse extends JetUDBTreeNode implements JetRootable {

	/**
	 * Shared by the whole program; setUniverse sets it, and free clears it only when it is this
	 * instance.
	 */
	private static JetUUniverse currentUniverse;

	public JetString name;
	public JetString desc;
	/** The root group of the catalog's styles, once one is added. */
	public transient JetUStyleGroup root;
	/** The name of the catalog as the file gives it. */
	public JetString catalogName;

	/**
	 * Name tables handed out through the JetRootable methods; setNamingCount replaces the count
	 * table outright instead of merging into it.
	 */
	private transient Hashtable namingTable = new Hashtable();
	private transient Hashtable namingCount = new Hashtable();
	private transient int version;
	private transient File fullFileName;
	private transient boolean singleThread;
	/**
	 * The compiled formula class per data source, keyed by its upper-case resource name, so names
	 * that differ only in case share one class; only loadJavaFormula fills it.
	 */
	private transient Hashtable javaFormulas = new Hashtable();
	/**
	 * Numbers the generated class names across every universe in the program, giving JetFormula1,
	 * JetFormula2 and so on, so no two compiles use the same name.
	 */
	private static int javaFormulaCount;

	public JetUUniverse() {
		super();
	}

	public JetUUniverse(String name) {
		super();
		this.name.set(name);
	}

	void init() {
		super.init();
		name = new JetString(this, "Name");
		desc = new JetString(this, "Description");
		catalogName = new JetString(this, "CatalogName");
	}

	/** The universe the program currently works with, or null. */
	public static JetUUniverse GetCurrentUniverse() {
		return currentUniverse;
	}

	public static void setUniverse(JetUUniverse u) {
		currentUniverse = u;
	}

	/**
	 * Reads the catalog file; the universe read knows its file and is initialized. A file that
	 * holds something else than a catalog gives UniverseFileException.
	 */
	public static JetUUniverse LoadUniverse(String fileName) throws ReadFailureException, UniverseFileException {
		// The reader may return any object; only a universe is accepted, so any other kind of file
		// fails with UniverseFileException rather than a cast error.
		JetObject o = new JetCReader(fileName).read(fileName);
		if (!(o instanceof JetUUniverse)) {
			throw new UniverseFileException(fileName);
		}
		JetUUniverse u = (JetUUniverse) o;
		// Recording the file lets saveCatalog write back to it and getFilePath find the catalog's
		// folder.
		u.setFullFileName(new File(fileName));
		afterNewTree(u);
		return u;
	}

	/** Writes the catalog to its file; false when it has none or writing fails. */
	public boolean saveCatalog() {
		// A catalog built in memory has no file; the where-portion methods count this false as
		// success.
		if (fullFileName == null) {
			return false;
		}
		try {
			new JetCWriter().write(this, fullFileName.getPath(), getInstName());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// JetRootable: names of the objects in the tree

	public Hashtable getNamingTable() {
		return namingTable;
	}

	public Hashtable getNamingCount() {
		return namingCount;
	}

	public void setNamingCount(Hashtable table) {
		namingCount = table;
	}

	public void setVersion(int v) {
		version = v;
	}

	public int getVersion() {
		return version;
	}

	public JetObject add(JetObject child, int index) {
		// Only the first style group added becomes root; later ones are added as ordinary
		// children.
		if (child instanceof JetUStyleGroup && root == null) {
			root = (JetUStyleGroup) child;
		}
		return super.add(child, index);
	}

	/** The folder of the catalog's report documents; made when the catalog has none. */
	public JetUResourceContainer getDocumentTree() {
		// Style groups also come back from this lookup, so they are skipped; the first other
		// resource container is taken as the document folder.
		Vector v = getChildren(JetUResourceContainer.class);
		for (int i = 0; i < v.size(); i++) {
			if (!(v.elementAt(i) instanceof JetUStyleGroup)) {
				return (JetUResourceContainer) v.elementAt(i);
			}
		}
		// When no folder exists, one named Reports is made and added, so later calls find and
		// return that same folder.
		JetUResourceContainer docs = new JetUResourceContainer("Reports", "");
		add(docs);
		return docs;
	}

	public String getName() {
		return name.get();
	}

	public String getResourceName() {
		return name.get();
	}

	public String getFullFileName() {
		return fullFileName == null ? null : fullFileName.getPath();
	}

	public void setFullFileName(File f) {
		fullFileName = f;
	}

	/** The folder of the catalog file, ending with the file separator; "" when it has no file. */
	public String getFilePath() {
		// The parent comes from the absolute file, so a relative name such as a.cat still gives
		// the working folder; for /data/cat/a.cat the result is /data/cat/ with the separator.
		if (fullFileName == null || fullFileName.getAbsoluteFile().getParent() == null) {
			return "";
		}
		return fullFileName.getAbsoluteFile().getParent() + File.separator;
	}

	public boolean getSingleThread() {
		return singleThread;
	}

	public void setSingleThread(boolean b) {
		singleThread = b;
	}

	// data sources

	public Vector getAllDatabases() {
		return getChildren(JetUDatabase.class);
	}

	public Vector getAllDatabaseNames() {
		Vector dbs = getAllDatabases(), names = new Vector();
		for (int i = 0; i < dbs.size(); i++) {
			names.addElement(((JetUDatabase) dbs.elementAt(i)).getResourceName());
		}
		return names;
	}

	/** The first data source, or null. */
	public JetUDatabase getDatabase() {
		Vector dbs = getAllDatabases();
		// Data sources come in child order, so the first one added is the default wherever a null
		// name is passed.
		return dbs.size() == 0 ? null : (JetUDatabase) dbs.elementAt(0);
	}

	/** The data source of that name (any case); the first one when name is null; else null. */
	public JetUDatabase getDatabase(String dbName) {
		if (dbName == null) {
			return getDatabase();
		}
		Vector dbs = getAllDatabases();
		for (int i = 0; i < dbs.size(); i++) {
			JetUDatabase db = (JetUDatabase) dbs.elementAt(i);
			// Case is ignored, and if two data sources differ only in case the earlier one always
			// wins.
			if (dbName.equalsIgnoreCase(db.getResourceName())) {
				return db;
			}
		}
		return null;
	}

	/** The connection of the data source of that name, or null. */
	public JetUConnection getConnectionByResourceName(String dbName) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? null : db.getConnection();
	}

	public Vector getQueriables(String dbName) {
		JetUDatabase db = getDatabase(dbName);
		// An unknown data source gives an empty vector rather than null, so callers can loop
		// without a check.
		return db == null ? new Vector() : db.getQueriables();
	}

	public JetUQueriable getQueriableByResourceName(String dbName, String queryName) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? null : db.getQueriableByResourceName(queryName);
	}

	public JetUQuery GetQueryByResourceName(String dbName, String queryName) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? null : db.GetQueryByResourceName(queryName);
	}

	public Vector getFormulasInDatabase(String dbName) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? new Vector() : db.getFormulas();
	}

	/** The parameters an SQL statement creator of the data source may use. */
	public JetUParameter[] getSQLStmtCreatorParams(String dbName) {
		JetUDatabase db = getDatabase(dbName);
		if (db == null) {
			return null;
		}
		Vector v = db.getParameters();
		// The parameters are copied into a new array in vector order; a missing data source gives
		// null, not an empty array.
		JetUParameter[] ps = new JetUParameter[v.size()];
		v.copyInto(ps);
		return ps;
	}

	// resources

	/** The resource of that mapping name in the first data source, or null. */
	public JetUResourceEntity getResourceByName(String name) {
		JetUDatabase db = getDatabase();
		return db == null ? null : db.getResourceByName(name);
	}

	/** The resource of that mapping name in the named data source, or null. */
	public JetUResourceEntity getResourceByName(String dbName, String name) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? null : db.getResourceByName(name);
	}

	/** The resource of that mapping name among the fields of the query, then in the data source. */
	public JetUResourceEntity getResourceByName(String dbName, String queryName, String name) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? null : db.getResourceByName(queryName, name);
	}

	/** The resource of that mapping name in any data source, the first found; or null. */
	public JetUResourceEntity getAnyResourceByName(String name) {
		Vector dbs = getAllDatabases();
		// Data sources are searched in child order, so when two hold the same mapping name the
		// earlier one is returned.
		for (int i = 0; i < dbs.size(); i++) {
			JetUResourceEntity e = ((JetUDatabase) dbs.elementAt(i)).getResourceByName(name);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	public DbColDesc getSQLType(String dbName, String name) {
		JetUResourceEntity e = getResourceByName(dbName, name);
		return e == null ? null : e.getColDesc();
	}

	public DbColDesc getSQLType(String dbName, String queryName, String name) {
		JetUResourceEntity e = getResourceByName(dbName, queryName, name);
		return e == null ? null : e.getColDesc();
	}

	public Vector getAvailableResourceEntitys(String dbName, String queryName) {
		JetUDatabase db = getDatabase(dbName);
		return db == null ? new Vector() : db.getAvailableResourceEntitys(queryName);
	}

	/** The mapping names of the fields a report on the query can use. */
	public Enumeration getAvailableQueryFields(String dbName, String queryName) {
		// Each entity is reduced to its mapping name; an unknown data source gives an empty
		// enumeration.
		Vector v = getAvailableResourceEntitys(dbName, queryName), names = new Vector();
		for (int i = 0; i < v.size(); i++) {
			names.addElement(((JetUResourceEntity) v.elementAt(i)).getResourceName());
		}
		return names.elements();
	}

	/** Adds the SQL statement of the file as a file query named after the report, in the first data source. */
	public boolean addFileQuery(String reportName, File queFile, StringBuffer msg) {
		return addFileQuery(reportName, null, queFile, msg);
	}

	/**
	 * Adds the SQL statement of the file as a file query of that name to the connection of the
	 * named data source (the first one when dbName is null). False, with the reason in msg, when
	 * there is no such data source or connection, the name is taken or the file cannot be read.
	 */
	public boolean addFileQuery(String queryName, String dbName, File queFile, StringBuffer msg) {
		JetUDatabase db = getDatabase(dbName);
		// A missing data source and one that has no connection both end in the same message.
		JetUConnection c = db == null ? null : db.getConnection();
		if (c == null) {
			msg.append("Cannot find the data source ").append(dbName);
			return false;
		}
		// The name is checked against every queriable of the data source, so a file query cannot
		// share a name with any other query.
		if (db.getQueriableByResourceName(queryName) != null) {
			msg.append("The query ").append(queryName).append(" already exists");
			return false;
		}
		String stmt;
		try {
			// The whole file is read with the platform's default charset and trimmed, so blank
			// lines around the statement do not reach it.
			stmt = new String(Files.readAllBytes(queFile.toPath())).trim();
		} catch (IOException e) {
			msg.append("Cannot read ").append(queFile);
			return false;
		}
		JetUFileQuery q = new JetUFileQuery();
		q.setResourceName(queryName);
		q.fileName.set(queFile.getPath());
		q.setFileQuery(new jet.universe.psql.FileQuery(stmt));
		// Only a JDBC connection can describe the result here; with any other connection the query
		// is added without fields.
		if (c instanceof JetUJDBCConnection) { // a field for each column of the statement's result
			JetUJDBCConnection jc = (JetUJDBCConnection) c;
			// Remembers whether the connection was already open, so the finally block disconnects
			// it only when this method opened it.
			boolean open = jc.isConnecting();
			// The statement is only prepared, not run; its result metadata supplies each column's
			// label, type, precision, scale and nullability.
			try (java.sql.PreparedStatement ps = jc.connect().prepareStatement(jet.universe.psql.FileQuery
					.getBoundStatement(stmt, null, this, db.getResourceName(), c, new Vector()))) {
				java.sql.ResultSetMetaData md = ps.getMetaData();
				// JDBC columns count from 1, and colIndex keeps that 1-based position.
				for (int i = 1; i <= md.getColumnCount(); i++) {
					JetUFileQueryField f = new JetUFileQueryField();
					f.setResourceName(md.getColumnLabel(i));
					f.fieldName.set(md.getColumnLabel(i));
					f.sqlType.set(md.getColumnType(i));
					f.precision.set(md.getPrecision(i));
					f.scale.set(md.getScale(i));
					f.nullable.set(md.isNullable(i));
					f.colIndex.set(i);
					q.add(f);
				}
			} catch (java.sql.SQLException e) {
				// When preparing fails, nothing is added to the connection, and msg gets the
				// driver's message.
				msg.append(e.getMessage());
				return false;
			} finally {
				if (!open)
					jc.disconnect();
			}
		}
		// The query is attached only after all its fields are built.
		c.add(q);
		// The data source's map table is reset so later name lookups are rebuilt and include the
		// new query.
		db.resetMapTable();
		return true;
	}

	/** True when a cross-reference store has been made for this catalog. */
	public boolean isCrossRefApply() {
		// The store is found by the catalog's folder and name; a catalog with no file uses an
		// empty folder.
		return ReferTool.getInstance().isEverCreatedDB(getFilePath(), getName());
	}

	/** Before a catalog read from XML is written: the name lookups built while reading are dropped, to be made again from the tree. */
	public void PrepareBeforeSaveForXMLCat() {
		Vector dbs = getAllDatabases();
		for (int i = 0; i < dbs.size(); i++) {
			((JetUDatabase) dbs.elementAt(i)).resetMapTable();
		}
	}

	/**
	 * Checks that a report on the query can use each of the mapping names; true when it can.
	 * Throws CannotFindQuery when the query is not in the data source, and
	 * InvalidEntityException naming the first name it cannot use.
	 */
	public boolean checkIfMappingFldsValidToQuery(String dbName, String queryName, Vector names)
			throws CannotFindQuery, InvalidEntityException {
		JetUDatabase db = getDatabase(dbName);
		// A missing data source is also reported as a missing query.
		if (db == null || db.getQueriableByResourceName(queryName) == null) {
			throw new CannotFindQuery(queryName);
		}
		Vector available = db.getAvailableResourceEntitys(queryName);
		// Available names are gathered in upper case so each given name can be matched without
		// regard to case; entities with no name are left out.
		Hashtable upper = new Hashtable();
		for (int i = 0; i < available.size(); i++) {
			String n = ((JetUResourceEntity) available.elementAt(i)).getResourceNameInUpperCase();
			if (n != null) {
				upper.put(n, n);
			}
		}
		JetUQueriable q = db.getQueriableByResourceName(queryName);
		for (int i = 0; names != null && i < names.size(); i++) {
			String n = (String) names.elementAt(i);
			// A name passes when it matches an available entity in any case or is a field of the
			// query itself; null entries are skipped, and a null or empty vector passes. For
			// example, available Customer_ID accepts customer_id.
			if (n != null && upper.get(n.toUpperCase()) == null && q.getFieldByResourceName(n) == null) {
				throw new InvalidEntityException(n);
			}
		}
		return true;
	}

	/** As checkIfMappingFldsValidToQuery in the data source that holds the query. */
	public boolean checkIfMappingFldsValidToQuery(String queryName, Vector names)
			throws CannotFindQuery, InvalidEntityException {
		Vector dbs = getAllDatabases();
		for (int i = 0; i < dbs.size(); i++) {
			JetUDatabase db = (JetUDatabase) dbs.elementAt(i);
			// The first data source that holds the query decides; a query of the same name in a
			// later data source is never checked.
			if (db.getQueriableByResourceName(queryName) != null) {
				return checkIfMappingFldsValidToQuery(db.getResourceName(), queryName, names);
			}
		}
		throw new CannotFindQuery(queryName);
	}

	// where portions: named SQL conditions, each under a category (a data source or a user) and a
	// type (a query or a report)

	public Vector getWherePortions() {
		return getChildren(JetUWherePortion.class);
	}

	/**
	 * Names match in any case; with anyCategory set the category is ignored and the first portion
	 * of that name in child order is taken.
	 */
	private JetUWherePortion findWherePortion(String name, String category, boolean anyCategory) {
		Vector v = getWherePortions();
		for (int i = 0; i < v.size(); i++) {
			JetUWherePortion w = (JetUWherePortion) v.elementAt(i);
			if (w.getResourceName() != null && w.getResourceName().equalsIgnoreCase(name)
					&& (anyCategory || same(category, w.getCategory()))) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Null and empty both mean no category and equal each other; otherwise case is ignored, so
	 * Sales equals SALES.
	 */
	private static boolean same(String a, String b) {
		if (a == null || a.length() == 0) {
			return b == null || b.length() == 0;
		}
		return a.equalsIgnoreCase(b);
	}

	/** Adds the where portion, or replaces the one of that name and category; then saves. */
	public boolean saveWherePortion(String name, String category, String type, String where) {
		JetUWherePortion w = findWherePortion(name, category, false);
		if (w == null) {
			// A new portion becomes a direct child of the universe.
			add(new JetUWherePortion(name, category, type, where));
		} else {
			w.type.set(type);
			// An existing portion keeps its name and category; only its type and text change.
			w.setWherePortion(where);
		}
		// The change stays in memory either way; the result reports the save, and a catalog with
		// no file counts as saved.
		return saveCatalog() || fullFileName == null;
	}

	/** As saveWherePortion with the conditions joined by AND. */
	public boolean saveWherePortion(String name, String category, String type, Vector where) {
		return saveWherePortion(name, category, type, joinConditions(where));
	}

	/**
	 * Saves one where portion per entry of queryInfo, each a String[] {name, type, where}, under
	 * the category user.
	 */
	public boolean saveWherePortion(String user, String catalog, Vector queryInfo) {
		boolean ok = true;
		for (int i = 0; queryInfo != null && i < queryInfo.size(); i++) {
			String[] q = (String[]) queryInfo.elementAt(i);
			// Each entry saves the catalog on its own, and one failure does not stop the rest; ok
			// ends false if any save failed.
			ok &= saveWherePortion(q[0], user, q[1], q[2]);
		}
		return ok;
	}

	private static String joinConditions(Vector where) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; where != null && i < where.size(); i++) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			// Each condition is put in parentheses before joining, so a=1 OR b=2 and c=3 give (a=1
			// OR b=2) AND (c=3); a null or empty vector gives an empty string.
			sb.append('(').append(where.elementAt(i)).append(')');
		}
		return sb.toString();
	}

	/** Changes an existing where portion; false when there is none of that name and category. */
	public boolean modifyWherePortion(String name, String category, String type, String where) {
		// Unlike saveWherePortion, this never adds a portion; it only replaces an existing one.
		if (findWherePortion(name, category, false) == null) {
			return false;
		}
		return saveWherePortion(name, category, type, where);
	}

	public boolean modifyWherePortion(String name, String category, String type, Vector where) {
		return modifyWherePortion(name, category, type, joinConditions(where));
	}

	public boolean deleteWherePortion(String name) {
		// Without a category, the first portion of that name in any category is the one deleted.
		return deleteWherePortion(findWherePortion(name, null, true));
	}

	public boolean deleteWherePortion(String name, String category) {
		return deleteWherePortion(findWherePortion(name, category, false));
	}

	private boolean deleteWherePortion(JetUWherePortion w) {
		if (w == null) {
			return false;
		}
		// Removal follows the same save rule: kept in memory, and true when the save works or
		// there is no file.
		remove(w);
		return saveCatalog() || fullFileName == null;
	}

	/** The text of the where portion of that name, or null. */
	public String getWherePortion(String name) {
		JetUWherePortion w = findWherePortion(name, null, true);
		return w == null ? null : w.getWherePortion();
	}

	public String getWherePortion(String name, String category) {
		JetUWherePortion w = findWherePortion(name, category, false);
		return w == null ? null : w.getWherePortion();
	}

	/** Names of the where portions of the category made for the type (any type when null). */
	public Enumeration getAvailableWherePortions(String category, String type) {
		Vector names = new Vector(), v = getWherePortions();
		for (int i = 0; i < v.size(); i++) {
			JetUWherePortion w = (JetUWherePortion) v.elementAt(i);
			// A null type matches every type, but the category must always match, with null and
			// empty both meaning no category.
			if (same(category, w.getCategory()) && (type == null || same(type, w.getType()))) {
				names.addElement(w.getResourceName());
			}
		}
		return names.elements();
	}

	/**
	 * The formulas of the data source compiled into one class: each formula becomes a method of a
	 * class extending JavaFormula, made by FormulatoJava, compiled with the JDK's javac on the
	 * program's class path and loaded. A data source's class is made once and kept.
	 */
	public synchronized JavaFormula loadJavaFormula(String dbName) throws ReadFailureException,
			GenerateFormulasCodeException, LoadJavaFormulaException, ClassNotFoundException, IOException,
			InstantiationException, IllegalAccessException {
		// The method is synchronized because it reads and fills the cache; a missing data source
		// is an error here, not a null result.
		JetUDatabase db = getDatabase(dbName);
		if (db == null) {
			throw new LoadJavaFormulaException(dbName);
		}
		String key = db.getResourceNameInUpperCase();
		Class c = (Class) javaFormulas.get(key);
		if (c == null) {
			// A fresh class name is taken for every compile, including one that fails later.
			String className = "JetFormula" + (++javaFormulaCount);
			FormulatoJava ftj = new FormulatoJava(className, null);
			Vector formulas = db.getFormulas();
			for (int i = 0; i < formulas.size(); i++) {
				JetUFormula f = (JetUFormula) formulas.elementAt(i);
				try {
					JetRptFormula rf = f.createJetRptFormula();
					// Every formula is parsed into the shared FormulatoJava, which gathers the
					// Java code; the first formula that fails stops the whole class, and its name
					// goes into the message.
					rf.parseFormula(ftj);
				} catch (Exception e) {
					throw new GenerateFormulasCodeException(f.getResourceName() + ": " + e.getMessage());
				}
			}
			// Source and classes go to a new temporary folder, so compiles for different data
			// sources never share files.
			Path dir = Files.createTempDirectory("jetformula");
			Path src = dir.resolve(className + ".java");
			Files.writeString(src, ftj.getJavaCode());
			// javac is looked up under java.home, so this works only when the program runs on a
			// JDK that ships the compiler.
			String javac = System.getProperty("java.home") + java.io.File.separator + "bin"
					+ java.io.File.separator + "javac";
			// The program's full class path is passed so the generated code can use JavaFormula
			// and the other program classes; error output is merged into standard output.
			Process p = new ProcessBuilder(javac, "-nowarn", "-classpath", FullClassPath.getFullClassPath(), "-d",
					dir.toString(), src.toString()).redirectErrorStream(true).start();
			// Output is read to the end before waiting, so a compiler that writes a lot cannot
			// stall on a full pipe.
			String out = new String(p.getInputStream().readAllBytes());
			try {
				if (p.waitFor() != 0) {
					// A non-zero exit throws with the compiler's text, and nothing is cached, so
					// the next call compiles again under a new name.
					throw new GenerateFormulasCodeException(out);
				}
			} catch (InterruptedException e) {
				throw new LoadJavaFormulaException(dbName);
			}
			// The parent loader is JavaFormula's own, so the compiled class extends the same
			// JavaFormula type that the cast below expects.
			URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, JavaFormula.class.getClassLoader());
			c = loader.loadClass(className);
			// The loader reads class files lazily, so every class file, such as
			// JetFormula1$1.class for an inner class, is loaded now; dropping the six characters
			// of .class gives its class name.
			for (java.io.File f : dir.toFile().listFiles()) { // its nested classes too, before the folder goes
				if (f.getName().endsWith(".class"))
					loader.loadClass(f.getName().substring(0, f.getName().length() - 6));
			}
			// Only after every class is loaded are the files and then the empty folder removed.
			for (java.io.File f : dir.toFile().listFiles())
				f.delete();
			Files.delete(dir);
			// Only a class that compiled and loaded is cached.
			javaFormulas.put(key, c);
		}
		try {
			// Each call returns a new instance made by the cached class's no-argument constructor.
			return (JavaFormula) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new LoadJavaFormulaException(dbName + ": " + e.getMessage());
		}
	}

	/** Releases what the catalog holds in memory: open connections, map tables. */
	public void clearMem() {
		Vector dbs = getAllDatabases();
		for (int i = 0; i < dbs.size(); i++) {
			JetUDatabase db = (JetUDatabase) dbs.elementAt(i);
			// Map tables are reset and only JDBC connections are disconnected; other kinds of
			// connection are left as they are.
			db.resetMapTable();
			Vector cs = db.getConnections();
			for (int j = 0; j < cs.size(); j++) {
				if (cs.elementAt(j) instanceof JetUJDBCConnection) {
					((JetUJDBCConnection) cs.elementAt(j)).disconnect();
				}
			}
		}
	}

	/** Done with the catalog: as clearMem, and it stops being the current one. */
	public void free() {
		clearMem();
		// Freeing a universe that is not the current one leaves the current binding alone.
		if (currentUniverse == this) {
			currentUniverse = null;
		}
	}

	public String getInstancePrefix() {
		return "Universe";
	}
}
