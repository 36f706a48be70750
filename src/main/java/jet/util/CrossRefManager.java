/*
 * Keeps a catalog's object cross-references in an HSQLDB file database reached through JDBC.
 * REF_DATASOURCE and REF_TYPE list the tracked data sources and types, mirrored in memory by
 * dataSources and referTypes, and REF_RELATION holds one row per reference: data source, referring
 * name and type, referred name and type. The first constructor opens the store and loads both
 * lists; the second also empties it and refills the lists. Each change runs as its own statement
 * at once, checkpoint and exit write the database to its files, and deleteDatabase removes those
 * files.
 */
package jet.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import com.mirevo.util.JRLog;

/**
 * The cross-reference store of a catalog: which objects (catalog objects and reports) refer to
 * which, in each data source. It is an HSQLDB file database "<catalog>_ref" in the catalog's
 * folder (its script file is <catalog>_ref.script), with the data sources and object types it
 * keeps track of. Changes are written at once; saving checkpoints the database to its files.
 */
public class CrossRefManager {
    private final Connection connection;
    /**
     * In-memory mirror of REF_DATASOURCE, loaded in name order and kept in step by addDataSource
     * and delDataSource.
     */
    private final Vector dataSources = new Vector();
    /**
     * Integer mirror of REF_TYPE, kept in step by addType and delType.
     */
    private final Vector referTypes = new Vector();

    private static String url(String filePath, String catalogName) {
        // filePath is joined as given, so it needs a trailing separator: data/ and Sales give
        // jdbc:hsqldb:file:data/Sales_ref.
        return "jdbc:hsqldb:file:" + filePath + catalogName + "_ref";
    }

    /** Opens the store of the catalog. */
    public CrossRefManager(String catalogName, String filePath) throws CrossRefException {
        try {
            connection = DriverManager.getConnection(url(filePath, catalogName), "SA", "");
            // Tables are created when missing before the lists are read, so a new catalog opens
            // with an empty store.
            createTables();
            try (Statement s = connection.createStatement();
                    ResultSet ds = s.executeQuery("SELECT NAME FROM REF_DATASOURCE ORDER BY NAME")) {
                while (ds.next()) {
                    dataSources.addElement(ds.getString(1));
                }
            }
            try (Statement s = connection.createStatement();
                    ResultSet t = s.executeQuery("SELECT TYPE FROM REF_TYPE ORDER BY TYPE")) {
                while (t.next()) {
                    referTypes.addElement(Integer.valueOf(t.getInt(1)));
                }
            }
        } catch (SQLException e) {
            throw new CrossRefException("open " + catalogName, e);
        }
    }

    /** Creates (or opens and resets) the store of the catalog for the data sources and types. */
    public CrossRefManager(String catalogName, String filePath, Vector dsNames, Vector types) throws CrossRefException {
        this(catalogName, filePath);
        try {
            // Every relation row goes first; the data sources and types are then dropped from the
            // end, because delDataSource and delType remove from the very Vectors being walked.
            update("DELETE FROM REF_RELATION", new Object[0]);
            for (int i = dataSources.size(); --i >= 0;) {
                delDataSource((String) dataSources.elementAt(i));
            }
            for (int i = referTypes.size(); --i >= 0;) {
                delType((Integer) referTypes.elementAt(i));
            }
        } catch (SQLException e) {
            throw new CrossRefException("create " + catalogName, e);
        }
        // Refill after the reset; duplicates in the given lists are skipped and a failed insert is
        // only logged.
        for (int i = 0; i < dsNames.size(); i++) {
            addDataSource((String) dsNames.elementAt(i));
        }
        for (int i = 0; i < types.size(); i++) {
            addType((Integer) types.elementAt(i));
        }
    }

    private void createTables() throws SQLException {
        try (Statement s = connection.createStatement()) {
            // IF NOT EXISTS keeps the rows of an existing store on reopen. REF_RELATION has no
            // key, so only addReference's check keeps rows unique.
            s.execute("CREATE TABLE IF NOT EXISTS REF_DATASOURCE (NAME VARCHAR(1024) PRIMARY KEY)");
            s.execute("CREATE TABLE IF NOT EXISTS REF_TYPE (TYPE INTEGER PRIMARY KEY)");
            s.execute("CREATE TABLE IF NOT EXISTS REF_RELATION (DS VARCHAR(1024), NAME1 VARCHAR(4096), "
                    + "TYPE1 INTEGER, NAME2 VARCHAR(4096), TYPE2 INTEGER)");
        }
    }

