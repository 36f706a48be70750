package jet.universe.psql;

import com.mirevo.jdbc.model.ParameterDesc;
import com.mirevo.jdbc.obj.ObjectConnection;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbChar;
import jet.connect.DbTableLink;
import jet.connect.DbValue;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.util.SQLTraveler;

import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.sql.CritNode;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

	/////////////////////////////////////////////////////
	// static
	/////////////////////////////////////////////////////
	
	private static JRLogger logger; 

	/////////////////////////////////////////////////////
	// instance
	/////////////////////////////////////////////////////

	private transient JetUUniverse universe = null;
	private transient JetUConnection jetConnection = null;
	private transient boolean userInfoSet = false;
	private transient boolean supportInfoCached = false;
	private transient boolean elementsChanged = false;
	private transient Vector  fieldQueryEntities = new Vector(2);
	private transient Hashtable paramValues = new Hashtable(5);
	private transient Hashtable formulas = new Hashtable(5);
	private transient Hashtable formulasByName = new Hashtable(5);
	private transient Hashtable formulaEntities = new Hashtable(5);
	private transient Hashtable classCache = null;
	private transient Vector connections = null;
	private transient Vector containsList = null;
	private transient CritNode containsKeyNode = null;
	private transient CritNode convertDateNode = null;
	private transient CritNode convertStringNode = null;
	private transient CritNode convertAndNode = null;
	private transient CritNode jetRptFormulaNode = null;
	private transient Vector elements = null;
	private transient JetRptPsqlQuery endQuery = null;
	private String strExtraNameChar = DbTools.sExtraNameChar;
	private String strQuoteChar = DbTools.sQuoteChar;
	private String strExtraKeywords = DbTools.strExtraKeywords;
	private transient Hashtable tableParams = new Hashtable();
	private transient Hashtable cachedParams = new Hashtable();
	String dataSourceName = "";
	protected JetUJdbcSupportInfo userSupportInfo = null;

	 
	public String getResolvedStatement()
	{
		jetConnection = getUConnection();
		// With a connection, quoting and keyword settings come from its support info; otherwise
		// the DbTools defaults set at construction stay in use.
		if (jetConnection != null) {
		    strExtraNameChar = getSupportInfo().getExtraNameChar();
		    strQuoteChar = getSupportInfo().getQuoteChar();
		    strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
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
		    // Only outer and self joins go to JoinsImpl; other joins are not passed to it here.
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
	    buffer.append(getSelectList(false));
		buffer.append(" FROM ").append(strTables);
	    // The comma separates the plain table list from the joined clause and is added only when
	    // both are non-empty.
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
	    int nLimit = vUnion.size();
	    if( nLimit > 0 ) {
	        PsqlUnion psqlUnion = null;
	        JetUQuery query = null;
	        String strQuery = null;
    	    for(int i = 0; i < nLimit; i++) {	        
    	        psqlUnion = (PsqlUnion)vUnion.elementAt(i);
    	        // Union parts are looked up by resource name in the same data source; a name that
    	        // resolves to nothing is skipped without error.
    	        query = universe.GetQueryByResourceName(dataSourceName, psqlUnion.getUnionQuery());
	            if (query != null) {
	                // Each union part adds only its own resolved statement, not that query's
	                // unions.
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
        return FileQuery.getResolvedStatement(sql, paramValues, universe, 
                                              dataSourceName, jetConnection, getSupportInfo(), sqlMapInfo);
	}
	
	/**
	 * The collections are set to null, not just emptied, so this is only for an instance that will
	 * not be used again.
	 */
	public void clearMem() {
	    universe = null;
	    jetConnection = null;
	    endQuery = null;
	    containsKeyNode = null;
	    convertDateNode = null;
	    convertStringNode = null;
	    convertAndNode = null;
	    jetRptFormulaNode = null;
	    if (fieldQueryEntities != null) {
	        fieldQueryEntities.removeAllElements();
	        fieldQueryEntities = null;
	    }
	    if (paramValues != null) {
	        paramValues.clear();
	        paramValues = null;
	    }
	    if( formulas != null ) {
	        formulas.clear();
	        formulas = null;
	    }
	    if( formulasByName != null ) {
	        formulasByName.clear();
	        formulasByName = null;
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
	
	/**
	 * Only JDBC connections are checked; any other connection type, or none, gives false.
	 */
	public boolean isMirevoObjProtocal()
	{
	    jetConnection = getUConnection();
	    if (jetConnection != null && jetConnection instanceof JetUJDBCConnection) {
	        String strURL = ((JetUJDBCConnection)jetConnection).getURL();
	        return DbTools.isMirevoObjProtocal(strURL);
	    }
	    return false;
	}
	
	private void checkConnection()
	{
	    jetConnection = getUConnection();
	    if (jetConnection instanceof JetUJDBCConnection) {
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
	            // Connect only when not already connecting; connExist records whether a connection
	            // was open beforehand, so the disconnect below runs only for a connection this
	            // method opened itself.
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
	                    // Keyed as "table.param", the same form used in the lookup for tables with
	                    // no links.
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
	                // A null parameter list counts as zero parameters, but the table still gets an
	                // entry, an empty array.
	                int sz = (params == null ? 0 : params.size());
	                for (int j = 0; j < sz; j++) {
	                    param = (ParameterDesc)params.elementAt(j);
	                    // A table with no links finds its parameters by name in the database-wide
	                    // map; a linked table asks the table view for the bound parameter.
	                    if (table.isEmptyLinks()) {
	                        parameter = (JetUParameter)allParams.get(
	                                        psqlTable.getName() + "." + param.name);
	                    } else {
	                        parameter = table.getBindParameter(param.name);
	                    }
	                    // Seeds a default only when the parameter has no value yet, so values
	                    // already in paramValues are never overwritten; a null default becomes "".
	                    if (parameter != null && paramValues.get(parameter) == null) {
	                        String strValue = param.defaultValue == null ? "" : param.defaultValue.toString();
	                        paramValues.put(parameter, strValue == null ? "" : strValue);
	                    }
	                    
	                    if (parameter != null) {
	                        v.addElement(new Object[] {parameter, param.name});
	                    }
	                }
	                // toArray copies v before it is cleared, so each table keeps its own array
	                // while v is reused for the next table.
	                tableParams.put(psqlTable.getName(), toArray(v));
	                v.removeAllElements();
	            }
	            // Leaves the connection in the state it was found: opened here means closed here.
	            if (connExist == null) {
	                jetJDBCConnection.disconnect();
	            }
	        } catch (Throwable t) {
	            if (logger.isErrorEnabled())
	                logger.error("", t);
	        }
	    }
	}
	
	/**
	 * Copies the Vector's current elements into a new array of the same size.
	 */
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
                // Only values held as ParamDesc are passed on; plain string defaults seeded by
                // loadTableParameters are skipped.
                if (value instanceof ParamDesc) {
                    v.addElement(new ParameterDesc((String)param[1], -1, ((ParamDesc)value).getValue()));
                }
	        }
	        // Tables with no ParamDesc values are left out of the result.
	        if (v.size() > 0) {
	            params.put(strTable, v);
	        }
	    }
	    return params;
	}
	
	public int getQlfOpt()
	{
	    // 0 when no connection has been obtained yet.
	    return (jetConnection == null ? 0 : jetConnection.getQualifiedNamePattern());
	}
	
	public Vector getTableLinksVector()
	{
	    Vector v = getPsqlTablesVector();		
		int nCount = v.size();

		Vector tableLinks = new Vector();

		PsqlTable table;
		jetConnection = getUConnection();
		if (jetConnection != null) {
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
	
	/**
	 * A new user support info marks any cached support info as stale.
	 */
	public void setUserSupportInfo(JetUJdbcSupportInfo userInfo) {
		userSupportInfo = userInfo;
		userInfoSet     = true;
		supportInfoCached = false;
	}
	
	public JetUSupportInfo getSupportInfo()
	{
		// A user-set support info takes precedence over the connection's.
		return userSupportInfo == null ? jetConnection.getSupportInfo() : userSupportInfo;			
	}

	private String resolveQueryReferences(String condition, boolean qlfName)
	{
	    Enumeration pos = SQLTraveler.find(condition).elements();
		SQLTraveler.Position p = null;
		JetUQuery jetQuery = null;
		String strQueryRef = null, strSQL = null, strTmp = null;
		while (pos.hasMoreElements()) {
			p = (SQLTraveler.Position)pos.nextElement();
			strQueryRef = condition.substring(p.start, p.end);
			JetUQueriable queriable =  universe.getQueriableByResourceName(dataSourceName,
			                                                               strQueryRef);
			// References that do not resolve to a JetUQuery in this data source are left in the
			// condition as written.
			if (queriable != null && queriable instanceof JetUQuery) {
			    jetQuery = (JetUQuery)queriable;
			    strSQL = jetQuery.getSQLString();
                // The replaced range starts at the leader text before the reference and also takes
                // one closing double quote if present. The query SQL is wrapped in parentheses,
                // e.g. replaceRange("a X b", 2, 3, "S") gives "a ( S ) b".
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
	    StringBuffer buf = new StringBuffer();
	    buf.append(str.substring(0, start));
	    buf.append("( " + replacement + " )");
	    buf.append(str.substring(end));
	    return buf.toString();
	}
	
 
    public SQLMapInfo createSQLMapInfo()
    {
        SQLMapInfo sqlMapInfo = new SQLMapInfo();
        sqlMapInfo.setQlfOpt(getQlfOpt());

        Hashtable tabMap = sqlMapInfo.getTabMap();
        Enumeration iter = vTables.elements();
        while (iter.hasMoreElements()) {
            // Names are stored in upper case with empty-string values, so the maps act as name
            // sets.
            tabMap.put(((PsqlTable) iter.nextElement()).getMappingName().toUpperCase(), "");
        }

        Hashtable colMap = sqlMapInfo.getColMap();
        iter = vSelCols.elements();
        Object oTmp = null;
        while (iter.hasMoreElements()) {
            oTmp = iter.nextElement();
            // Only PsqlSelColumn entries contribute; other select-list items are ignored.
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
     * string. A null or empty list returns at once and leaves elements and elementsChanged as they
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
            param = (JetUParameter) iter.nextElement();
            String strParamName = param.getResourceNameInUpperCase();
            ParamDesc paramDesc = (ParamDesc) paramValueList.get(strParamName);
            if (null != paramDesc) {
                DbValue objValue = paramDesc.getValue();
                if (objValue.isNull()
                    || (objValue instanceof DbChar
                        && ((DbChar) objValue).get().length() == 0)) {
                    newElements.addElement(strParamName);
                }
            }
        }

        // elementsChanged tells whether this set of names differs from the one recorded by the
        // previous call; an empty set is stored as null.
        elementsChanged = !sameElements(elements, newElements);
        elements = newElements.size() == 0 ? null : newElements;
    }

    /**
     * Compares as sets, ignoring order and repeats, with null and empty treated alike: [A, A, B]
     * and [B, A] are equal.
     */
    private final boolean sameElements(Vector list1, Vector list2) {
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
		// Only a null name falls back to the default database; the initial "" is passed on as a
		// name.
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
