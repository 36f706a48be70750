/*
 * Holds a report query made of tables, selected columns, joins, condition rows, condition groups,
 * and-expressions and union links, and turns it into SQL text for one connection of a universe. A
 * query is loaded through getFromJetObject or reloadFromQueryTree, and resolveAll then checks each
 * table, column and formula against the universe and records errors. createJetObject and getCopy
 * write it back out. Where text is built in two steps: prepareWhereClauseString parses each
 * condition source into a CritNode or into parameter tables, and getWhereClauseString binds
 * parameters, resolves formula SQL and joins the parts into a server condition plus a local
 * formula selection. That result is cached until a setter marks it overridden. The transient
 * caches, parameter maps and parse state are shared by these methods, and union queries are looked
 * up by name and given the same parameter values.
 */
package jet.universe.psql;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.util.HashVector;
import jet.util.StringTools;

import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import jet.dataengine8.core.queryengine.sqltoolkit.CritNode;
import jet.dataengine8.core.queryengine.sqltoolkit.SQLSearchConditionParser;
import com.mirevo.jdbc.model.ParameterDesc;
import com.mirevo.jdbc.obj.ObjectConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import jet.JResource;
import jet.connect.DbChar;
import jet.connect.DbDateTime;
import jet.connect.DbTableLink;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.formula.DataTypeDef;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.SqlwNode;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQueriable;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUXMLConnection;
import jet.universe.UniverseUtil;
import jet.util.CharBinaryFormat;
import jet.util.SQLTraveler;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.ReloadQueryException;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.query.parser.ASTAllColumnsOfOneTable;
import toolkit.db.query.parser.ASTAsterisk;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTColumnReference;
import toolkit.db.query.parser.ASTColumnReferenceAbstract;
import toolkit.db.query.parser.ASTCrossJoinClause;
import toolkit.db.query.parser.ASTDerivedColumn;
import toolkit.db.query.parser.ASTExplicitBoolean;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTGroupByClause;
import toolkit.db.query.parser.ASTHavingClause;
import toolkit.db.query.parser.ASTJRColumnReference;
import toolkit.db.query.parser.ASTJoinPredicate;
import toolkit.db.query.parser.ASTLocalColumnReference;
import toolkit.db.query.parser.ASTLocalTableReference;
import toolkit.db.query.parser.ASTNamedColumnsJoin;
import toolkit.db.query.parser.ASTOrderByClause;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTQualifiedJoinClause;
import toolkit.db.query.parser.ASTQueryStatement;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSetQuantifier;
import toolkit.db.query.parser.ASTTableReference;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.QueryParser;
import jet.dataengine8.core.queryengine.sqltoolkit.ColumnReference;
import jet.dataengine8.core.queryengine.sqltoolkit.MappingName;
import toolkit.db.sql.SqlTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ValueExpressionPrimary;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

	private static JRLogger logger;
	/** Position of the parsed node in the vector returned by parseCondition */
	private final int NODE = 0;
	/** Position of the parameter/object pairs in the vector returned by parseCondition */
	private final int PO_PAIRS = 1;
	/** Position of the position vector in the vector returned by parseCondition */
	private final int V_POS = 2;
	/**
	 * False after getFromJetObject until resolveAll succeeds. Each resolve step sets it from
	 * getResolveErrors, and mergeQuery, replaceFldName and getCopy call resolveAll while it is
	 * false.
	 */
	private transient boolean resolved = false;
	private transient JetUUniverse universe = null;
	/**
	 * Connection used for quoting settings and support info. getUConnection returns this field as
	 * soon as it is set, so whatever is stored here wins over the table-based lookup.
	 */
	private transient JetUConnection uConnection = null;
	/**
	 * Resource name of the connection, taken from a loaded object or from an added field.
	 * resolveAll uses it to find the connection again, and mergeQuery copies the merged query's
	 * name only while this is empty.
	 */
	private transient String connectionName = null;
	/**
	 * Local-side condition built by getWhereClauseString. It holds the local halves of parsed
	 * nodes joined with &&, and under the object protocol whole conditions go here instead of into
	 * the SQL where.
	 */
	private transient String formulaSelection = "";
	/**
	 * Last server-side where text built by getWhereClauseString. It is returned unchanged while
	 * whereCached is true and whereOverridden is false.
	 */
	private transient String cachedWhereClause = "";
	/**
	 * Set by the where setters, merges, field and formula additions, setModified and
	 * setUserSupportInfo. Nothing in this class sets it back to false, so once set every
	 * getWhereClauseString call rebuilds the clause.
	 */
	private transient boolean whereOverridden = false;
	/**
	 * Set when a where clause has been built; cleared by the where setters, setReparse,
	 * setUserSupportInfo and fetchCompColsType.
	 */
	private transient boolean whereCached = false;
	/**
	 * Set at the end of prepareWhereClauseString; cleared by getWhereClauseString, setReparse and
	 * fetchCompColsType. While set, another prepare returns at once unless null-parameter skipping
	 * is active.
	 */
	private transient boolean prepared = false;
	/**
	 * Turned on at the end of each full prepareWhereClauseString run; nothing here turns it off.
	 */
	private transient boolean repreparedStatus = false;
	/**
	 * Set by collectChangedParams to true when the set of parameters with null or empty values
	 * differs from the set seen by the previous call.
	 */
	private transient boolean ignoreNullParams = false;
	/**
	 * Queries merged into this one. isMergedBefore checks it so the same query, or one with the
	 * same mapping name, is not merged twice.
	 */
	private transient Vector fieldQueryEntities = new Vector(2);
	/**
	 * Parameter objects mapped to their values: a ParamDesc, a default string, or a value taken
	 * from the caller's map by prepareWhereClauseString. The statement parser and
	 * loadTableParameters add entries, and the binding and formula code reads them.
	 */
	private transient Hashtable paramValues = new Hashtable(5);
	/**
	 * Keys of parsed condition items mapped to the JetUParameter they stand for. bindParameters
	 * walks this table to push values into MappingName and ValueExpressionPrimary nodes.
	 */
	private transient Hashtable paramObjects = new Hashtable(5);
	/**
	 * Formula to its SQL text. getSqlWhereOfFormula rewrites the value for each key already
	 * present and stores an empty string when no SQL results.
	 */
	private transient Hashtable formulaSqlByFormula = new Hashtable(5);
	/**
	 * MappingName nodes mapped to the formula they name. resolveFormulaWhere copies each formula's
	 * SQL into the node's paramVal, or marks the node local when the SQL is empty.
	 */
	private transient Hashtable formulaEntities = new Hashtable(5);
	/**
	 * Resource table handed to every FileQuery parse and resolve call, so parse and resolve see
	 * the same statement resources.
	 */
	private transient Hashtable statementResources = new Hashtable(5);
	//Note: No matter what the string is parsed, the Where Conditions are placed into one of the following Vector/Hashtable pairs.
	private transient Hashtable andTable = null, elemTable = null, groupTable = null, extTable = null, replTable = null, altWhereTable = null, spareTable = null;
	private transient Vector andVector = null, elemVector = null, groupVector = null, extVector = null, replVector = null, altWhereVector = null, spareVector = null;
	/**
	 * Each condition source (and-expression, condition groups, condition rows, extended where,
	 * replaced where, alternate where) has a node, a table and a vector. The node is set when the
	 * where parser succeeds; when it fails, the table and vector hold the parameter pairs and
	 * positions from the fallback statement parser.
	 */
	private transient CritNode andNode = null;
	private transient CritNode elemNode = null;
	private transient CritNode groupNode = null;
	private transient CritNode extNode = null;
	private transient CritNode replNode = null;
	private transient CritNode altWhereNode = null;
	private transient CritNode spareNode = null;
	/**
	 * Text of the condition groups and of the condition rows from the last prepare.
	 * getWhereClauseString resolves exactly this text, so it matches what was parsed.
	 */
	private transient String groupedCondition = null;
	private transient String elemCondition = null;
	/**
	 * Parse errors of the last prepare, joined with newlines; reset at the start of each full
	 * prepare.
	 */
	private transient String errorText = null;
	/**
	 * Upper-case names of parameters whose current value is null or empty, or null when there are
	 * none; written by collectChangedParams.
	 */
	private transient Vector nullValueParams = null;
	/**
	 * Object this query was loaded from. createJetObject returns it unchanged when resolving
	 * fails, and getCopy passes it on.
	 */
	private transient JetRptPsqlQuery loadedJetQuery = null;
	/**
	 * Name-quoting settings default to the DbTools values. Every build method reloads them from
	 * the support info whenever a connection is found, because they are instance state shared by
	 * all quoting calls.
	 */
	private String strExtraNameChar = DbTools.sExtraNameChar;
	private String strQuoteChar = DbTools.sQuoteChar;
	private String strExtraKeywords = DbTools.strExtraKeywords;
    /**
     * Built on demand by getSimpleTableWhere. During the build it maps a table name to a Vector,
     * and at the end it is replaced by a map from table name to SimpleTableWhereImpl[].
     */
    private transient Hashtable simpleTableWhere=new Hashtable();
    private transient Hashtable secondaryTableMap=new Hashtable();
    /**
     * Cleared by each getWhereClauseString so the simple-table map is rebuilt from the new nodes
     * on the next request.
     */
    private boolean bGotSTW = false;
    /**
     * Database name inside the universe. getDatabase uses universe.getDatabase(dataSourceName)
     * unless this is null, so the empty default is passed on as a name; union and query lookups
     * use it too.
     */
    String dataSourceName = "";
    private transient String fieldList = "";
    /**
     * When set, it replaces the connection's support info for quoting and database-kind checks.
     */
    protected JetUJdbcSupportInfo userSupportInfo = null;
    /**
     * Report user name, passed to the statement parser and set as the user name for formulas that
     * are executed.
     */
    private String rptUserName;
    /**
     * Join and where parts cached by getRawWhereClauseString; getInnerJoinCnd and getWhereCnd
     * build them on first use.
     */
    private String joinCnd = null;
    private String whereCnd = null;
    /**
     * Scratch state for reloadFromQueryTree. It is created at the start of a reload and set back
     * to null at its end, so the reload helpers only work while a reload runs.
     */
    private transient Vector queryTables = null;
    private transient Vector selectColumnList = null;
    private transient Vector queryJoins = null;
    private transient Vector extWhere = null;
    private transient boolean parsedDistinct = false;
    private transient Hashtable qualifiedTableNames = null;
    private transient HashVector selColumns = null;
    private transient Hashtable duplicateCounters = null;
    /**
     * Suffix for generated FieldN names; it keeps counting across the whole reload so names stay
     * unique.
     */
    private transient int fieldCounter = 0;
    private transient JetUConnection reloadConnection = null;
    /**
     * SQL text of the last non-constant formula checked by isLocalFormula; null when that formula
     * could not be turned into SQL.
     */
    private String strFormula;

	static {
		logger = JRLogger.getLogger(RptPsqlQuery.class.getName());
		// warm up the condition parsers once
		try {
			new SQLSearchConditionParser(new ByteArrayInputStream(" ".getBytes()));
			// The where-parser warm-up is skipped on the operating systems matched below by name.
			String osName = System.getProperties().getProperty("os.name");
			boolean warmUpWhereParser = true;
			if (osName != null) {
				String os = osName.toLowerCase();
				if (os.indexOf("os400") >= 0 || os.indexOf("os 400") >= 0 || os.indexOf("os/400") >= 0
						|| os.indexOf("as/400") >= 0 || os.indexOf("as400") >= 0 || os.indexOf("os 400") >= 0)
					warmUpWhereParser = false;
			}
			if (warmUpWhereParser)
				new WhereClauseParser(0).parse((RptPsqlQuery) null, "1=1");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new, empty query has nothing to check, so it starts resolved.
	 */
	public RptPsqlQuery() {
		super();
		resolved = true;
	}

	public RptPsqlQuery(JetUUniverse u) {
		this();
		universe = u;
	}

	public RptPsqlQuery(String s) {
		this();
		mappingName = s;
	}

	/**
	 * Calls the base constructor directly instead of this(), and getFromJetObject then sets
	 * resolved to false, so a loaded query must pass resolveAll first.
	 */
	public RptPsqlQuery(JetRptPsqlQuery a_rQuery) {
		super();
		getFromJetObject(a_rQuery);
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	/**
	 * Takes the connection of the universe's default database and ignores dataSourceName; a null
	 * universe clears the connection.
	 */
	public void setUniverse(JetUUniverse u) {
		universe = u;
		uConnection = (universe == null) ? null : universe.getDatabase().getConnection();
	}

	/**
	 * dataSourceName is stored before the lookup because getDatabase reads it to pick the
	 * database.
	 */
	public void setUniverse(JetUUniverse u, String dsn) {
		universe = u;
        dataSourceName = dsn;
		if (universe != null)
			uConnection = getDatabase().getConnection();
		else
			uConnection = null;
	}

	public void setUConnection(JetUConnection j) {
		uConnection = j;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean flag) {
		resolved = flag;
	}

	public void setRptUserName(String s) {
		rptUserName = s;
	}

	public String getRptUserName() {
		return rptUserName;
	}

	/**
	 * Builds the where string from the condition rows of the selected columns:
	 * conditions of one row are joined with AND, the rows with OR.
	 */
	private String buildWhereString(Vector nullParams, boolean ignoreAliases) {
		// Builds the OR of condition rows. Row r joins the r-th condition of every selected column
		// with AND. Example: column A with conditions "=1", ">5" and column B with "<3" gives
		// "(T.A =1) AND (T.B <3) OR (T.A >5)".
		uConnection = getUConnection();
		if (uConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		StringBuffer result = new StringBuffer("");
		StringBuffer rowBuffer = new StringBuffer("");
		int colCount = vSelCols.size();
		// Single predicates are dropped only when the query is prepared, the null-parameter option
		// is on, the set of null parameters has changed, and that set is not empty.
		boolean skipNullParams = prepared && bIgnorePredicateIfParamIsNull && ignoreNullParams
				&& nullParams != null && nullParams.size() != 0;
		boolean firstRow = true;
		// With no selected columns there are no rows, so the where part is empty.
		if (colCount <= 0)
			return "";
		// Only the first 30 condition rows of each column are read.
		for (int row = 0; row < 30; row++) {
			rowBuffer.setLength(0);
			boolean firstInRow = true;
			for (int c = 0; c < colCount; c++) {
				PsqlSelColumn column = (PsqlSelColumn) vSelCols.elementAt(c);
				Vector conditions = column.getConditionsVector();
				// A column with fewer conditions than r adds nothing to row r, so rows can hold
				// different columns.
				if (conditions != null && conditions.size() > row) {
					String condition = (String) conditions.elementAt(row);
					if (!StringTools.nullOrAllSpaces(condition)
							&& (!skipNullParams || !PsqlQuery.hasNullValueParamInThisPredicate(new String[]{condition}, nullParams))) {
						if (!firstInRow) {
							// ignoreAliases also works as the formatted flag here: it adds line
							// breaks before each AND and OR.
							if (ignoreAliases)
								rowBuffer.append("\n");
							rowBuffer.append(" AND ");
						} else {
							firstInRow = false;
						}
						rowBuffer.append("(");
						PsqlTable psqlTable = column.getPsqlTable();
						// The table prefix is written only when both the table and a connection
						// are known, since the qualified name depends on the connection's name
						// pattern.
						if (psqlTable != null && uConnection != null) {
							rowBuffer.append(psqlTable.getQaulifiedNameCorr(uConnection.getQualifiedNamePattern(),
									strExtraNameChar, strQuoteChar, strExtraKeywords, sqlMapInfo));
							rowBuffer.append(".");
						}
						// Formula columns are written as @name so the later resolve step can
						// replace them with the formula's SQL.
						if (column instanceof RptPsqlFormulaColumn) {
							rowBuffer.append("@");
							rowBuffer.append(DbTools.quotedWhenNeed(column.getName(), strExtraNameChar, strQuoteChar, strExtraKeywords) + " ");
						} else if (column.getExpressionOfCompCol() == null) {
							rowBuffer.append(DbTools.quotedWhenNeed(column.getName(sqlMapInfo), strExtraNameChar, strQuoteChar, strExtraKeywords) + " ");
						} else {
							// Computed columns put their expression in place of the column name,
							// after mapping names in it are resolved.
							String expression = column.getExpressionOfCompCol();
							rowBuffer.append(resolveMappingNames(expression) + " ");
						}
						rowBuffer.append(condition);
						rowBuffer.append(")");
					}
				}
			}
			// Empty rows are skipped, so no OR is written twice or left dangling.
			if (rowBuffer.length() != 0) {
				if (firstRow) {
					firstRow = false;
				} else {
					if (ignoreAliases)
						result.append("\n");
					result.append(" OR ");
				}
				result.append(rowBuffer.toString());
			}
		}
		return result.toString();
	}

	public void prepareWhereClauseString(boolean ignoreAliases) {
		// Passes no caller parameter map, so no null-value tracking or value override takes place.
		prepareWhereClauseString(null, ignoreAliases);
	}

	public void prepareWhereClauseString(Hashtable uObjByMapName, boolean ignoreAliases) {
        // Runs first, so ignoreNullParams and nullValueParams reflect the values about to be used
        // when the early return below is decided.
        collectChangedParams(uObjByMapName);
		// A prepared query is parsed again only when the null-parameter option is on and the set
		// of null parameters has changed.
		if (prepared && !(bIgnorePredicateIfParamIsNull && ignoreNullParams))
			return;
		errorText = null;
		Vector v = null;
		Hashtable table = null;
		// Without a user-defined statement, exactly one path is used: alternate where, else
		// replaced where, else the normal parts.
		if (StringTools.nullOrAllSpaces(userDefinedQueryStmt)) {
			// An alternate where that is not null wins even when it is blank; a blank one is
			// simply not parsed and the other parts are not read.
			if (altWhereClause != null) {
				if (!StringTools.allSpaces(altWhereClause)) {
					v = parseCondition(altWhereClause, ignoreAliases);
					altWhereNode = (CritNode) v.elementAt(NODE);
					if (altWhereNode == null) {
						altWhereTable = (Hashtable) v.elementAt(PO_PAIRS);
						altWhereVector = (Vector) v.elementAt(V_POS);
					}
				}
			} else if (sReplWhere != null) {
				if (!StringTools.allSpaces(sReplWhere)) {
					v = parseCondition(sReplWhere, ignoreAliases);
					replNode = (CritNode) v.elementAt(NODE);
					if (replNode == null) {
						replTable = (Hashtable) v.elementAt(PO_PAIRS);
						replVector = (Vector) v.elementAt(V_POS);
					}
				}
			} else {
				// The normal path parses the and-expression, the condition groups, the condition
				// rows and the extended where separately, each into its own node, table and
				// vector.
				if (!StringTools.nullOrAllSpaces(sAndExpression)) {
					v = parseCondition(sAndExpression, ignoreAliases);
					andNode = (CritNode) v.elementAt(NODE);
					if (andNode == null) {
						andTable = (Hashtable) v.elementAt(PO_PAIRS);
						andVector = (Vector) v.elementAt(V_POS);
					}
				}
				// The groups are rebuilt with nullValueParams, so predicates on null parameters
				// can be left out of this text.
				groupedCondition = getStringOfSearchConditionGroups(nullValueParams);
				if (!StringTools.nullOrAllSpaces(groupedCondition)) {
					v = parseCondition(groupedCondition, ignoreAliases);
					groupNode = (CritNode) v.elementAt(NODE);
					if (groupNode == null) {
						groupTable = (Hashtable) v.elementAt(PO_PAIRS);
						groupVector = (Vector) v.elementAt(V_POS);
					}
				}
				elemCondition = buildWhereString(nullValueParams, ignoreAliases);
				if (!StringTools.nullOrAllSpaces(elemCondition)) {
					v = parseCondition(elemCondition, ignoreAliases);
					elemNode = (CritNode) v.elementAt(NODE);
					if (elemNode == null) {
						elemTable = (Hashtable) v.elementAt(PO_PAIRS);
						elemVector = (Vector) v.elementAt(V_POS);
					}
				}
				if (!StringTools.nullOrAllSpaces(sExtWhere)) {
					v = parseCondition(sExtWhere, ignoreAliases);
					extNode = (CritNode) v.elementAt(NODE);
					if (extNode == null) {
						extTable = (Hashtable) v.elementAt(PO_PAIRS);
						extVector = (Vector) v.elementAt(V_POS);
					}
				}
			}
		} else {
			// A user-defined statement is parsed whole, and its parameter pairs and positions are
			// kept in the alternate where slots.
			table = new Hashtable(5);
			Vector vector = new Vector(5);
			if (FileQuery.parseStatement(userDefinedQueryStmt, paramValues, table, statementResources, vector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo)) {
				altWhereTable = table;
				altWhereVector = vector;
			}
		}
		resolveConditions();
		// Under the object protocol, the parameters each table takes are loaded from the
		// connection as well.
		if(isMirevoObjProtocal())
			checkConnection();
		prepared = true;
		// Each union query is prepared with ignoreAliases set to false, and its parameter pairs
		// are copied into this query's tables, replacing entries with the same key. A universe is
		// required here, and a union whose query cannot be find is skipped.
		if (hasUnion()) {
			int unionCount = vUnion.size();
			if (unionCount > 0) {
				PsqlUnion aPsqlUnion;
				RptPsqlQuery unionPsqlQuery;
				JetUQuery uQuery;
				for(int j=0;j<unionCount;j++) {
					aPsqlUnion = (PsqlUnion)vUnion.elementAt(j);
					uQuery = universe.GetQueryByResourceName(dataSourceName, aPsqlUnion.getUnionQuery());
					if(uQuery == null) continue;
					unionPsqlQuery = uQuery.getPsqlQuery();
					unionPsqlQuery.prepareWhereClauseString(uObjByMapName, false);
					Hashtable unionParamValues = unionPsqlQuery.getParameterValuePairs();
					Enumeration eUnionParamValues = unionParamValues.keys();
					while(eUnionParamValues.hasMoreElements()) {
						Object key = eUnionParamValues.nextElement();
						paramValues.put(key, unionParamValues.get(key));
					}
					Hashtable unionParamObjects = unionPsqlQuery.getParameterObjectPairs();
					Enumeration eUnionParamObjects = unionParamObjects.keys();
					while(eUnionParamObjects.hasMoreElements()) {
						Object key = eUnionParamObjects.nextElement();
						paramObjects.put(key, unionParamObjects.get(key));
					}
				}
			}
		}
		// repreparedStatus is set even when the early return above is not reached only through a
		// full run; it marks that a prepare has completed.
		repreparedStatus = true;
        // Values from the caller's map, keyed by the parameter's upper-case resource name, replace
        // the stored value unless the stored value is already a ParamDesc.
        if (uObjByMapName != null) {
            for (Enumeration enumeration = paramValues.keys(); enumeration.hasMoreElements();) {
                Object Obj = enumeration.nextElement();
                if (Obj instanceof JetUParameter) {
                    Object Obj2 = paramValues.get(Obj);
                    Object newValue = uObjByMapName.get(((JetUParameter) Obj).getResourceNameInUpperCase());
                    if(!(Obj2 instanceof ParamDesc) && newValue != null)
                        paramValues.put(Obj, newValue);
                }
            }
        }
	}

	public boolean getRepreparedStatus() {
		return repreparedStatus;
	}

	/**
	 * Returns a three-slot vector read with NODE, PO_PAIRS and V_POS. When the where parser builds
	 * a node, both other slots are null. Otherwise the node slot is null and the other two hold
	 * the statement parser's pairs and positions, or nulls if that parser fails too.
	 */
	private Vector parseCondition(String s, boolean ignoreAliases) {
		Vector v = new Vector(3);
		CritNode n = null;
		String errors = null;
		if (prepared && bIgnorePredicateIfParamIsNull && ignoreNullParams) {
		}
		// The constructor argument depends on the universe's single-thread setting; universe must
		// not be null here.
		WhereClauseParser p = new WhereClauseParser(universe.getSingleThread() ? 0 : 10000);
		n = p.parse(this, s);
		errors = p.getErrors();
		// Errors from several condition sources pile up in errorText, one per line.
		if (errors != null)
			errorText = (errorText == null) ? errors : errorText + "\n" + errors;
		if (n != null) {
			v.addElement(n);
			v.addElement(null);
			v.addElement(null);
		} else {
			v.addElement(null);
			Hashtable t = new Hashtable(5);
			Vector mapP = new Vector(5);
			// Fallback: the statement parser records parameters into paramValues and
			// statementResources and fills the new table and vector.
			if (FileQuery.parseStatement(s, paramValues, t, statementResources, mapP, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo, rptUserName)){
				v.addElement(t);
				v.addElement(mapP);
			}
			else {
				v.addElement(null);
				v.addElement(null);
			}
		}
		return v;
	}

	public String getWhereClauseString(boolean boolFormatted) {
		// Refreshes the connection and quoting settings first, because even a cached result is
		// returned only after this step.
		uConnection = getUConnection();
		if (uConnection != null){
			strExtraNameChar = getSupportInfo().getExtraNameChar() ;
			strQuoteChar = getSupportInfo().getQuoteChar() ;
			strExtraKeywords = getSupportInfo().getExtraKeywords() ;
		}

		// The cache is used only when nothing has overridden the where parts since it was built.
		if ( (!whereOverridden) && (whereCached) ) {
			return cachedWhereClause;
		}
		// Forces getSimpleTableWhere to rebuild from the nodes that this call reads.
		bGotSTW = false;
		// Parameters are bound before any text is resolved, so parsed nodes already carry their
		// values when their condition strings are read.
		bindParameters();
		resolveFormulaWhere();
		Vector vtemp = null;
		String strTemp = null;
		StringBuffer whereClauseStringBuffer = new StringBuffer();
		boolean boolHasWhere = false;
		boolean boolIsObjWhere = isMirevoObjProtocal();

		// Join conditions for the tables, built with the connection's qualified-name pattern, or
		// pattern 0 when there is no connection.
		String joinCnd = getJoinString(boolFormatted, uConnection==null?0:uConnection.getQualifiedNamePattern(),
												strExtraNameChar, strQuoteChar, strExtraKeywords, boolIsObjWhere, sqlMapInfo);
		formulaSelection = "";
		cachedWhereClause = "";

		// An alternate where replaces everything, including the join conditions.
		if ( altWhereClause != null) {
			if (altWhereNode == null) {
				// Under the object protocol, the alternate text goes to the formula selection
				// unresolved and no SQL where is produced from it.
				if (boolIsObjWhere) {
					formulaSelection = altWhereClause;
				} else if (paramValues != null && altWhereTable != null && altWhereVector != null) {
					strTemp = FileQuery.getResolvedStatement(altWhereClause, paramValues,
							altWhereTable,
							statementResources,
							altWhereVector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
				} else {
					strTemp = resolveMappingNames(altWhereClause);
				}
			}
			else {
				// A parsed node splits into a server part for the SQL and a local part for the
				// formula selection.
				CritNode sideNode = altWhereNode.getServerNode();
				formulaSelection = altWhereNode.getLocalNode().getFormulaString() ;
				strTemp = sideNode.getConditionString();
			}
			if (! StringTools.nullOrAllSpaces(strTemp)) {
				whereClauseStringBuffer.append(strTemp);
			}
		} else {
			// Join conditions come first in the SQL where, or go to the formula selection under
			// the object protocol.
			if (! StringTools.nullOrAllSpaces(joinCnd)) {
				if (boolIsObjWhere) {
					formulaSelection = joinCnd;
				} else {
					boolHasWhere = true;
					whereClauseStringBuffer.append(joinCnd);
				}
			}

			// The replaced where stands in for the and-expression, groups, rows and extended
			// where, but the join conditions stay.
			if ( sReplWhere == null) {
				if (! StringTools.nullOrAllSpaces(sAndExpression)) {
					if (andNode == null) {
						if (paramValues != null && andTable != null && andVector != null) {
							strTemp = FileQuery.getResolvedStatement(sAndExpression, paramValues,
								andTable,
								statementResources,
								andVector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);

						} else {
							strTemp = resolveMappingNames(sAndExpression);
						}
					} else {
						CritNode sideNode = andNode.getServerNode();
						CritNode locNode = andNode.getLocalNode();
						String strLocForm = locNode.getFormulaString();
						// Local parts from several sources are chained with &&, each in
						// parentheses, with a line break first when formatted.
						if (! StringTools.allSpaces(strLocForm)) {
							if (! StringTools.allSpaces(formulaSelection)) {
								if (boolFormatted) {
									formulaSelection += "\n";
				}
								formulaSelection += " && (" + strLocForm + ")";
			}
							else {
								formulaSelection = "(" + strLocForm + ")";
			}
						}
						strTemp = sideNode.getConditionString();
					}
					// Each part is wrapped in parentheses and joined with AND, so OR inside a part
					// cannot bind across parts.
					if (! StringTools.allSpaces(strTemp)) {
						if (boolHasWhere) {
							if (boolFormatted) {
								whereClauseStringBuffer.append("\n");
							}
							whereClauseStringBuffer.append(" AND ");
						}
						boolHasWhere = true;
						whereClauseStringBuffer.append("(");
						whereClauseStringBuffer.append(strTemp);
						whereClauseStringBuffer.append(")");
					}
				}

				// Condition groups follow the same steps as the and-expression: resolve or split
				// the node, then add an AND term.
				if (! StringTools.nullOrAllSpaces(groupedCondition)) {
					if (groupNode == null) {
									if (paramValues != null && groupTable != null && groupVector != null) {
										strTemp = FileQuery.getResolvedStatement(groupedCondition, paramValues,
										groupTable,
										statementResources,
										groupVector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
					} else {
						strTemp = resolveMappingNames(groupedCondition);
					}
									// object protocol: the condition goes into the formula selection only
									if(boolIsObjWhere) {
										if (! StringTools.allSpaces(formulaSelection)) {
											if (boolFormatted) {
												formulaSelection += "\n";
								}
											formulaSelection += " && (" + strTemp + ")";
						}
										else {
											formulaSelection = "(" + strTemp + ")";
						}
										strTemp = "";
					}
				}
				else {
								CritNode sideNode = groupNode.getServerNode();
								CritNode locNode = groupNode.getLocalNode();
								String strLocForm = locNode.getFormulaString();
								if (! StringTools.allSpaces(strLocForm)) {
									if (! StringTools.allSpaces(formulaSelection)) {
										if (boolFormatted) {
											formulaSelection += "\n";
						}
										formulaSelection += " && (" + strLocForm + ")";
					}
									else {
										formulaSelection = "(" + strLocForm + ")";
					}
				}
								strTemp = sideNode.getConditionString();
			}

					if (! StringTools.allSpaces(strTemp)) {
						if (boolHasWhere) {
							if (boolFormatted) {
								whereClauseStringBuffer.append("\n");
						}
							whereClauseStringBuffer.append(" AND ");
					}
						boolHasWhere = true;
						whereClauseStringBuffer.append("(");
						whereClauseStringBuffer.append(strTemp);
						whereClauseStringBuffer.append(")");
				}
				}

				// Condition rows are added after the groups, in the same way.
				if (! StringTools.nullOrAllSpaces(elemCondition)) {
					if (elemNode == null) {
									if (paramValues != null && elemTable != null && elemVector != null) {
										strTemp = FileQuery.getResolvedStatement(elemCondition, paramValues,
										elemTable,
										statementResources,
										elemVector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
					} else {
						strTemp = resolveMappingNames(elemCondition);
					}
									// object protocol: the condition goes into the formula selection only
									if(boolIsObjWhere) {
										if (! StringTools.allSpaces(formulaSelection)) {
											if (boolFormatted) {
												formulaSelection += "\n";
								}
											formulaSelection += " && (" + strTemp + ")";
						}
										else {
											formulaSelection = "(" + strTemp + ")";
						}
										strTemp = "";
					}
				}
				else {
								CritNode sideNode = elemNode.getServerNode();
								CritNode locNode = elemNode.getLocalNode();
								String strLocForm = locNode.getFormulaString();
								if (! StringTools.allSpaces(strLocForm)) {
									if (! StringTools.allSpaces(formulaSelection)) {
										if (boolFormatted) {
											formulaSelection += "\n";
						}
										formulaSelection += " && (" + strLocForm + ")";
					}
									else {
										formulaSelection = "(" + strLocForm + ")";
					}
				}
								strTemp = sideNode.getConditionString();
							}
								if (! StringTools.allSpaces(strTemp)) {
									if (boolHasWhere) {
										if (boolFormatted) {
											whereClauseStringBuffer.append("\n");
								}
										whereClauseStringBuffer.append(" AND ");
							}
									boolHasWhere = true;
									whereClauseStringBuffer.append("(");
									whereClauseStringBuffer.append(strTemp);
									whereClauseStringBuffer.append(")");
							}
				}


				// The extended condition is last, so boolHasWhere is not needed after it; it is
				// resolved with extTable and extVector.
				if (! StringTools.nullOrAllSpaces(sExtWhere)) {
					// The extended where is added last through appendResolvedCondition with its
					// own table and vector.
					appendResolvedCondition(whereClauseStringBuffer, extNode,
											sExtWhere, boolHasWhere,
											boolFormatted, extTable, extVector);
				}
			} else {    // replacing
				if (! StringTools.allSpaces(sReplWhere)) {
					if (replNode == null) {
					// Under the object protocol the replaced where goes to the formula selection
					// unresolved.
					if (boolIsObjWhere) {
						if (!StringTools.allSpaces(formulaSelection)) {
							if (boolFormatted) {
								formulaSelection += "\n";
							}
							formulaSelection += " && (" + sReplWhere + ")";
						} else {
							formulaSelection = "(" + sReplWhere + ")";
						}
					}
					else if (paramValues != null && replTable != null && replVector != null) {
					strTemp = FileQuery.getResolvedStatement(sReplWhere, paramValues,
								replTable,
								statementResources,
								replVector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
		}
				else {
					strTemp = resolveMappingNames(sReplWhere);
		}
			}
			else {
						CritNode sideNode = replNode.getServerNode();
						CritNode locNode = replNode.getLocalNode();
						String strLocForm = locNode.getFormulaString();
						if (! StringTools.allSpaces(formulaSelection)) {
							if (boolFormatted) {
								formulaSelection += "\n";
				}
							formulaSelection += " && (" + strLocForm + ")";
			}
						else {
							formulaSelection = "(" + strLocForm + ")";
			}

						strTemp = sideNode.getConditionString();
					}

					if ( (! StringTools.allSpaces(strTemp)) ) {
						if (boolHasWhere) {
							if (boolFormatted) {
								whereClauseStringBuffer.append("\n");
			}
							whereClauseStringBuffer.append(" AND ");
							}
						boolHasWhere = true;
						whereClauseStringBuffer.append("(");
						whereClauseStringBuffer.append(strTemp);
						whereClauseStringBuffer.append(")");
					}
				}
			}
		}

		// Example: join "T.a = U.b", and-expression "x>1" and rows "(T.c =2)" give "T.a = U.b AND
		// (x>1) AND ((T.c =2))". prepared is cleared so the next prepare parses again.
		cachedWhereClause = whereClauseStringBuffer.toString();
		whereCached = true;
		prepared = false;
		return cachedWhereClause;

	}   //  getWhereClauseString

	public String getServerSideCondition() {
		// Builds the clause first when a setter has overridden it or nothing is cached yet.
		if ( (whereOverridden) || (!whereCached) ) {
			getWhereClauseString(false);
		}
		return cachedWhereClause;
	}

	public void setExtendedWhere(String newExtWhere) {
		// Marks the cache stale before the base setter stores the new text; the next build then
		// uses it.
		whereOverridden = true;
		whereCached = false;
		super.setExtendedWhere(newExtWhere);
	}

	public void setReplacedWhere(String newReplWhere) {
		whereOverridden = true;
		whereCached = false;
		super.setReplacedWhere(newReplWhere);
	}

	public void setAltWhereClause(String altWhere) {
		whereOverridden = true;
		whereCached = false;
		super.setAltWhereClause(altWhere);
	}

	/**
	 * Get formula selection string
	 * @return java.lang.String
	 */
	public String getFormulaSelectionString() {
		// The formula selection is produced as a side effect of building the where clause, so it
		// is built first when missing or stale.
		if ( (whereOverridden) || (!whereCached) ) {
			getWhereClauseString(false);
		}
		return formulaSelection;
	}


	public Hashtable getSimpleTableWhere () {
		// Built once per where build; bGotSTW is cleared only by getWhereClauseString.
		if ( ! bGotSTW ) {
			buildSimpleTableWhere();
		}
		return simpleTableWhere;
	}


	private void buildSimpleTableWhere () {
		// Gathers simple column conditions from the same nodes that the where build used: the
		// alternate where node, or the replaced where node, or else the and, group and row nodes.
		// Entries the nodes report as Object[] start with a MappingName, and the next two strings
		// go to SimpleTableWhereImpl.
		bGotSTW = true;
		Vector firstVector = new Vector();
		String tab = null;
		String col = null;
		simpleTableWhere.clear();

		if (altWhereClause != null) {
			if (altWhereNode != null) {
				altWhereNode.getSTW(firstVector);
			}
		} else if ( sReplWhere == null) {
				if (andNode != null) {
					andNode.getSTW(firstVector);
			}
				if (groupNode != null) {
					groupNode.getSTW(firstVector);
			}
				if (elemNode != null) {
					elemNode.getSTW(firstVector);
			}
			} else {
			if (replNode != null) {
				replNode.getSTW(firstVector);
			}
			}

		int iLim = firstVector.size();
		for (int i = 0; i < iLim; i++) {
			tab = null;
			col = null;
			Object[] o = (Object[]) firstVector.elementAt(i);
			MappingName mapO = (MappingName) o[0];
			// A plain column reference gives table and column directly, with quotes removed.
			if (mapO instanceof ColumnReference) {
				tab = SqlTools.removeQuotes(((ColumnReference) mapO).tab);
				col = SqlTools.removeQuotes(((ColumnReference) mapO).col);
			}
			else {
			if (mapO.obj != null) {
				// Otherwise the name must point to a universe field or a field query column to
				// find its table and column.
				if (mapO.obj instanceof JetUField) {
					tab = ((JetUField) mapO.obj).getTableName();
					col = ((JetUField) mapO.obj).getFldName();
				}
				else if (mapO.obj instanceof JetUFldQueryField) {
					PsqlSelColumn colObj = ((JetUFldQueryField) mapO.obj).getPsqlSelColumn();
					if (colObj != null) {
						tab = colObj.getTableName();
						col = colObj.getName();
			}
				}
			}
				}
			// Entries whose table or column cannot be found are dropped.
			if (tab != null && col != null) {
				Vector vTableList = (Vector) simpleTableWhere.get(tab);
				if (vTableList == null) {
					vTableList = new Vector();
					simpleTableWhere.put(tab, vTableList);
				}
				vTableList.addElement(new SimpleTableWhereImpl(col,
						(String) o[1], (String) o[2]));
			}
		}
		// convert each table's list into an array
		Hashtable finHash = new Hashtable();
		// The per-table vectors are turned into arrays, so callers get a map from table name to
		// SimpleTableWhereImpl[].
		Enumeration oEnum = simpleTableWhere.keys();
		while (oEnum.hasMoreElements()) {
			tab = (String) oEnum.nextElement();
			Vector vTemp = (Vector) simpleTableWhere.get(tab);
			int iStr = vTemp.size();
			SimpleTableWhereImpl[] tableWheres = new SimpleTableWhereImpl[iStr];
			for (int ii = 0; ii < iStr; ii++) {
				tableWheres[ii] = (SimpleTableWhereImpl) vTemp.elementAt(ii);
			}
			finHash.put(tab, tableWheres);
		}
		simpleTableWhere = finHash;

	}

	/**
	 * Get the parse errors.
	 *
	 * @return java.lang.String
	 */
	public String getParseErrors() {
		return this.errorText;
	}

	/**
	 * Resolves the expression and appends it to the buffer as an AND term.
	 * @return whether a condition was appended
	 */
	private boolean appendResolvedCondition(StringBuffer sb, CritNode cNode, String sExpr,
													boolean boolHasAnd, boolean boolFormatted, Hashtable andHash, Vector fncVector) {
		// Appends "(text)" with a leading AND when boolHasAnd is true, and returns true only when
		// something was appended. A parsed node also adds its local part to formulaSelection.
		String strTemp = null;
		boolean boolHasClause = false;


		if (! StringTools.nullOrAllSpaces(sExpr)) {
			CritNode servNode = null;
			CritNode locNode = null;
			String locStr = null;
			if (cNode == null) {
				// Parameters are substituted only when the parsed pairs and positions exist;
				// otherwise mapping names alone are resolved.
				if (paramValues != null && andHash != null && fncVector != null) {
					strTemp = FileQuery.getResolvedStatement(sExpr, paramValues,
																								andHash,
																								statementResources,
																								fncVector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
				} else {
					strTemp = resolveMappingNames(sExpr);
				}
			} else {
				servNode = cNode.getServerNode();
				locNode = cNode.getLocalNode();
				locStr = locNode.getFormulaString();
				if (! StringTools.allSpaces(locStr)) {
					if (! StringTools.allSpaces(formulaSelection)) {
						if (boolFormatted) {
							formulaSelection += "\n";
						}
						formulaSelection += " && (" + locStr + ")";
					}
					else {
						formulaSelection = "(" + locStr + ")";
					}
				}
				strTemp = servNode.getConditionString();
			}
			if (! StringTools.allSpaces(strTemp)) {
				if (boolHasAnd) {
					if (boolFormatted) {
						sb.append("\n");
		}
					sb.append(" AND ");
}
				sb.append("(");
				sb.append(strTemp);
				sb.append(")");
				boolHasClause = true;
}
		}

		return boolHasClause;
	}

	public String getRawWhereClauseString(boolean boolFormatted) {
		// Same as the two-argument form without extra parentheses around the where part.
		return getRawWhereClauseString(boolFormatted, false);
	}

	/**
	 * Builds the unresolved where clause and caches its join and where parts.
	 *
	 * @param boolFormatted
	 * @param requiresParens
	 * @return
	 */
	public String getRawWhereClauseString(boolean boolFormatted, boolean requiresParens) {

		// Builds the where text without resolving names or parameters. It keeps the join part and
		// the where part in joinCnd and whereCnd and returns them joined with AND.
		uConnection = getUConnection();
		if (uConnection != null){
			strExtraNameChar = getSupportInfo().getExtraNameChar() ;
			strQuoteChar = getSupportInfo().getQuoteChar() ;
			strExtraKeywords = getSupportInfo().getExtraKeywords() ;
		}

		StringBuffer whereClauseStringBuffer = new StringBuffer("");
		whereClauseStringBuffer.setLength(0);
		int iBuffCheck = 0;
		boolean boolHasInnerAnd = false;

		boolean boolIsObjWhere = isMirevoObjProtocal();
		String joinCnd = getJoinString(boolFormatted, uConnection==null?0:uConnection.getQualifiedNamePattern(),
												strExtraNameChar, strQuoteChar, strExtraKeywords, boolIsObjWhere, null);
		if (! StringTools.nullOrAllSpaces(joinCnd)) {
			boolHasInnerAnd = true;

			whereClauseStringBuffer.append("(");
			whereClauseStringBuffer.append(joinCnd);
			whereClauseStringBuffer.append(")");
		}
		// The join part is stored in parentheses, or as an empty string when there are no joins.
		this.joinCnd = whereClauseStringBuffer.toString().trim();
		whereClauseStringBuffer.setLength(0);
		boolean boolHasWhere = false;

		if (! StringTools.nullOrAllSpaces(sAndExpression)) {
			if (boolHasWhere) {
				if (boolFormatted) {
					whereClauseStringBuffer.append("\n");
				}
				whereClauseStringBuffer.append(" AND ");
			}
			boolHasWhere = true;
			whereClauseStringBuffer.append("(");
			whereClauseStringBuffer.append(sAndExpression);
			whereClauseStringBuffer.append(")");
		}

		//  now the search conditions
		if (vSCGrps != null) {
			// All groups are included here; no null-parameter list is passed.
			String tmpCnd = getStringOfSearchConditionGroups();
			if (!StringTools.nullOrAllSpaces(tmpCnd)) {
				if (boolHasWhere) {
					if (boolFormatted) {
						whereClauseStringBuffer.append("\n");
			}
					whereClauseStringBuffer.append(" AND ");
	}
				boolHasWhere = true;
				whereClauseStringBuffer.append("(");
				whereClauseStringBuffer.append(tmpCnd);
				whereClauseStringBuffer.append(")");
		}
		}

		// now string expr
		String stringExpr = buildWhereString(null, boolFormatted);
		if (! StringTools.nullOrAllSpaces(stringExpr)) {
			if (boolHasWhere) {
				if (boolFormatted) {
					whereClauseStringBuffer.append("\n");
		}
				whereClauseStringBuffer.append(" AND ");
			}
			boolHasWhere = true;
			whereClauseStringBuffer.append("(");
			whereClauseStringBuffer.append(stringExpr);
			whereClauseStringBuffer.append(")");
		}
		this.whereCnd = whereClauseStringBuffer.toString().trim();

		// wrapCondition puts the where part in parentheses so it stays together when joined to the
		// join part.
		if (requiresParens && whereCnd.length() > 0) {
			whereCnd = wrapCondition(whereCnd, boolFormatted);
		}

		// Example: join "(T.a = U.b)" and where "(x>1)" give "(T.a = U.b) AND (x>1)", with a line
		// break before AND when formatted.
		if (this.joinCnd.length()==0)
			return whereCnd;
		else if (whereCnd.length() == 0)
			return this.joinCnd;
		else
			return this.joinCnd + (boolFormatted ? "\n":"") + " AND " + whereCnd;
	}

	public String getInnerJoinCnd() {
		// Built on first call with formatting and parentheses; later calls return the stored text
		// until getRawWhereClauseString runs again.
		if (joinCnd == null)
			getRawWhereClauseString(true, true);
		return joinCnd;
	}

	public String getWhereCnd() {
		if (whereCnd == null)
			getRawWhereClauseString(true, true);
		return whereCnd;
	}


	/**
	 * Checks for errors
	 * @return String
	 */
	public String check() {
		// Setting checkOnly makes the next resolveAll run again even after a success. The errors are
		// cleared so that only this run's problems are reported.
		checkOnly = true;
		// Clearing the errors String 
		errors = "";		
		// Tables are resolved first, since columns look up their table in vTables; formula columns
		// and joins follow.
		resolveTables(universe);
		resolveColumns();
	  resolveFormulaColumns();
	  updateJoins();
		checkOnly = true;

		return getResolveErrors();
	}

	public void resolveAll() {
		resolveAll(universe);
	}

	public void resolveAll(JetUUniverse univ) {

		if ( (!resolved) || (checkOnly)) {
			if (univ == null)
				return;

			universe = univ;

			// Without a stored connection name, the connection found by getUConnection fixes the
			// name; with a name, that connection is looked up in the named database.
			if (StringTools.nullOrAllSpaces(connectionName)) {
				uConnection = getUConnection();
				if (uConnection != null) {
					connectionName = uConnection.getResourceName();
			}
			}
			else {
				uConnection = univ.getDatabase(dataSourceName).getConnectionByResourceName(connectionName);
			}

			if (uConnection == null)
				uConnection = getUConnection();

			// Errors are reset only when a connection is found; otherwise a missing-connection
			// message is added to the errors already there.
			if (uConnection != null) {
				errors = "";
				resolveTables(univ);
				resolveColumns();
			  resolveFormulaColumns();
			  updateJoins();
			}
				else {
					errors += JResource.getMessage("CAT_PSQL_1", connectionName) + "\n";
					if (logger.isErrorEnabled())
						logger.error(JResource.getMessage("CAT_PSQL_1", connectionName));
				} // else no connection found

			// resolved is set from the errors after the steps, so any error from any step leaves
			// the query unresolved.
			if (getResolveErrors() != null ) {
				resolved = false;
				if (logger.isErrorEnabled())
					logger.error("Resolve PSQL\n"+errors);
		}
		else {
				resolved = true;
			}
	}
	}

    private void resolveTables(JetUUniverse uni) {
        // Without a universe or without any connection in the database, tables are left as they
        // are.
        if (uni == null) return;
        if (uConnection == null) uConnection = getUConnection();
        Vector connections = getDatabase().getConnections();
        if (connections == null)
            return;
        if (connections.size() <= 0)
            return;

        // Walks backwards so removing an entry does not move the ones not yet visited.
        for (int i = vTables.size() - 1; i >= 0; i--) {
            PsqlTable tab = (PsqlTable) vTables.elementAt(i);
            if (tab == null) {
                errors += JResource.getMessage("CAT_PSQL_2", new Object[]{String.valueOf(i), getMappingName()}) + "\n";
                // With checkOnly set, the entry stays in place and only the error is recorded.
                // Otherwise the table and its columns are dropped.
                if (!checkOnly) {
                    vTables.removeElementAt(i);
                    removeColumnsOfTable(i, null);
                }
                if (logger.isErrorEnabled()) {
                    logger.error(JResource.getMessage("CAT_PSQL_2", new Object[]{
                            String.valueOf(i), getMappingName()}));
                }
                continue;
            }

            // Tables are matched by mapping name among the connection's tables and views.
            JetUTableView utb = uConnection.GetTableOrViewByResourceName(tab.getMappingName());
            if (utb == null) {
                errors += JResource.getMessage("CAT_PSQL_3", tab.getMappingName()) + "\n";
                if (!checkOnly) {
                    vTables.removeElementAt(i);
                    removeColumnsOfTable(i, tab.getMappingName());
                }
                tab.setNotResolved();
                if (logger.isErrorEnabled()) {
                    logger.error(JResource.getMessage("CAT_PSQL_3", tab.getMappingName()));
                }
                continue;
            }

            // Physical name, qualifier and owner come from the universe, so changes there reach
            // the query.
            tab.setName(utb.getTableName());
            tab.qualifier = utb.getQualifier();
            tab.owner = utb.getOwner();

            tab.setShowMappingName(isShowMappingName());
            tab.setDataObj(utb.getConnection());
            //rebuild columns in table from rdb
            Vector cols = utb.getFields();
            if (cols == null) {
                continue;
            }
            int num = cols.size();
            // The table's column list is rebuilt from the universe fields; columns dropped there
            // disappear from the table.
            tab.getColumns().removeAllElements();
            for (int k = 0; k < num; k++) {
                JetUField col = (JetUField) cols.elementAt(k);
                PsqlColumn csc = new PsqlColumn(
                        col.getFldName(),
                        col.getSqlType(),
                        null,
                        col.getPrecision(),
                        col.getPrecision(),
                        col.getScale(),
                        10,
                        col.getNullable(),
                        null,
                        col.getArray());

                csc.setMappingName(col.getResourceName());
                csc.setShowMappingName(isShowMappingName());
                tab.addPsqlColumn(csc);
            }
        }
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    private void resolveColumns() {
        // Walks backwards because unresolved columns may be removed.
        for (int i = vSelCols.size() - 1; i >= 0; i--) {
            PsqlSelColumn psc = (PsqlSelColumn) vSelCols.elementAt(i);
            if (psc == null)
                continue;
            // Computed columns with no expression name a universe formula. A plain column of that
            // kind is replaced by a formula column that keeps its mapping name and conditions; one
            // that cannot be found is an error.
            if (psc.isCompCol()) {
                if (psc.getExpressionOfCompCol() == null) {
                    JetUFormula ufor = getDatabase().getFormulaByResourceName(psc.getName());
                    if (ufor != null) {
                        PsqlSelColumn newCol = null;
                        if (psc instanceof RptPsqlFormulaColumn)
                            ((RptPsqlFormulaColumn) psc).setUFormulaEntity(ufor);
                        else {
                            newCol = new RptPsqlFormulaColumn(ufor);
                            newCol.setMappingName(psc.getMappingName());
                            newCol.vConditions = psc.vConditions;
                            vSelCols.setElementAt(newCol, i);
                        }

                    } else {
                        errors += JResource.getMessage("CAT_PSQL_4", psc.getName()) + "\n";
                        if (!checkOnly) vSelCols.removeElementAt(i);
                        psc.setNotResolved();
                        if (logger.isErrorEnabled()) {
                            logger.error(JResource.getMessage("CAT_PSQL_4", psc.getName()));
                        }
                    }
                }
                continue;
            }

            // locate the table of the column by index first, then by name
            if (psc.table == null) {
                // The stored table index is tried first and kept only when the name matches: the
                // mapping name for ver above 0, the physical name for ver 0.
                if (psc.tableIndex < vTables.size()) {
                    psc.table = (PsqlTable) vTables.elementAt(psc.tableIndex);
                    String s = ver > 0 ?
                            psc.table.getMappingName() :
                            psc.table.getName();
                    if (!s.equals(psc.getTableName()))
                        psc.table = null;
                }

                // For ver 0 the table is then searched by qualifier, owner, name and correlation
                // name.
                if (ver == 0 && psc.table == null)
                    psc.table = PsqlTable.getTableByName(vTables, psc.getQualifier(), psc.getOwner(), psc.getTableName(), psc.getTableCorrName(), false);
            } else if (vTables.indexOf(psc.table) < 0) {
                psc.table = PsqlTable.getTableByName(vTables, psc.table.getQualifier(),
                        psc.table.getOwner(), psc.table.getName(), psc.table.getCorrelationName(), false);
            }

            if (psc.table == null) {
                errors += JResource.getMessage("CAT_PSQL_5", new Object[]{
                        psc.getTableCorrName() == null ?
                                psc.getTableName() :
                                psc.getTableCorrName(), psc.getName()}) + "\n";
                if (!checkOnly) vSelCols.removeElementAt(i);
                psc.setNotResolved();
                String tn = psc.getTableCorrName();
                tn = tn == null || tn.length() == 0 ? psc.getTableName() : tn;
                continue;
            }

            PsqlColumn ccol = null;
            // Columns are matched by super mapping name for ver above 0, by physical name for ver
            // 0.
            if (ver > 0) {
                ccol = psc.table.getColumnByMappingName(psc.getSuperMappingName());
            } else {
                ccol = psc.table.getColumnByName(psc.getName());
            }
            if (ccol == null) {
                // In check mode a missing column is only reported and marked.
                if (checkOnly) {
                    errors += JResource.getMessage(
                            "CAT_PSQL_6",
                            new Object[]{
                                    psc.getMappingName(),
                                    psc.table.getMappingName() == null ? psc.table.getName(): psc.table.getMappingName()
                            }) + "\n";
                    psc.setNotResolved();
                } else if (ver > 0) {
                    if ((ccol = psc.table.getColumnByName(psc.getName())) != null) {
                        if (ver > 0)
                            psc.setName(ccol.getName());
                        psc.type = ccol.type;
                        psc.precision = ccol.precision;
                        psc.length = ccol.length;
                        psc.scale = ccol.scale;
                        psc.nullable = ccol.nullable;
                        psc.array = ccol.array;
                        psc.setShowMappingName(psc.table.isShowMappingName());
                        psc.setSuperMappingName(ccol.getMappingName());
                    } else {
                        errors += JResource.getMessage(
                                "CAT_PSQL_6",
                                new Object[]{
                                        psc.getMappingName(),
                                        psc.table.getMappingName() == null ? psc.table.getName(): psc.table.getMappingName()
                                }) + "\n";
                        vSelCols.removeElementAt(i);
                        psc.setNotResolved();
                        if (logger.isErrorEnabled()) {
                            logger.error(JResource.getMessage(
                                    "CAT_PSQL_6",
                                    new Object[]{
                                            psc.getMappingName(),
                                            psc.table.getMappingName() == null ? psc.table.getName(): psc.table.getMappingName()
                                    }));
                        }
                    }
                }
            } else {
                // Type, size, nullability and array data are copied from the table column so the
                // selection matches the current database.
                if (ver > 0)
                    psc.setName(ccol.getName());
                psc.type = ccol.type;
                psc.precision = ccol.precision;
                psc.length = ccol.length;
                psc.scale = ccol.scale;
                psc.nullable = ccol.nullable;
                psc.array = ccol.array;
                psc.setShowMappingName(psc.table.isShowMappingName());
                psc.setSuperMappingName(ccol.getMappingName());
            }
        }
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    private void resolveFormulaColumns() {
        // Refreshes the formula object of every formula column by name; a formula that cannot be
        // found is reported, and the column is removed unless in check mode.
        for (int i = vSelCols.size() - 1; i >= 0; i--) {
            PsqlSelColumn psc = (PsqlSelColumn) vSelCols.elementAt(i);
            if (psc == null || !psc.isCompCol()) continue;
            if (psc instanceof RptPsqlFormulaColumn) {
                JetUFormula ufor = getDatabase().getFormulaByResourceName(psc.getName());
                if (ufor != null) {
                    ((RptPsqlFormulaColumn) psc).setUFormulaEntity(ufor);
                } else {
                    errors += JResource.getMessage("CAT_PSQL_4", psc.getName()) + "\n";
                    if (!checkOnly) vSelCols.removeElementAt(i);
                    psc.setNotResolved();
                }
            }
        }
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    private void updateJoins() {
        // The base class updates joins against the current tables, and resolved then follows the
        // errors.
        super.updatePsqlJoins();
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    /**
     * Keeps each column's tableIndex in step after the table at tableIndex is dropped from
     * vTables. Columns of later tables shift down by one; columns of the dropped table are
     * reported and, unless checkOnly is set, removed. Example: tables [A, B, C] with B at index 1
     * removed, a column with tableIndex 2 becomes 1, columns with 1 are dropped, and 0 stays.
     */
    private void removeColumnsOfTable(int tableIndex, String resName) {
        // Walks backwards so removals keep the indices of unvisited columns valid.
        for (int i = vSelCols.size() - 1; i >= 0; i--) {
            PsqlSelColumn col = (PsqlSelColumn) vSelCols.elementAt(i);
            if (col == null) continue;
            if (col.tableIndex > tableIndex)
                col.tableIndex--;
            else {
                if (col.tableIndex == tableIndex) {
                    errors += JResource.getMessage(
                            "CAT_PSQL_5",
                            new Object[]{resName, col.getMappingName()}
                    ) + "\n";
                    if (!checkOnly) vSelCols.removeElementAt(i);
                    col.setNotResolved();
                }
            }
        }
    }

    public void getFromJetObject(JetObject jetobj) {
        // Does nothing for objects that are not JetRptPsqlQuery. Loaded
        // tables, columns, joins and unions are appended to the current lists.
        if (jetobj == null) return;
        if (jetobj instanceof JetRptPsqlQuery) {
            // A loaded query starts unresolved until resolveAll checks it.
            resolved = false;
            JetRptPsqlQuery query = (JetRptPsqlQuery) jetobj;
            loadedJetQuery = query;
            ver = query.ver.get();
            mappingName = query.mappingName.get();
            bDistinct = query.bDistinct.get();
            bIgnorePredicateIfParamIsNull = query.bIgnorePredicateIfParamIsNull.get();
            bStateOfUnqualifiedName = query.bStateOfUnqualifiedName.get();
            bStateOfJoinOnForeignKeys = query.bStateOfJoinOnForeignKeys.get();
            bStateOfJoinOnPrimaryKey = query.bStateOfJoinOnPrimaryKey.get();
            bStateOfJoinOnLikeName = query.bStateOfJoinOnLikeName.get();
            bStateOfProhibitCartesianProducts = query.bStateOfProhibitCartesianProducts.get();
            bStateOfShowTableNames = query.bStateOfShowTableNames.get();
            bShowMappingName = query.bShowMappingName.get();

            connectionName = query.connection.get();

            sExtWhere = query.extWhere.get();
            // Blank extended and replaced where values become null, so the where code only needs
            // null checks to tell them apart.
            if (StringTools.nullOrAllSpaces(sExtWhere))
                sExtWhere = null;
            sReplWhere = query.replWhere.get();
            if (StringTools.nullOrAllSpaces(sReplWhere))
                sReplWhere = null;
            username = query.username.get();
            password = query.password.get();
            share = query.share.get();
            boolean bObjectDriver = false;
            // Reads the connection already set on this query; when that JDBC connection uses the
            // driver class named below, every loaded table and column gets fixed qualifier and
            // owner values.
            if (uConnection instanceof JetUJDBCConnection) {
                String drv = ((JetUJDBCConnection) uConnection).getJdbcDriver();
                bObjectDriver = drv.equals("com.mirevo.jdbc.obj.ObjectDriver") ? true : false;
            }
            Vector vChildren = query.getChildren();
            int num = vChildren.size();
            for (int i = 0; i < num; i++) {
                JetObject jobj = (JetObject) vChildren.elementAt(i);
                if (jobj instanceof JetPsqlTable) {
                    if (bObjectDriver) {
                        ((JetPsqlTable) jobj).qlf.set("mirevo");
                        ((JetPsqlTable) jobj).owner.set("object");
                    }
                    PsqlTable tempTable = ((JetPsqlTable) jobj).makePsqlTable(ver);
                    vTables.addElement(tempTable);
                } else if (jobj instanceof JetPsqlSelColumn) {
                    if (bObjectDriver) {
                        ((JetPsqlSelColumn) jobj).qlf.set("mirevo");
                        ((JetPsqlSelColumn) jobj).owner.set("object");
                    }
                    PsqlSelColumn tempCol = ((JetPsqlSelColumn) jobj).makePsqlSelColumn(ver);
                    vSelCols.addElement(tempCol);
                } else if (jobj instanceof JetStmtSelCol) {
                    if (bObjectDriver) {
                        ((JetStmtSelCol) jobj).qlf.set("mirevo");
                        ((JetStmtSelCol) jobj).owner.set("object");
                    }
                    PsqlSelColumn tempCcol = ((JetStmtSelCol) jobj).makeCompCol();
                    vSelCols.addElement(tempCcol);
                } else if (jobj instanceof JetPsqlJoin) {
                    PsqlJoin tempJoin = ((JetPsqlJoin) jobj).makePsqlJoin(ver);
                    vPsqlJoin.addElement(tempJoin);
                } else if (jobj instanceof JetPsqlAndCondition) {
                    vAndExpression.addElement(((JetPsqlAndCondition) jobj).logic.get());
                    vAndExpression.addElement(((JetPsqlAndCondition) jobj).left.get());
                    vAndExpression.addElement(((JetPsqlAndCondition) jobj).operator.get());
                    vAndExpression.addElement(((JetPsqlAndCondition) jobj).right.get());
                } else if (jobj instanceof JetSCGroup) {
                    Vector grp = ((JetSCGroup) jobj).getGroup();
                    if (grp != null) {
                        if (vSCGrps == null)
                            vSCGrps = new Vector();
                        vSCGrps.addElement(grp);
                    }
                } else if (jobj instanceof JetPsqlUnion) {
                    PsqlUnion psu = new PsqlUnion(
                            ((JetPsqlUnion) jobj).unionQueryName.get(),
                            ((JetPsqlUnion) jobj).bUnionAll.get());
                    vUnion.addElement(psu);
                }
            }
            // The and-expression text is rebuilt from the whole vector, including entries already
            // there before this load.
            sAndExpression = DbTools.convertToAndExpressionString(vAndExpression);
            userDefinedQueryStmt = query.getUserDefinedQueryStmt();
        } else
            return;
    }


    public JetObject createJetObject() {
        // resolveAll runs first so the object written out reflects the resolved state.
        resolveAll();

        // fall back to the object this query was loaded from when resolving failed
        if (!isResolved() && loadedJetQuery != null) return loadedJetQuery;

        JetRptPsqlQuery query = new JetRptPsqlQuery();
        query.mappingName.set(mappingName);
        // Without a uConnection, the connection name is left unset on the new object.
        if (uConnection != null) {
            query.connection.set(uConnection.getResourceName());
        }
        // initFromPsqlQuery copies the tables, columns, joins and conditions of this query into
        // the new object.
        query.initFromPsqlQuery(this);
        return query;
    }

    public void reloadFromQueryTree(ASTQueryStatement root) throws ReloadQueryException {
        //initialization
        queryTables = new Vector();
        selectColumnList = new Vector();
        queryJoins = new Vector();
        extWhere = new Vector();
        qualifiedTableNames = new Hashtable();
        selColumns = new HashVector();
        duplicateCounters = new Hashtable();

        //Reconstruct query tree
        Node node;
        int num = root.jjtGetNumChildren();
        // The FROM clause is processed first, because the select list and the where clause look up
        // tables in queryTables.
        for (int i = 0; i < num; i++) {
            node = root.jjtGetChild(i);
            if (node instanceof ASTFromClause)
                buildFromClause((ASTFromClause) node);
        }
        for (int i = 0, num1 = root.jjtGetNumChildren(); i < num1; i++) {
            node = root.jjtGetChild(i);
            if (node instanceof ASTSetQuantifier)
                processSetQuantifier((ASTSetQuantifier) node);
            else if (node instanceof ASTSelectList)
                processSelectList((ASTSelectList) node);
            else if (node instanceof ASTFromClause)
                continue;
            else if (node instanceof ASTWhereClause) {
                processWhereClause((ASTWhereClause) node);
                // processWhereClause may remove an emptied where clause from root, so the index
                // and the child count are moved back by one.
                if (node.jjtGetNumChildren() == 0) {
                    num1--;
                    i--;
                }
            } else if (node instanceof ASTGroupByClause) {
                // GROUP BY, HAVING and ORDER BY cannot be represented here, so the whole reload is
                // refused.
                throw new ReloadQueryException("Do not support GROUP specification!");
            } else if (node instanceof ASTHavingClause) {
                throw new ReloadQueryException("Do not support HAVING specification!");
            } else if (node instanceof ASTOrderByClause) {
                throw new ReloadQueryException("Do not support ORDER specification!");
            } else
                throw new ReloadQueryException("Unexpected node: '" + node.getClass().getName() + "' in query statement!");
        }
        // Runs after all clauses are reloaded, so the query takes the final tables, columns, joins
        // and groups.
        restoreSavedQuery();
        //release the temporary reload state
        queryTables.removeAllElements();
        queryTables = null;
        selectColumnList.removeAllElements();
        selectColumnList = null;
        queryJoins.removeAllElements();
        queryJoins = null;
        extWhere.removeAllElements();
        extWhere = null;
        parsedDistinct = false;
        qualifiedTableNames.clear();
        qualifiedTableNames = null;
        selColumns.clear();
        selColumns = null;
        duplicateCounters.clear();
        duplicateCounters = null;
        fieldCounter = 0;
        reloadConnection = null;
    }

	/**
	 * Evaluates the FROM clause of the SELECT query.
	 * @exception ReloadQueryException Found an unexpected node.
	 */
	private final void buildFromClause(ASTFromClause fromClause)
			throws ReloadQueryException {
		// resolveTable reads reloadConnection, so the FROM clause has to be built before any table is
		// resolved. queryTables, qualifiedTableNames and queryJoins start out null and must
		// already exist when this runs.
		reloadConnection = getDatabase().getConnection();
		// Children are either plain table references or qualified joins; cross joins and local
		// tables are refused.
		int numChildren = fromClause.jjtGetNumChildren();
		
		Node child = null;
		ASTTableReference tableRef = null;
		ASTColumnReferenceAbstract colRef = null;
		ASTJoinPredicate joinPred = null;
		ASTQualifiedJoinClause qjClause = null;

		String operator = null;

		// leftTable changes only at a plain table reference, so every join in a chain pairs its
		// right table with the last plain table seen.
		PsqlTable leftTable = null;
		PsqlTable rightTable = null;
		PsqlColumn leftColumn = null;
		PsqlColumn rightColumn = null;
		
		int outerJoin = 0;

		for (int i = 0; i < numChildren; i++) {
			child = fromClause.jjtGetChild(i);
			if (child instanceof ASTTableReference) {

				tableRef = (ASTTableReference) child;
				leftTable = resolveTable(tableRef);
				queryTables.addElement(leftTable);
				// The qualified name as written is kept by upper-case mapping name, so buildColumn
				// can write expressions for duplicate columns.
				qualifiedTableNames.put(leftTable.getMappingName().toUpperCase(), tableRef
						.getQualifiedName());

			} else if (child instanceof ASTLocalTableReference) {
				throw new ReloadQueryException(
						"Do not support local table reference!");
			} else if (child instanceof ASTQualifiedJoinClause) {

				qjClause = (ASTQualifiedJoinClause) child;

				// The first child of a qualified join is the joined table; the second must be an
				// ON predicate.
				child = child.jjtGetChild(0);
				if (!(child instanceof ASTTableReference)) {
					if (child instanceof ASTLocalTableReference) {

						throw new ReloadQueryException(
								"Do not support local table reference!");

					} else {
						throw new ReloadQueryException(
								"Unexpected node: '"
										+ child.getClass().getName()
										+ "' in FROM clause! '");
					}
				}
				tableRef = (ASTTableReference) child;
				rightTable = resolveTable(tableRef);
				queryTables.addElement(rightTable);
				qualifiedTableNames.put(rightTable.getMappingName().toUpperCase(), tableRef
						.getQualifiedName());
				outerJoin = qjClause.getJoinType();

				// <join clause>

				child = qjClause.jjtGetChild(1);

				// <join specification>

				if (!(child instanceof ASTJoinPredicate)) {
					if (child instanceof ASTNamedColumnsJoin) {
						throw new ReloadQueryException(
								"Do not support named columns join specification!");
					} else {
						throw new ReloadQueryException(
								"Unexpected node: '"
										+ child.getClass().getName()
										+ "' in join specification! ");
					}
				}

				// <join predicate>

				joinPred = (ASTJoinPredicate) child;
				colRef = joinPred.getColumnFrom();

				// <column reference>

				if (!(colRef instanceof ASTColumnReference)) {
					if (colRef instanceof ASTLocalColumnReference) {
						throw new ReloadQueryException(
								"Do not support local column reference!");
					} else {
						throw new ReloadQueryException(
								"Unexpected node: '"
										+ colRef.getClass().getName()
										+ "' in join condition! ");
					}
				}

				// The left column is looked up in leftTable and the right column in the joined
				// table, without checking the prefixes written in the predicate.
				leftColumn = findColumn(leftTable, (ASTColumnReference) colRef);
				operator = joinPred.getOperator();
				colRef = joinPred.getColumnTo();

				if (!(colRef instanceof ASTColumnReference)) {
					if (colRef instanceof ASTLocalColumnReference) {
						throw new ReloadQueryException(
								"Do not support local column reference!");
					} else {
						throw new ReloadQueryException(
								"Unexpected node: '"
										+ colRef.getClass().getName()
										+ "' in join condition! ");
					}
				}

				rightColumn = findColumn(rightTable, (ASTColumnReference) colRef);

				PsqlJoin join = new PsqlJoin(queryTables, leftTable, rightTable,
						leftColumn, rightColumn, operator);
				join.setOuterJoin(outerJoin);
				queryJoins.addElement(join);

			} else if (child instanceof ASTCrossJoinClause) {

				throw new ReloadQueryException(
						"Do not support cross join specification!");

			} else {
				throw new ReloadQueryException("Unexpected node: '"
						+ child.getClass().getName() + "' in FROM clause! '");
			}
		}
	}

	/**
	 * Evaluates the DISTINCT clause of the SELECT query.
	 * 
	 * @exception ReloadQueryException
	 *                Found an unsupported set quantifier.
	 */
	private final void processSetQuantifier(ASTSetQuantifier setQuantifier)
			throws ReloadQueryException {
		String quantifier = setQuantifier.getQuantifier();
		// Only DISTINCT is accepted; ALL and any other quantifier are refused.
		if (quantifier.equalsIgnoreCase("DISTINCT")) {
			parsedDistinct = true;
		} else if (quantifier.equalsIgnoreCase("ALL")) {
			throw new ReloadQueryException("Do not support ALL quantifier!");
		} else {
			throw new ReloadQueryException("Unexpected specifier '" + quantifier
					+ "' in SET QUANTIFIER clause!");
		}
	}

	/**
	 * Evaluates the SELECT list of the SELECT query.
	 * 
	 * @exception ReloadQueryException
	 *                Found an unexpected query construction. Adds a new
	 *                column for every column in the SELECT list.
	 */
	private void processSelectList(ASTSelectList selectList)
			throws ReloadQueryException {
		int i;
		int numChildren = selectList.jjtGetNumChildren();

		Node child = null;
		ASTDerivedColumn derivedCol = null;
		PsqlTable table = null;
		// Each item adds columns to selColumns, keyed by upper-case mapping name, so a later item
		// with the same key replaces an earlier one.
		for (i = 0; i < numChildren; i++) {
			child = selectList.jjtGetChild(i);

			if (child instanceof ASTAsterisk) {

				// *

				addAllTableColumns(queryTables);
			} else if (child instanceof ASTAllColumnsOfOneTable) {

				// <table reference>.*

				Node tableNode = child.jjtGetChild(0);
				if (!(tableNode instanceof ASTTableReference)) {
					if (tableNode instanceof ASTLocalTableReference) {
						throw new ReloadQueryException(
								"Do not support local table reference!");
					} else {
						throw new ReloadQueryException("Unexpected node '"
								+ child.getClass().getName()
								+ "' in SELECT clause!");
					}
				}
				table = findTableByReference(queryTables, (ASTTableReference) tableNode);
				addTableColumns(table);
			} else if (child instanceof ASTDerivedColumn) {

				// { <value expression> | <column reference> }

				derivedCol = (ASTDerivedColumn) child;
				addDerivedColumn(derivedCol);
			} else {
				throw new ReloadQueryException("Unexpected node '"
						+ child.getClass().getName() + "' in SELECT clause!");
			}
		}

		Object column = null;

		// add all columns to the expressions vector 
		
		Enumeration enumeration = selColumns.elements();
		// The columns go to selectColumnList in the order selColumns enumerates them.
		while (enumeration.hasMoreElements()) {
			column = selColumns.get(enumeration.nextElement());
			selectColumnList.addElement(column);

		}
	}

	/**
	 * Evaluates the WHERE clause of the SELECT query.
	 * 
	 * @exception ReloadQueryException
	 *                Found an unexpected query construction. Checks if the
	 *                where clause gets empty after removing invalid predicates
	 *                and removes it in this case.
	 */
	private final void processWhereClause(ASTWhereClause whereClause)
			throws ReloadQueryException {
		Node child = whereClause.jjtGetChild(0);
		ASTSearchCondition searchCond = (ASTSearchCondition) child;
		// Column-to-column comparisons are moved into joins first; if nothing remains, the where
		// clause is removed, otherwise the rest is split into condition groups.
		processCondition(searchCond);

		if (whereClause.jjtGetNumChildren() == 0) {
			whereClause.jjtGetParent().jjtRemoveChild(whereClause);
		} else {
			splitSearchCondition(searchCond);
		}
	}

	/**
	 * Returns the PsqlTable object of the table reference.
	 * 
	 * @param tableRef
	 *            The table reference.
	 * @return The table object.
	 * @exception ReloadQueryException
	 *                Cannot find a matching table or found more than one.
	 */
	private final PsqlTable resolveTable(ASTTableReference tableRef)
			throws ReloadQueryException {
		PsqlTable table = null;
		// The table must match exactly one resource of the connection; zero or several matches end
		// the reload with an error.
		Vector tables = reloadConnection.getTableViewsBy3PartName(tableRef
				.getCatalogName(), tableRef.getSchemaName(), tableRef
				.getTableName(), 15); // all resources

		if (tables.size() == 0) {
			throw new ReloadQueryException(JResource.getMessage("CAT_PSQL_3",
					new String[] { tableRef.getQualifiedName() }));
		} else if (tables.size() > 1) {
			throw new ReloadQueryException("Ambiguous table defined: '"
					+ tableRef.getQualifiedName() + "'!");
		}
		table = RptPsqlTools.UTableToPsqlTable((JetUTableView) tables
				.elementAt(0), bShowMappingName);
		// An alias becomes the correlation name, which findMatchingTables then requires for
		// qualified references.
		if (tableRef.getAliasName() != null) {
			table.setCorrelationName(tableRef.getAliasName());
		}
		return table;
	}

	/**
	 * Find the table in the table list, which matches the reference.
	 * 
	 * @param tables
	 *            The tables list.
	 * @param tableRef
	 *            A table reference.
	 * @return The corresponding table in the list.
	 * @exception ReloadQueryException
	 *                Cannot find a matching table or found more than one.
	 */
	private static final PsqlTable findTableByReference(Vector tables,
			ASTTableReference tableRef) throws ReloadQueryException {
		// The reference must match exactly one table of the query by name or alias.
		Vector matchingTables = findMatchingTables(tables, tableRef
				.getCatalogName(), tableRef.getSchemaName(), tableRef
				.getTableName());
		if (matchingTables.size() == 0) {
			throw new ReloadQueryException("The table of '"
					+ tableRef.getQualifiedName()
					+ "' does not match with a table name or alias name used"
					+ " in the query.");
		} else if (matchingTables.size() > 1) {
			throw new ReloadQueryException("Ambiguous table defined: '"
					+ tableRef.getQualifiedName() + "'!");
		}
		return (PsqlTable) matchingTables.elementAt(0);
	}

	/**
	 * Adds all columns of all tables to the SELECT columns list.
	 * 
	 * @param tables
	 *            The table objects to add.
	 * @exception ReloadQueryException
	 *                Error during creation of the new columns. Copies all the
	 *                columns of the table to the SELECT column list.
	 */
	private final void addAllTableColumns(Vector tables)
			throws ReloadQueryException {
		PsqlTable table = null;
		for (int i = 0, n = tables.size(); i < n; i++) {
			table = (PsqlTable) tables.elementAt(i);
			addTableColumns(table);
		}
	}

	/**
	 * Adds all columns of the table to the SELECT columns list.
	 * 
	 * @param table
	 *            The table object.
	 * @exception ReloadQueryException
	 *                Error during creation of the new columns. Copies all the
	 *                columns of the table to the SELECT column list.
	 */
	private final void addTableColumns(PsqlTable table)
			throws ReloadQueryException {
		Vector columns = table.getColumns();
		int i;
		int n = columns.size();
		PsqlColumn column = null;
		PsqlSelColumn selColumn = null;
		for (i = 0; i < n; i++) {
			column = (PsqlColumn) columns.elementAt(i);
			selColumn = buildColumn(table, column);
			// Columns are keyed by upper-case mapping name; buildColumn gives clashing names a
			// numbered suffix.
			selColumns.put(selColumn.getMappingName().toUpperCase(), selColumn);
		}
	}

	/**
	 * Creates a new column for the derived column of the SELECT query. A
	 * derived column can be a simple or qualified column reference or an
	 * expression.
	 * 
	 * @param derivedColumn
	 *            ASTDerivedColumn object.
	 * @exception ReloadQueryException
	 *                Found a local column reference or an unexpected node.
	 */
	private final void addDerivedColumn(ASTDerivedColumn derivedColumn)
			throws ReloadQueryException {
		String expr = derivedColumn.getExpression();
		String aliasName = derivedColumn.getAliasName();
		// parseColumn returns null for anything that is not a column reference, which then becomes
		// an expression column.
		ASTColumnReferenceAbstract colRef = QueryParser.parseColumn(expr);

		if (colRef != null) {

			// column reference

			if (colRef instanceof ASTColumnReference) {
				addColumnReference((ASTColumnReference) colRef, aliasName);
			} else if (colRef instanceof ASTLocalColumnReference) {
				throw new ReloadQueryException(
						"Do not support local column reference!");
			} else if (colRef instanceof ASTJRColumnReference) {
				addNamedFormulaColumn(derivedColumn,
						(ASTJRColumnReference) colRef, aliasName);
			} else {
				throw new ReloadQueryException("Unexpected node: '"
						+ colRef.getClass().getName() + "'! ");
			}
		} else {
			addExpressionColumn(derivedColumn);
		}
	}

	/**
	 * Adds the column to the column list of the select query. If an alias was
	 * used in the column reference, a new column is created with this alias and
	 * the value of the column is stored in the compound statement.
	 * 
	 * @param colRef
	 *            The column reference.
	 * @param aliasName
	 *            The alias.
	 * @exception ReloadQueryException
	 *                Cannot find a table with the column or the column reference
	 *                is ambiguous.
	 */
	private final void addColumnReference(ASTColumnReference colRef,
			String aliasName) throws ReloadQueryException {

		Vector matchingTables = findMatchingTables(queryTables, colRef
				.getCatalogName(), colRef.getSchemaName(), colRef.getTableName());
		PsqlTable table = null;
		PsqlColumn column = null;
		PsqlSelColumn col = null;

		PsqlColumn tempColumn = null;
		String colName = colRef.getColumnName();

		Vector tableColumns = null;
		PsqlTable tempTable = null;

		// Every column of every matching table is checked, so the same name in two candidate
		// tables is an ambiguity error.
		for (int i = 0; i < matchingTables.size(); i++) {
			tempTable = (PsqlTable) matchingTables.elementAt(i);
			tableColumns = tempTable.getColumns();

			for (int j = 0; j < tableColumns.size(); j++) {
				tempColumn = (PsqlColumn) tableColumns.elementAt(j);

				if (colName.equalsIgnoreCase(tempColumn.getName())) {
					if (column != null) {
						throw new ReloadQueryException(
								"Ambiguous column defined: '"
										+ colRef.getQualifiedName()
										+ "' in SELECT clause!");
					} else {
						table = tempTable;
						column = tempColumn;
					}
				}
			}
		}

		if (column == null) {
			throw new ReloadQueryException("Cannot find column '"
					+ colRef.getQualifiedName() + "' in any table!");
		} else {
			col = null;
			// With an alias the column becomes a computed column named by the alias whose
			// expression is the qualified reference.
			if (aliasName != null) {

				// we need to create the column with the alias

				col = new PsqlSelColumn();
				col.setName(aliasName);
				col.setMappingName(aliasName);
				col.setCompCol(true);
				col.setExpressionOfCompCol(colRef.getQualifiedName());
				col.setShowMappingName(table.isShowMappingName());
			} else {

				// the column can be added directly

				col = buildColumn(table, column);
			}
			selColumns.put(col.getMappingName().toUpperCase(), col);
		}
	}

	/**
	 * Creates a column from an RPT Named Formula resource.
	 * 
	 * @param derivedColumn
	 *            ASTDerivedColumn object.
	 * @param colRef
	 *            ASTJRColumnReference object.
	 * @param aliasName
	 *            Alias name of the column.
	 */
	private final void addNamedFormulaColumn(ASTDerivedColumn derivedColumn,
			ASTJRColumnReference colRef, String aliasName) {
		String formulaName = colRef.getColumnName();
		// A formula reference is added as a formula column only when it has no alias and names a
		// formula resource; otherwise it is kept as an expression.
		if (aliasName != null
				|| !(getDatabase().getResourceByName(mappingName, formulaName) instanceof JetUFormulaInterface)) {

			/* Add as a expression column. */

			addExpressionColumn(derivedColumn);
		} else {

			/*
			 * A named formula is used in the column reference. add new column.
			 */

			RptPsqlFormulaColumn column = new RptPsqlFormulaColumn();
			column.setName(formulaName);
			column.setMappingName(formulaName);
			column.setCompCol(true);

			selColumns.put(column.getMappingName().toUpperCase(), column);
		}
	}

	/**
	 * Creates a new column for a computed expression.
	 * 
	 * @param derivedColumn
	 *            The ASTDerivedColumn object.
	 */
	private final void addExpressionColumn(ASTDerivedColumn derivedColumn) {
		PsqlSelColumn column = new PsqlSelColumn();
		String aliasName = derivedColumn.getAliasName();

		// create a name for the field

		if (aliasName == null) {
			// Example: with FIELD0 already a key, the first unnamed expression gets Field1 and
			// fieldCounter moves to 2.
			aliasName = "Field" + fieldCounter++; // create dummy name

			// test if such name exists
			while (selColumns.get(aliasName.toUpperCase()) != null) {
				aliasName = "Field" + fieldCounter++; // create dummy name
			}
		}

		column.setName(aliasName);
		column.setMappingName(aliasName);
		column.setExpressionOfCompCol(derivedColumn.getExpression());
		column.setCompCol(true);
		// Aggregate expressions are flagged so the column is treated as an aggregate.
		column.setAggregateColumn(PsqlSelColumn
				.isAggrExpression(column.getExpressionOfCompCol()));

		selColumns.put(column.getMappingName().toUpperCase(), column);
	}

	/**
	 * Returns a PSQL column based on a column in a table.
	 * 
	 * @param table
	 *            Column in which table.
	 * @param column
	 *            PsqlColumn.
	 * @return The new SELECT column; a computed column with a numbered name
	 *         if another column already uses the mapping name.
	 * @exception ReloadQueryException
	 *                Error during creation of the column.
	 */
	private final PsqlSelColumn buildColumn(PsqlTable table, PsqlColumn column)
			throws ReloadQueryException {
		PsqlSelColumn col = null;
		Integer counter = null;
		String originalName = null;
		// Columns of aliased tables get "alias_" in front of their mapping name, so the same
		// column from two aliases gets two keys.
		String nameSelect = table.getCorrelationName() == null ? "" : table
				.getCorrelationName()
				+ "_";

		originalName = nameSelect + column.getMappingName();

		// column names are keyed upper-cased; duplicates get a numbered suffix

		String key = originalName.toUpperCase();

		// Example: table alias t, column ID gives key T_ID. The first clash becomes computed
		// column t_ID_0, the next t_ID_1, each with expression "qualified table.column".
		if (!selColumns.containsKey(key)) {

			// simple column

			col = new PsqlSelColumn(table, column);

			// remember the original mapping name
			col.setSuperMappingName(column.getMappingName());
			col.setMappingName(originalName);
			col.setShowMappingName(table.isShowMappingName());

		} else {

			// column with same mapping name exists!

			counter = (Integer) duplicateCounters.get(key);
			int thecount = 0;
			if (counter == null) {
				duplicateCounters.put(key, new Integer(1)); // init
			} else {
				thecount = counter.intValue();
				duplicateCounters.put(key, new Integer(thecount + 1)); // iterate
			}

			col = new PsqlSelColumn();
			col.setName(originalName + "_" + thecount);
			col.setMappingName(originalName + "_" + thecount);
			col.setCompCol(true);
			col.setExpressionOfCompCol(qualifiedTableNames.get(table
					.getMappingName().toUpperCase())
					+ "." + column.getName(null));
			col.setShowMappingName(table.isShowMappingName());

		}

		return col;
	}

	/**
	 * Finds out to which table does the column refer to. An error is reported if
	 * the column matches more tables, or no tables.
	 * 
	 * @param tables
	 *            The tables in the query.
	 * @param colRef
	 *            The column reference.
	 * @return The PsqlTable object for the table.
	 * @exception ReloadQueryException
	 *                Column prefix does not match with any table or matches more
	 *                than one.
	 */
	private static final PsqlTable findTableForPrefix(Vector tables,
			ASTColumnReference colRef) throws ReloadQueryException {
		// The column's prefix must match exactly one table of the query.
		Vector matchingTables = findMatchingTables(tables, colRef
				.getCatalogName(), colRef.getSchemaName(), colRef.getTableName());

		if (matchingTables.size() == 0) {
			throw new ReloadQueryException("The column prefix of '"
					+ colRef.getQualifiedName()
					+ "' does not match with a table name or alias name used"
					+ " in the query.");
		} else if (matchingTables.size() > 1) {
			throw new ReloadQueryException("Ambiguous column defined: '"
					+ colRef.getQualifiedName() + "'!");
		}
		return (PsqlTable) matchingTables.elementAt(0);
	}

	/**
	 * Finds all tables matching the given qualifier. An unqualified reference
	 * matches all tables without an alias.
	 * 
	 * @param tables
	 *            The tables in the query.
	 * @param catalogName
	 *            Catalog name in the qualified table name.
	 * @param schemaName
	 *            Schema name in the qualified table name.
	 * @param tableName
	 *            Table name or alias used to qualify the column.
	 * @return Vector of the PsqlTable objects for the tables.
	 */
	private static final Vector findMatchingTables(Vector tables,
			String catalogName, String schemaName, String tableName) {
		Vector matchingTables = new Vector();
		PsqlTable table = null;
		for (int i = 0, n = tables.size(); i < n; i++) {
			table = (PsqlTable) tables.elementAt(i);

			// Aliased tables match only by alias, and only when no catalog or schema is given.
			if (table.getCorrelationName() != null) {

				// only alias name may be used to qualify the columns

				if (catalogName == null && schemaName == null
						&& table.getCorrelationName().equalsIgnoreCase(
								tableName)) {
					matchingTables.addElement(table);
				}
			} else {

				// tables actual name may be used to qualify the columns

				if (tableName == null) {

					// unqualified reference

					matchingTables.addElement(table);
				} else if (tableName.equalsIgnoreCase(table.getName())) {
					// With a schema given, the owner must match, and the catalog too when one is
					// given.
					if (schemaName == null) {
						matchingTables.addElement(table);
					} else if (schemaName.equalsIgnoreCase(table.getOwner())
							&& (catalogName == null || catalogName
									.equalsIgnoreCase(table.getQualifier()))) {
						matchingTables.addElement(table);
					}
				}
			}
		}
		return matchingTables;
	}

	/**
	 * Returns the column in the table.
	 * 
	 * @param table
	 *            The table to search in.
	 * @param columnRef
	 *            The column reference.
	 * @return The column found.
	 * @exception ReloadQueryException
	 *                Column cannot be found in table.
	 */
	private final PsqlColumn findColumn(PsqlTable table,
			ASTColumnReferenceAbstract columnRef) throws ReloadQueryException {
		Vector columns = null;
		PsqlColumn column = null;
		String columnName = null;

		// A plain reference gives the name directly; a named reference is looked up as a universe
		// field to get its physical name.
		if (columnRef instanceof ASTColumnReference) {

			columnName = columnRef.getColumnName();
		} else if (columnRef instanceof ASTJRColumnReference) {

			columnName = ((ASTJRColumnReference) columnRef).getColumnName();
			JetUField ufield = ((JetUField) getDatabase().getResourceByName(
					mappingName, columnName));

			columnName = ufield.getFldName(); // get original name
		} else if (columnRef instanceof ASTLocalColumnReference) {
			throw new ReloadQueryException(
					"Do not support local column reference!");
		} else {
			throw new ReloadQueryException("Unexpected node: '"
					+ columnRef.getClass().getName() + "'! ");
		}

		columns = table.getColumns();

		int i = 0;
		int n = columns.size();
		// Columns are matched by physical name, ignoring case.
		for (i = 0; i < n; i++) {
			column = (PsqlColumn) columns.elementAt(i);
			if (column.getName(null).equalsIgnoreCase(columnName)) {
				return column;
			}
		}
		throw new ReloadQueryException("Can not find column '"
				+ columnRef.getColumnName() + "' in table '" + table.getName()
				+ "'!");
	}

	/**
	 * Evaluates the search condition.
	 * 
	 * @param searchCond
	 *            The search condition of the ASP query.
	 * @exception ReloadQueryException
	 *                A problem occurred in the processing.
	 */
	private final void processCondition(ASTSearchCondition searchCond)
			throws ReloadQueryException {
		// Column-to-column comparisons are moved to queryJoins first, so rebuildExpression rebuilds the text of
		// what is left.
		checkSimpleTableWhere(searchCond); 
		rebuildExpression(searchCond);

	}

	/**
	 * Checks if the WHERE clause is transformable to the simple table WHERE
	 * clause format as: <br>
	 * <code> "table1.column1_1 = table2.column2_1 AND table1.column1_2 =
	 * table2.column2_2 ..." </code>
	 * 
	 * @param searchCondition
	 *            The search condition.
	 * @exception ReloadQueryException
	 *                Cannot find matching tables/columns for the prefixes of the
	 *                simple predicates.
	 */
	private final void checkSimpleTableWhere(
			ASTSearchCondition searchCondition) throws ReloadQueryException {
		// Only a condition made of one OR-term is searched; a condition with several OR-terms is
		// left alone.
		if (searchCondition.jjtGetNumChildren() > 1) {
			// does consist of multiple boolean terms
			return;
		}

		ASTBooleanTerm booleanTerm = (ASTBooleanTerm) searchCondition
				.jjtGetChild(0);
		ASTBooleanFactor booleanFact = null;
		Node child = null;

		/*
		 * The predicates of the boolean factors will be removed, if they get
		 * invalid. In this case we check, whether the parent structures get
		 * empty and need to be removed too. Walk through the boolean factors
		 * from last to first.
		 */

		for (int i = booleanTerm.jjtGetNumChildren() - 1; i >= 0; i--) {
			// Factors are walked from last to first so removing one does not shift those still to
			// visit.
			booleanFact = (ASTBooleanFactor) booleanTerm.jjtGetChild(i);
			PsqlJoin join = toSimpleJoin(booleanFact);
			if (join != null) {
				queryJoins.addElement(join);
				booleanTerm.jjtRemoveChild(i);
				Node parent = booleanTerm;
				// Parents left empty by a removal are removed upward until the where clause
				// itself.
				while (!(parent instanceof ASTWhereClause)
						&& parent.jjtGetNumChildren() == 0) {
					child = parent;
					parent = parent.jjtGetParent();
					parent.jjtRemoveChild(child);
				}
			} else {
				child = booleanFact.jjtGetChild(0);
				// A parenthesised condition is searched the same way.
				if (child instanceof ASTSearchCondition){
					checkSimpleTableWhere((ASTSearchCondition) child);
				}
			}
		} /* end of for-loop */
	}

	/**
	 * Checks if the boolean factor can be a valid part of the simple table
	 * WHERE clause, and builds the join for it if so.
	 * 
	 * @param booleanFact
	 *            The boolean factor.
	 * @return The join for a column-to-column comparison, or null if the
	 *         predicate is not such a comparison.
	 * @exception ReloadQueryException
	 *                Cannot find matching tables/columns for the prefixes of
	 *                the simple predicates.
	 */
	private final PsqlJoin toSimpleJoin(
			ASTBooleanFactor booleanFact) throws ReloadQueryException {
		PsqlJoin outJoin;
		// NOT-prefixed or postfixed factors, non-predicate factors and non-comparison predicates
		// never become joins.
		if (booleanFact.getPrefix() != null
				|| booleanFact.getPostfix() != null) {
			// boolean factor prefixed with NOT or postfixed with IS TRUE
			// these structures are unsupported at the moment
			return null;
		}
		Node child = booleanFact.jjtGetChild(0);

		if (!(child instanceof ASTPredicate)) {

			// OK - is boolean factor

			return null;
		}

		ASTPredicate predicate = (ASTPredicate) child;

		// only comparison predicates are supported
		if (predicate.getType() != 3) {

			// unsupported predicate types
			return null;
		}

		String op = null;

		ASTColumnReferenceAbstract colRef = QueryParser
				.parseColumn(predicate.getLeftExpression());

		PsqlTable leftTable = null;
		PsqlTable rightTable = null;

		PsqlColumn leftColumn = null;
		PsqlColumn rightColumn = null;

		if (colRef != null && colRef instanceof ASTColumnReference) {
			ASTColumnReferenceAbstract rightColRef = QueryParser
					.parseColumn(predicate.getRightExpression());

			// A comparison becomes a join only when both sides are column references; the tables
			// are found by prefix and the columns in those tables.
			if (rightColRef != null && rightColRef instanceof ASTColumnReference) {

				leftTable = findTableForPrefix(queryTables, (ASTColumnReference) colRef);
				leftColumn = findColumn(leftTable, colRef);
				op = predicate.getOperator();
				rightTable = findTableForPrefix(queryTables,
						(ASTColumnReference) rightColRef);
				rightColumn = findColumn(rightTable, rightColRef);
			} else {
				return null;
			}
			outJoin = new PsqlJoin(queryTables, leftTable, rightTable, leftColumn,
					rightColumn, op);
			return outJoin;
		} else {
			return null;
		}
	}

	private transient String disconnect = null;

	/**
	 * Correct Search condition:
	 * 1. Update expression in each boolean factor and boolean term
	 * 2. Update expression of search condition
	 * 3. Return expression of search condition
	 */
	private static final String rebuildExpression(ASTSearchCondition searchCondition) throws ReloadQueryException {
		// Rewrites each search condition's text from what is left in the tree. Example: terms
		// (a=1, b=2) and (c=3) give "a=1 AND b=2 OR c=3", and nested conditions are rebuilt and
		// put in parentheses.
		StringBuffer expressionBuff = new StringBuffer(searchCondition.getExpression().length());
		ASTBooleanFactor booleanFactor = null;
		ASTBooleanTerm booleanTerm = null;
		Node child = null;
		int i, j;
		for (i = 0, j = searchCondition.jjtGetNumChildren(); i < j; i++) {
			booleanTerm = (ASTBooleanTerm) searchCondition.jjtGetChild(i);
			for (int i1 = 0, j1 = booleanTerm.jjtGetNumChildren(); i1 < j1; i1++) {
				booleanFactor = (ASTBooleanFactor) booleanTerm.jjtGetChild(i1);
				if (booleanFactor.getPrefix() != null) {
					expressionBuff.append(booleanFactor.getPrefix()).append(' ');
				}

				if (booleanFactor.jjtGetNumChildren() == 0) {
					expressionBuff.append(booleanFactor.getBody());
				} else {
					child = booleanFactor.jjtGetChild(0);
					if (child instanceof ASTSearchCondition) {
						String replString = rebuildExpression((ASTSearchCondition) child);
						booleanFactor.setBody(replString);
						expressionBuff.append('(').append(replString).append(')');
					} else if (child instanceof ASTPredicate) {
						expressionBuff.append(((ASTPredicate) child).getExpression());
					} else {
						throw new ReloadQueryException("Unexpected node '" + child.getClass().getName()
								+ "' encountered in where close while reseting expression of search condition!");
					}
				}

				if (booleanFactor.getPostfix() != null) {
					expressionBuff.append(' ').append(booleanFactor.getPostfix());
				}

				if (i1 < j1 - 1) {
					expressionBuff.append(" AND ");
				}
			}
			if (i < j - 1) {
				expressionBuff.append(" OR ");
			}
		}
		String strReplacement = expressionBuff.toString();
		// An empty condition is stored as null text.
		if (strReplacement.length() == 0) {
			strReplacement = null;
		}
		searchCondition.setExpression(strReplacement);
		searchCondition.expressionChanged();

		return strReplacement;
	}

	/**
	 * Split the search condition into groups of where items and store them in extWhere.
	 */
	private final void splitSearchCondition(ASTSearchCondition searchCondidition) throws ReloadQueryException {
		Node node = searchCondidition;

		// Descend through nested conditions that hold a single term with a single factor
		while (node.jjtGetNumChildren() <= 1) {
			if (node.jjtGetNumChildren() == 0) {
				throw new ReloadQueryException("No child in search condition node!");
			}
			Node node1 = node.jjtGetChild(0);
			if (node1.jjtGetNumChildren() > 1) {
				break;
			}
			if (node1.jjtGetNumChildren() == 0) {
				throw new ReloadQueryException("No child in boolean term node!");
			}
			node = node1.jjtGetChild(0).jjtGetChild(0);
			if (!(node instanceof ASTSearchCondition)) {
				break;
			}
			searchCondidition = (ASTSearchCondition) node;
		}

		Node child = null;

		int i, j, t, tt, ll, w;

		ASTSearchCondition searchCondition;
		ASTBooleanTerm booleanTerm;
		ASTBooleanFactor booleanFactor;
		Vector where;
		Vector whereTmp;

		// Each OR-term starts a new group. A factor holding a parenthesised condition without
		// postfix becomes its own group, and a new group is started after it. Example: "a=1 AND
		// (b=2 OR c=3)" gives {a,=,1,AND} and {b,=,2,OR},{c,=,3,AND}.
		for (i = 0, j = (searchCondition = searchCondidition).jjtGetNumChildren(); i < j; i++) {
			where = new Vector();
			extWhere.addElement(where);
			booleanTerm = (ASTBooleanTerm) searchCondition.jjtGetChild(i);
			for (int i1 = 0, j1 = booleanTerm.jjtGetNumChildren(); i1 < j1; i1++) {
				booleanFactor = (ASTBooleanFactor) booleanTerm.jjtGetChild(i1);
				child = booleanFactor.jjtGetChild(0);
				if (child instanceof ASTExplicitBoolean || child instanceof ASTPredicate
						|| (child instanceof ASTSearchCondition && booleanFactor.getPostfix() != null)) {
					where.addElement(toWhereItem(booleanFactor, child, getConnector(
							booleanFactor, 1)));
				} else if (child instanceof ASTSearchCondition && booleanFactor.getPostfix() == null) {
					whereTmp = new Vector();
					extWhere.addElement(whereTmp);
					ASTSearchCondition subCondition = (ASTSearchCondition) child;
					ASTBooleanTerm subTerm;
					ASTBooleanFactor subFactor;
					for (t = 0, tt = subCondition.jjtGetNumChildren(); t < tt; t++) {
						subTerm = (ASTBooleanTerm) subCondition.jjtGetChild(t);
						for (ll = 0, w = subTerm.jjtGetNumChildren(); ll < w; ll++) {
							subFactor = (ASTBooleanFactor) subTerm.jjtGetChild(ll);
							whereTmp.addElement(toWhereItem(subFactor, subFactor.jjtGetChild(0),
									getConnector(subFactor, 2)));

						}
					}
					where = new Vector();
					extWhere.addElement(where);
				} else {
					throw new ReloadQueryException("Unexpected node '" + child.getClass().getName()
							+ "' in search condition!");
				}
			}
		}

		// Empty groups, such as the one opened after a trailing parenthesised factor, are removed.
		i = extWhere.size();
		while (--i >= 0) {
			where = (Vector) extWhere.elementAt(i);
			if (where.size() == 0) {
				extWhere.removeElementAt(i);
			}
		}
	}

	/**
	 * Returns {left, operator, right, connector}, with nulls read as "". A predicate puts the
	 * prefix before the left side and the postfix after the right side. An explicit boolean or a
	 * search condition puts all of its text in slot 0 and leaves slots 1 and 2 as "". Example:
	 * prefix NOT on "a > 5" gives {"NOT a", ">", "5", connector}.
	 */
	private static final String[] toWhereItem(ASTBooleanFactor booleanFactor, Node child10, String connector)
			throws ReloadQueryException {
		String[] rtn = {"", "", "", ""};

		if (child10 instanceof ASTExplicitBoolean) {
			ASTExplicitBoolean explBool = (ASTExplicitBoolean) child10;
			if (booleanFactor.getPrefix() != null) {
				rtn[0] = booleanFactor.getPrefix() + " " + explBool.getValue();
			} else {
				rtn[0] = explBool.getValue();
			}
			if (booleanFactor.getPostfix() != null) {
				rtn[0] = rtn[0] + " " + booleanFactor.getPostfix();
			}
		} else if (child10 instanceof ASTPredicate) {
			ASTPredicate predicate = (ASTPredicate) child10;
			if (booleanFactor.getPrefix() != null) {
				rtn[0] = booleanFactor.getPrefix() + " " + (predicate.getLeftExpression() != null? predicate.getLeftExpression(): "");
			} else {
				rtn[0] = (predicate.getLeftExpression() != null? predicate.getLeftExpression(): "");
			}
			rtn[1] = (predicate.getOperator() != null? predicate.getOperator(): "");
			if (booleanFactor.getPostfix() != null) {
				rtn[2] = (predicate.getRightExpression() != null? predicate.getRightExpression(): "") + " " + booleanFactor.getPostfix();
			} else {
				rtn[2] = (predicate.getRightExpression() != null? predicate.getRightExpression(): "");
			}
		} else if (child10 instanceof ASTSearchCondition) {
			ASTSearchCondition searchCondition = (ASTSearchCondition) child10;
			if (booleanFactor.getPrefix() != null) {
				rtn[0] = booleanFactor.getPrefix() + " " + (searchCondition.getExpression() != null? searchCondition.getExpression(): "");
			} else {
				rtn[0] = (searchCondition.getExpression() != null? searchCondition.getExpression(): "");
			}
			if (booleanFactor.getPostfix() != null) {
				rtn[0] = rtn[0] + " " + booleanFactor.getPostfix();
			}
		} else {
			throw new ReloadQueryException("Unexpected node '" + child10.getClass().getName()
					+ "' in search condition!");
		}

		rtn[3] = connector;

		return rtn;
	}

	private static final String getConnector(ASTBooleanFactor booleanFactor, int nx)
			throws ReloadQueryException {
		Node node1 = booleanFactor;
		Node node2 = null;
		ASTBooleanFactor tmpBooleanFactor;

		while (!(node1 instanceof ASTWhereClause)) {
			node2 = node1.jjtGetParent();
			int i = node2.jjtIndexOf(node1);
			if (i < node2.jjtGetNumChildren() - 1) {
				if (nx == 1) {
					if (node2 instanceof ASTSearchCondition) {
						tmpBooleanFactor = (ASTBooleanFactor) node2.jjtGetChild(i + 1).jjtGetChild(0);
						if (tmpBooleanFactor.jjtGetChild(0) instanceof ASTSearchCondition
								&& tmpBooleanFactor.getPostfix() == null) {
							return "OR" + (tmpBooleanFactor.getPrefix() != null ? " NOT" : "");
						} else {
							return "OR";
						}
					} else if (node2 instanceof ASTBooleanTerm) {
						tmpBooleanFactor = (ASTBooleanFactor) node2.jjtGetChild(i + 1);
						if (tmpBooleanFactor.jjtGetChild(0) instanceof ASTSearchCondition
								&& tmpBooleanFactor.getPostfix() == null) {
							return "AND" + (tmpBooleanFactor.getPrefix() != null ? " NOT" : "");
						} else {
							return "AND";
						}
					} else {
						throw new ReloadQueryException("Brench in other node '" + node2.getClass().getName()
								+ "'!");
					}
				} else if (nx == 2) {
					if (node2 instanceof ASTSearchCondition) {
						return "OR";
					} else if (node2 instanceof ASTBooleanTerm) {
						return "AND";
					} else {
						throw new ReloadQueryException("Brench in other node '" + node2.getClass().getName()
								+ "'!");
					}
				}
			}

			node1 = node2;
			if (node1 instanceof ASTSearchCondition) {
				nx--;
			}
		}

		return "AND";
	}

	/**
	 * Restores the query from the saved vectors: queryTables to vTables, selectColumnList to vSelCols,
	 * queryJoins to vPsqlJoin and extWhere to vSCGrps. It then clears group by, order by,
	 * and/having, union and the where overrides, and takes bDistinct from parsedDistinct.
	 */
	private void restoreSavedQuery() {
		// The reloaded lists replace the current ones element by element, so other holders of
		// these vectors see the new content.
		replaceElements(vTables, queryTables);
		replaceElements(vSelCols, selectColumnList);
		vGroupbySelCols.removeAllElements();
		vOrderbySelCols.removeAllElements();
		replaceElements(vPsqlJoin, queryJoins);
		replaceElements(vSCGrps, extWhere);
		sAndExpression = null;
		vAndExpression.removeAllElements();
		sHavingExpression = null;
		vHavingExpression.removeAllElements();
		vUnion.removeAllElements();
		sExtWhere = null;
		sReplWhere = null;
		altWhereClause = null;
		userDefinedQueryStmt = "";
		bDistinct = parsedDistinct;
		disconnect = null;
	}

	/**
	 * Replace the content of the first vector with the elements of the second one.
	 */
	private void replaceElements(Vector vec1, Vector vec2) {
		int n;
		if (vec1 != null) {
			vec1.removeAllElements();
		} else {
			vec1 = new Vector();
		}
		for (n = 0; n < vec2.size(); n++) {
			vec1.addElement(vec2.elementAt(n));
		}
	}

	/**
	 * Add field to select columns by resource of the field. In the api are exists two sort of fields - query field and
	 * field that is witch is attached to table or view. Implementation of changes for querry field are in the JetUQueryField
	 * class.
	 * @param resEntity    resource entity of the field
	 * @param mappingName  name of the field
	 * @return PsqlSelColumn added field
	 */
	public PsqlSelColumn addUFieldByName(JetUResourceEntity resEntity, String mappingName) {
		// Query fields are merged into this query, and for them the result is null even when the
		// merge takes place, since those helpers always return null.
		if (resEntity instanceof JetUFldQueryField) {
			return addUFldQueryFieldEntity((JetUFldQueryField)resEntity, mappingName);
		} else
		if (resEntity instanceof JetUFmlQueryField) {
			return addUFmlQueryFieldEntity((JetUFmlQueryField)resEntity, mappingName);
		} else
		if (resEntity instanceof JetUField) {
			return addUFieldEntity((JetUField)resEntity, mappingName, null);
		} else
		if (resEntity instanceof JetUFormula) {
			return addUFormulaByName(mappingName);
		}

		return null;
	}

	/**
	 * Add field to select columns by resource name of the field. In the api are exists two sort of fields - query field and
	 * field that is witch is attached to table or view. Implementation of changes for querry field are in the JetUQueryField
	 * class.
	 * @param resName			resource name of field
	 * @return PsqlSelColumn added field
	 */
	public PsqlSelColumn addUFieldByName(String resName) {
		// Lookups return null while universe is null.
		if ((resName != null) && (universe != null)) {
			JetUResourceEntity resources;
			JetUDatabase database = getDatabase();

			if (database == null) {
				return null;
			}

			if ((resources = database.getResourceByName(resName)) == null) {
				return null;
			}

			if (resources instanceof JetUFldQueryField) {
				return addUFldQueryFieldEntity((JetUFldQueryField)resources, resName);
			} else
			if (resources instanceof JetUFmlQueryField) {
				return addUFmlQueryFieldEntity((JetUFmlQueryField)resources, resName);
			} else
			if (resources instanceof JetUField) {
				return addUFieldEntity((JetUField)resources, resName, null);
			} else
			if (resources instanceof JetUFormula) {
				return addUFormulaByName(resName);
			}
		}

		return null;
	}

	/**
	 * Remove query field
	 */
	public PsqlSelColumn removeQueryFieldByName(String resName) {
		if ((resName != null) && (universe != null)) {
			JetUResourceEntity resources;
			JetUDatabase database = getDatabase();

			if (database == null) {
				return null;
			}

			if ((resources = database.getResourceByName(resName)) == null) {
				return null;
			}

			// Only query fields can be removed by name here; other resources return null.
			if (resources instanceof JetUQueryField) {
				return removeQueryField((JetUQueryField) resources);
			}
		}

		return null;
	}

	/**
	 * Remove link to sql column on the query entity
	 * @param psqlSelColumn column to remove
	 */
	public PsqlSelColumn removeQueryField(PsqlSelColumn psqlSelColumn) {
		PsqlSelColumn column = null;
		if (psqlSelColumn != null) {
			// Removes the selected column with the same mapping name, and returns it, or null when
			// none matches.
			column = PsqlSelColumn.getSelColByMappingName(vSelCols, psqlSelColumn.getMappingName());
			if (column != null) {
				vSelCols.removeElement(column);
			}
		}
		return column;
	}

	/**
	 * Remove link to sql column on the query field from select statement
	 * @param queryEntity query field to remove
	 */
	public PsqlSelColumn removeQueryField(JetUQueryField queryEntity) {
		if (queryEntity == null) {
			return null;
		}
		return removeQueryField(queryEntity.getPsqlSelColumn());
	}

	/**
	 * Add formul to query columns by the name of the formul
	 * @param resName resource name of the formula
	 */
	public RptPsqlFormulaColumn addUFormulaByName(String resName) {
		if ((resName != null) && (universe != null)) {
			JetUDatabase db;

			if ((db = getDatabase()) == null) {
				return null;
			}

			// The formula is added only when no formula column for it exists yet.
			return addUFormula(db.getFormulaByResourceName(resName));
		}
		return null;
	}

	/**
	 * Merged the queries by the name of query.
	 * @param resName - the name of concatenated query
	 * @return true if the query was merged
	 */
	public boolean mergeWithUQueryByName(String resName) {
		if ((resName != null) && (universe != null)) {
			JetUQuery uquery;
			JetUDatabase database = getDatabase();

			if (database == null) {
				return false;
			}

			// The query is looked up in the query's database and merged; false when it or its
			// query object is missing.
			if ((uquery = database.GetQueryByResourceName(resName)) != null) {
				RptPsqlQuery query = uquery.getPsqlQuery();

				if (query == null) {
					return false;
				}

				return merge(query);
			}
		}
		return false;
	}

	/**
	 * Return vector with PsqlTable objects
	 */
	public Vector getPsqlTables(){
		return vTables;
	}

	public boolean merge(RptPsqlQuery psqlQueryNew){
		// Merges without duplicate columns and refuses a query merged before.
		return mergeQuery(psqlQueryNew, true, false);
	}

	public void addPsqlTable(PsqlTable table){
		if(table != null){
			vTables.addElement(table);
		}
	}

	//******************************************************************************************************************
	private boolean mergeQuery(RptPsqlQuery psqlQueryNew, boolean rejectMergedQuery,
			boolean addDuplicateColumns) {

		if(psqlQueryNew == null || psqlQueryNew == this){
			return false;
		}

		// resolveAll runs only while resolved is false.
		if (!resolved) {
			resolveAll();
		}

		// A query already merged (the same instance or the same mapping name) is refused when
		// rejectMergedQuery is set, as merge() sets it, and nothing changes. A new query is
		// recorded in fieldQueryEntities so a repeat merge is caught.
		if(isMergedBefore(psqlQueryNew)){
			if(rejectMergedQuery){
				return false;
			}
		}else{
			fieldQueryEntities.addElement(psqlQueryNew);
		}

		PsqlSelColumn psqlSelColumn = null;
		PsqlJoin psqlJoin = null;
		Vector v1 = null;

		int ii = 0;
		// The merge works on a copy of the other query, so its objects are never shared with this
		// one.
		RptPsqlQuery psqlQuery = psqlQueryNew.getCopy();

		//  Look for new tables to add and add them to cumulative table vector
		v1 = psqlQuery.getPsqlTablesVector();
		int j1 = v1.size();
		for (int i1 = 0; i1 < j1; i1++) {
			PsqlTable psqlT = (PsqlTable) v1.elementAt(i1);
			// Tables are added only when no equal table is already present.
			if (PsqlTable.getTableByTable(vTables, psqlT) == null){
				vTables.addElement(psqlT.getCopy());
			}
		}

		v1 = psqlQuery.getSelColsVector();
		j1 = v1.size();
		for (int i1 = 0; i1 < j1; i1++) {
			psqlSelColumn = (PsqlSelColumn) v1.elementAt(i1);
			// A column is skipped when the same table.column is already selected, unless
			// duplicates are allowed; copies are tied to this query's tables and lose their
			// mapping name.
			if(addDuplicateColumns || PsqlSelColumn.getSelColByDBColumnName(vSelCols,
					psqlSelColumn.getTableName() + "." + psqlSelColumn.getName()) == null){
				if(!(psqlSelColumn instanceof RptPsqlFormulaColumn)){
					psqlSelColumn = ((PsqlSelColumn) v1.elementAt(i1)).getCopy(vTables);
					psqlSelColumn.table = PsqlTable.getTableByTable(vTables, psqlSelColumn.getPsqlTable());
				}else{
					psqlSelColumn = ((RptPsqlFormulaColumn) psqlSelColumn).getFmlColumnCopy(vTables);
				}
				psqlSelColumn.setMappingName(null);
				vSelCols.addElement(psqlSelColumn);
			}
		}

		v1 = psqlQuery.getPsqlJoinsVector();
		j1 = v1.size();
		for (int i1 = 0; i1 < j1; i1++) {
			psqlJoin = (PsqlJoin) v1.elementAt(i1);
			psqlJoin = psqlJoin.getCopy();
			vPsqlJoin.addElement(psqlJoin);


			// Each copied join is pointed at the matching table of this query, with the table's
			// new index and the column of the same name.
			PsqlTable psqlTmp = PsqlTable.getTableByTable(vTables, psqlJoin.getTableFrom());
			ii = vTables.indexOf(psqlTmp);
			if(ii >= 0){
				psqlJoin.setIndexOfTableFrom(ii);
			}
			psqlJoin.setTableFrom(psqlTmp);
			psqlJoin.setColumnFrom(psqlTmp.getColumnByName(psqlJoin.getColumnFrom().getName()));

			psqlTmp = PsqlTable.getTableByTable(vTables, psqlJoin.getTableTo());
			ii = vTables.indexOf(psqlTmp);
			if(ii >= 0){
				psqlJoin.setIndexOfTableTo(ii);
			}
			psqlJoin.setTableTo(psqlTmp);
			psqlJoin.setColumnTo(psqlTmp.getColumnByName(psqlJoin.getColumnTo().getName()));
		}

		v1 = psqlQuery.getAndExpressionVector();
		j1 = v1.size();
		String s = null;
		// Example: when this query has and-entries and the merged query's first logic entry is
		// "or", that entry becomes "and or"; an empty or null one becomes "and".
		if(vAndExpression.size() > 0 && j1 > 0){
			s = (String) v1.elementAt(0);
			if(s != null){
				if(s.length() == 0){
					s = "and";
				}else{
					s = "and " + s;
				}
			}else{
				s = "and";
			}
		}

		// The merged query's and-expressions are appended in order; the first logic entry takes
		// the connector computed above when one is needed.
		for (int i1 = 0; i1 < j1; i1++) {
			vAndExpression.addElement((i1 == 0 && s != null) ? s : (String) v1.elementAt(i1));
		}

		// The merged query's connection is taken only when this query has none.
		if(connectionName == null || connectionName.length() == 0){
			connectionName = psqlQuery.getConnectionName();
			uConnection = psqlQuery.getUConnection();
		}

		whereOverridden = true;

		return true;
	}

	private boolean isMergedBefore(RptPsqlQuery psqlQueryNew){
		if(psqlQueryNew == null){
			return false;
		}
		RptPsqlQuery tmp;
		// Queries count as merged when they are the same object or have the same mapping name.
		for (int i = 0, j = fieldQueryEntities.size(); i < j; i++) {
			tmp = (RptPsqlQuery) fieldQueryEntities.elementAt(i);
			if(tmp == psqlQueryNew){
				return true;
			}
			if(DbTools.isStringSame(tmp.getMappingName(), psqlQueryNew.getMappingName())){
				return true;
			}
		}
		return false;
	}

	//******************************************************************************************************************
	public PsqlSelColumn addUFieldEntity(JetUField uField, String superMappingName, String correlationName) {
		if(uField == null){
			return null;
		}
		JetUDatabase db = getDatabase();
		// The field's own connection is looked up by name and then becomes this query's
		// connection.
		JetUConnection uConn = db.getConnectionByResourceName(uField.getConnectionName());

		if(uConn == null){
			return null;
		}

		JetUTableView uTable = uConn.GetTableOrViewByResourceName(uField.getTable().getResourceName());

		if(uTable == null){
			return null;
		}

		connectionName = uConn.getResourceName();
		uConnection = uConn;
		PsqlTable table = null;

		String tName = uTable.getQualifier();
		String owner = uTable.getOwner();
		String resN = uTable.getResourceName();

		// An existing table with the same qualifier, owner, resource name and correlation name is
		// reused; otherwise one is built from the universe table.
		table = PsqlTable.getTableByName(vTables, tName, owner, resN, correlationName, true);

		if(table == null){
			table = RptPsqlTools.UTableToPsqlTable(uTable, isShowMappingName());
			if(table != null){
				if(correlationName != null){
					table.setCorrelationName(correlationName);
				}
				vTables.addElement(table);
			}
		}

		PsqlSelColumn column = new PsqlSelColumn(
			table,                                                                 // table
			uField.getFldName(),                                                   // columnName
			uField.getSqlType(),                                                   // sqlType
			null,                                                                // columnAlias
			uField.getPrecision(),                                                 // displaySize
			uField.getPrecision(),                                                 // precision
			uField.getScale(),                                                     // scale
			10,                                                                  // type of displaySize
			uField.getNullable(),                                                  // nullableFlag
			null,                                                                // fmlName
			uField.getArray()                                                      // dimension
			);
		column.table = table;

		// The field's resource name is kept as the super mapping name, which resolveColumns uses
		// to match columns for ver above 0.
		column.setSuperMappingName(uField.getResourceName());

		vSelCols.addElement(column);
		whereOverridden = true;

		return column;
	}

	public PsqlSelColumn addUFieldEntity(PsqlTable table, PsqlColumn psqlColumn) {
		// Builds a selected column from a table column without any universe lookup and marks the
		// where clause stale.
		PsqlSelColumn column = new PsqlSelColumn(
				table,                        // table
				psqlColumn.getName(),         // columnName
				psqlColumn.getType(),         // sqlType
				null,                         // columnAlias
				psqlColumn.getPrecision(),    // displaySize
				psqlColumn.getPrecision(),    // precision
				psqlColumn.getScale(),        // scale
				10,                           // type of displaySize
				psqlColumn.getNullable(),     // nullableFlag
				null,                         // fmlName
				psqlColumn.getArray()         // dimension
				);
		column.setSuperMappingName(psqlColumn.getMappingName());
		column.table = table;
		vSelCols.addElement(column);
		whereOverridden = true;
		return column;
	}



	/**
	 * 若计算公式尚未在选择列中，则加入该计算公式。
	 */
	public RptPsqlFormulaColumn addUFormula(JetUFormula arg) {
		// Adds the formula only when no formula column for it is already selected; returns null
		// otherwise.
		if (arg == null ) return null;
		JetUFormula formula = arg ;
    if (formula != null) {
    	if (RptPsqlTools.getPsqlFmlCol(vSelCols, formula)==null) {
				return addUFormulaEntity(formula);
		  }
		}

		return null;
	}

	public RptPsqlFormulaColumn addUFormulaEntity(JetUFormula p_formula) {
		if (p_formula == null) return null;
		JetUDatabase database = getDatabase();
		// 增加计算公式所涉及的所有表
		Vector psqlTables = RptPsqlTools.getRefTablesOfFormula(universe, p_formula);
		// Every table the formula refers to is added when no table with that qualifier, owner and
		// name is present.
		for (int i=0, nN=psqlTables.size(); i<nN; i++) {
			JetUTableView psqlTable = (JetUTableView)psqlTables.elementAt(i);
			if (psqlTable != null) {
				String sQualifierName = psqlTable.getQualifier();
				String sOwnerName     = psqlTable.getOwner();
	  		String sTableName     = psqlTable.getTableName();

		    // 表已经在表列表里，则不用再放了
	    	if (PsqlTable.getTableByName(vTables, sQualifierName, sOwnerName, sTableName, false) == null) {
			    PsqlTable psqlTabPtr = RptPsqlTools.UTableToPsqlTable(psqlTable, isShowMappingName());
			    if (psqlTabPtr != null) {
				    vTables.addElement(psqlTabPtr);
			    }
		    }
		  }
		}

		// The new column is added before its references are walked, so a formula reached again
		// through a reference already has a column and is not added twice.
		RptPsqlFormulaColumn  psqlFormuPtr = new RptPsqlFormulaColumn(p_formula);
		vSelCols.addElement(psqlFormuPtr);

		Vector fields = DbTools.concatVectors(p_formula.getRefDbFld(), p_formula.getRefFormuFld());
		for(int i=0,nCount=fields.size();i<nCount;i++) {
		  String resourceName = (String)fields.elementAt(i);
		  if (resourceName != null) {
		    JetUResourceEntity entity = database.getResourceByName(resourceName);
			  if ( entity != null) {
			     // Referenced database fields are added when their table.field is not selected,
			     // referenced query fields merge their query, and referenced formulas are added
			     // recursively.
			     if (entity instanceof JetUField) {
			       JetUField field = (JetUField)entity;
			       String fldSignature = new StringBuffer().append(field.getTable().getTableName()).append(".").append(field.getFldName()).toString();
				     if (PsqlSelColumn.getSelColByDBColumnName(vSelCols,fldSignature)== null) {
					     addUFieldEntity(field,field.getResourceName(),null);
				     }
			       
			     }else if (entity instanceof JetUQueryField) {
			       merge(((JetUQueryField)entity).getQuery().getPsqlQuery());
			       
			       
			     }else if (entity instanceof JetUFormula) {
			       JetUFormula formula=(JetUFormula)entity;		
						if (RptPsqlTools.getPsqlFmlCol(vSelCols, formula)==null) {
							addUFormulaEntity(formula);
						}
			       
			     }

			  }
		  }
	  }

		whereOverridden = true;
		return psqlFormuPtr;
	}

	public PsqlSelColumn addUFldQueryFieldEntity(JetUFldQueryField field,String fldName){
		if (field == null) return null;

		// Merges the field's whole query; no single column is returned.
		RptPsqlQuery query = field.getQuery().getPsqlQuery();
		merge(query);
		
		return null;

	}

	public PsqlSelColumn addUFmlQueryFieldEntity(JetUFmlQueryField field,String fldName){
		if (field == null) return null;
		RptPsqlQuery query = field.getQuery().getPsqlQuery();
		merge(query);
		
		return null;

	}


	/**
	 * 将指定的表名替换成新的表名（批处理）
	 * @param sOldTableName :被替换的表名
	 * @param sTableName	:新的表名
	 */
	public boolean replaceTabName( String sOldTableName, String sTableName ) {
		// Renames tables by mapping name and columns by table name, ignoring case; true when
		// anything changed.
		int i, nN;
		boolean flag = false;

		Vector tables = getPsqlTables();

		nN = (tables == null) ? 0 : tables.size();
		for ( i = 0; i < nN; i++ ) {
		  PsqlTable table = (PsqlTable)tables.elementAt(i);
		  if (table.getMappingName().equalsIgnoreCase(sOldTableName)) {
		     table.setMappingName(sTableName);
			   flag = true;
		  }
		}

		nN = (vSelCols == null) ? 0 : vSelCols.size();
		for ( i = 0; i < nN; i++ ) {
		  PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
		  if (column.sTableName.equalsIgnoreCase(sOldTableName)) {
		     column.sTableName = sTableName;
			   flag = true;
		  }
		}

		return flag;
	}

  public boolean replaceFldName(String sOldName, String sNewName) {
    // Renames a field or parameter in every condition text, table column and selected column. The
    // UniverseUtil replace calls return null when nothing changed; each text gets the name replace
    // and then the parameter replace.
    if(! resolved) resolveAll();
    boolean flag = false;
    String tmpName;

    // sExtWhere
    if (this.sExtWhere != null) {
	    tmpName = UniverseUtil.replaceName(this.sExtWhere,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sExtWhere = tmpName;
		    flag = true;
	    }
	    tmpName = UniverseUtil.replaceParamName(this.sExtWhere,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sExtWhere = tmpName;
		    flag = true;
	    }
    }

    // sReplWhere
    if (this.sReplWhere != null) {
	    tmpName = UniverseUtil.replaceName(this.sReplWhere,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sReplWhere = tmpName;
		    flag = true;
	    }
	    tmpName = UniverseUtil.replaceParamName(this.sReplWhere,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sReplWhere = tmpName;
		    flag = true;
	    }
    }

    int nN;
    Vector fields;

    // vTables
    nN = (vTables == null) ? 0 : vTables.size();
    for ( int i = 0; i < nN; i++ ) {
    	fields = ((PsqlTable)vTables.elementAt(i)).getColumns();
	    int nM = (fields == null) ? 0 : fields.size();
	    for ( int j = 0; j < nM; j++ ) {
		    PsqlColumn column = (PsqlColumn)fields.elementAt(j);
	    	  if(column.getMappingName().equalsIgnoreCase(sOldName)) {
		      column.setMappingName(sNewName);
		      flag = true;
	      }
	    }
    }

    // sAndExpression
    if (this.sAndExpression != null) {
	    tmpName = UniverseUtil.replaceName(this.sAndExpression,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sAndExpression = tmpName;
		    flag = true;
	    }
	    tmpName = UniverseUtil.replaceParamName(this.sAndExpression,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sAndExpression = tmpName;
		      flag = true;
	    }
    }

    // vAndExpression
    nN = (vAndExpression == null) ? 0 : vAndExpression.size();
    // Changed entries are removed and reinserted at the same index, so the order of the and-vector
    // stays the same.
    for ( int i = nN - 1; i >= 0; i-- ) {
	  	String szMapping = (String)vAndExpression.elementAt(i);
	  	tmpName = UniverseUtil.replaceName(szMapping,sOldName, sNewName);
	    if (tmpName != null) {
		    vAndExpression.removeElementAt(i);
		    szMapping = tmpName;
	      tmpName = UniverseUtil.replaceParamName(szMapping,sOldName, sNewName);
	      if (tmpName != null) {
		      vAndExpression.insertElementAt(tmpName, i);
	      }
	    	  else {
		      vAndExpression.insertElementAt(szMapping, i);
	  	  }
	      flag = true;
		      }
	    else {
		    tmpName = UniverseUtil.replaceParamName(szMapping,sOldName, sNewName);
		  if (tmpName != null) {
			  vAndExpression.removeElementAt(i);
			  vAndExpression.insertElementAt(tmpName, i);
			  flag = true;
			  }
		  }
	    }

    // sHavingExpression
    if (this.sHavingExpression != null) {
	    tmpName = UniverseUtil.replaceName(this.sHavingExpression,sOldName, sNewName);
	    if (tmpName != null) {
		    this.sHavingExpression = tmpName;
		    flag = true;
		  }
	    tmpName = UniverseUtil.replaceParamName(this.sHavingExpression,sOldName, sNewName);
	      if (tmpName != null) {
		    this.sHavingExpression = tmpName;
		  flag = true;
			}
		}

		// vHavingExpression
	  nN = (vHavingExpression == null) ? 0 : vHavingExpression.size();
	  for ( int i = 0;i < nN; i++ ) {
	  		String szMapping = (String)vHavingExpression.elementAt(i);
	    tmpName = UniverseUtil.replaceName(szMapping,sOldName, sNewName);
	      if (tmpName != null) {
		    vHavingExpression.removeElement(szMapping);
		    szMapping = tmpName;
	      tmpName = UniverseUtil.replaceParamName(szMapping,sOldName, sNewName);
	      if (tmpName != null) {
		      vHavingExpression.insertElementAt(tmpName, i);
	      }
	    	else {
		      vHavingExpression.insertElementAt(szMapping, i);
	  	  }
	      flag = true;
    }
      else {
	    	tmpName = UniverseUtil.replaceParamName(szMapping,sOldName, sNewName);
	    	if (tmpName != null) {
		  	  vHavingExpression.removeElement(szMapping);
		    	vHavingExpression.insertElementAt(tmpName, i);
		    	flag = true;
			}
		}
	}

	nN = vSelCols==null ? 0: vSelCols.size();
	// Columns without a super mapping name are renamed by formula name or, for computed columns,
	// by mapping name; others by super mapping name.
	for(int i=0; i < nN; i++) {
	  PsqlSelColumn col = (PsqlSelColumn)vSelCols.elementAt(i);
		if(col.getSuperMappingName() == null){
			if(col instanceof RptPsqlFormulaColumn){
				if(sOldName.equalsIgnoreCase(col.getName())){
					((RptPsqlFormulaColumn)col).setUFormulaEntity((JetUFormula)uConnection.getDatabase().getResourceByName(sNewName));
					col.setSuperMappingName(sNewName);
					col.setName(sNewName);
				}
			}else if(col.isCompCol()&&col.getMappingName().equalsIgnoreCase(sOldName)){// complex field
				col.mappingName=sNewName;
			}
		}else if(col.getSuperMappingName().equalsIgnoreCase(sOldName)){
			col.setSuperMappingName(sNewName);
			flag = true;
				}
			// Each condition of the column is rewritten in place with both replacements.
			Vector condVect = col.getConditionsVector();
	    int mm = condVect==null ? 0: condVect.size();
			for(int jj=mm-1; jj>=0; jj--) {
				boolean substituted = false;
		String limit = (String)condVect.elementAt(jj);
		if (limit != null) {
	  	  tmpName = UniverseUtil.replaceName(limit,sOldName, sNewName);
	  	    if (tmpName != null) {
		  	    limit = tmpName;
		  	    substituted = true;
		  	    flag = true;
	  	    }
          tmpName = UniverseUtil.replaceParamName(limit,sOldName, sNewName);
          if (tmpName != null) {
            limit = tmpName;
		        substituted = true;
		        flag = true;
		  }
		    }
		    if (substituted) {
	  	    condVect.removeElementAt(jj);
	  	    condVect.insertElementAt(limit,jj);
		    }
		  }
	  }

    return flag;
  }

	/**
		  * 复制此Query对象
		  */
	public RptPsqlQuery getCopy() {
		RptPsqlQuery query = new RptPsqlQuery();
    // The original is resolved first so the copy starts from checked tables and columns.
    if(! resolved) resolveAll();
		query.ver = ver;
		query.loadedJetQuery = loadedJetQuery;
		query.universe = universe;
		query.dataSourceName = dataSourceName;
		query.mappingName = mappingName;

		// add condition where
		query.sExtWhere = sExtWhere;
		query.sReplWhere = sReplWhere;
		query.altWhereClause = altWhereClause;

		query.bDistinct = bDistinct;
		query.bIgnorePredicateIfParamIsNull = bIgnorePredicateIfParamIsNull;
		query.rptUserName = rptUserName;
		query.username = username;
		query.password = password;
		query.share= share;


	  // Tables are copied one by one, and columns are copied against the new table list so they
	  // point to the copies.
	  int nCount = vTables.size();
		query.vTables = new Vector(nCount);
		for ( int i = 0; i < nCount; i++ ) {
 			PsqlTable table = (PsqlTable)vTables.elementAt(i);
			query.vTables.addElement(table.getCopy());
			}

	  // constrain 条件
		Vector groupVect, newGroup;
		// Groups are copied down to their string arrays, so editing the copy's groups leaves the
		// original alone.
		int nG = vSCGrps==null? 0: vSCGrps.size(), nG2;
		for(int i=0; i<nG; i++) {
		  groupVect = (Vector)vSCGrps.elementAt(i);
			nG2 = groupVect==null ? 0: groupVect.size();
			if (nG2 > 0) {
	   		 newGroup = new Vector(nG2);
			    for(int j=0; j<nG2; j++) {
			      String[] group = (String[])groupVect.elementAt(j);
			      nCount = group.length;
			      String[] newgp = new String[nCount];
			      for(int  k = 0; k < nCount; k++) {
			        newgp[k] = group[k];
			      } // for int k
			      newGroup.addElement( newgp );
			    } // for j
			    if(query.vSCGrps == null)
			        query.vSCGrps = new Vector(1);
			    query.vSCGrps.addElement(newGroup);
				} // if  nG2 > 0
		} // for int i

		query.sAndExpression = sAndExpression;
		// The and and having vectors are cloned, which copies the list but shares its string
		// elements.
		query.vAndExpression = (vAndExpression == null) ? null : (Vector)vAndExpression.clone();

		query.sHavingExpression = sHavingExpression;
		query.vHavingExpression = (vHavingExpression == null) ? null : (Vector)vHavingExpression.clone();

		query.userDefinedQueryStmt = userDefinedQueryStmt;

		query.bStateOfUnqualifiedName = bStateOfUnqualifiedName;
		query.bStateOfJoinOnForeignKeys = bStateOfJoinOnForeignKeys;
		query.bStateOfJoinOnPrimaryKey = bStateOfJoinOnPrimaryKey;
		query.bStateOfJoinOnLikeName = bStateOfJoinOnLikeName;
		query.bStateOfProhibitCartesianProducts = bStateOfProhibitCartesianProducts;
		query.bStateOfShowTableNames = bStateOfShowTableNames;
		query.bShowMappingName = bShowMappingName;

		query.objConnectInfo=objConnectInfo;
		query.uConnection=uConnection;
	    query.connectionName = connectionName;


	    // The copy lists this query among its merged queries, so merging this query into the copy
	    // is refused.
	    query.fieldQueryEntities= (Vector)fieldQueryEntities.clone();
	    query.fieldQueryEntities.addElement(this);

	    nCount = vSelCols.size();
		for (int i=0; i< nCount; i++) {
	PsqlSelColumn col = (PsqlSelColumn)vSelCols.elementAt(i);
			if (col != null) query.vSelCols.addElement(col.getCopy(query.vTables));
		}

		// 表连接 query.vPsqlJoin.addElement( ptr ) 都得用getCopy()方法
		PsqlJoin join;
		nCount = vPsqlJoin.size();
		for(int i=0; i<nCount; i++) {
		 	join = (PsqlJoin)vPsqlJoin.elementAt(i);
		 	// Unresolved joins are not copied; updateJoins then ties the copied joins to the
		 	// copy's tables.
		 	if(join != null && !join.isNotResolved()) {
			 	query.vPsqlJoin.addElement(join.getCopy());
	}
		} // int i

   query.updateJoins();

		query.resolveFormulaColumns();


	  // Union
	  nCount = vUnion.size();
	  query.vUnion = new Vector(nCount);
	  for(int i=0;i<nCount;i++) {
		query.vUnion.addElement(((PsqlUnion)vUnion.elementAt(i)).getCopy() );
	  }

   query.fieldList = fieldList;

	  return query;
	}


	/**
	 * 为查询对象获得其相应的数据库连接对象
	 * return 相应的数据库连接对象， 若无相应的连接对象则返回null
	 */
	public JetUConnection getUConnection (){
		// A stored connection wins. Otherwise the tables are searched from last to first for a
		// universe table with a connection, and the database's default connection is the last
		// choice.
		if (uConnection != null) return uConnection;
		JetUConnection conn = null;
		for(int i = vTables.size( ) -1; i >= 0;  i-- ){
			PsqlTable tbl = (PsqlTable)vTables.elementAt( i );
			if ( tbl != null) {
				JetUTableView table = getDatabase().GetTableOrViewByRealName(tbl.getConnection( ), tbl.getName( ));
				if ( table != null) {
					conn = table.getConnection( );
					if (conn != null) {
					   return conn;
					}
				}
			}
		}
		if (universe != null) {
			conn = getDatabase().getConnection( );
		}
		return conn;
	}


	/**
	 * get connection name
	 * return connection name
	 */
	public String getConnectionName(){
	  return connectionName;
	}

	/**
	* 将sSQL中以@开头的资源名替换为加引号的表名.字段名
	*
	* 输入：	sSQL 旧的SQL
	* 输出：	替换后的SQL语句
	*/
	private String replaceResourceNames(String sSQL) {
		// Empty or blank SQL is returned unchanged, and so is SQL under the object protocol.
		// Otherwise every @name is rewritten through resolveResourceName.
		if(StringTools.nullOrAllSpaces(sSQL) || isMirevoObjProtocal()) return sSQL;

		StringBuffer sB = new StringBuffer();
		final int START = 0;
		final int MAPPING_RESOURCE_NAME = 1;
		final int QUOTED_MAPPING_RESOURCE_NAME = 2;

		String sNameBuf = null;
		int nInternalState = START;

		// 初始化
		sB.setLength(0);
		StringBuffer buf =  new StringBuffer();

		for(int i = 0, n = sSQL.length(); i < n; i++ ){
		char ch = sSQL.charAt(i);
		  switch( nInternalState ){
		      case START:
		      {
			    if ( ch == '@') {
				nInternalState = MAPPING_RESOURCE_NAME;
				buf.setLength(0); // 重置 buf 的长度
			    } else {
				sB.append( ch );
			    }
			    break;
			}

		      case MAPPING_RESOURCE_NAME:
		      {
			// The double quote is kept in buf, so resolveResourceName receives the name with its quotes and
			// strips them only for the lookup.
			if( ch == '"' ) {
			    nInternalState = QUOTED_MAPPING_RESOURCE_NAME ;
			    buf.append( ch );
			} else {
			    // find the ending of resource name, the resource name maybe
			    // have to be replaced.
			    if( Character.isLetterOrDigit( ch ) || ch == '_' ){
				buf.append( ch );
			    } else {
				nInternalState = START;
				sNameBuf = buf.toString();
						sB.append( resolveResourceName( sNameBuf ));
				i--;
			    }
			}
			break;
		      }

		      case QUOTED_MAPPING_RESOURCE_NAME:
		      {
			  buf.append( ch );
			  if( ch == '"' ) {
				nInternalState = START ;
				sNameBuf = buf.toString();
				sB.append(resolveResourceName(sNameBuf));
			  }
			  break;
		      }
		  }
	  }

	  // A name that runs to the end of the text is still resolved.
	  if (nInternalState != START ) {
		sNameBuf = buf.toString();
		sB.append( resolveResourceName( sNameBuf ) );
	  }
	  return sB.toString();
	}  // replaceResourceNames()
	

  private String resolveResourceName( String sUnquotedName ) {
    // Refreshes the quoting settings so the names come out quoted for the current connection.
    uConnection=getUConnection();
    if (uConnection!=null){
      strExtraNameChar    = getSupportInfo().getExtraNameChar();
      strQuoteChar        = getSupportInfo().getQuoteChar();
      strExtraKeywords    = getSupportInfo().getExtraKeywords();
    }
    if ( universe == null ) {
        return "@" + sUnquotedName;
    } 
    else {
      // Fields become table.field, using the mapped table name when an SQL map is set; field query
      // columns use their table name directly.
      JetUResourceEntity entity = getDatabase().getResourceByName( SqlTools.removeQuotes(sUnquotedName));
      if ( entity != null) {
        if (entity instanceof JetUField) {
          JetUField field = (JetUField)entity;
          return new StringBuffer()
          .append(DbTools.quotedWhenNeed((sqlMapInfo==null)?field.getTable().getTableName():(String)sqlMapInfo.getTabMap().get(field.getTable().getResourceName().toUpperCase()), strExtraNameChar, strQuoteChar,strExtraKeywords))
          .append(".")
          .append(DbTools.quotedWhenNeed(field.getFldName(), strExtraNameChar, strQuoteChar,strExtraKeywords)).toString();
        }else if (entity instanceof JetUFldQueryField) {
          JetUFldQueryField field = (JetUFldQueryField)entity;
          return new StringBuffer()
          .append(DbTools.quotedWhenNeed(field.getTable().getTableName(), strExtraNameChar, strQuoteChar,strExtraKeywords))
          .append(".")
          .append(DbTools.quotedWhenNeed(field.getFldName(), strExtraNameChar,  strQuoteChar,strExtraKeywords)).toString();
        }
      }
    }
    return "@" + sUnquotedName;
  }

	/* 获取参数值映像*/
  public Hashtable getParameterValuePairs(){
      // The live table is returned, so callers that change it change this query's values.
      return this.paramValues;
  }

	/* 获取参数对象映像*/
  public Hashtable getParameterObjectPairs() {
      return this.paramObjects;
  }

  /* 获取计算公式映像*/
  public Hashtable getFormulaValuePairs() {
      return this.formulaSqlByFormula;
  }
  /* Get EntityName-Formula Mapping*/
  public Hashtable getMappingNameFormulaPairs() {
      return this.formulaEntities;
  }

  /**
   * Each parsed item that stands for a parameter gets its value from paramValues, or the
   * parameter's own value when there is no entry.
   */
  private void bindParameters() {
    // 参数设置绑定
    Enumeration e = paramObjects.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      Object param = paramObjects.get(key);
      if (param != null && param instanceof JetUParameter)
         bindMappingParam(key, paramValues.get(param), (JetUParameter)param);
    }
    
      // 合并那个Query ptr的参数列表
      int nN=vUnion.size();
      // For each union query, every key it already holds is overwritten with this query's entry
      // for that key, and the union is bound in turn.
      if (nN>0) {
        Object keyMatch = null;

	      for (int i=0; i<nN; i++) {
		      PsqlUnion unionP=(PsqlUnion)vUnion.elementAt(i);
		      JetUQuery query = universe.GetQueryByResourceName(dataSourceName, unionP.getUnionQuery());
		      if (query != null) {
			      RptPsqlQuery  unionQuery = query.getPsqlQuery();
			      Enumeration er = unionQuery.paramObjects.keys();
			      while(er.hasMoreElements()) {
			        keyMatch = er.nextElement();
			        unionQuery.paramObjects.put(keyMatch,paramObjects.get(keyMatch));
		      }
		        er = unionQuery.paramValues.keys();
		        while(er.hasMoreElements()) {
			        keyMatch = er.nextElement();
			        unionQuery.paramValues.put(keyMatch,paramValues.get(keyMatch));
		        }
			      unionQuery.bindParameters();
		      } // if ( query != null )
		    } // for int i

	      return;
      } // if nN > 0
  }

    /**
     * bind parameter to JQuery parameter object
     *
     * @param obj
     * @param value
     * @param param
     */
    private void bindMappingParam(Object obj,
                                  Object value,
                                  JetUParameter param) {

        // A ParamDesc value is used before the parameter's own value. Once a value converts,
        // localId is cleared so the item goes to the server side.
        if (obj != null) {
            if (obj instanceof MappingName) {
                if (value != null && value instanceof ParamDesc) {
                    ((MappingName) obj).paramVal = getValueOfRptParameter(((ParamDesc) value).type,
                            ((ParamDesc) value).getValue(),
                            universe,
                            uConnection,
                            ((MappingName) obj).isSqlParam, getSupportInfo());
                    if (((MappingName) obj).paramVal != null) {
                        ((MappingName) obj).localId = false;
                    }
                } else {
                    ((MappingName) obj).paramVal = getValueOfRptParameter(param.type.get(),
                            param.getValue(),
                            universe,
                            uConnection,
                            ((MappingName) obj).isSqlParam, getSupportInfo());
                    if (((MappingName) obj).paramVal != null) {
                        ((MappingName) obj).localId = false;
                    }
                }
            } else // bind value expr prim
            {
                // Value expressions are bound only from ParamDesc values; isSqlParam is taken from
                // the mapping name they wrap.
                if (obj instanceof ValueExpressionPrimary) {
                    if (value != null && value instanceof ParamDesc) {
                        ((ValueExpressionPrimary) obj).paramValue = getValueOfRptParameter(((ParamDesc) value).type,
                                ((ParamDesc) value).getValue(),
                                universe,
                                uConnection,
                                ((ValueExpressionPrimary) obj).obj instanceof MappingName
                                        && ((MappingName) ((ValueExpressionPrimary) obj).obj).isSqlParam, getSupportInfo());
                    }
                }
            }
        }
    }

    /**
     * get the SQL String of a formula.
     *
     * @param fml    a formula
     * @param recFld the querysource fields
     * @param univ   the universe
     * @param conn   the uConnection
     * @return String SQL
     */
    public static String getSqlStringOfFormula(
            JetUFormula fml,
            Hashtable recFld,
            JetUUniverse univ,
            JetUJDBCConnection conn, JetUJdbcSupportInfo spInfo) {
        // Same as the full form with the date-as-string flag off.
        return getSqlStringOfFormula(fml, recFld, univ, conn, false, spInfo);
    }


    public static String getSqlStringOfFormula(
            JetUFormula fml,
            Hashtable recFld,
            JetUUniverse univ,
            JetUJDBCConnection conn, boolean dAsS, JetUJdbcSupportInfo spInfo) {
        String ss = null;
        SqlwNode whereNode = null;

        // Constant formulas are run and their value written as SQL; others are converted from
        // their SQL where tree. Without a result the text stays @name.
        if (fml.isConstant()) {
            ss = getSqlStringOfNode(fml, whereNode, recFld, univ, conn, dAsS, spInfo, "");
        } else {
            try {
                whereNode = fml.getSqlWhere();
            } catch (Exception ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }

            ss = getSqlStringOfNode(fml, whereNode, recFld, univ, conn, spInfo);
        }

        if (ss == null) {
            ss = new StringBuffer().append("@").append(fml.getResourceName()).toString();
        }

        return ss;
    }

    /**
     * Computes the SQL string of each collected formula and stores it.
     *
     * @param recFld the querysource fields
     */
    public void getSqlWhereOfFormula(
            Hashtable recFld) {

        // Rewrites the SQL of each formula already held in formulaSqlByFormula, using recFld for
        // parameter values. A formula whose tree cannot be built is logged and skipped, and keeps
        // its old value.
        Hashtable recordFieldsRef = recFld;
        JetUFormula fml = null;
        String ss = null;
        SqlwNode whereNode = null;
        Enumeration enumFormula = formulaSqlByFormula.keys();

        while (enumFormula.hasMoreElements()) {
            fml = (JetUFormula) enumFormula.nextElement();
            if (fml != null) {
                if (fml.isConstant()) {
                    ss = getSqlStringOfNode(fml,
                            whereNode,
                            recordFieldsRef,
                            universe,
                            (JetUJDBCConnection) uConnection, (JetUJdbcSupportInfo) getSupportInfo(), rptUserName);

                    // saving the sql of this formula to report level
                    formulaSqlByFormula.put(fml, ss == null ? "" : ss);
                } else {
                    try {
                        whereNode = fml.getSqlWhere();
                    } catch (Exception ex) {
                        if (logger.isErrorEnabled()) {
                            logger.error("", ex);
                        }
                        continue;
                    }
                    //should get : @{...} + string +...
                    ss = getSqlStringOfNode(fml,
                            whereNode,
                            recordFieldsRef,
                            universe,
                            (JetUJDBCConnection) uConnection, (JetUJdbcSupportInfo) getSupportInfo(), rptUserName);
                    // saving the sql of this formula to report level
                    formulaSqlByFormula.put(fml, ss == null ? "" : ss);
                } //end of if-else
            } //end if fml!=null
        } //end of while
    }

    /**
     * Computes the SQL string of each collected formula and stores it.
     */
    public void getSqlWhereOfFormula() {
        // Same as the overload above, but parameters come from this query's own paramValues
        // through buildFormulaSql.
        JetUFormula fml = null;
        String ss = null;
        SqlwNode whereNode = null;
        Enumeration enumFormula = formulaSqlByFormula.keys();

        while (enumFormula.hasMoreElements()) {
            fml = (JetUFormula) enumFormula.nextElement();
            if (fml != null) {
                try {
                    whereNode = fml.getSqlWhere();
                } catch (Exception ex) {
                    if (logger.isErrorEnabled()) {
                        logger.error("", ex);
                    }
                    continue;
                }

                ss = buildFormulaSql(fml, whereNode);

                // saving the sql of this formula to report level
                formulaSqlByFormula.put(fml, ss == null ? "" : ss);
            } //end if
        } //end while
    }

    /**
     * to link SQL from JQuery to report. <br>
     *
     * @see RptPsqlQuery#getSqlWhereOfFormula
     */
    public void resolveFormulaWhere() {

        // The SQL of each formula is refreshed first, then pushed into the mapping-name nodes that
        // use it.
        getSqlWhereOfFormula();

        /**
         * process formulas
         */
        Enumeration enumFormulaEntity = formulaEntities.keys();

        while (enumFormulaEntity.hasMoreElements()) {
            MappingName keyObj = (MappingName) enumFormulaEntity.nextElement();
            JetUFormula formulaObj = (JetUFormula) formulaEntities.get(keyObj);

            if (formulaObj != null && keyObj != null) {
                String objWhere = (String) formulaSqlByFormula.get(formulaObj);
                // An empty result means the formula cannot run on the server, so the node is
                // marked local.
                if (objWhere != null && objWhere.length() > 0) {
                    keyObj.paramVal = objWhere;
                    keyObj.localId = false;
                } else {
                    keyObj.localId = true;
                }
            }
        }
    }

    /**
     * to link SQL from JQuery to report. <br>
     *
     * @see RptPsqlQuery#getSqlWhereOfFormula
     */
    public void resolveFormulaWhere(Hashtable recFields) {
        getSqlWhereOfFormula(recFields);

        Enumeration enumFormulaEntity = formulaEntities.keys();

        while (enumFormulaEntity.hasMoreElements()) {
            MappingName keyObj = (MappingName) enumFormulaEntity.nextElement();
            JetUFormula formulaObj = (JetUFormula) formulaEntities.get(keyObj);

            if (formulaObj != null && keyObj != null) {
                String objWhere = (String) formulaSqlByFormula.get(formulaObj);
                if (objWhere != null && objWhere.length() > 0) {
                    keyObj.paramVal = objWhere;
                    keyObj.localId = false;
                } else {
                    keyObj.localId = true;
                }
            }
        }


    }

    /**
     * Return the sql string.
     *
     * @return String. the sql
     */
    public String getFormulaString() {
        return strFormula;
    }

    /**
     * Gets the flag of using local property.
     *
     * @param universeFml may be a universe formula. this parameter parses by
     *                    caller. to improve the performance.
     * @return boolean.
     */
    public boolean isLocalFormula(JetUFormula universeFml) {

        // Under the object protocol every formula counts as local.
        if (isMirevoObjProtocal()) {
            return true;
        }

        boolean bFlag = false;

        SqlwNode whereNode = null;

        if (universeFml != null) {
            // A constant formula is never local; its referenced parameters are registered in
            // paramValues with empty values so they are known for binding.
            if (universeFml.isConstant()) {
                Vector vTemFlds = universeFml.getRefParamFld();

                int iSize = vTemFlds.size();
                String sFldName = null;

                for (int i = 0; i < iSize; i++) {
                    sFldName = (String) vTemFlds.elementAt(i);
                    paramValues.put(universe.getResourceByName(sFldName), "");
                }
                bFlag = false;
            } else {
                try {
                    whereNode = universeFml.getSqlWhere();
                } catch (Exception ex) {
                    bFlag = true;
                    return bFlag;
                }
                //should get : @{...} + string +...
                strFormula = getSqlStringOfNode(universeFml,
                        whereNode,
                        null,
                        universe,
                        uConnection, getSupportInfo(), rptUserName);
                // A formula is local when its tree cannot be built or turned into SQL.
                if (strFormula == null) {
                    bFlag = true;
                }
            }
        }

        return bFlag;
    }

    /**
     * according to parameter set from WD to get SQL format data.
     *
     * @param className
     * @param val       the value.
     * @param pu        the universe
     * @param conn      the uConnection
     * @param isSqlPa
     * @return String
     */
    public static String getValueOfRptParameter(String className,
                                                DbValue val,
                                                JetUUniverse pu,
                                                JetUConnection conn,
                                                boolean isSqlPa,
                                                JetUSupportInfo spInfo) {
        // A null value returns its own text form. Strings are formatted and quoted unless used as
        // an SQL parameter; dates, times and date-times are formatted with the connection's
        // pattern and wrapped by convertDateString; anything else returns its text form.
        if (val.bNull) {
            return val.toString();
        }

        if (className.equalsIgnoreCase("string")) {
            String strPattern = "XX";
            CharBinaryFormat charBFmt = new CharBinaryFormat(strPattern);
            String strValue = charBFmt.format(val);
            if (isSqlPa) {
                return strValue;
            }
            return convertStringString(strValue);
        } else if (className.equalsIgnoreCase("date")) {
            return convertDateString(((DbDateTime) val).
                    toFormatString(conn.getDateFormat()), pu, conn, spInfo);
        } else if (className.equalsIgnoreCase("time")) {
            return convertDateString(((DbDateTime) val).toFormatString(conn.
                    getTimeFormat()), pu, conn, spInfo);
        } else if (className.equalsIgnoreCase("datetime")) {
            return convertDateString(((DbDateTime) val).toFormatString(conn.
                    getTimestampFormat()), pu, conn, spInfo);
        } else {
            return val.toString();
        }
    }

    public static String convertDateString(String strData,
                                           JetUUniverse univ,
                                           JetUConnection conn,
                                           JetUSupportInfo spInfo) {
        String strCon;

        // Example: text d becomes cdate('d') for database kinds 2 and 4, and 'd' for all others.
        int iDbType = isWhichDB(spInfo);

        // these database kinds take the date through cdate()
        switch (iDbType) {
            case 2:
            case 4:
                strCon = new StringBuffer().append("cdate('").append(strData).append("')").toString();
                break;
            default:
                strCon = new StringBuffer().append("'").append(strData).append("'").toString();
                break;
        }

        return strCon;
    }

    public static String getConcatOP(JetUSupportInfo spInfo) {
        // Database kinds 1 and 2 join strings with " + ", all others with " || ".
        int iSuport = isWhichDB(spInfo);
        String strOp = " || ";
        // these database kinds concatenate strings with '+'
        switch (iSuport) {
            case 1:

            case 2:
                strOp = " + ";
                break;
        }
        return strOp;
    }

    public String convertDateString(String strData) {

        return convertDateString(strData, universe, uConnection, getSupportInfo());
    }

    /**
     * Quoting is left to DbTools.makeSqlString.
     */
    public static String convertStringString(String strVal) {
        return DbTools.makeSqlString(strVal);
    }

    private String buildFormulaSql(JetUFormula fml, SqlwNode whereNode) {
        // Works like getSqlStringOfNode but reads parameters from paramValues and uses this
        // query's connection.
        uConnection = getUConnection();
        if (uConnection != null) {
            strExtraNameChar = getSupportInfo().getExtraNameChar();
            strQuoteChar = getSupportInfo().getQuoteChar();
            strExtraKeywords = getSupportInfo().getExtraKeywords();
        }
        String rse = null;

        // A constant formula is run with the ParamDesc values of paramValues, keyed by upper-case
        // parameter name; on failure the error is logged and the tree below is tried.
        if (fml != null && fml.isConstant()) {
            JetRptFormula rptFml = fml.createJetRptFormula();

            // executes constant formula
            try {
                JavaFormula jfml = universe.loadJavaFormula(
                        dataSourceName);
                jfml.__sys__USERNAME.set(rptUserName);
                Hashtable newParam = new Hashtable(paramValues.size());

                for (Iterator iter = paramValues.values().iterator(); iter.hasNext(); ) {
                    Object ent = iter.next();
                    if (ent instanceof ParamDesc) {
                        ParamDesc pDesc = (ParamDesc) ent;
                        newParam.put(pDesc.getName().toUpperCase(), pDesc.getValue());
                    }
                }
                jfml.params = newParam;
                DbValue fmlValue = rptFml.execConstFML(jfml);

                String className = DataTypeDef.toString(rptFml.formulainfo.formulatype.getDataType());

                // Quotes around the type name are stripped so it can be compared with "string",
                // "date" and the like.
                if (className.startsWith("'")) {
                    className = className.substring(1, className.length());
                }
                if (className.endsWith("'")) {
                    className = className.substring(0, className.length() - 1);
                }

                String strValue = RptPsqlQuery.getValueOfRptParameter(className,
                        fmlValue,
                        universe,
                        uConnection,
                        false, getSupportInfo());

                return strValue;
            } catch (Throwable ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }
        }

        if (whereNode != null) {
            // Without a universe there is no database to look names up in, so no SQL is built.
            if (universe == null) {
                return null;
            }

            int iDataType = fml.formulainfo.formulatype.getDataType();

            // operator and token codes of the node
            switch (whereNode.getAttr()) {
                case SqlwNode.PLUS:
                    if (iDataType == DataTypeDef.STRING) {
                        rse = getConcatOP(getSupportInfo());
                    } else {
                        rse = " + ";
                    }
                    break;
                case SqlwNode.MINUS:
                    rse = " - ";
                    break;
                case SqlwNode.MULTIPLY:
                    rse = " * ";
                    break;
                case SqlwNode.DIVIDE:
                    rse = " / ";
                    break;
                case SqlwNode.LESS:
                    rse = " < ";
                    break;
                case SqlwNode.MORE:
                    rse = " > ";
                    break;
                case SqlwNode.EQUALS:
                    rse = " = ";
                    break;
                case SqlwNode.LESS_EQUALS:
                    rse = " <= ";
                    break;
                case SqlwNode.MORE_EQUALS:
                    rse = " >= ";
                    break;
                case SqlwNode.NOT_EQUALS:
                    rse = " <> ";
                    break;
                case SqlwNode.AND:
                    rse = " AND ";
                    break;
                case SqlwNode.OR:
                    rse = " OR ";
                    break;
                case SqlwNode.NOT:
                    // NOT converts only the right child, giving "( NOT (x))".
                    rse = buildFormulaSql(fml, whereNode.getRchild());
                    if (rse != null) {
                        rse = new StringBuffer().append("( NOT (").append(rse).append("))").toString();
                    }
                    return rse;
                case SqlwNode.CONSTANT:
                    return whereNode.getValue();
                case SqlwNode.NAME:
                    // Fields become quoted table.field, parameters become their value, and
                    // formulas are converted recursively; anything else gives null, which makes
                    // the parent null too.
                    JetUResourceEntity resource =
                            getDatabase().getResourceByName(whereNode.getValue());
                    String strTableName = null;
                    String strFldName = null;

                    if (resource != null) {
                        if (resource instanceof JetUFldQueryField) {
                            JetUFldQueryField fld = ((JetUFldQueryField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUField) {
                            JetUField fld = ((JetUField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUParameter) {
                            JetUParameter param = (JetUParameter) resource;
                            String fldName = param.getResourceName();
                            if (fldName != null) {
                                Object entobj = paramValues.get(param);
                                if (entobj instanceof ParamDesc) {
                                    return getValueOfRptParameter(((ParamDesc)
                                            entobj).
                                            type,
                                            ((ParamDesc) entobj).
                                            getValue(),
                                            universe,
                                            uConnection,
                                            false, getSupportInfo());
                                } else {
                                    return getValueOfRptParameter(param.type.get(),
                                            param.getValue(),
                                            universe,
                                            uConnection,
                                            false, getSupportInfo());
                                }
                            } else {
                                return new StringBuffer().append("@").
                                        append(DbTools.quotedWhenNeed(fldName, strExtraNameChar, strQuoteChar, strExtraKeywords)).
                                        toString();
                            }
                        } else if (resource instanceof JetUFormula) {
                            JetUFormula tmpFml = (JetUFormula) resource;
                            SqlwNode fmlNode = null;

                            try {
                                fmlNode = tmpFml.getSqlWhere();
                            } catch (Exception ex) {
                                return null;
                            }

                            return buildFormulaSql(tmpFml, fmlNode);
                        }
                    }

                    if (strTableName != null && strFldName != null) {
                        String strTemp = new StringBuffer().append(DbTools.quotedWhenNeed(strTableName, strExtraNameChar, strQuoteChar, strExtraKeywords)).
                                append(".").append(DbTools.quotedWhenNeed(strFldName, strExtraNameChar, strQuoteChar, strExtraKeywords)).toString();
                        return strTemp;
                    }
                    return null;
                default:
                    return null;
            }

            // Example: a node whose left child gives X and right child gives Y becomes "(Y op X)";
            // either side null gives null.
            String lStr = buildFormulaSql(fml, whereNode.getLchild());
            String rStr = buildFormulaSql(fml, whereNode.getRchild());

            if (lStr != null && rStr != null) {
                return new StringBuffer().append("(").append(rStr).append(rse).append(lStr).append(")").toString();
            }
        }

        return null;
    }

    public static String getSqlStringOfNode(
            JetUFormula fml,
            SqlwNode whereNode,
            Hashtable recFld,
            JetUUniverse univ,
            JetUConnection conn, JetUSupportInfo spInfo) {
        // Same as the full form with no date-as-string flag and an empty user name.
        return getSqlStringOfNode(fml, whereNode, recFld, univ, conn, spInfo, "");
    }

    public static String getSqlStringOfNode(
            JetUFormula fml,
            SqlwNode whereNode,
            Hashtable recFld,
            JetUUniverse univ,
            JetUConnection conn, JetUSupportInfo spInfo, String rptUserName) {
        return getSqlStringOfNode(fml, whereNode, recFld, univ, conn, false, spInfo, rptUserName);
    }

    public static String getSqlStringOfNode(
            JetUFormula fml,
            SqlwNode whereNode,
            Hashtable recFld,
            JetUUniverse univ,
            JetUConnection conn, boolean dAsS, JetUSupportInfo spInfo, String rptUserName) {

        // Without support info, names are quoted with a double quote and no extra name characters
        // or keywords.
        String rse = "";

        String strEncl = "";

        String strQuoteChar = "\"";

        String strExtraNam = "";

        if (spInfo != null) {
            strEncl = spInfo.getExtraNameChar();
            strQuoteChar = spInfo.getQuoteChar();
            strExtraNam = spInfo.getExtraKeywords();
        }

        if (fml != null && fml.isConstant()) {
            JetRptFormula rptFml = fml.createJetRptFormula();
            // executes constant formula
            try {
                JavaFormula jfml = univ.loadJavaFormula(
                        fml.getDatabase().getResourceName());
                jfml.__sys__USERNAME.set(rptUserName);

                // Parameter keys are upper-case resource names; ParamDesc entries give their
                // value, parameters without one give their own ParamDesc value, and other entries
                // give their text form.
                Hashtable newParam = new Hashtable(recFld.size());

                Enumeration enmKey = recFld.keys();

                Object key = null;
                Object entobj = null;
                Object value = null;
                while (enmKey.hasMoreElements()) {
                    value = enmKey.nextElement();
                    if (value instanceof JetUParameter) {
                        key = ((JetUParameter) value).getResourceName().
                                toUpperCase();
                    } else {
                        key = value;
                    }
                    entobj = recFld.get(value);
                    if (entobj instanceof ParamDesc) {
                        newParam.put(key, ((ParamDesc) entobj).getValue());
                    } else if (value instanceof JetUParameter) {
                        newParam.put(key,
                                ((JetUParameter) value).getParamDesc().getValue());
                    } else {
                        newParam.put(key, entobj.toString());
                    }
                }
                jfml.params = newParam;
                jfml.setCurrentExecutingFormula(rptFml);
                DbValue fmlValue = rptFml.execConstFML(jfml);

                String className = DataTypeDef.toString(rptFml.formulainfo.formulatype.getDataType());

                if (className.startsWith("'")) {
                    className = className.substring(1, className.length());
                }
                if (className.endsWith("'")) {
                    className = className.substring(0, className.length() - 1);
                }

                String strValue = RptPsqlQuery.getValueOfRptParameter(className,
                        fmlValue,
                        univ,
                        conn,
                        dAsS,
                        spInfo);

                return strValue;
            } catch (Throwable ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }
        }

        if (whereNode != null) {
            if (univ == null) {
                return null;
            }

            int iDataType = fml.formulainfo.formulatype.getDataType();

            // operator and token codes of the node
            switch (whereNode.getAttr()) {
                case SqlwNode.PLUS:
                    if (iDataType == DataTypeDef.STRING) {
                        rse = getConcatOP(spInfo);
                    } else {
                        rse = " + ";
                    }
                    break;
                case SqlwNode.MINUS:
                    rse = " - ";
                    break;
                case SqlwNode.MULTIPLY:
                    rse = " * ";
                    break;
                case SqlwNode.DIVIDE:
                    rse = " / ";
                    break;
                case SqlwNode.LESS:
                    rse = " < ";
                    break;
                case SqlwNode.MORE:
                    rse = " > ";
                    break;
                case SqlwNode.EQUALS:
                    rse = " = ";
                    break;
                case SqlwNode.LESS_EQUALS:
                    rse = " <= ";
                    break;
                case SqlwNode.MORE_EQUALS:
                    rse = " >= ";
                    break;
                case SqlwNode.NOT_EQUALS:
                    rse = " <> ";
                    break;
                case SqlwNode.AND:
                    rse = " AND ";
                    break;
                case SqlwNode.OR:
                    rse = " OR ";
                    break;
                case SqlwNode.NOT:
                    // Recursion here uses the short overload, so the date-as-string flag and user
                    // name are not passed down.
                    String strRight = getSqlStringOfNode(fml,
                            whereNode.getRchild(),
                            recFld,
                            univ,
                            conn, spInfo);
                    if (strRight != null) {
                        strRight = new StringBuffer().append("( NOT (").append(strRight).append("))").toString();
                    }
                    return strRight;
                case SqlwNode.CONSTANT:
                    return whereNode.getValue();
                case SqlwNode.NAME:
                    JetUResourceEntity resource =
                            conn.getDatabase().getResourceByName(whereNode.getValue());
                    String strTableName = null;
                    String strFldName = null;

                    if (resource != null) {
                        if (resource instanceof JetUFldQueryField) {
                            JetUFldQueryField fld = ((JetUFldQueryField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUField) {
                            JetUField fld = ((JetUField) resource);
                            strTableName = fld.getTable().getTableName();
                            strFldName = fld.getFldName();
                        } else if (resource instanceof JetUParameter) {
                            JetUParameter param = (JetUParameter) resource;
                            String fldName = param.getResourceName();
                            // A parameter is replaced only when recFld holds a ParamDesc for its
                            // upper-case name; without recFld it becomes @name, and other cases
                            // fall through to null.
                            if (fldName != null && recFld != null) {
                                Object entobj = recFld.get(fldName.toUpperCase());
                                if (entobj instanceof ParamDesc) {
                                    return getValueOfRptParameter(((ParamDesc)
                                            entobj).type,
                                            ((ParamDesc) entobj).
                                            getValue(),
                                            univ,
                                            conn,
                                            false,
                                            spInfo);
                                }
                            } else {
                                return new StringBuffer().append("@").
                                        append(DbTools.quotedWhenNeed(fldName, strEncl, strQuoteChar, strExtraNam)).
                                        toString();
                            }
                        } else if (resource instanceof JetUFormula) {
                            JetUFormula tmpFml = (JetUFormula) resource;
                            SqlwNode fmlNode = null;

                            try {
                                fmlNode = tmpFml.getSqlWhere();
                            } catch (Exception ex) {
                                return null;
                            }

                            return getSqlStringOfNode(tmpFml,
                                    fmlNode,
                                    recFld,
                                    univ,
                                    conn, spInfo);
                        }
                    }

                    if (strTableName != null && strFldName != null) {
                        String strTemp = new StringBuffer().append(DbTools.quotedWhenNeed(strTableName, strEncl, strQuoteChar, strExtraNam)).
                                append(".").append(DbTools.quotedWhenNeed(strFldName, strEncl, strQuoteChar, strExtraNam)).toString();
                        return strTemp;
                    }
                    return null;
                default:
                    return null;
            }

            String lStr = getSqlStringOfNode(fml,
                    whereNode.getLchild(),
                    recFld,
                    univ,
                    conn, spInfo);
            String rStr = getSqlStringOfNode(fml,
                    whereNode.getRchild(),
                    recFld,
                    univ,
                    conn, spInfo);

            if (lStr != null && rStr != null) {
                return new StringBuffer().append("(").append(rStr).append(rse).append(lStr).append(")").toString();
            }
        }
        return null;
    }

	public static int isWhichDB(JetUSupportInfo supportInfo) {
		// Without support info the database kind is 0.
		if (supportInfo != null) {
			return DbTools
				.isWhichDB(supportInfo.getDatabaseName());
		} else {
			return 0;
		}
	}

	public void setModified() {
		// Marks the where clause stale without clearing the cache flag; getWhereClauseString then
		// rebuilds.
		this.whereOverridden = true;
	}

	public void setReparse() {
		// Forces the next prepare to parse again and the next where request to rebuild.
		this.whereCached = false;
		this.prepared = false;
	}

	/**
	 * A table is kept only if some selected column refers to that same instance. Iterating
	 * backwards keeps removals from skipping elements, and dropDanglingJoins() runs only when something was
	 * removed so join indices follow the new positions.
	 */
	public boolean removeUnselectedTables() {
		boolean res = false;

		//remove PsqlTable that not be refers by vSelCols
		for (int i = this.vTables.size() - 1; i >= 0; i--) {
			PsqlTable table = (PsqlTable) this.vTables.elementAt(i);
			boolean isFind = false;
			// Tables are compared by object identity, so an equal copy does not count as
			// referenced.
			for (int j = 0; j != this.vSelCols.size(); j++) {
				PsqlSelColumn selCol = (PsqlSelColumn) this.vSelCols.elementAt(j);
				if (selCol.getPsqlTable() == table) {
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				this.vTables.removeElement(table);
				res = true;
			}
		}
		if (res) {
			dropDanglingJoins();
		}
		return res;
	}

	public boolean removePsqlTable(PsqlTable table) {
		if (table == null) {
			return false;
		}
		//remove the columns of the PsqlTable, then the PsqlTable
		for (int i = this.vSelCols.size() - 1; i >= 0; i--) {
			PsqlSelColumn selCol = (PsqlSelColumn) this.vSelCols.elementAt(i);
			if (selCol.getPsqlTable() == table) {
				this.vSelCols.removeElement(selCol);
			}
		}
		this.vTables.removeElement(table);
		dropDanglingJoins();
		return true;
	}

	public boolean removeUnusedTables() {
		// Removes tables that no selected column uses, except tables that some join refers to.
		boolean res = false;

		Vector vRef = getRefTablesVectorOfJoins();
		for (int i = 0; i < vRef.size(); i++) {
			PsqlTable t = (PsqlTable) vRef.elementAt(i);
		}
		Vector vTmp = collectTables(true);
		for (int i = 0, size = vTmp.size(); i < size; i++) {
			PsqlTable table = (PsqlTable) vTmp.elementAt(i);
			if (vRef.contains(table)) {
				continue;
			}
			this.vTables.removeElement(table);
			res = true;
		}

		if (res) {
			dropDanglingJoins();
		}
		return res;
	}

	/**
	 * With unreferencedOnly true, returns the tables that no selected column references. With false,
	 * returns the referenced tables in order of first reference. Formula columns count every table
	 * their formula refers to, and formulas that cannot be found are skipped.
	 */
	private Vector collectTables(boolean unreferencedOnly) {
		Vector resVector = new Vector();
		Vector tmpTables = (Vector) (this.vTables.clone());
		PsqlSelColumn selCol;
		String sformulaName;
		Vector ufldVector = null;
		// Computed columns are treated as formulas by name and count every table of that formula;
		// other columns count their own table.
		for (int iCol = 0, sizeCol = this.vSelCols.size(); iCol < sizeCol; iCol++) {
			selCol = (PsqlSelColumn) this.vSelCols.elementAt(iCol);
			if (selCol == null) {
				continue;
			}
			if (selCol.isCompCol()) {
				sformulaName = selCol.getName(); //formula name
				JetUFormula ufml = getDatabase()
					.getFormulaByResourceName(sformulaName);
				if (ufml == null) {
					continue;
				}
				ufldVector = RptPsqlTools
					.getRefTablesOfFormula(this.universe,
										   ufml);

				PsqlTable table = null;
				JetUTableView tableView = null;
				for (int i = 0, size = ufldVector.size(); i < size; i++) {
					tableView = (JetUTableView) ufldVector
						.elementAt(i);
					table = getTableByUTable(tableView);
					if (table == null) {
						continue;
					}
					if (tmpTables.contains(table)) {
						tmpTables.removeElement(table);
						if (!unreferencedOnly) {
							resVector.addElement(table);
						}
					}
				}
			} else {
				PsqlTable table = selCol.getPsqlTable();
				if (table == null) {
					continue;
				}
				if (tmpTables.contains(table)) {
					tmpTables.removeElement(table);
					if (!unreferencedOnly) {
						resVector.addElement(table);
					}
				}
			}
		}
		return unreferencedOnly ? tmpTables : resVector;
	}

	public Vector getRefTablesVectorOfJoins() {
		Vector res = new Vector();
		PsqlJoin join;
		PsqlTable table;
		int indexOfFrom;
		int indexOfTo;
		int size = this.vTables.size();
		// Tables are taken from each join's stored indices; indices past the end of the list are
		// skipped.
		for (int i = this.vPsqlJoin.size() - 1; i >= 0; i--) {
			join = (PsqlJoin) this.vPsqlJoin.elementAt(i);
			indexOfFrom = join.getIndexOfTableFrom();
			if (indexOfFrom >= size) {
				continue;
			}
			table = (PsqlTable) this.vTables.elementAt(indexOfFrom);
			if (table == null) {
				continue;
			}
			if (!res.contains(table)) {
				res.addElement(table);
			}

			indexOfTo = join.getIndexOfTableTo();
			if (indexOfTo >= size) {
				continue;
			}
			table = (PsqlTable) this.vTables.elementAt(indexOfTo);
			if (table == null) {
				continue;
			}
			if (!res.contains(table)) {
				res.addElement(table);
			}
		}
		return res;
	}

	public PsqlTable getTableByUTable(JetUTableView tableView) {
		if (tableView != null) {
			// Tables are matched by qualifier, owner and resource name.
			return PsqlTable.getTableByName(this.vTables,
											tableView.getQualifier(),
											tableView.getOwner(),
											tableView.getResourceName(), true);
		}
		return null;
	}

	/**
	 * True while fieldQueryEntities holds any element; clearMergedQueries empties it.
	 */
	public boolean isMergedQueries() {
		if (this.fieldQueryEntities.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void clearMergedQueries() {
		this.fieldQueryEntities.removeAllElements();
	}

	private void dropDanglingJoins() {
		Vector vJoins = getPsqlJoinsVector();
		PsqlJoin join;
		PsqlTable table;
		// Example: tables A, B, C with B removed and a join A to C stored as 0 and 2 becomes 0 and
		// 1; joins touching B are dropped.
		for (int i = vJoins.size() - 1; i >= 0; i--) {
			join = (PsqlJoin) vJoins.elementAt(i);
			table = join.getTableFrom();
			if (!this.vTables.contains(join.getTableFrom())) {
				vJoins.removeElementAt(i);
				continue;
			}
			join.setIndexOfTableFrom(this.vTables.indexOf(table));
			join.setTableFrom(table);
			table = join.getTableTo();
			if (!this.vTables.contains(table)) {
				vJoins.removeElementAt(i);
				continue;
			}
			join.setIndexOfTableTo(this.vTables.indexOf(table));
			join.setTableTo(table);
		}
	}

	public boolean canRemove(PsqlSelColumn selCol) {
		// A column used by any formula column cannot be removed; null counts as removable.
		if (selCol == null) {
			return true;
		}
		Vector refColsVector = getRefSelColsOfFmlCols();
		if (refColsVector.contains(selCol)) {
			return false;
		} else {
			return true;
		}
	}

	public Vector getRefSelColsOfFmlCols() {
		Vector res = new Vector();
		PsqlSelColumn selCol;
		int size = this.vSelCols.size();
		Vector colVector = null;
		// Collects, for every formula column, the selected columns of the database fields its
		// formula uses.
		for (int i = 0; i < size; i++) {
			selCol = (PsqlSelColumn) this.vSelCols.elementAt(i);
			if (!(selCol instanceof RptPsqlFormulaColumn)) {
				continue;
			}
			RptPsqlFormulaColumn lss = (RptPsqlFormulaColumn) selCol;
			addFormulaFieldColumns(lss, res);
		}
		return res;
	}

	private void addFormulaFieldColumns(PsqlSelColumn selCol, Vector res) {
		if (selCol == null || res == null) {
			return;
		}
		if (selCol instanceof RptPsqlFormulaColumn) {
			RptPsqlFormulaColumn formulaCol = (RptPsqlFormulaColumn) selCol;
			Vector fldColVector = new Vector();
			RptPsqlTools.getColumnsOfFormula(this.universe,
											 formulaCol.getUFormulaEntity(),
											 fldColVector);

			String sfldColName = null;
			JetUField field = null;
			JetUResourceEntity resourceEntity;
			PsqlSelColumn psqlSelCol;
			// Fields are matched to selected columns by table.field, so a field that is not
			// selected is skipped.
			for (int m = 0, sizem = fldColVector.size(); m < sizem; m++) {
				sfldColName = (String) (fldColVector.elementAt(m));
				if (sfldColName == null) {
					continue;
				}
				resourceEntity = this.getDatabase()
					.getResourceByName(sfldColName);
				if (resourceEntity != null && resourceEntity instanceof JetUField) {
					field = (JetUField) resourceEntity;
					psqlSelCol = PsqlSelColumn
						.getSelColByDBColumnName(this.vSelCols,
												 field.getTable().
												 getTableName() + "." +
												 field.getFldName());
					if (psqlSelCol != null) {
						res.addElement(psqlSelCol);
					}
				}
			}

		} else {
			return;
		}
	}

	public String getRawQueryString(boolean hasCRLF) {
		// A non-empty user statement is returned as written.
		if (!"".equals(this.userDefinedQueryStmt)) {
			return this.userDefinedQueryStmt;
		}
		if (this.uConnection != null) {
			this.strExtraNameChar = getSupportInfo().getExtraNameChar();
			this.strQuoteChar = getSupportInfo().getQuoteChar();
			this.strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		Vector vTmpTables = (Vector) (this.vTables.clone());
		StringBuffer buffer = new StringBuffer("SELECT ");
		if (isDistinct()) {
			buffer.append("DISTINCT ");
		}
		JoinsImpl jImpl = new JoinsImpl();
		jImpl.setDbQuery(this);
		jImpl.setSupportInfo(this.strExtraNameChar, this.strQuoteChar,
							 this.strExtraKeywords);
		Vector vTempJoins = getPsqlJoinsVector();
		PsqlJoin join;
		// Only outer and self joins go into the FROM text; inner joins reach the query through the
		// join part of the where text.
		for (int i = 0, size = vTempJoins.size(); i < size; i++) {
			join = (PsqlJoin) vTempJoins.elementAt(i);
			if (join.isOuterJoin() || join.isSelfJoin()) {
				jImpl.addPsqlJoin(join);
			}
		}
		String strJoinedTables = jImpl.getJoinedTables();
		String strNon_Joined = jImpl.getNon_JoinedTables();
		buffer.append(getSelectList(true));
		if (hasCRLF) {
			buffer.append("\n");
		} else {
			buffer.append(" ");
		}
		buffer.append("FROM ");
		buffer.append(strNon_Joined);
		if (strJoinedTables.length() > 0) {
			if (strNon_Joined.length() > 0) {
				buffer.append(",");
			}
			buffer.append(strJoinedTables);
		}
		String whereClause = this.getRawWhereClauseString(hasCRLF);
		if (whereClause.length() > 0) {
			if (hasCRLF) {
				buffer.append("\n");
			} else {
				buffer.append(" ");
			}
			buffer.append("WHERE ");
			buffer.append(whereClause);
		}

		// Each union query found by name adds its own raw statement, with UNION ALL when set;
		// missing ones are skipped.
		int iUnionSize = this.vUnion.size();
		if (iUnionSize > 0) {
			PsqlUnion psqlUnion;
			String resourceName;
			JetUQuery unionQuery;
			String subQueryStmt;
			StringBuffer ubuf = new StringBuffer(128);
			PsqlQuery subQuery;
			for (int i = 0; i < iUnionSize; i++) {
				psqlUnion = (PsqlUnion) this.vUnion.elementAt(i);
				resourceName = psqlUnion.getUnionQuery();
				unionQuery = this.universe
					.GetQueryByResourceName(dataSourceName, resourceName);
				if (unionQuery == null) {
					continue;
				}
				subQuery = unionQuery.getPsqlQuery();
				subQueryStmt = subQuery.getRawQueryString(true);
				buffer
					.append(hasCRLF ? "\n" : "")
						.append(" UNION ")
						.append(psqlUnion.isUnionAll() ? "ALL " : "")
						.append(hasCRLF ? "\n" : "")
						.append(subQueryStmt);
			}
		}

		return buffer.toString();
	}

	/**
	 * Builds the SELECT and FROM like getRawQueryString but takes the where text from the caller,
	 * which must not be null, and adds no unions.
	 */
	public String getUnionQueryString(boolean hasCRLF, String unionWhereClause) {
		if (this.uConnection != null) {
			this.strExtraNameChar = getSupportInfo().getExtraNameChar();
			this.strQuoteChar = getSupportInfo().getQuoteChar();
			this.strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		Vector vTmpTables = (Vector) (this.vTables.clone());
		StringBuffer buffer = new StringBuffer("SELECT ");
		if (isDistinct()) {
			buffer.append("DISTINCT ");
		}
		JoinsImpl jImpl = new JoinsImpl();
		jImpl.setDbQuery(this);
		jImpl.setSupportInfo(this.strExtraNameChar, this.strQuoteChar,
							 this.strExtraKeywords);
		Vector vTempJoins = getPsqlJoinsVector();
		PsqlJoin join;
		for (int i = 0, size = vTempJoins.size(); i < size; i++) {
			join = (PsqlJoin) vTempJoins.elementAt(i);
			if (join.isOuterJoin() || join.isSelfJoin()) {
				jImpl.addPsqlJoin(join);
			}
		}
		String strJoinedTables = jImpl.getJoinedTables();
		String strNon_Joined = jImpl.getNon_JoinedTables();
		buffer.append(getSelectList(true));
		if (hasCRLF) {
			buffer.append("\n");
		} else {
			buffer.append(" ");
		}
		buffer.append("FROM ");
		buffer.append(strNon_Joined);
		if (strJoinedTables.length() > 0) {
			if (strNon_Joined.length() > 0) {
				buffer.append(",");
			}
			buffer.append(strJoinedTables);
		}
		String whereClause = unionWhereClause;
		if (whereClause.length() > 0) {
			if (hasCRLF) {
				buffer.append("\n");
			} else {
				buffer.append(" ");
			}
			buffer.append("WHERE ");
			buffer.append(whereClause);
		}
		return buffer.toString();
	}

	public String getSelectList(boolean withFormulaMapping) {
		uConnection = getUConnection();
		if (uConnection != null) {
			this.strExtraNameChar = getSupportInfo().getExtraNameChar();
			this.strQuoteChar = getSupportInfo().getQuoteChar();
			this.strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		PsqlSelColumn selCol;
		PsqlTable table;
		StringBuffer strBuf = new StringBuffer();
		String alias = null;
		PsqlTable lastTable = null;
		int size = vSelCols.size();
		// Qualified names follow the connection's pattern, or pattern 0 without a connection.
		int qualifiedNamePattern = (uConnection == null ?
									0 :
									uConnection.
									getQualifiedNamePattern());
		for (int i = 0; i < size; i++) {
			selCol = (PsqlSelColumn) (vSelCols.elementAt(i));
			table = selCol.getPsqlTable();

			// formula columns are written as '@' followed by their mapping name
			if (strBuf.length() > 0) { //"  ,"
				strBuf.append(", ");
			}
			if (table == null) {
				// Formula columns are written as @name, using the mapping name, else the super
				// mapping name, else the formula's resource name, else the column name.
				if (withFormulaMapping &&
					selCol instanceof RptPsqlFormulaColumn) {
					String columnMapName = null;
					if (selCol.getMappingName() != null) {
						columnMapName = selCol.getMappingName();

					} else if (selCol.getSuperMappingName() != null) {
						columnMapName = selCol.getSuperMappingName();

					} else if (((RptPsqlFormulaColumn) selCol).
							   getUFormulaEntity() != null) {
						columnMapName = ((RptPsqlFormulaColumn)
										 selCol)
							.getUFormulaEntity().getResourceName();

					} else {
						columnMapName = selCol.getName();
					}
					if (columnMapName != null) {
						strBuf.append("@").append(DbTools.quotedWhenNeed(columnMapName,
							strExtraNameChar, strQuoteChar,
							strExtraKeywords));
					}
					continue;
				}
				//comp col
				if (selCol.isCompCol()) {
					strBuf.append(selCol.getExpressionOfCompCol());
					if (selCol.getName() != null &&
						selCol.getName().length() != 0) {
						strBuf.append(" AS ").append(
							DbTools.quotedWhenNeed(selCol.getName(),
								strExtraNameChar, strQuoteChar,
								strExtraKeywords));
					}
				}
				continue;
			}
			strBuf.append(table.getQaulifiedNameCorr(qualifiedNamePattern,
				strExtraNameChar, strQuoteChar, strExtraKeywords, null)).append(".").append(
					DbTools.quotedWhenNeed(selCol.getName(),
										   strExtraNameChar, strQuoteChar,
										   strExtraKeywords));
		}

		return strBuf.toString();
	}

	public String setCompColsType() {
		// Only JDBC connections can run the probe query; XML connections return null.
		uConnection = getUConnection();
		if (this.uConnection instanceof JetUJDBCConnection) {
			return fetchCompColsType();
		} else if (this.uConnection instanceof
				   JetUXMLConnection) {
			return null;
		} else {
			assert false;
			return null;
		}
	}

	/**
	 * Runs a probe SELECT of every untyped computed column over this query's tables and server
	 * condition, and copies the JDBC metadata into those columns. Returns null on success or when
	 * there is nothing to probe, and the error message on failure.
	 */
	private String fetchCompColsType() {
		String ret = null;
		JetUJDBCConnection jdbcConnection = (JetUJDBCConnection)
			getUConnection();
		if (jdbcConnection != null) {
			this.strExtraNameChar = getSupportInfo().getExtraNameChar();
			this.strQuoteChar = getSupportInfo().getQuoteChar();
			this.strExtraKeywords = getSupportInfo().getExtraKeywords();
		}

		Vector colResVector = new Vector();
		StringBuffer colsBuffer = new StringBuffer();
		PsqlSelColumn selCol;
		for (int i = 0, size = this.vSelCols.size(); i < size; i++) {
			selCol = (PsqlSelColumn) this.vSelCols.elementAt(i);
			if (selCol.getPsqlTable() != null) {
				continue;
			}
			if (!selCol.isCompCol() || selCol instanceof RptPsqlFormulaColumn) {
				continue;
			}
			if (selCol.isTypeSet) {
				continue;
			}
			if (colsBuffer.length() > 0) {
				colsBuffer.append(",");
			}
			// Expressions are resolved to SQL before being sent; colResVector keeps the columns in
			// select order so result column k matches entry k.
			colsBuffer.append(FileQuery.getResolvedStatement(
				selCol.getExpressionOfCompCol()
				, null,
				this.universe,
				this.dataSourceName,
				jdbcConnection,
				getSupportInfo(), this.sqlMapInfo));
			if (selCol.getName() != null && selCol.getName().length() != 0) {
				colsBuffer.append(" AS ").append
					(DbTools.quotedWhenNeed(selCol.getName(),
											this.strExtraNameChar,
											this.strQuoteChar,
											this.strExtraKeywords));
			}
			colResVector.addElement(selCol);
		}

		if (colResVector.size() > 0) {
			JoinsImpl jImpl = new JoinsImpl();
			jImpl.setDbQuery(this);
			jImpl.setSupportInfo(this.strExtraNameChar, this.strQuoteChar,
								 this.strExtraKeywords);
			Vector vTempJoins = getPsqlJoinsVector();
			PsqlJoin join;
			for (int i = 0, size = vTempJoins.size(); i < size; i++) {
				join = (PsqlJoin) vTempJoins.elementAt(i);
				if (join.isOuterJoin() || join.isSelfJoin()) {
					jImpl.addPsqlJoin(join);
				}
			}
			String strJoinedTables = jImpl.getJoinedTables();
			String strNon_Joined = jImpl.getNon_JoinedTables();
			StringBuffer buffer = new StringBuffer("SELECT ");
			if (isDistinct()) {
				buffer.append("DISTINCT ");
			}
			// Prepare, binding and formula resolving run before the server condition is read; the
			// flags are then cleared so the next report run rebuilds its where clause.
			prepareWhereClauseString(false);
			bindParameters();
			resolveFormulaWhere();
			String serverWhereClause = this.getServerSideCondition();
			this.prepared = false;
			this.whereCached = false;

			buffer.append(colsBuffer.toString());
			buffer.append(" FROM ");
			buffer.append(strNon_Joined);
			if (strJoinedTables.length() > 0) {
				if (strNon_Joined.length() > 0) {
					buffer.append(",");
				}
				buffer.append(strJoinedTables);
			}
			if (serverWhereClause != null && serverWhereClause.length() > 0) {
				buffer.append(" WHERE ");
				buffer.append(serverWhereClause);
			}

			try {
				jdbcConnection.connect();
				Connection con = jdbcConnection.getConnection();
				DatabaseMetaData dbmd = con.getMetaData();

				ResultSet rs;
				ResultSetMetaData rsmd;

				//find out the changed table columns information and update vSelCols
				int precision;
				int scale;
				int jdbctype;
				int length;
				String type_name;
				Statement stmt = con.createStatement();
				rs = stmt.executeQuery(buffer.toString());
				rsmd = rs.getMetaData();
				int colCount = rsmd.getColumnCount();
				for (int k = 0; k < colCount; k++) {
					selCol = (PsqlSelColumn) colResVector.elementAt(k);
					if (selCol == null) {
						continue;
					}

					//let qualifier,owner, tableName  set to selcol
					//and so can find the uFld
					try {
						// Catalog, schema and table are taken when the driver supports them so the
						// column can be matched to a universe field; otherwise they are cleared.
						selCol.qualifier = rsmd.getCatalogName(k + 1);
						selCol.owner = rsmd.getSchemaName(k + 1);
						selCol.sTableName = rsmd.getTableName(k + 1);

					} catch (Exception ex) {
						selCol.qualifier = null;
						selCol.owner = null;
						selCol.sTableName = null;
					}

					precision = length = rsmd.getColumnDisplaySize(k + 1);
					precision = rsmd.getPrecision(k + 1);
					scale = rsmd.getScale(k + 1);
					jdbctype = rsmd.getColumnType(k + 1);
					type_name = rsmd.getColumnTypeName(k + 1);
					// For the driver class compared here, a VARCHAR with precision 0 gets
					// precision 255.
					if (jdbcConnection.getJdbcDriver().toLowerCase().equals(
							"org.hsqldb.jdbcdriver"
						)) {
						if (precision == 0 && jdbctype == Types.VARCHAR) {
							precision = 255;
						}
					}

					String connectString = dbmd.getDatabaseProductName().
											toUpperCase();
					// When the database product name contains the vendor string tested here,
					// NUMERIC results are remapped to DOUBLE or DECIMAL by scale and precision.
					if (connectString.indexOf("ORACLE") != -1) {
						if (jdbctype == Types.NUMERIC) {
							if (scale == -127) {
								jdbctype = Types.DOUBLE;
								type_name = "DOUBLE";
								scale = 0;
							} else if (scale == 0) {
								if (precision == 0) {
									jdbctype = Types.DOUBLE;
									type_name = "DOUBLE";
									precision = 126; // is default precision for float
								} else {
									jdbctype = Types.DECIMAL;
									type_name = "DECIMAL";
								}
							} else {
								jdbctype = Types.DECIMAL;
								type_name = "DECIMAL";
							}
						}
					}
					// A missing precision falls back to the display size, and a negative scale
					// becomes 0.
					if (precision <= 0 && length > 0) {
						precision = length;
					}
					if (scale < 0) {
						scale = 0;
					}

					selCol.precision = precision;
					selCol.scale = scale;
					selCol.name = rsmd.getColumnName(k + 1);
					selCol.type = jdbctype;
					selCol.type_name = type_name;
					// length is set one above the precision, and isTypeSet keeps the column out of
					// later probes.
					selCol.length = precision + 1;
					selCol.nullable = rsmd.isNullable(k + 1);
					selCol.isTypeSet = true;
					if (jdbctype == Types.ARRAY) {
						selCol.array = 1;
					}
				}
				rs.close();
				stmt.close();
				jdbcConnection.disconnect();
				return null;

			} catch (Exception ex) {
				return ex.getMessage();
			}

		}
		return ret;
	}

	/**
	 * Parses each computed, non-formula column expression into paramValues. The other
	 * tables and vector passed in are new and discarded after each call.
	 */
	private void parseCompColExpressions() {
		PsqlSelColumn selCol;
		for (int i = 0, size = this.vSelCols.size(); i < size; i++) {
			selCol = (PsqlSelColumn) this.vSelCols.elementAt(i);
			if (selCol.getPsqlTable() != null) {
				continue;
			}
			if (!selCol.isCompCol() || selCol instanceof RptPsqlFormulaColumn) {
				continue;
			}
			FileQuery.parseStatement(selCol.getExpressionOfCompCol(),
									 this.paramValues,
									 new Hashtable(3), new Hashtable(3),
									 new Vector(3),
									 this.universe,
									 this.dataSourceName,
									 this.uConnection,
									 this.getSupportInfo(), this.sqlMapInfo,
									 this.rptUserName);
		}
	}
	/**
	 * Table name mapped to an array of {JetUParameter, parameter name} pairs, filled by
	 * loadTableParameters and read by getObjDrvParams.
	 */
	private transient Hashtable tableParams = new Hashtable();
	private transient Hashtable cachedParams = new Hashtable();

	 
	public String getResolvedStatement()
	{
		uConnection = getUConnection();
		if (uConnection != null) {
		    strExtraNameChar = getSupportInfo().getExtraNameChar();
		    strQuoteChar = getSupportInfo().getQuoteChar();
		    strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
	    // The server condition is read first; it rebuilds the where clause when needed and reuses
	    // the cache otherwise.
	    String strCondition = getServerSideCondition();
	
	    int nSize = vSelCols.size();
	    JoinsImpl joins = new JoinsImpl();
	    joins.setDbQuery(this);
	    joins.setSupportInfo(strExtraNameChar, strQuoteChar, strExtraKeywords);
	    Vector psqlJoins = getPsqlJoinsVector();
		int nLimit = psqlJoins.size();
		PsqlJoin join;
		for(int i = 0; i < nLimit; i++) {
		    join = (PsqlJoin)psqlJoins.elementAt(i);
		    if( join.isOuterJoin() || join.isSelfJoin() ) {
		        joins.addPsqlJoin(join);
		    }
		}
		String strJoins = joins.getJoinedTables();
		String strTables = joins.getNon_JoinedTables();
	    StringBuffer buffer = new StringBuffer("SELECT ");
	    if( isDistinct() ) {
	        buffer.append("DISTINCT ");
	    }
	    // No formula mapping: formula columns are not written as @name here.
	    buffer.append(getSelectList(false));
		buffer.append(" FROM ").append(strTables);
	    if( strJoins.length() > 0 ) {
	        if( strTables.length() != 0 ) {
	            buffer.append(",");
	        }
	        buffer.append(strJoins);
	    }
	    if( (strCondition != null) && (strCondition.length() > 0) ) {
	        buffer.append(" WHERE ").append(strCondition);
	    }
	    return buffer.toString();
	}
	
	public String getSQL()
	{
	    StringBuffer buffer = new StringBuffer(getResolvedStatement());	    
	    // Each union query found by name adds its resolved statement after UNION, with ALL when
	    // set.
	    int nLimit = vUnion.size();
	    if( nLimit > 0 ) {
	        PsqlUnion psqlUnion = null;
	        JetUQuery query = null;
	        String strQuery = null;
    	    for(int i = 0; i < nLimit; i++) {	        
    	        psqlUnion = (PsqlUnion)vUnion.elementAt(i);
    	        query = universe.GetQueryByResourceName(dataSourceName, psqlUnion.getUnionQuery());
	            if (query != null) {
	                strQuery = query.getPsqlQuery().getResolvedStatement(); 
		            buffer.append(" UNION ")
		            	  .append(psqlUnion.isUnionAll() ? "ALL " : "")
		            	  .append(strQuery);
	            }
    	    }   
	    }
	    return buffer.toString();	    	    
	}

	public String resolveMappingNames(String sql)
	{
        // Resolves mapping names and parameters in the text with this query's parameter values and
        // SQL map.
        return FileQuery.getResolvedStatement(sql, paramValues, universe, 
                                              dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
	}
	
	public void clearMem() {
	    // Drops references to the universe, connection, loaded object and the main condition
	    // nodes, and empties and nulls the parameter and formula maps; the where, binding and
	    // formula methods read these.
	    universe = null;
	    uConnection = null;
	    loadedJetQuery = null;
	    andNode = null;
	    elemNode = null;
	    groupNode = null;
	    extNode = null;
	    replNode = null;
	    if (fieldQueryEntities != null) {
	        fieldQueryEntities.removeAllElements();
	        fieldQueryEntities = null;
	    }
	    if (paramValues != null) {
	        paramValues.clear();
	        paramValues = null;
	    }
	    if( paramObjects != null ) {
	        paramObjects.clear();
	        paramObjects = null;
	    }
	    if( formulaSqlByFormula != null ) {
	        formulaSqlByFormula.clear();
	        formulaSqlByFormula = null;
	    }
	    if( formulaEntities != null ) {
	        formulaEntities.clear();
	        formulaEntities = null;
	    }
	    if (tableParams != null) {
	        tableParams.clear();
	        tableParams = null;
	    }
	    if (cachedParams != null) {
	        cachedParams.clear();
	        cachedParams = null;
	    }
	}
	
	public boolean isMirevoObjProtocal()
	{
	    // True only for a JDBC connection whose URL DbTools recognises as the object protocol; it
	    // also refreshes uConnection.
	    uConnection = getUConnection();
	    if (uConnection != null && uConnection instanceof JetUJDBCConnection) {
	        String strURL = ((JetUJDBCConnection)uConnection).getURL();
	        return DbTools.isMirevoObjProtocal(strURL);
	    }
	    return false;
	}
	
	private void checkConnection()
	{
	    uConnection = getUConnection();
	    if (uConnection instanceof JetUJDBCConnection) {
	        loadTableParameters();
	    } else { 
	        assert false;
	    }
	}
	
	private void loadTableParameters()
	{
	    JetUJDBCConnection jetJDBCConnection = (JetUJDBCConnection)getUConnection();
	    if (jetJDBCConnection != null) {
	        try {
	            Connection connection = null, connExist = null;
	            connExist = jetJDBCConnection.getConnection();
	            if (!jetJDBCConnection.isConnecting()) {
	                jetJDBCConnection.connect();
	            }
	            connection = jetJDBCConnection.getConnection();
	            JetUDatabase jetDatabase = jetJDBCConnection.getDatabase();
	            Vector parameters = jetDatabase.getParameters();
	            Vector params = null;
	            Hashtable allParams = new Hashtable();
	            int nLimit = parameters.size();
	            JetUParameter parameter;
	            for (int i = 0; i < nLimit; i++) {
	                parameter = (JetUParameter)parameters.elementAt(i);
	                String strTableName = parameter.objName.get();
	                String strParamName = parameter.objParamName.get();
	                if (strTableName != null && strTableName.length() > 0 &&
	                    strParamName != null && strParamName.length() > 0) {
	                    allParams.put(strTableName + "." + strParamName, parameter);
	                }
	            }
	            JetUTableView table = null;
	            PsqlTable psqlTable = null;
	            nLimit = vTables.size();
	            ParameterDesc param;
	            tableParams.clear();
	            Vector v = new Vector();
	            for (int i = 0; i < nLimit; i++) {
	                psqlTable = (PsqlTable)vTables.elementAt(i);
	                table = jetJDBCConnection.GetTableByResourceName(psqlTable.getMappingName());
	                params = ((ObjectConnection)connection).getTableParameters(psqlTable.getName());
	                int sz = (params == null ? 0 : params.size());
	                for (int j = 0; j < sz; j++) {
	                    param = (ParameterDesc)params.elementAt(j);
	                    if (table.isEmptyLinks()) {
	                        parameter = (JetUParameter)allParams.get(
	                                        psqlTable.getName() + "." + param.name);
	                    } else {
	                        parameter = table.getBindParameter(param.name);
	                    }
	                    if (parameter != null && paramValues.get(parameter) == null) {
	                        String strValue = param.defaultValue == null ? "" : param.defaultValue.toString();
	                        paramValues.put(parameter, strValue == null ? "" : strValue);
	                    }
	                    
	                    if (parameter != null) {
	                        v.addElement(new Object[] {parameter, param.name});
	                    }
	                }
	                tableParams.put(psqlTable.getName(), toArray(v));
	                v.removeAllElements();
	            }
	            if (connExist == null) {
	                jetJDBCConnection.disconnect();
	            }
	        } catch (Throwable t) {
	            if (logger.isErrorEnabled())
	                logger.error("", t);
	        }
	    }
	}
	
	private static Object[] toArray(Vector v)
	{
	    int sz = v.size();
	    Object[] array = new Object[sz];
	    for (int i = 0; i < sz; i++) {
	        array[i] = v.elementAt(i);
	    }
	    return array;
	}

	public Hashtable getObjDrvParams()
	{
	    Hashtable params = new Hashtable();
	    Vector v = null;
	    Object[] vParams = null, param = null;
	    Object value = null;
	    JetUParameter parameter = null;
	    for (Enumeration iter = tableParams.keys(); iter.hasMoreElements();) {
	        String strTable = (String)iter.nextElement();
	        vParams = (Object[])tableParams.get(strTable);
	        v = new Vector(3);
	        for (int i = 0; i < vParams.length; i++) {
	            param = (Object[])vParams[i];
	            parameter = (JetUParameter)param[0];
	            value = paramValues.get(parameter);
                if (value instanceof ParamDesc) {
                    v.addElement(new ParameterDesc((String)param[1], -1, ((ParamDesc)value).getValue()));
                }
	        }
	        if (v.size() > 0) {
	            params.put(strTable, v);
	        }
	    }
	    return params;
	}
	
	public int getQlfOpt()
	{
	    // Does not refresh uConnection, so it reflects whatever connection is currently stored.
	    return (uConnection == null ? 0 : uConnection.getQualifiedNamePattern());
	}
	
	public Vector getTableLinksVector()
	{
	    // Table links carry the current quoting settings, which are reloaded from the connection
	    // first.
	    Vector v = getPsqlTablesVector();		
		int nCount = v.size();

		Vector tableLinks = new Vector();

		PsqlTable table;
		uConnection = getUConnection();
		if (uConnection != null) {
		    strExtraNameChar = getSupportInfo().getExtraNameChar();
		    strQuoteChar = getSupportInfo().getQuoteChar();
		    strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		for(int i = 0; i < nCount; i++) {
			table = (PsqlTable)v.elementAt(i);
			tableLinks.addElement(new DbTableLink(table.getQualifier(), table.getOwner(),
			        						 table.getName(), table.getCorrelationName(), table.getMappingName(),
			        						 strExtraNameChar, strQuoteChar, strExtraKeywords));
		}
		return tableLinks;
	}
	
	public void setUserSupportInfo(JetUJdbcSupportInfo userInfo) {
		userSupportInfo = userInfo;
		// A new support info changes quoting, so the cached where clause is dropped.
		whereOverridden     = true;
		whereCached = false;
	}
	
	public JetUSupportInfo getSupportInfo()
	{
		// Without a user support info, uConnection must be set, since its support info is read.
		return userSupportInfo == null ? uConnection.getSupportInfo() : userSupportInfo;			
	}

	private String resolveQueryReferences(String condition, boolean qlfName)
	{
	    // Each query reference found in the condition is replaced, from its leader text to its end
	    // and a closing quote if present, by "( SQL )" of that query; references that are not
	    // queries stay.
	    Enumeration pos = SQLTraveler.find(condition).elements();
		SQLTraveler.Position p = null;
		JetUQuery jetQuery = null;
		String strQueryRef = null, strSQL = null, strTmp = null;
		while (pos.hasMoreElements()) {
			p = (SQLTraveler.Position)pos.nextElement();
			strQueryRef = condition.substring(p.start, p.end);
			JetUQueriable queriable =  universe.getQueriableByResourceName(dataSourceName,
			                                                               strQueryRef);
			if (queriable != null && queriable instanceof JetUQuery) {
			    jetQuery = (JetUQuery)queriable;
			    strSQL = jetQuery.getSQLString();
                int nStart = condition.lastIndexOf(p.leader, p.start);
                int nEnd = p.end;
                if (condition.charAt(p.end) == '"') {
                    nEnd += 1;
                }                
                strTmp = replaceRange(condition, nStart, nEnd, strSQL);
                condition = strTmp;
			}
		}
		return condition;			
	}
	
	private String replaceRange(String str, int start, int end, String replacement)
	{
	    // Example: "abcXYZdef" with start 3, end 6 and "Q" gives "abc( Q )def".
	    StringBuffer buf = new StringBuffer();
	    buf.append(str.substring(0, start));
	    buf.append("( " + replacement + " )");
	    buf.append(str.substring(end));
	    return buf.toString();
	}
	
 
    public SQLMapInfo createSQLMapInfo()
    {
        // Registers the upper-case mapping names of all tables, selected columns and join columns
        // as keys; values are left empty here.
        SQLMapInfo sqlMapInfo = new SQLMapInfo();
        sqlMapInfo.setQlfOpt(getQlfOpt());

        Hashtable tabMap = sqlMapInfo.getTabMap();
        Enumeration iter = vTables.elements();
        while (iter.hasMoreElements()) {
            tabMap.put(((PsqlTable) iter.nextElement()).getMappingName().toUpperCase(), "");
        }

        Hashtable colMap = sqlMapInfo.getColMap();
        iter = vSelCols.elements();
        Object oTmp = null;
        while (iter.hasMoreElements()) {
            oTmp = iter.nextElement();
            if (oTmp instanceof PsqlSelColumn) {
                colMap.put(((PsqlColumn) oTmp).getMappingName().toUpperCase(), "");
            }
        }

        iter = vPsqlJoin.elements();
        PsqlJoin join = null;
        while (iter.hasMoreElements()) {
            join = (PsqlJoin) iter.nextElement();
            colMap.put(join.getColumnFrom().getMappingName().toUpperCase(), "");
            colMap.put(join.getColumnTo().getMappingName().toUpperCase(), "");
        }

        return sqlMapInfo;
    }

    /**
     * Collects the upper-case names of known parameters whose supplied value is null or an empty
     * string. A null or empty list returns at once and leaves nullValueParams and ignoreNullParams as they
     * were.
     */
    private final void collectChangedParams(Hashtable paramValueList) {
        if (null == paramValueList || 0 == paramValueList.size()) {
            return;
        }

        Vector newElements = new Vector(5);

        Enumeration iter = paramValues.keys();
        JetUParameter param = null;
        while (iter.hasMoreElements()) {
            // Keys of paramValues are cast to JetUParameter, so every key there must be one.
            param = (JetUParameter) iter.nextElement();
            String strParamName = param.getResourceNameInUpperCase();
            ParamDesc paramDesc = (ParamDesc) paramValueList.get(strParamName);
            if (null != paramDesc) {
                DbValue objValue = paramDesc.getValue();
                // A null value or an empty character value counts as a null parameter.
                if (objValue.isNull()
                    || (objValue instanceof DbChar
                        && ((DbChar) objValue).get().length() == 0)) {
                    newElements.addElement(strParamName);
                }
            }
        }

        // ignoreNullParams tells whether this set of names differs from the one recorded by the
        // previous call; an empty set is stored as null.
        ignoreNullParams = !sameElements(nullValueParams, newElements);
        nullValueParams = newElements.size() == 0 ? null : newElements;
    }

    private final boolean sameElements(Vector list1, Vector list2) {
        // Compares the two vectors as sets, ignoring order and duplicates; null and empty count as
        // equal. Example: [A, A, B] and [B, A] are the same.
        if (null == list1 || 0 == list1.size()) {
            if (null == list2 || 0 == list2.size()) {
                return true;
            } else {
                return false;
            }
        } else if (null == list2 || 0 == list2.size()) {
            return false;
        }

        Enumeration iter = list2.elements();
        while (iter.hasMoreElements()) {
            if (!list1.contains(iter.nextElement()))
                return false;
        }

        iter = list1.elements();
        while (iter.hasMoreElements()) {
            if (!list2.contains(iter.nextElement()))
                return false;
        }

        return true;
    }
	
	
	public JetUDatabase getDatabase()
	{		
		// A null dataSourceName uses the universe's default database; universe must be set.
		return (dataSourceName == null) ? universe.getDatabase() : 
		    universe.getDatabase(dataSourceName);
	}
	
	public String getDataSourceName()
	{
	    return dataSourceName;
	}

    private transient String pathName = "";
    public void setPathName(String pathName){
        this.pathName = pathName;
    }
    public String getPathName(){
        return pathName;
    }
}
