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
import toolkit.db.sql.CritNode;
import toolkit.db.sql.SQLSearchConditionParser;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

	private static JRLogger logger;
	/** Position of the parsed node in the vector returned by parseCondition */
	private final int NODE = 0;
	/** Position of the parameter/object pairs in the vector returned by parseCondition */
	private final int PO_PAIRS = 1;
	/** Position of the position vector in the vector returned by parseCondition */
	private final int V_POS = 2;
	private transient boolean resolved = false;
	private transient JetUUniverse universe = null;
	private transient JetUConnection uConnection = null;
	private transient String tableResourceName = null;
	private transient String formulaSelection = "";
	private transient String tableMapping = "";
	private transient boolean systemUserNameUsed = false;
	private transient boolean columnsAdded = false;
	private transient boolean prepared = false;
	private transient boolean repreparedStatus = false;
	private transient boolean ignoreNullParams = false;
	private transient Vector queryFields = new Vector(2);
	private transient Hashtable paramValues = new Hashtable(5);
	private transient Hashtable paramObjects = new Hashtable(5);
	private transient Hashtable formulasByName = new Hashtable(5);
	private transient Hashtable formulaEntities = new Hashtable(5);
	private transient Hashtable statementResources = new Hashtable(5);
	//Note: No matter what the string is parsed, the Where Conditions are placed into one of the following Vector/Hashtable pairs.
	private transient Hashtable andTable = null, elemTable = null, groupTable = null, extTable = null, replTable = null, altWhereTable = null, spareTable = null;
	private transient Vector andVector = null, elemVector = null, groupVector = null, extVector = null, replVector = null, altWhereVector = null, spareVector = null;
	private transient CritNode andNode = null;
	private transient CritNode elemNode = null;
	private transient CritNode groupNode = null;
	private transient CritNode extNode = null;
	private transient CritNode replNode = null;
	private transient CritNode altWhereNode = null;
	private transient CritNode spareNode = null;
	private transient String groupedCondition = null;
	private transient String elemCondition = null;
	private transient String errorText = null;
	private transient Vector nullValueParams = null;
	private transient JetRptPsqlQuery jetRptQuery = null;
	private String strExtraNameChar = DbTools.sExtraNameChar;
	private String strQuoteChar = DbTools.sQuoteChar;
	private String strExtraKeywords = DbTools.strExtraKeywords;
    private transient Hashtable primaryTableMap=new Hashtable();
    private transient Hashtable secondaryTableMap=new Hashtable();
    private boolean bGotSTW = false;
    String dataSourceName = "";
    private transient String fieldList = "";
    protected JetUJdbcSupportInfo userSupportInfo = null;
    private String rptUserName;
    private String joinCnd = null;
    private String whereCnd = null;
    private transient Vector errorVector = null;
    private transient Vector constantFormulas = null;
    private transient Vector subQueries = null;
    private transient Vector extraWhereParts = null;
    private transient boolean found = false;
    private transient Hashtable namedObjects = null;
    private transient HashVector formulaColumns = null;
    private transient Hashtable formulaInfo = null;
    private transient int formulaType = 0;
    private transient JetUConnection lastConnection = null;
    private String strFormula;

	static {
		logger = JRLogger.getLogger(RptPsqlQuery.class.getName());
		// warm up the condition parsers once
		try {
			// Both parsers are run once on trivial input so that the first real parse does not pay
			// for their setup. Any Throwable is caught, so a failure here never stops the class
			// from loading.
			new SQLSearchConditionParser(new ByteArrayInputStream(" ".getBytes()));
			String osName = System.getProperties().getProperty("os.name");
			boolean warmUpWhereParser = true;
			if (osName != null) {
				String os = osName.toLowerCase();
				// On OS/400 and AS/400 systems the where-clause parser is not warmed up.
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

	public RptPsqlQuery(JetRptPsqlQuery a_rQuery) {
		// Unlike the other constructors, this one does not set resolved; the state comes from the
		// given object.
		super();
		getFromJetObject(a_rQuery);
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public void setUniverse(JetUUniverse u) {
		universe = u;
		uConnection = (universe == null) ? null : universe.getDatabase().getConnection();
	}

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
		// Refreshes the connection and takes its name-quoting rules, so identifiers are quoted for
		// the current database; without a connection the DbTools defaults stay in effect.
		uConnection = getUConnection();
		if (uConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		StringBuffer result = new StringBuffer("");
		StringBuffer rowBuffer = new StringBuffer("");
		int colCount = vSelCols.size();
		// Predicates that use a null-valued parameter are dropped only after a first preparation,
		// when both ignore flags are on and the list of null parameters is not empty.
		boolean skipNullParams = prepared && bIgnorePredicateIfParamIsNull && ignoreNullParams
				&& nullParams != null && nullParams.size() != 0;
		boolean firstRow = true;
		if (colCount <= 0)
			return "";
		// At most 30 condition rows are read; conditions at index 30 or above in any column are
		// ignored. Within a row the column conditions are joined with AND and the rows with OR.
		// For example, column A with conditions ["=1", "=2"] and column B with ["=3"] give "(A =1)
		// AND (B =3) OR (A =2)", each name prefixed by its table when there is a connection.
		for (int row = 0; row < 30; row++) {
			rowBuffer.setLength(0);
			boolean firstInRow = true;
			for (int c = 0; c < colCount; c++) {
				PsqlSelColumn column = (PsqlSelColumn) vSelCols.elementAt(c);
				Vector conditions = column.getConditionsVector();
				if (conditions != null && conditions.size() > row) {
					String condition = (String) conditions.elementAt(row);
					// Blank conditions add nothing to the row, so a row made only of blanks adds
					// no OR term.
					if (!StringTools.nullOrAllSpaces(condition)
							&& (!skipNullParams || !PsqlQuery.hasNullValueParamInThisPredicate(new String[]{condition}, nullParams))) {
						if (!firstInRow) {
							if (ignoreAliases)
								rowBuffer.append("\n");
							rowBuffer.append(" AND ");
						} else {
							firstInRow = false;
						}
						rowBuffer.append("(");
						PsqlTable psqlTable = column.getPsqlTable();
						if (psqlTable != null && uConnection != null) {
							rowBuffer.append(psqlTable.getQaulifiedNameCorr(uConnection.getQualifiedNamePattern(),
									strExtraNameChar, strQuoteChar, strExtraKeywords, sqlMapInfo));
							rowBuffer.append(".");
						}
						// Formula columns are written with a leading "@" and their unmapped name;
						// computed columns put their resolved expression in place of a name.
						if (column instanceof RptPsqlFormulaColumn) {
							rowBuffer.append("@");
							rowBuffer.append(DbTools.quotedWhenNeed(column.getName(), strExtraNameChar, strQuoteChar, strExtraKeywords) + " ");
						} else if (column.getExpressionOfCompCol() == null) {
							rowBuffer.append(DbTools.quotedWhenNeed(column.getName(sqlMapInfo), strExtraNameChar, strQuoteChar, strExtraKeywords) + " ");
						} else {
							String expression = column.getExpressionOfCompCol();
							rowBuffer.append(resolveMappingNames(expression) + " ");
						}
						rowBuffer.append(condition);
						rowBuffer.append(")");
					}
				}
			}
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
		prepareWhereClauseString(null, ignoreAliases);
	}

	public void prepareWhereClauseString(Hashtable uObjByMapName, boolean ignoreAliases) {
        // Parameter pairs are initialised before the early return, so this runs even when nothing
        // is parsed again.
        initParameterPairs(uObjByMapName);
		// A prepared query is parsed only once, unless null-parameter predicates are being
		// dropped, because that depends on the current values.
		if (prepared && !(bIgnorePredicateIfParamIsNull && ignoreNullParams))
			return;
		errorText = null;
		Vector v = null;
		Hashtable table = null;
		// Sources take precedence in this order: the user-defined statement, then altWhereClause,
		// then sReplWhere, then the AND, grouped, element and extended conditions together. A
		// non-null but blank altWhereClause or sReplWhere still hides every source after it.
		if (StringTools.nullOrAllSpaces(userDefinedQueryStmt)) {
			if (altWhereClause != null) {
				if (!StringTools.allSpaces(altWhereClause)) {
					v = parseCondition(altWhereClause, ignoreAliases);
					// A non-null node means the where parser succeeded. The parameter/object table
					// and position vector are kept only when it failed and the statement fallback
					// was used, so they stay null otherwise.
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
				if (!StringTools.nullOrAllSpaces(sAndExpression)) {
					v = parseCondition(sAndExpression, ignoreAliases);
					andNode = (CritNode) v.elementAt(NODE);
					if (andNode == null) {
						andTable = (Hashtable) v.elementAt(PO_PAIRS);
						andVector = (Vector) v.elementAt(V_POS);
					}
				}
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
			table = new Hashtable(5);
			Vector vector = new Vector(5);
			if (FileQuery.parseStatement(userDefinedQueryStmt, paramValues, table, statementResources, vector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo)) {
				altWhereTable = table;
				altWhereVector = vector;
			}
		}
		resolveConditions();
		if(isMirevoObjProtocal())
			resolveMirevoConditions();
		prepared = true;
		// Each union query is prepared with ignoreAliases set to false, and its parameter pairs
		// are copied into this query's tables, replacing entries with the same key. A universe is
		// required here, and a union whose query cannot be found is skipped.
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
		repreparedStatus = true;
        // Values supplied by upper-case resource name replace parameter values. A value that is
        // already a ParamDesc is kept, and null supplied values are ignored.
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
	 * Returns three elements in the order NODE, PO_PAIRS, V_POS. If the parser succeeds, the last
	 * two are null. If the parser and the statement fallback both fail, all three are null.
	 * Requires a non-null universe.
	 */
	private Vector parseCondition(String s, boolean ignoreAliases) {
		Vector v = new Vector(3);
		CritNode n = null;
		String errors = null;
		if (prepared && bIgnorePredicateIfParamIsNull && ignoreNullParams) {
		}
		// The parser gets 0 for a single-thread universe and 10000 otherwise.
		WhereClauseParser p = new WhereClauseParser(universe.getSingleThread() ? 0 : 10000);
		n = p.parse(this, s);
		errors = p.getErrors();
		// Errors from successive calls build up in errorText, separated by newlines, until the
		// next preparation clears them.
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

}
