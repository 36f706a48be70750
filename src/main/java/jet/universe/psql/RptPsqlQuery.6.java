package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.UniverseUtil;
import jet.util.StringTools;

import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.sql.SqlTools;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

	private final int PO_PAIRS       = 1;

	/** 是否已经解析 */
	private transient boolean GetQueryByResourceName = false;

	/** 在UNIVERSE下的指针 */
	private transient JetUUniverse GetTableByResourceName = null;

	/** 快速指向数据库连接对象 */
	private transient JetUConnection GetTableOrViewByRealName = null;

	/** 数据库连接名称 */
	private transient String GetTableOrViewByResourceName = null;

	/** 加入计算公式后置为true */
	private transient boolean __sys__USERNAME = false;

	private transient boolean addElement = false;

	private transient boolean addUFieldEntity = false;

	/** 复制链上的查询对象 */
	private transient Vector addUFldQueryFieldEntity = new Vector(2);

	/** 本查询的参数 */
	private transient Hashtable addUFmlQueryFieldEntity = new Hashtable(5);

	/** 本查询的参数对象 */
	private transient Hashtable addUFormula = new Hashtable(5);

	/** 本查询的计算公式 */
	private transient Hashtable addUFormulaByName = new Hashtable(5);

	/** 本查询的计算公式 */
	private transient Hashtable addUFormulaEntity = new Hashtable(5);

	private transient Hashtable bUnionAll = null;

	private transient Hashtable charAt = null;

	private transient Hashtable class$ = null;

	private transient Vector clone = null;

	private transient String elementAt = null;

	private transient JetRptPsqlQuery end = null;

	/** Extra Name字符集合 */
	private String strExtraNameChar   = DbTools.sExtraNameChar;

	/** 数据库特殊关键字的引号字符 */
	private String strQuoteChar       = DbTools.sQuoteChar;

	/** 附加的数据库关键字集合 */
	private String strExtraKeywords   = DbTools.strExtraKeywords;

	/** 数据集 */
	String dataSourceName = "";

	private transient String equalsIgnoreCase = "";

	private String rptUserName;
	private transient JetUConnection get = null;



	/**
	 * 若计算公式尚未在选择列中，则加入该计算公式。
	 */
	public RptPsqlFormulaColumn addUFormula(JetUFormula arg) {
		if (arg == null ) return null;
		JetUFormula formula = arg ;
    if (formula != null) {
    	// A formula already among the selected columns is not added again, and null is returned.
    	if (RptPsqlTools.getPsqlFmlCol(vSelCols, formula)==null) {
				return addUFormulaEntity(formula);
		  }
		}

		return null;
	}

	/**
	 * Adds the formula as a select column, together with the tables it references and the fields,
	 * query fields and formulas it refers to. Returns the new formula column, or null for a null
	 * formula.
	 */
	public RptPsqlFormulaColumn addUFormulaEntity(JetUFormula p_formula) {
		if (p_formula == null) return null;
		JetUDatabase database = getDatabase();
		// 增加计算公式所涉及的所有表
		Vector psqlTables = RptPsqlTools.getRefTablesOfFormula(GetTableByResourceName, p_formula);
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

		RptPsqlFormulaColumn  psqlFormuPtr = new RptPsqlFormulaColumn(p_formula);
		// The formula column goes into vSelCols before its references are walked. A formula
		// reached again through its own references is then found at line 159 and not added twice.
		vSelCols.addElement(psqlFormuPtr);

		Vector fields = DbTools.concatVectors(p_formula.getRefDbFld(), p_formula.getRefFormuFld());
		for(int i=0,nCount=fields.size();i<nCount;i++) {
		  String resourceName = (String)fields.elementAt(i);
		  if (resourceName != null) {
		    JetUResourceEntity entity = database.getResourceByName(resourceName);
			  if ( entity != null) {
			     if (entity instanceof JetUField) {
			       JetUField field = (JetUField)entity;
			       String fldSignature = new StringBuffer().append(field.getTable().getTableName()).append(".").append(field.getFldName()).toString();
				     // A database field is added only when its "table.field" signature, such as
				     // "Orders.Amount", is not already a selected column.
				     if (PsqlSelColumn.getSelColByDBColumnName(vSelCols,fldSignature)== null) {
					     addUFieldEntity(field,field.getResourceName(),null);
				     }
			       
			     }else if (entity instanceof JetUQueryField) {
			       // A query field brings in its whole query by merging it, not a single column.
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

		__sys__USERNAME = true;
		return psqlFormuPtr;
	}

	public PsqlSelColumn addUFldQueryFieldEntity(JetUFldQueryField field,String fldName){
		if (field == null) return null;

		RptPsqlQuery query = field.getQuery().getPsqlQuery();
		merge(query);
		
		// Always returns null; the field only causes its query to be merged.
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
		int i, nN;
		boolean flag = false;

		Vector tables = getPsqlTables();

		nN = (tables == null) ? 0 : tables.size();
		for ( i = 0; i < nN; i++ ) {
		  PsqlTable table = (PsqlTable)tables.elementAt(i);
		  // Matching is case-insensitive. Returns true if any table or selected column was
		  // renamed.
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

  /**
   * Renames sOldName to sNewName in the where, and, and having expressions, in table column
   * mapping names, and in selected columns and their conditions. Returns true if anything changed.
   */
  public boolean replaceFldName(String sOldName, String sNewName) {
    // Resolve before renaming so every expression and column is present when it is rewritten.
    if(! GetQueryByResourceName) resolveAll();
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
    // Each rewritten expression is removed and reinserted at index i, which keeps the order of
    // vAndExpression. Resource names and parameter names are both replaced in the same entry.
    for ( int i = nN - 1; i >= 0; i-- ) {
	  	String szMapping = (String)vAndExpression.elementAt(i);
	  	tmpName = UniverseUtil.replaceName(szMapping,sOldName, sNewName);
	    if (tmpName != null) {
		    vAndExpression.removeElement(szMapping);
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
			  vAndExpression.removeElement(szMapping);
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
	for(int i=0; i < nN; i++) {
	  PsqlSelColumn col = (PsqlSelColumn)vSelCols.elementAt(i);
		if(col.getSuperMappingName() == null){
			if(col instanceof RptPsqlFormulaColumn){
				((RptPsqlFormulaColumn)col).setUFormulaEntity((JetUFormula)GetTableOrViewByRealName.getDatabase().getResourceByName(sNewName));
				col.setSuperMappingName(sNewName);
				col.setName(sNewName);
			}else if(col.isCompCol()&&col.getMappingName().equalsIgnoreCase(sOldName)){// complex field
				col.mappingName=sNewName;
			}
		}else if(col.getSuperMappingName().equalsIgnoreCase(sOldName)){
			col.setSuperMappingName(sNewName);
			flag = true;
				}
			Vector condVect = col.getConditionsVector();
	    int mm = condVect==null ? 0: condVect.size();
			// Only a condition that changed is removed and reinserted at jj, keeping its position.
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
    // Resolve first so the copy is taken from the resolved state.
    if(! GetQueryByResourceName) resolveAll();
		query.ver = ver;
		query.end = end;
		// The universe, connection info and connection are shared with the original, not copied.
		query.GetTableByResourceName = GetTableByResourceName;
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


	  int nCount = vTables.size();
		query.vTables = new Vector(nCount);
		for ( int i = 0; i < nCount; i++ ) {
 			PsqlTable table = (PsqlTable)vTables.elementAt(i);
			query.vTables.addElement(table.getCopy());
			}

	  // constrain 条件
		Vector groupVect, newGroup;
		int nG = vSCGrps==null? 0: vSCGrps.size(), nG2;
		for(int i=0; i<nG; i++) {
		  groupVect = (Vector)vSCGrps.elementAt(i);
			nG2 = groupVect==null ? 0: groupVect.size();
			// Null or empty constraint groups are not carried into the copy. Each String[] is
			// copied so the groups of the two queries stay independent.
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
		// The copy needs its own Vector because replaceFldName edits these vectors in place. The
		// String elements themselves are shared.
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
		query.GetTableOrViewByRealName=GetTableOrViewByRealName;
	    query.GetTableOrViewByResourceName = GetTableOrViewByResourceName;


	    // The copy gets its own chain vector, holding this query's chain plus this query, so
	    // adding to it leaves the original's chain alone.
	    query.addUFldQueryFieldEntity= (Vector)addUFldQueryFieldEntity.clone();
	    query.addUFldQueryFieldEntity.addElement(this);

	    nCount = vSelCols.size();
		for (int i=0; i< nCount; i++) {
	PsqlSelColumn col = (PsqlSelColumn)vSelCols.elementAt(i);
			// Tables are copied first so that each column copy can bind to the copied tables
			// instead of the originals.
			if (col != null) query.vSelCols.addElement(col.getCopy(query.vTables));
		}

		// 表连接 query.vPsqlJoin.addElement( ptr ) 都得用getCopy()方法
		PsqlJoin join;
		nCount = vPsqlJoin.size();
		for(int i=0; i<nCount; i++) {
		 	join = (PsqlJoin)vPsqlJoin.elementAt(i);
		 	// Joins that are null or not resolved are left out of the copy.
		 	if(join != null && !join.isNotResolved()) {
			 	query.vPsqlJoin.addElement(join.getCopy());
	}
		} // int i

   query.GetTableOrViewByResourceName();

		query.PO_PAIRS();


	  // Union
	  nCount = vUnion.size();
	  query.vUnion = new Vector(nCount);
	  for(int i=0;i<nCount;i++) {
		query.vUnion.addElement(((PsqlUnion)vUnion.elementAt(i)).getCopy() );
	  }

   query.equalsIgnoreCase = equalsIgnoreCase;

	  return query;
	}


	/**
	 * 为查询对象获得其相应的数据库连接对象
	 * return 相应的数据库连接对象， 若无相应的连接对象则返回null
	 */
	public JetUConnection getUConnection (){
		// A connection already found is reused. Otherwise tables are scanned from last to first,
		// and the first table with a connection wins.
		if (GetTableOrViewByRealName != null) return GetTableOrViewByRealName;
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
		// Falls back to the database connection only when a universe is set; otherwise the result
		// is null.
		if (GetTableByResourceName != null) {
			conn = getDatabase().getConnection( );
		}
		return conn;
	}


	/**
	 * get connection name
	 * return connection name
	 */
	public String getConnectionName(){
	  // Returns the stored name, which stays null until it is assigned.
	  return GetTableOrViewByResourceName;
	}

	/**
	* 将sSQL中以@开头的资源名替换为加引号的表名.字段名
	*
	* 输入：	sSQL 旧的SQL
	* 输出：	替换后的SQL语句
	*/
	private String bUnionAll(String sSQL) {
		// Empty or blank SQL is returned unchanged, and so is SQL under the object protocol.
		// Otherwise every @name is rewritten through charAt.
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
			// The double quote is kept in buf, so charAt receives the name with its quotes and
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
						sB.append( charAt( sNameBuf ));
				// Step back one so the character that ended the name is handled again in START and
				// copied to the output. For example, with "@Amount>0" the name "Amount" is
				// replaced and ">0" is kept.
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
				sB.append(charAt(sNameBuf));
			  }
			  break;
		      }
		  }
	  }

	  // A name that runs to the end of the SQL, as in "x = @Total", is still replaced. An unclosed
	  // quoted name is passed on with its opening quote.
	  if (nInternalState != START ) {
		sNameBuf = buf.toString();
		sB.append( charAt( sNameBuf ) );
	  }
	  return sB.toString();
	}  // bUnionAll()
	

  /**
   * Resolves one @ resource name to quoted table.field text. When a connection is found, the quote
   * character, extra name characters and keywords are reloaded from it on each call; otherwise
   * they keep their last values.
   */
  private String charAt( String sUnquotedName ) {
    GetTableOrViewByRealName=getUConnection();
    if (GetTableOrViewByRealName!=null){
      strExtraNameChar    = getSupportInfo().getExtraNameChar();
      strQuoteChar        = getSupportInfo().getQuoteChar();
      strExtraKeywords    = getSupportInfo().getExtraKeywords();
    }
    if ( GetTableByResourceName == null ) {
        // Without a universe no lookup is possible, so the name is returned with its @ as written.
        return "@" + sUnquotedName;
    } 
    else {
      JetUResourceEntity entity = getDatabase().getResourceByName( SqlTools.removeQuotes(sUnquotedName));
      if ( entity != null) {
        if (entity instanceof JetUField) {
          JetUField field = (JetUField)entity;
          // When sqlMapInfo is set, the table name comes from its table map, keyed by the
          // upper-cased resource name of the table.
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
    // Unknown names, and entities that are neither fields nor query fields, stay as @name. A
    // quoted name keeps its quotes.
    return "@" + sUnquotedName;
  }

	/* 获取参数值映像*/
  public Hashtable getParameterValuePairs(){
      // This and the next three getters return the live tables, not copies, so changes made by
      // callers affect this query.
      return this.addUFmlQueryFieldEntity;
  }

	/* 获取参数对象映像*/
  public Hashtable getParameterObjectPairs() {
      return this.addUFormula;
  }

  /* 获取计算公式映像*/
  public Hashtable getFormulaValuePairs() {
      return this.addUFormulaByName;
  }
  /* Get EntityName-Formula Mapping*/
  public Hashtable getMappingNameFormulaPairs() {
      return this.addUFormulaEntity;
  }

  private void checkId() {
    // 参数设置绑定
    Enumeration e = addUFormula.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      Object param = addUFormula.get(key);
      // Binds each parameter object to its value, which is looked up by the parameter object
      // itself.
      if (param != null && param instanceof JetUParameter)
         class$(key, addUFmlQueryFieldEntity.get(param), (JetUParameter)param);
    }
    
      // 合并那个Query ptr的参数列表
      int nN=vUnion.size();
      if (nN>0) {
        Object keyMatch = null;

	      for (int i=0; i<nN; i++) {
		      PsqlUnion unionP=(PsqlUnion)vUnion.elementAt(i);
		      // Union queries are looked up in the universe by data source name and union query
		      // name, so the universe must be set when unions exist.
		      JetUQuery query = GetTableByResourceName.GetQueryByResourceName(dataSourceName, unionP.getUnionQuery());
		      if (query != null) {
			      RptPsqlQuery  unionQuery = query.getPsqlQuery();
			      Enumeration er = unionQuery.addUFormula.keys();
			      while(er.hasMoreElements()) {
			        keyMatch = er.nextElement();
			        // Every key the union query holds must also be present here, since Hashtable
			        // does not accept a null value.
			        unionQuery.addUFormula.put(keyMatch,addUFormula.get(keyMatch));
		      }
		        er = unionQuery.addUFmlQueryFieldEntity.keys();
		        while(er.hasMoreElements()) {
			        keyMatch = er.nextElement();
			        unionQuery.addUFmlQueryFieldEntity.put(keyMatch,addUFmlQueryFieldEntity.get(keyMatch));
		        }
			      // Recursing lets the union query bind the values it received and pass them on to
			      // its own unions.
			      unionQuery.checkId();
		      } // if ( query != null )
		    } // for int i

	      return;
      } // if nN > 0
  }
    
}