    /**
     * Binds values to the ? markers in order, with parameter indexes starting at 1, and returns
     * the changed row count.
     */
    private int update(String sql, Object[] values) throws SQLException {
        try (PreparedStatement p = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                p.setObject(i + 1, values[i]);
            }
            return p.executeUpdate();
        }
    }

    /**
     * Reads the first two columns of each row as a name and a type and skips ReferObjects already
     * collected; that test uses ReferObject.equals through Vector.contains.
     */
    private Vector objects(String sql, Object[] values) throws CrossRefException {
        Vector result = new Vector();
        try (PreparedStatement p = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                p.setObject(i + 1, values[i]);
            }
            try (ResultSet r = p.executeQuery()) {
                while (r.next()) {
                    ReferObject o = new ReferObject(r.getString(1), r.getInt(2));
                    if (!result.contains(o)) {
                        result.addElement(o);
                    }
                }
            }
        } catch (SQLException e) {
            throw new CrossRefException(sql, e);
        }
        return result;
    }

    /**
     * Same as update, with the row count dropped and an SQLException wrapped with the statement
     * text.
     */
    private void change(String sql, Object[] values) throws CrossRefException {
        try {
            update(sql, values);
        } catch (SQLException e) {
            throw new CrossRefException(sql, e);
        }
    }

    /** The data sources kept track of. */
    public Vector getDataSources() {
        // Returns the live Vector itself; changing it does not touch the database.
        return dataSources;
    }

    /** The object types (Integer) kept track of. */
    public Vector getReferTypes() {
        return referTypes;
    }

    public void addDataSource(String name) {
        // A name already tracked is ignored, and a failed insert is only logged, so this method
        // never throws.
        if (dataSources.contains(name)) {
            return;
        }
        try {
            // The list grows only after the insert succeeds.
            update("INSERT INTO REF_DATASOURCE (NAME) VALUES (?)", new Object[] {name});
            dataSources.addElement(name);
        } catch (SQLException e) {
            JRLog.error(2, e);
        }
    }

    /** Stops keeping track of a data source, and drops its references. */
    public void delDataSource(String name) throws CrossRefException {
        // Relations are removed before the data source row; a failure in either step throws before
        // the in-memory list changes.
        change("DELETE FROM REF_RELATION WHERE DS = ?", new Object[] {name});
        change("DELETE FROM REF_DATASOURCE WHERE NAME = ?", new Object[] {name});
        dataSources.removeElement(name);
    }

    public void addType(Integer type) {
        // Same rules as addDataSource: duplicates are ignored, failures only logged, and the list
        // changes only after the insert.
        if (referTypes.contains(type)) {
            return;
        }
        try {
            update("INSERT INTO REF_TYPE (TYPE) VALUES (?)", new Object[] {type});
            referTypes.addElement(type);
        } catch (SQLException e) {
            JRLog.error(2, e);
        }
    }

    public void delType(Integer type) throws CrossRefException {
        // Only the type row is removed; relations that use the type are left in REF_RELATION.
        change("DELETE FROM REF_TYPE WHERE TYPE = ?", new Object[] {type});
        referTypes.removeElement(type);
    }

    /** Adds the references (ReferRelations) not there yet. */
    public void importReferences(Vector relations) throws CrossRefException {
        // Each relation goes through addReference, so rows already present are skipped; a failure
        // stops the import with earlier rows already written.
        for (int i = 0; i < relations.size(); i++) {
            ReferRelation r = (ReferRelation) relations.elementAt(i);
            addReference(r.referring.getName(), r.referring.getType(), r.referred.getName(),
                    r.referred.getType(), r.dataSource);
        }
    }

    /** Records that the first object refers to the second in the data source. */
    public void addReference(String name1, int type1, String name2, int type2, String ds) throws CrossRefException {
        Object[] v = {ds, name1, Integer.valueOf(type1), name2, Integer.valueOf(type2)};
        // Looks for the exact five-column row first and inserts only when there is none. The same
        // array v fits both statements because their columns come in the same order.
        if (objects("SELECT NAME2, TYPE2 FROM REF_RELATION WHERE DS = ? AND NAME1 = ? AND TYPE1 = ? AND NAME2 = ? AND TYPE2 = ?",
                v).isEmpty()) {
            change("INSERT INTO REF_RELATION (DS, NAME1, TYPE1, NAME2, TYPE2) VALUES (?, ?, ?, ?, ?)", v);
        }
    }

    public void delReference(String name1, int type1, String name2, Integer type2, String ds) throws CrossRefException {
        // type2 is an Integer here, unlike the int types of the other methods.
        change("DELETE FROM REF_RELATION WHERE DS = ? AND NAME1 = ? AND TYPE1 = ? AND NAME2 = ? AND TYPE2 = ?",
                new Object[] {ds, name1, Integer.valueOf(type1), name2, type2});
    }

    /** Drops the object: every reference from it or to it in the data source. */
    public void delObject(String name, int type, String ds) throws CrossRefException {
        Object[] v = {ds, name, Integer.valueOf(type)};
        // One delete for rows where the object refers and one where it is referred to; the same
        // three values fit both statements because the column positions match.
        change("DELETE FROM REF_RELATION WHERE DS = ? AND NAME1 = ? AND TYPE1 = ?", v);
        change("DELETE FROM REF_RELATION WHERE DS = ? AND NAME2 = ? AND TYPE2 = ?", v);
    }

    /** Renames the object in every reference of the data source. */
    public void alterObjName(String oldName, int type, String newName, String ds) throws CrossRefException {
        Object[] v = {newName, ds, oldName, Integer.valueOf(type)};
        // Example: renaming Orders to Sales rewrites NAME1 where Orders refers and NAME2 where it
        // is referred to, only in that data source and only for that type.
        change("UPDATE REF_RELATION SET NAME1 = ? WHERE DS = ? AND NAME1 = ? AND TYPE1 = ?", v);
        change("UPDATE REF_RELATION SET NAME2 = ? WHERE DS = ? AND NAME2 = ? AND TYPE2 = ?", v);
    }

    /** The objects (ReferObjects) the object refers to in the data source. */
    public Vector getReferObjects(String name, int type, String ds) throws CrossRefException {
        // Duplicate rows collapse to one ReferObject in objects.
        return objects("SELECT NAME2, TYPE2 FROM REF_RELATION WHERE DS = ? AND NAME1 = ? AND TYPE1 = ?",
                new Object[] {ds, name, Integer.valueOf(type)});
    }

    /** The objects (ReferObjects) that refer to the object in the data source. */
    public Vector getReferredByObject(String name, int type, String ds) throws CrossRefException {
        return objects("SELECT NAME1, TYPE1 FROM REF_RELATION WHERE DS = ? AND NAME2 = ? AND TYPE2 = ?",
                new Object[] {ds, name, Integer.valueOf(type)});
    }

    /** Writes every reference to a text file, one a line: data source, then both objects, tab separated. */
    public void exportReferences(String fileName) throws CrossRefException {
        // Rows are sorted by data source and then by both names. The file is written as UTF-8 and
        // replaced if it exists, and the writer, statement and result set close on every path.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
                Statement s = connection.createStatement();
                ResultSet r = s.executeQuery("SELECT DS, NAME1, TYPE1, NAME2, TYPE2 FROM REF_RELATION ORDER BY DS, NAME1, NAME2")) {
            while (r.next()) {
                out.println(r.getString(1) + "\t" + r.getString(2) + "\t" + r.getInt(3) + "\t" + r.getString(4) + "\t" + r.getInt(5));
            }
        } catch (SQLException e) {
            throw new CrossRefException("export " + fileName, e);
        } catch (IOException e) {
            throw new CrossRefException("export " + fileName, e);
        }
    }

    private void checkpoint() throws CrossRefException {
        try (Statement s = connection.createStatement()) {
            // HSQLDB's CHECKPOINT writes the current database state to its files.
            s.execute("CHECKPOINT");
        } catch (SQLException e) {
            throw new CrossRefException("save", e);
        }
    }

    /** Writes the store to its files. */
    public void saveCatalog() throws CrossRefException {
        checkpoint();
    }

    /** Writes the store to its files after a report's references changed. */
    public void saveReport(String reportName) throws CrossRefException {
        // Checkpoints the whole store, the same as saveCatalog.
        checkpoint();
    }

    /** A report was closed; its references stay as last saved. */
    public void closeReport(String reportName, boolean dataWindowClosing) throws CrossRefException {
        // Checkpoints the whole store, whichever report was closed.
        checkpoint();
    }

    /** Closes the store, writing it to its files. */
    public void exit() throws CrossRefException {
        try (Statement s = connection.createStatement()) {
            // SHUTDOWN closes the database after writing it to its files, so later calls on this
            // manager fail.
            s.execute("SHUTDOWN");
        } catch (SQLException e) {
            throw new CrossRefException("exit", e);
        }
    }

    /** Deletes the files of a closed store (path: the catalog's folder, name and "_ref"). */
    public static void deleteDatabase(String databasePath) {
        // Example: data/Sales_ref removes data/Sales_ref.script, .properties, .log, .data, .backup
        // and .lck, whichever exist.
        String[] suffixes = {".script", ".properties", ".log", ".data", ".backup", ".lck"};
        for (int i = 0; i < suffixes.length; i++) {
            // A missing file is simply passed over; the result of delete is not used.
            new File(databasePath + suffixes[i]).delete();
        }
    }
}
