/*
 * Works out which parameter names a query resource of a universe depends on. The three-argument
 * constructor or init finds the queriable by data source and query name and sets one kind flag.
 * For JetUQuery it also expands query, formula and where-portion references in the stored SQL
 * through the ResourceContainer. getAllUsedParameters then scans text for @name, @"name", :name
 * and :"name" references, recursing through the resources they name. It adds names from the SQL
 * statement creator, XML and object-driver connections, hierarchical data source URIs and
 * demand-query filters. The methods that read universe, dataSourceName and queriable need init or
 * the three-argument constructor to have run first.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import com.mirevo.jdbc.model.ParameterDesc;
import com.mirevo.jdbc.obj.ObjectConnection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.StringTools;
import jet.dataengine8.util.SFT;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.JetUXMLConnection;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.psql.FileQuery;
import jet.util.URIParameterResolver;

/**
 * This class is designed for getting the parameters used in an SQL string or a query object.
 */

public class ParseParametersForQuery implements IParseParametersForQuery {
    DSLog logger = DSLog.getDSLog(this.getClass().getName());
    /**
     * The code reads getStringValue and the was* methods right after each containsIgnoreCase call,
     * treating them as describing the match just found, so no other lookup may come between the
     * call and those reads.
     */
    private ResourceContainer resourceContainer = null;
    private JetUUniverse universe;

    /**
     * Delimits a reference name that holds characters a bare name cannot, such as spaces, in the
     * @"name" and :"name" forms.
     */
    private static char quote = '\"';

    /**
     * Set for both JetUQuery and JetUFileQuery sources, so it does not tell the two apart.
     */
    private boolean sqlQuery = false;
    /**
     * Only init sets this; the three-argument constructor leaves it false even for a file query.
     */
    private boolean fileQuery = false;
    private boolean procedureQuery = false;
    private boolean userDataSourceQuery = false;
    private JetUQueriable queriable;
    private String dataSourceName;
    private String queryName;
    /**
     * Stays empty for procedure, hierarchical and user data sources, so the where-portion methods
     * then scan only the where text.
     */
    private String sqlString = "";
    /**
     * Set by expandReference or resolveMappedName when a query reference is replaced;
     * isContainsSubQuery reports it.
     */
    private boolean containsSubQuery;
    private boolean hdsQuery;

    /**
     * Filled only by init for a file query, and read in place of scanning when fileQuery is true.
     */
    private String[] fileQueryParamNames;

    /**
     * Construct method.
     * 
     * @param universe
     *            the Universe, which should not be null
     * @param dataSourceName
     *            the data source name
     * @param queryName
     *            the name of query queriable
     */
    public ParseParametersForQuery(JetUUniverse universe, String dataSourceName, String queryName) throws DSException {
        // The guard skips building the debug strings when debug output is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Universe's hashCode :" + String.valueOf(universe.hashCode()));
            logger.debug("Data Source Name :" + dataSourceName);
            logger.debug("QueryName :" + queryName);
        }
        this.universe = universe;
        this.dataSourceName = dataSourceName;
        this.queryName = queryName;
        // Built before the SQL is expanded, because expandReference resolves each reference
        // through this container.
        resourceContainer = new ResourceContainer(universe, dataSourceName, null);

