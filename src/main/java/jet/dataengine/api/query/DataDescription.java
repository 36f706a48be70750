/*
 * Instances are made only through the static create methods. Each method sets the type code and
 * the fields that type uses, and leaves the other fields null. There are no setters, so readers
 * use getType to know which getters carry data. The bindings array is the only field copied on the
 * way out: getMappingNameBindInfos and clone hand out a fresh array, while
 * getMappingNameBindInfoRefs gives the stored one. The general create methods store the type
 * exactly as passed.
 */
package jet.dataengine.api.query;

import java.sql.Connection;
import java.sql.ResultSet;

import jet.dataengine.util.DSLog;
import jet.datasource.JRExternalQueryRunner;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;

/**
 * Describes the data of a dynamic query. Its type tells what it holds; bit 0x100 marks data
 * that belongs to a catalog data source, 0x400 a catalog query, and 0x20000 mapping names bound
 * to the columns of a result set. A description of constant formulas is type 6; a result set
 * of a catalog query, bound by mapping names, is type 132864.
 */
public class DataDescription implements Cloneable {
    /**
     * Used only by dump.
     */
    private static final DSLog log = DSLog.getDSLog(DataDescription.class.getName());

    public static final int CONSTANT_FORMULAS = 6;
    public static final int CATALOG_RESULT_SET = 132864;
    /** A catalog query run through an external query runner. */
    public static final int CATALOG_QUERY_RUNNER = 1797;
    /** A catalog query, with its where portion, run on a given connection (or the catalog's own). */
    public static final int CATALOG_QUERY_CONNECTION = 1840903;
    /** A catalog query, with its where portion, run on a connection made from driver, URL, user and password. */
    public static final int CATALOG_QUERY_URL = 1959688;
    /** A statement of the caller's run on a given connection. */
    public static final int SQL_CONNECTION = 139011;
    /** A statement of the caller's run on a connection made from driver, URL, user and password. */
    public static final int SQL_URL = 257796;

    private int type;
    private JetUUniverse catalog;
    private String dataSourceName;
    private String queryName;
    private ResultSet resultSet;
    private MappingNameBindInfo[] mappingNameBindInfos;
    private JetRptFormula[] constantFormulas;
    private Connection connection;
    private String driver;
    private String url;
    private String username;
    private String password;
    private String sql;
    private String wherePortionString;
    private String whereString;
    private String policyString;
    private ResultSet hdsResultSet;
    private JRExternalQueryRunner queryRunner;

    /**
     * Private, so every instance comes from a create method with its type fixed from the start.
     */
    private DataDescription(int type) {
        this.type = type;
    }

    /** The constant formulas, computed once for the single row of the query. */
    public static DataDescription create(JetRptFormula[] constantFormulas) {
        DataDescription d = new DataDescription(CONSTANT_FORMULAS);
        d.constantFormulas = constantFormulas;
        return d;
    }

    /** A result set of a catalog query, its columns bound to mapping names. */
    public static DataDescription create(ResultSet resultSet, JetUUniverse catalog, String dataSourceName,
            String queryName, MappingNameBindInfo[] bindInfos) {
        DataDescription d = new DataDescription(CATALOG_RESULT_SET);
        d.resultSet = resultSet;
        d.catalog = catalog;
        d.dataSourceName = dataSourceName;
        d.queryName = queryName;
        d.mappingNameBindInfos = bindInfos;
        return d;
    }

    /**
     * A SQL statement of the caller's (SQL_CONNECTION: run through the connection; SQL_URL: through
     * the driver, URL, user and password), its columns bound to mapping names of the catalog's data
     * source; the catalog query of that name gives its limits.
     */
    public static DataDescription create(int type, JetUUniverse catalog, String dataSourceName, String queryName,
            String sql, Connection connection, String driver, String url, String username, String password,
            MappingNameBindInfo[] bindInfos) {
        // Reuses the catalog-query factory to set the catalog, the names and the connection
        // details, with no where strings, policy or runner. It then adds the statement and the
        // bindings. The type is stored as passed.
        DataDescription d = create(type, catalog, dataSourceName, queryName, null, null, null, connection, driver,
                url, username, password, null);
        d.sql = sql;
        d.mappingNameBindInfos = bindInfos;
        return d;
    }

    /** A catalog query of one of the CATALOG_QUERY_* types, with what that type runs it through. */
    public static DataDescription create(int type, JetUUniverse catalog, String dataSourceName, String queryName,
            String wherePortionString, String whereString, String policyString, Connection connection,
            String driver, String url, String username, String password, JRExternalQueryRunner queryRunner) {
        // Stores every argument as given. The result set, statement, bindings and constant
        // formulas stay null.
        DataDescription d = new DataDescription(type);
        d.catalog = catalog;
        d.dataSourceName = dataSourceName;
        d.queryName = queryName;
        d.wherePortionString = wherePortionString;
        d.whereString = whereString;
        d.policyString = policyString;
        d.connection = connection;
        d.driver = driver;
        d.url = url;
        d.username = username;
        d.password = password;
        d.queryRunner = queryRunner;
        return d;
    }

    /**
     * The getters return the stored references themselves; only the bindings have a copying
     * getter.
     */
    public int getType() { return type; }
    public JetUUniverse getCatalog() { return catalog; }
    public String getDataSourceName() { return dataSourceName; }
    public String getQueryName() { return queryName; }
    public ResultSet getResultSet() { return resultSet; }
    public JetRptFormula[] getConstantFormulas() { return constantFormulas; }
    public Connection getConnection() { return connection; }
    public String getDriver() { return driver; }
    public String getURL() { return url; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getSql() { return sql; }
    public String getWherePortionString() { return wherePortionString; }
    public String getWhereString() { return whereString; }
    public String getPolicyString() { return policyString; }
    public ResultSet getHdsResultSet() { return hdsResultSet; }
    public JRExternalQueryRunner getQueryRunner() { return queryRunner; }

    /** A copy of the bindings. */
    public MappingNameBindInfo[] getMappingNameBindInfos() {
        // Cloning an array is shallow: the array is new, but the MappingNameBindInfo objects are
        // the same ones this description holds.
        return mappingNameBindInfos == null ? null : mappingNameBindInfos.clone();
    }

    /** The bindings themselves, to be resolved in place. */
    public MappingNameBindInfo[] getMappingNameBindInfoRefs() {
        // Replacing an element here changes this description's bindings. Copies made earlier have
        // their own array and keep the old element, although they share any element object whose
        // state is changed.
        return mappingNameBindInfos;
    }

    /** A copy with its own bindings array. */
    public Object clone() {
        try {
            // super.clone copies every field shallowly, so the copy shares the result set,
            // connection and formulas. Only the bindings array is replaced.
            DataDescription copy = (DataDescription) super.clone();
            copy.mappingNameBindInfos = getMappingNameBindInfos();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reachable, since the class implements Cloneable; it is turned into an error so
            // clone does not have to declare the checked exception.
            throw new InternalError(e.toString());
        }
    }

    public void dump() {
        // Logs at debug level only the type and the data source and query names.
        log.debug("data description type " + type + ": " + dataSourceName + "/" + queryName);
    }
}