        // A missing queriable raises DSException 2051 with the query name as its argument.
        queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
        if (queriable == null)
            throw new DSException(2051, new String[] { queryName });
        // The stored SQL is expanded at once, so sqlString holds the text with known query,
        // formula and where-portion references inlined, and containsSubQuery may already be set
        // when construction returns.
        if (queriable instanceof JetUQuery) {
            sqlString = ((JetUQuery) queriable).getSQLString();
            this.sqlString = this.getFullString(sqlString);
            sqlQuery = true;
        } else if (queriable instanceof JetUHDSTable) {
            if (queriable instanceof JetUHierDataSource)
                hdsQuery = true;
        } else if (queriable instanceof JetUProcedure) {
            procedureQuery = true;
        } else if (queriable instanceof JetUFileQuery) {
            // Unlike JetUQuery, the file query text is kept as written, with no reference
            // expansion.
            sqlString = ((JetUFileQuery) queriable).getSQLString();
            sqlQuery = true;
        } else if (queriable instanceof JetUUserDataSource)
            userDataSourceQuery = true;
        else
            throw new RuntimeException("Unknow the query type or the query is null :" + (queriable == null ? queryName
                    : queriable.getClass().getName())); // should NOT happen

    }

    /**
     * Leaves every field at its default; init must be called before any method that reads universe
     * or queriable.
     */
    public ParseParametersForQuery() {
    }

    /**
     * Construct method.
     * 
     * @param resourceContainer
     *            the resource container used to resolve references
     */
    public ParseParametersForQuery(ResourceContainer resourceContainer) {
        // universe and queriable stay null here, so only the members that need neither of them are
        // usable without a later init.
        this.resourceContainer = resourceContainer;
        this.universe = null;

    }

    /**
     * Initializes this object by the universe, data source name and query name.
     * File queries also get their parameter names parsed here.
     */
    public void init(JetUUniverse universe, String dataSourceName, String queryName) throws DSException {
        if (logger.isDebugEnabled()) {
            logger.debug("Universe's hashCode :" + String.valueOf(universe.hashCode()));
            logger.debug("Data Source Name :" + dataSourceName);
            logger.debug("QueryName :" + queryName);
        }
        this.universe = universe;
        this.dataSourceName = dataSourceName;
        this.queryName = queryName;
        resourceContainer = new ResourceContainer(universe, dataSourceName, null);

        queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
        // Same setup as the three-argument constructor, but a missing queriable is reported with
        // code 2138.
        if (queriable == null)
            throw new DSException(2138, new Object[] { queryName });
        if (queriable instanceof JetUQuery) {
            sqlString = ((JetUQuery) queriable).getSQLString();
            this.sqlString = this.getFullString(sqlString);
            sqlQuery = true;
        } else if (queriable instanceof JetUHDSTable) {
            if (queriable instanceof JetUHierDataSource)
                hdsQuery = true;
        } else if (queriable instanceof JetUProcedure) {
            procedureQuery = true;
        } else if (queriable instanceof JetUFileQuery) {
            sqlString = ((JetUFileQuery) queriable).getSQLString();
            sqlQuery = true;
            fileQuery = true;
            // parseStatement fills this table with JetUParameter keys; the other tables, the
            // Vector and the trailing arguments are passed only to satisfy the call.
            Hashtable paramInfoHash = new Hashtable();
            FileQuery.parseStatement(sqlString, paramInfoHash, new Hashtable(), new Hashtable(), new Hashtable(),
                    new Vector(), universe, dataSourceName, queriable.getDatabase().getConnection(), queriable.getDatabase().getConnection().getSupportInfo(), null, "");
            // Names follow the key order of the Hashtable, so their order is unspecified; with no
            // parameters the array is empty.
            List paramNames = new ArrayList();
            Enumeration enumer = paramInfoHash.keys();
            while (enumer.hasMoreElements())
                paramNames.add(((JetUParameter) enumer.nextElement()).getResourceName());
            fileQueryParamNames = (String[]) paramNames.toArray(SFT.ZERO_STRING_ARRAY);
        } else if (queriable instanceof JetUUserDataSource)
            userDataSourceQuery = true;
        else
            throw new RuntimeException("Unknow the query type or the query is null :" + (queriable == null ? queryName
                    : queriable.getClass().getName())); // should NOT happen
    }

    /**
     * Returns the names of the parameters used by the query together with the
     * named where portion, or the given where string if no name is given.
     * 
     * @param whereName
     *            the name of the JetUWherePortion
     * @param wherePortionString
     *            the where clause used when no where portion name is given
     * @return an array of the parameter names
     * @exception DSException
     *                when getting error.
     */
    public String[] getParameterNamesInSqlQueryByWherePortionName(String whereName, String wherePortionString)
            throws DSException {
        // whereString stays null when whereName is empty, so the call below falls back to
        // wherePortionString.
        String whereString = null;
        if (!StringTools.isEmptyString(whereName))
            whereString = universe.getWherePortion(whereName);
        // The named portion text goes in as the first argument, so it takes precedence over the
        // caller's where string.
        return getParameterNamesInSqlQueryByWherePortionString(whereString, wherePortionString);
    }

    /**
     * Returns the names of the parameters used by the query together with the
     * given where portion string, or the given where string if it is empty.
     * 
     * @param wherePortionString
     *            the where portion string
     * @param whereString
     *            the where clause for this query object
     * @return an array of the parameter names
     * @exception DSException
     *                when getting error.
     */
    public String[] getParameterNamesInSqlQueryByWherePortionString(String wherePortionString, String whereString)
            throws DSException {
        // Where texts are checked without trimming but sqlString with trimming. For where "a =
        // @P1" and sqlString "select * from T where b = :P2" the scanned text is "a = @P1 and
        // select * from T where b = :P2". It is only searched for references, so it need not be
        // valid SQL.
        String AllString = "";

        if (!StringTools.isEmptyString(wherePortionString)) {
            AllString += wherePortionString;
            if (!StringTools.isEmptyStringWithTrim(sqlString)) {
                AllString += " and " + sqlString;
            }
        } else if (!StringTools.isEmptyString(whereString)) {
            AllString += whereString;
            if (!StringTools.isEmptyStringWithTrim(sqlString))
                AllString += " and " + sqlString;
        } else if (!StringTools.isEmptyStringWithTrim(sqlString)) {
            AllString += sqlString;
        }

        return getAllUsedParameters(AllString);
    }

    public static String getReferenceName(String sourceString, int startIndex) {
        int length = sourceString.length();
        if (length < startIndex)
            return "";
        char ch;
        StringBuffer strBuf = new StringBuffer();
        for (int i = startIndex; i < length; i++) {
            ch = sourceString.charAt(i);
            switch (ch) {
            case ':':
            case '@':
                i++;
                if (i < length) {
                    char firstCh = sourceString.charAt(i);
                    strBuf.setLength(0);
                    // A quoted name runs up to the next quote and may hold any character; "\"\""
                    // gives an empty name. An unclosed quote ends the scan with null.
                    if (firstCh == quote) {
                        i++;
                        for (; i < length; i++) {
                            ch = sourceString.charAt(i);
                            if (ch == quote)
                                return strBuf.toString();
                            strBuf.append(ch);
                        }
                    } else {
                        int index = i;
                        for (; i < length; i++) {
                            ch = sourceString.charAt(i);
                            // a name may not start with a digit
                            if ((i == index && (ch >= '0' && ch <= '9'))
                                    || !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_' || (ch >= '0' && ch <= '9')))
                                break;
                            strBuf.append(ch);
                        }
                        // A marker followed by no name character yields nothing, and the scan goes
                        // on from the character that stopped it.
                        if (strBuf.length() > 0)
                            return strBuf.toString();
                    }
                }
                // The outer loop's increment then moves one past where the name scan stopped.
                break;
            default:
                break;
            }
        }
        return null;
    }

    /**
     * Returns the business logic of the four kinds that carry one; any other kind, hierarchical
     * data sources included, gives null.
     */
    private JBusinessLogic getBusinessLogic(JetUQueriable queriable) {
        if (queriable == null)
            return null;
        if (queriable instanceof JetUQuery)
            return ((JetUQuery) queriable).getBL();
        if (queriable instanceof JetUProcedure)
            return ((JetUProcedure) queriable).getBL();
        if (queriable instanceof JetUFileQuery)
            return ((JetUFileQuery) queriable).getBL();
        if (queriable instanceof JetUUserDataSource)
            return ((JetUUserDataSource) queriable).getBL();
        return null;
    }

    /**
     * Adds the parameters of the business-logic filter and the parameters and fields referenced by
     * each formula that filter depends on. It does nothing when there is no business logic or
     * filter.
     */
    private void addDemandQueryParameters(JetUDemandQuery queriable, Set parameterNames) throws DSException {
        JBusinessLogic bl = getBusinessLogic(queriable);
        if (bl == null)
            return;
        FilterInfo filterInfo = bl.getBCFilterInfo();
        if (filterInfo == null)
            return;

        try {
            IExpression expr = filterInfo.getFilter();
            String[] paramNames = ExpressionToolKit.getDependentParNames(expr);
            if (paramNames != null)
                for (int i = 0; i < paramNames.length; i++)
                    parameterNames.add(paramNames[i]);

            // The filter's own parameter names are already added when this returns early.
            String[] formulaNames = ExpressionToolKit.getDependentForNames(expr);
            if (formulaNames == null)
                return;

            JetUResourceEntity res;
            for (int i = 0; i < formulaNames.length; i++) {
                // Names that do not resolve to a JetUFormula are skipped.
                res = universe.getResourceByName(formulaNames[i]);
                if (res instanceof JetUFormula) {
                    Vector variables = ((JetUFormula) res).getRefParamFld();
                    if (variables == null || variables.size() <= 0)
                        continue;
                    // Every entry of the formula's reference vector goes into the set as it is.
                    parameterNames.addAll(variables);
                }
            }
        } catch (ConditionException ce) {
            // Only the message of the ConditionException is kept in the DSException.
            throw new DSException(ce.getMessage());
        }
    }

    /**
     * Names are deduplicated by exact string, and the returned order is unspecified. Names taken
     * from the SQL keep their written case, while creator and XML names are upper-cased.
     */
    public String[] getAllUsedParameters(String sqlString) throws DSException {
        Set parameterNames = new HashSet();
        // A file query ignores the sqlString argument and reuses the names init parsed.
        if (fileQuery) {
            int size = fileQueryParamNames.length;
            for (int i = 0; i < size; i++)
                parameterNames.add(fileQueryParamNames[i]);
        } else {
            collectParameters(sqlString, parameterNames);
            // parameter names from the SQL statement creator options
            if (queriable instanceof JetUQuery) {
                // When the statement creator is enabled, every creator parameter of the data
                // source is added, upper-cased.
                if (((JetUQuery) queriable).enableSQLStmtCreator.get() == true) {
                    // The assert is checked only when assertions are enabled.
                    assert (universe != null) : ("JetUUniverse is null");
                    JetUParameter[] pmList = universe.getSQLStmtCreatorParams(dataSourceName);
                    if (pmList != null) {
                        int len = pmList.length;
                        for (int i = 0; i < len; i++) {
                            String parameterName = pmList[i].name.get().toUpperCase();
                            parameterNames.add(parameterName);
                        }
                    }
                }
                // parameter names of the XML source
                if (queriable instanceof JetUQuery) {
                    JetUQuery query = (JetUQuery) queriable;
                    // An XML connection adds the parameter names of its instance source,
                    // upper-cased.
                    if (query.getDatabase().getConnection() instanceof JetUXMLConnection) {

                        JetUXMLConnection xmlconn = (JetUXMLConnection) ((JetUQuery) queriable).getDatabase().getConnection();
                        String[] paramNames = xmlconn.getXMLMetadata().getInstSource().getParamNames();
                        for (int i = 0; i < paramNames.length; i++) {
                            String parameterName = paramNames[i].toUpperCase();
                            parameterNames.add(parameterName);
                        }
                    }
                    // table parameters of the object driver
                    if (query.getDatabase().getConnection() instanceof JetUJDBCConnection) {
                        JetUJDBCConnection xmlconn = (JetUJDBCConnection) ((JetUQuery) queriable).getDatabase()
                                .getConnection();
                        // Only a JDBC connection whose driver class name matches this string
                        // exactly gets its table parameters read.
                        if (xmlconn.getConnectionInfo().getDriver().equals("com.mirevo.jdbc.obj.ObjectDriver")) {
                            try {
                                // The table parameters below are read from the live
                                // ObjectConnection, so a connection is attempted first when one is
                                // not already being made.
                                if (xmlconn.isConnecting() == false)
                                    xmlconn.connect();
                            } catch (Exception e) {

                            }
                            // Collects each table behind the query's fields once, in first-seen
                            // order.
                            List tableNamelist = query.getDBFields();
                            List tableList = new ArrayList();
                            JetUFldQueryField fld = null;
                            for (int i = 0; i < tableNamelist.size(); i++) {
                                fld = (JetUFldQueryField) tableNamelist.get(i);
                                if (!tableList.contains(fld.getTable().getResourceName())) {
                                    tableList.add(fld.getTable().getResourceName());
                                }
                            }

                            // Maps each data-source parameter that names both an object and an
                            // object parameter under the key "objName.objParamName". A later
                            // parameter with the same key overwrites an earlier one.
                            Vector pars = this.universe.getDatabase(this.dataSourceName).getParameters();
                            JetUParameter par = null;
                            JetUParameter par2 = null;
                            String objName = null;
                            String objParamName = null;
                            Hashtable ht = new Hashtable();
                            int parC = pars.size();
                            for (int i = 0; i < parC; i++) {
                                par = (JetUParameter) pars.elementAt(i);
                                objName = par.objName.get();
                                objParamName = par.objParamName.get();
                                if (objName != null && objName.length() > 0 && objParamName != null
                                        && objParamName.length() > 0)
                                    ht.put(objName + "." + objParamName, par);
                            }

                            JetUTableView tableView = null;
                            String curTableName = null;
                            int tableC = tableList.size();
                            // For each table, every parameter the driver declares is matched to a
                            // JetUParameter. A table view without links is looked up by key, so
                            // table "Orders" and parameter "year" give "Orders.year"; otherwise
                            // the view's bound parameter is used.
                            for (int i = 0; i < tableC; i++) {
                                curTableName = (String) tableList.get(i);
                                tableView = xmlconn.GetTableByResourceName(curTableName);
                                Vector parameterlist = ((ObjectConnection) xmlconn.getConnection())
                                        .getTableParameters(curTableName);
                                ParameterDesc pd = null;
                                // A null list counts as no parameters; parC is reused here for the
                                // inner count.
                                parC = parameterlist == null ? 0 : parameterlist.size();
                                for (int j = 0; j < parC; j++) {
                                    pd = (ParameterDesc) parameterlist.elementAt(j);
                                    if (tableView.isEmptyLinks()) {
                                        par = (JetUParameter) ht.get(curTableName + "." + pd.name);
                                    } else {
                                        par = tableView.getBindParameter(pd.name);
                                    }
                                    if (par != null) {
                                        parameterNames.add(par.getResourceName());
                                    }

                                }

                            }
                        }

                    }
                }
            } else if (queriable instanceof JetUHierDataSource) {
                // the path of an HDS query may reference parameters
                JetUHierDataSource hierqueriable = (JetUHierDataSource) queriable;
                // The parameter names embedded in the hierarchical source's URI are added.
                URIParameterResolver resolver = new URIParameterResolver(hierqueriable.getURI());
                Vector paramNames = resolver.getParameterNames();
                if (paramNames != null) {
                    parameterNames.addAll(paramNames);
                }
            }
        }
        // Runs on both the file-query and the scanning path, so demand filters add their names
        // either way.
        if (queriable instanceof JetUDemandQuery)
            addDemandQueryParameters((JetUDemandQuery) queriable, parameterNames);
        // Passing a zero-length array makes toArray return a String[] sized to the set.
        return (String[]) parameterNames.toArray(SFT.ZERO_STRING_ARRAY);
    }

    /**
     * The result is the statement with known references expanded recursively.
     */
    public String getFullString(String sqlStatement) throws DSException {
        return this.expandReferences(sqlStatement);
    }

    /**
     * Formulas stay as references here; see resolveMappedName.
     */
    public String getFullStringExceptFormula(String sqlStatement) throws DSException {
        return this.expandExceptFormula(sqlStatement);
    }

    // Returns the type of the first marker of the reference:
    // 0-->@name
    // 1-->@"name"
    // 2-->:name
    // 3-->:"name"
    private int findMarkerType(String SqlStatement, String str) {
        // Returns the slot of whichever marker form first occurs earliest, and 0 when none occurs.
        // For "x = :P1 or y = @P1", slot 0 is found at 15 and slot 2 at 4, so 2 is returned. The
        // search is plain substring matching, so "@P" also matches inside "@PX".
        int index = 0, earliest = 0;
        int[] n = new int[4];
        n[0] = SqlStatement.indexOf("@" + str);
        n[1] = SqlStatement.indexOf("@\"" + str + "\"");
        n[2] = SqlStatement.indexOf(":" + str);
        n[3] = SqlStatement.indexOf(":\"" + str + "\"");
        int s = n.length;
        for (int i = 0; i < s; i++) {
            if (n[i] != -1) {
                earliest = n[i];
                index = i;
                break;
            }
        }
        // When only the last slot was found there is nothing after it to compare.
        if (index == n.length - 1) {
            return index;
        }
        for (int k = index, m = n.length; k < m; k++) {
            if (n[k] != -1) {
                if (n[k] < earliest) {
                    earliest = n[k];
                    index = k;
                }
            }
        }
        return index;
    }

    /**
     * Collects all parameters referenced in the statement, recursing into
     * formulas, queries and where portions.
     */
    private void collectParameters(String SqlStatement, Set parameterSet) {
        // collectedString stays whole and startIndex advances through it, while collectingString
        // is a shrinking tail used to pick the marker form. The loop ends when no further name is
        // found.
        String collectedString = SqlStatement;
        String collectingString = SqlStatement;
        int startIndex = 0;
        for (String reference = getReferenceName(collectedString, startIndex); !StringTools.isEmptyString(reference)
                && (collectingString.length() >= (collectingString.indexOf(reference) + reference.length())); reference = getReferenceName(
                collectedString, startIndex)) {
            // only collect parameters from known references
            if (universe.getResourceByName(dataSourceName, null, reference) != null) {
                // Only names the universe knows for this data source are followed; other
                // marker-like text is skipped.
                collectParameter(reference, parameterSet);
            }
            switch (findMarkerType(collectingString, reference)) {
            case 0:
                // Unquoted forms move to the last character of the name, which is never a marker,
                // so the next scan starts cleanly. If "@P1" is found at 4, startIndex becomes 6.
                collectingString = collectingString.substring(collectingString.indexOf("@" + reference)
                        + reference.length() + 1);
                startIndex = StringTools.indexOf4IngnoreCase(collectedString, "@" + reference, startIndex)
                        + reference.length();
                break;
            case 1:
                // Quoted forms add 3 for the marker and both quotes, landing one past the closing
                // quote.
                collectingString = collectingString.substring(collectingString.indexOf("@\"" + reference + "\"")
                        + reference.length() + 3);
                startIndex = StringTools.indexOf4IngnoreCase(collectedString, "@\"" + reference + "\"", startIndex)
                        + reference.length() + 3;
                break;
            case 2:
                collectingString = collectingString.substring(collectingString.indexOf(":" + reference)
                        + reference.length() + 1);
                startIndex = StringTools.indexOf4IngnoreCase(collectedString, ":" + reference, startIndex)
                        + reference.length();
                break;
            case 3:
                collectingString = collectingString.substring(collectingString.indexOf(":\"" + reference + "\"")
                        + reference.length() + 3);
                startIndex = StringTools.indexOf4IngnoreCase(collectedString, ":\"" + reference + "\"", startIndex)
                        + reference.length() + 3;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Each pass takes the next name from the shrinking tail, expands it everywhere in
     * SqlStatement, then drops the tail up to just past that name. Returns the input unchanged
     * when it has no references.
     */
    private String expandReferences(String SqlStatement) throws DSException {
        String originString = SqlStatement;
        String collectingString = originString;
        for (String reference = getReferenceName(SqlStatement, 0); reference != null; reference = getReferenceName(
                collectingString, 0)) {
            // only expand known references
            if (universe.getResourceByName(dataSourceName, null, reference) != null) {
                // expandReference recurses into the substituted text, so nested references are
                // expanded too.
                SqlStatement = expandReference(SqlStatement, reference);
            }

            // This reference is to a Query.
            if (universe.getQueriableByResourceName(dataSourceName, reference) != null)
                SqlStatement = expandReference(SqlStatement, reference);
            collectingString = collectingString.substring(collectingString.indexOf(reference) + reference.length());
        }
        return SqlStatement;
    }

    private String expandExceptFormula(String SqlStatement) throws DSException {
        String originString = SqlStatement;
        String collectingString = originString;
        for (String reference = getReferenceName(SqlStatement, 0); reference != null; reference = getReferenceName(
                collectingString, 0)) {
            // only expand known references
            if (universe.getResourceByName(dataSourceName, null, reference) != null) {
                // Unlike expandReferences, each known name goes through resolveMappedName, which
                // leaves formulas in place.
                SqlStatement = resolveMappedName(SqlStatement, reference);
            }
            collectingString = collectingString.substring(collectingString.indexOf(reference) + reference.length());
        }
        return SqlStatement;
    }

    private String replaceReference(String SqlStatement, char markerChar, String reference,
            String referencedExpression, boolean needParseParenthesis) {
        if (needParseParenthesis) {
            return StringTools.replaceAllIngnoreCase(
                    StringTools.replaceAllIngnoreCase(SqlStatement, markerChar + quoteIfSpaced(reference), " ( "
                            + referencedExpression + " ) "), markerChar + "\"" + reference + "\"", " ( "
                            + referencedExpression + " ) ");
        } else
            return StringTools.replaceAllIngnoreCase(
                    StringTools.replaceAllIngnoreCase(SqlStatement, markerChar + quoteIfSpaced(reference),
                            referencedExpression), markerChar + "\"" + reference + "\"", referencedExpression);
    }

    /**
     * Expands a reference to a query, formula or where portion and then
     * recursively expands the references in the result. Query references are
     * replaced in parentheses.
     */
    private String expandReference(String SqlStatement, String reference) throws DSException {
        // the resource container gives the value of the reference: a
        // parameter name, a substitute SQL statement or a formula expression
        final String resourceName = StringTools.removeChar4BeginAndEnd(reference, quote);
        String mappedString = resourceName;
        if (mappedString.startsWith(String.valueOf(':')) || mappedString.startsWith(String.valueOf('@')))
            mappedString = mappedString.substring(1);
        Object value = null;
        if (resourceContainer.containsIgnoreCase(mappedString.trim())) {
            String referString = resourceContainer.getStringValue();
            // Parameter references are left in place; only queries, formulas and where portions
            // are substituted.
            if (!resourceContainer.wasParameter()) { // it's query, formula or where portion
                if (resourceContainer.wasQuery()) {
                    containsSubQuery = true;
                    // Query text is substituted in parentheses and only for the '@' marker.
                    SqlStatement = expandReferences(replaceReference(SqlStatement, '@', reference, referString, true));
                } else if (resourceContainer.wasFormula()) {
                    // A formula is substituted bare, for both the '@' and ':' markers.
                    SqlStatement = expandReferences(replaceReference(
                            replaceReference(SqlStatement, '@', reference, referString, false), ':', reference,
                            referString, false));

                } else if (resourceContainer.wasWherePortion())
                    SqlStatement = expandReferences(replaceReference(SqlStatement, '@', reference, referString, false));

            }
        }
        return SqlStatement;
    }

    /**
     * Resolves a reference whose value is mapped to another name, and expands
     * query and where portion references. Formulas are left unexpanded.
     */
    private String resolveMappedName(String SqlStatement, String reference) throws DSException {
        // the resource container gives the value of the reference: a
        // parameter name, a substitute SQL statement or a formula expression
        final String resourceName = StringTools.removeChar4BeginAndEnd(reference, quote);
        String mappedString = resourceName;
        if (mappedString.startsWith(String.valueOf(':')) || mappedString.startsWith(String.valueOf('@')))
            mappedString = mappedString.substring(1);
        Object value = null;
        if (resourceContainer.containsIgnoreCase(mappedString.trim())) {
            String referString = resourceContainer.getStringValue();
            if (resourceContainer.wasParameter()) { // it's a parameter, resolve what it maps to
                // A parameter whose value is not a known name leaves the statement unchanged.
                if (resourceContainer.containsIgnoreCase(referString.trim())) {
                    String referString2 = resourceContainer.getStringValue();
                    if (resourceContainer.wasQuery()) {
                        containsSubQuery = true;
                        SqlStatement = resolveMappedName(replaceReference(SqlStatement, '@', reference, referString,
                                false), referString2);
                    } else if (resourceContainer.wasFormula()) {
                        ;
                    } else if (resourceContainer.wasParameter()) {
                        // A parameter mapped to a parameter is replaced in parentheses under both
                        // markers.
                        SqlStatement = resolveMappedName(replaceReference(
                                replaceReference(SqlStatement, ':', reference, referString, true), '@', reference,
                                referString, true), referString2);
                    } else if (resourceContainer.wasWherePortion()) {
                        SqlStatement = resolveMappedName(replaceReference(SqlStatement, '@', reference, referString,
                                false), referString2);
                    } else {
                        // A mapped resource of an unrecognized kind ends resolution with a
                        // RuntimeException.
                        throw (new RuntimeException(
                                "Unknow the mapping name type, mapping name is :" + referString.trim()));
                    }
                }
            } else if (resourceContainer.wasQuery()) {
                containsSubQuery = true;
                // Here a query is substituted without parentheses, unlike expandReference.
                SqlStatement = expandReferences(replaceReference(SqlStatement, '@', reference, referString, false));

            } else if (resourceContainer.wasFormula()) {
                ;
            } else if (resourceContainer.wasWherePortion())
                SqlStatement = this.expandReferences(replaceReference(SqlStatement, '@', reference, referString, false));
        }
        return SqlStatement;
    }

    /**
     * Fields add nothing, and parameters add their trimmed, unquoted name as written. Queries,
     * formulas and where portions are scanned recursively through collectParameters. An unknown
     * name adds nothing, and an unrecognized kind throws.
     */
    private void collectParameter(String reference, Set parameterSet) {
        final String resourceName = StringTools.removeChar4BeginAndEnd(reference, quote);
        Object value = null;
        if (resourceContainer.containsIgnoreCase(resourceName.trim())) {
            String referString = resourceContainer.getStringValue();
            if (resourceContainer.wasField()) {
                return;
            } else if (resourceContainer.wasParameter()) {
                parameterSet.add(resourceName.trim());
            } else if (resourceContainer.wasQuery()) {
                collectParameters(referString, parameterSet);
            } else if (resourceContainer.wasFormula()) {
                collectParameters(referString, parameterSet); // inside
                // formula has
                // parameter
            } else if (resourceContainer.wasWherePortion()) {
                collectParameters(referString, parameterSet);
            } else
                throw (new RuntimeException("Unknow the mapping name type, mapping name is :" + resourceName.trim()));
        }

    }

    private String quoteIfSpaced(String reference) {
        // Only a space after the first character triggers quoting, so "My Name" becomes "\"My
        // Name\"".
        if (reference.indexOf(" ") > 0)
            return quote + reference + quote;
        else
            return reference;
    }

    public boolean isSQLQuery() {
        // True for both SQL and file queries.
        return sqlQuery;
    }

    public boolean isProcedureQuery() {
        return procedureQuery;
    }

    public String[] getParameterNamesInProcedureQuery() {
        // Procedure parameters are listed by ResourceContainer from the universe, data source and
        // query name rather than by scanning text.
        return ResourceContainer.getProcedureParameterNames(universe, dataSourceName, queryName);
    }

    public boolean isUDSQuery() {
        return userDataSourceQuery;
    }

    public String[] getParameterNamesInUDSQuery() throws DSException {
        JetUUserDataSource uds = (JetUUserDataSource) queriable;
        // The user data source's parameter text is what gets scanned for references.
        return this.getAllUsedParameters(uds.getParameter());
    }

    public String[] getParameterNamesInHDSQuery() throws DSException {
        // An empty string is scanned, so the names come from the URI branch and any demand-query
        // filter.
        return this.getAllUsedParameters("");
    }

    public boolean isHDSQuery() {
        return hdsQuery;
    }

    /**
     * Quotes the string when it contains the special character ':' or '@'.
     */
    public static String quatoWhenNeeded(String str) {
        // Only ':' or '@' triggers quoting, so "a:b" becomes "\"a:b\"" while "a b" is returned
        // unchanged.
        if (str.indexOf(':') == -1 && str.indexOf('@') == -1) { // No need to
            // quote
            return str;
        }
        return (quote + str + quote);
    }

    /**
     * Reflects only the expansions run so far, including the one done at construction for a
     * JetUQuery.
     */
    public boolean isContainsSubQuery() {
        return containsSubQuery;
    }
}
