package jet.universe.psql;
import java.util.Hashtable;
import java.util.Vector;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;

import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTExplicitBoolean;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf{

	private transient boolean GetQueryByResourceName = false;

	private transient JetUUniverse GetTableByResourceName = null;

	private transient JetUConnection GetTableOrViewByRealName = null;

	private transient String GetTableOrViewByResourceName = null;

	private transient boolean __sys__USERNAME = false;

	private transient boolean addElement = false;

	private transient boolean addUFieldEntity = false;

	private transient Vector addUFldQueryFieldEntity = new Vector(2);

	private transient Hashtable addUFmlQueryFieldEntity = new Hashtable(5);

	private transient Hashtable addUFormula = new Hashtable(5);

	private transient Hashtable addUFormulaByName = new Hashtable(5);

	private transient Hashtable append = null;

	private transient Hashtable bNull = null;

	private transient String disconnect = null;

	private transient String elementAt = null;

	private transient Vector error = null;

	private transient Vector execConstFML = null;

	private transient Vector executeQuery = null;

	private transient Vector extWhere = null;

	private transient boolean find = false;

	/**
	 * Correct Search condition:
	 * 1. Update expression in each boolean factor and boolean term
	 * 2. Update expression of search condition
	 * 3. Return expression of search condition
	 */
	private static final String bNull(ASTSearchCondition searchCondition) throws ReloadQueryException {
		StringBuffer expressionBuff = new StringBuffer(searchCondition.getExpression().length());
		ASTBooleanFactor booleanFactor = null;
		ASTBooleanTerm booleanTerm = null;
		Node child = null;
		int i, j;
		// Terms are joined with OR, and factors inside a term with AND. For example, terms [a=1]
		// and [b=2, c=3] give "a=1 OR b=2 AND c=3".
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
						// The nested condition is rebuilt first. Its new text is also stored as
						// the factor body, so later reads of the body match the parenthesised
						// text.
						String replString = bNull((ASTSearchCondition) child);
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
		// An empty rebuild is stored and returned as null, so callers must treat null as no
		// condition.
		if (strReplacement.length() == 0) {
			strReplacement = null;
		}
		searchCondition.setExpression(strReplacement);
		searchCondition.Z();

		return strReplacement;
	}

	/**
	 * Split the search condition into groups of where items and store them in extWhere.
	 */
	private final void bShowMappingName(ASTSearchCondition searchCondidition) throws ReloadQueryException {
		Node node = searchCondidition;

		// Descend through nested conditions that hold a single term with a single factor
		while (node.jjtGetNumChildren() <= 1) {
			// A condition with no terms, or a term with no factors, aborts with
			// ReloadQueryException.
			if (node.jjtGetNumChildren() == 0) {
				throw new ReloadQueryException("No child in search condition node!");
			}
			Node node1 = node.jjtGetChild(0);
			// Descending stops at a term with several factors or at a factor whose content is not
			// a search condition. The last search condition reached is the one split.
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

		// Each OR term opens a new group in extWhere, and each group item is a String[4]. A
		// parenthesised sub-condition without a postfix is flattened one level into its own group.
		// A fresh group then follows for the rest of the term, so extWhere must be non-null before
		// this runs.
		for (i = 0, j = (searchCondition = searchCondidition).jjtGetNumChildren(); i < j; i++) {
			where = new Vector();
			extWhere.addElement(where);
			booleanTerm = (ASTBooleanTerm) searchCondition.jjtGetChild(i);
			for (int i1 = 0, j1 = booleanTerm.jjtGetNumChildren(); i1 < j1; i1++) {
				booleanFactor = (ASTBooleanFactor) booleanTerm.jjtGetChild(i1);
				child = booleanFactor.jjtGetChild(0);
				if (child instanceof ASTExplicitBoolean || child instanceof ASTPredicate
						|| (child instanceof ASTSearchCondition && booleanFactor.getPostfix() != null)) {
					where.addElement(bStateOfJoinOnForeignKeys(booleanFactor, child, bStateOfJoinOnLikeName(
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
							// Items inside a flattened sub-condition look up their connector at
							// level 2.
							whereTmp.addElement(bStateOfJoinOnForeignKeys(subFactor, subFactor.jjtGetChild(0),
									bStateOfJoinOnLikeName(subFactor, 2)));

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

		// Walks backwards so removals don't shift indexes still to visit. Empty groups come from
		// the group opened after a sub-condition when nothing follows it in the term.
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
	 * prefix NOT on "a > 5" gives {"NOT a", ">", "5", like}.
	 */
	private static final String[] bStateOfJoinOnForeignKeys(ASTBooleanFactor booleanFactor, Node child10, String like)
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

		rtn[3] = like;

		return rtn;
	}

	/**
	 * Returns the connector that follows this factor. It climbs toward the ASTWhereClause, and at
	 * the first ancestor where the current node has a right sibling it returns "OR" under a search
	 * condition and "AND" under a boolean term. nx drops by one for each search condition passed.
	 * At level 1, "NOT" is appended when the next factor is a prefixed sub-condition without a
	 * postfix. Once nx leaves 1 and 2, siblings are ignored. A factor with no later sibling
	 * anywhere gets "AND".
	 */
	private static final String bStateOfJoinOnLikeName(ASTBooleanFactor booleanFactor, int nx)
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
	 * Restores the query from the saved vectors: error to vTables, execConstFML to vSelCols,
	 * executeQuery to vPsqlJoin and extWhere to vSCGrps. It then clears group by, order by,
	 * and/having, union and the where overrides, and takes bDistinct from find.
	 */
	private void bStateOfJoinOnPrimaryKey() {
		bStateOfProhibitCartesianProducts(vTables, error);
		bStateOfProhibitCartesianProducts(vSelCols, execConstFML);
		vGroupbySelCols.removeAllElements();
		vOrderbySelCols.removeAllElements();
		bStateOfProhibitCartesianProducts(vPsqlJoin, executeQuery);
		bStateOfProhibitCartesianProducts(vSCGrps, extWhere);
		sAndExpression = null;
		vAndExpression.removeAllElements();
		sHavingExpression = null;
		vHavingExpression.removeAllElements();
		vUnion.removeAllElements();
		sExtWhere = null;
		sReplWhere = null;
		altWhereClause = null;
		userDefinedQueryStmt = "";
		bDistinct = find;
		disconnect = null;
	}

	/**
	 * Replace the content of the first vector with the elements of the second one.
	 */
	private void bStateOfProhibitCartesianProducts(Vector vec1, Vector vec2) {
		int n;
		if (vec1 != null) {
			vec1.removeAllElements();
		} else {
			vec1 = new Vector();
		}
		// vec2 must not be null. The same element objects are placed into vec1, so both vectors
		// share them.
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
		// The query-field checks come first, so an entity matching several of these types takes
		// the query-field path. Any other type gives null.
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
		// Lookups return null while GetTableByResourceName is null.
		if ((resName != null) && (GetTableByResourceName != null)) {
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
		if ((resName != null) && (GetTableByResourceName != null)) {
			JetUResourceEntity resources;
			JetUDatabase database = getDatabase();

			if (database == null) {
				return null;
			}

			if ((resources = database.getResourceByName(resName)) == null) {
				return null;
			}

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
			// Matches by mapping name, so the removed column may be a different instance from the
			// argument. The removed one is returned, or null.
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
		if ((resName != null) && (GetTableByResourceName != null)) {
			JetUDatabase db;

			if ((db = getDatabase()) == null) {
				return null;
			}

			// The formula lookup result is passed on as is, even when it is null.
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
		if ((resName != null) && (GetTableByResourceName != null)) {
			JetUQuery uquery;
			JetUDatabase database = getDatabase();

			if (database == null) {
				return false;
			}

			// Returns false when the name is unknown, the query has no psql query, or merge
			// refuses it.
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
		return bStateOfShowTableNames(psqlQueryNew, true, false);
	}

	public void addPsqlTable(PsqlTable table){
		if(table != null){
			vTables.addElement(table);
		}
	}

	//******************************************************************************************************************
	private boolean bStateOfShowTableNames(RptPsqlQuery psqlQueryNew, boolean rejectMergedQuery,
			boolean addDuplicateColumns) {

		// Merging null or this query into itself is refused.
		if(psqlQueryNew == null || psqlQueryNew == this){
			return false;
		}

		// resolveAll runs only while GetQueryByResourceName is false.
		if (!GetQueryByResourceName) {
			resolveAll();
		}

		// A query already merged (the same instance or the same mapping name) is refused when
		// rejectMergedQuery is set, as merge() sets it, and nothing changes. A new query is
		// recorded in addUFldQueryFieldEntity so a repeat merge is caught.
		if(bStateOfUnqualifiedName(psqlQueryNew)){
			if(rejectMergedQuery){
				return false;
			}
		}else{
			addUFldQueryFieldEntity.addElement(psqlQueryNew);
		}

		PsqlSelColumn psqlSelColumn = null;
		PsqlJoin psqlJoin = null;
		Vector v1 = null;

		int ii = 0;
		RptPsqlQuery psqlQuery = psqlQueryNew.getCopy();

		//  Look for new tables to add and add them to cumulative table vector
		v1 = psqlQuery.getPsqlTablesVector();
		int j1 = v1.size();
		for (int i1 = 0; i1 < j1; i1++) {
			PsqlTable psqlT = (PsqlTable) v1.elementAt(i1);
			// Tables go in first, and only when no matching table exists. Columns and joins below
			// are rebound to the tables in vTables.
			if (PsqlTable.getTableByTable(vTables, psqlT) == null){
				vTables.addElement(psqlT.getCopy());
			}
		}

		v1 = psqlQuery.getSelColsVector();
		j1 = v1.size();
		for (int i1 = 0; i1 < j1; i1++) {
			psqlSelColumn = (PsqlSelColumn) v1.elementAt(i1);
			// A column is skipped when vSelCols already holds one with the same "table.column"
			// name, such as "ORDERS.ID", unless addDuplicateColumns is set.
			if(addDuplicateColumns || PsqlSelColumn.getSelColByDBColumnName(vSelCols,
					psqlSelColumn.getTableName() + "." + psqlSelColumn.getName()) == null){
				if(!(psqlSelColumn instanceof RptPsqlFormulaColumn)){
					psqlSelColumn = ((PsqlSelColumn) v1.elementAt(i1)).getCopy(vTables);
					psqlSelColumn.table = PsqlTable.getTableByTable(vTables, psqlSelColumn.getPsqlTable());
				}else{
					psqlSelColumn = ((RptPsqlFormulaColumn) psqlSelColumn).getFmlColumnCopy(vTables);
				}
				// Merged columns lose their mapping name.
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


			// Each join end is rebound to this query's matching table and column. indexOf returns
			// -1 when there is no match, and the copied index is then kept.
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

		// The merged query's and-expressions are appended unchanged and in order.
		for (int i1 = 0; i1 < j1; i1++) {
			s = (String) v1.elementAt(i1);
			vAndExpression.addElement(s);
		}

		// Connection name and connection come from the merged query only when none is set yet, so
		// the first one wins.
		if(GetTableOrViewByResourceName == null || GetTableOrViewByResourceName.length() == 0){
			GetTableOrViewByResourceName = psqlQuery.getConnectionName();
			GetTableOrViewByRealName = psqlQuery.getUConnection();
		}

		// Set after any successful merge or add.
		__sys__USERNAME = true;

		return true;
	}

	private boolean bStateOfUnqualifiedName(RptPsqlQuery psqlQueryNew){
		if(psqlQueryNew == null){
			return false;
		}
		RptPsqlQuery tmp;
		for (int i = 0, j = addUFldQueryFieldEntity.size(); i < j; i++) {
			tmp = (RptPsqlQuery) addUFldQueryFieldEntity.elementAt(i);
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
		JetUConnection uConn = db.getConnectionByResourceName(uField.getConnectionName());

		if(uConn == null){
			return null;
		}

		JetUTableView uTable = uConn.GetTableOrViewByResourceName(uField.getTable().getResourceName());

		if(uTable == null){
			return null;
		}

		// Every successful add overwrites the current connection with the field's connection.
		GetTableOrViewByResourceName = uConn.getResourceName();
		GetTableOrViewByRealName = uConn;
		PsqlTable table = null;

		String tName = uTable.getQualifier();
		String owner = uTable.getOwner();
		String resN = uTable.getResourceName();

		// Reuses a table matching qualifier, owner, resource name and correlation name. Otherwise
		// it builds a new table, and only a new table gets the correlation name.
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

		// The super mapping name is taken from the field's resource name.
		column.setSuperMappingName(uField.getResourceName());

		vSelCols.addElement(column);
		__sys__USERNAME = true;

		return column;
	}

	public PsqlSelColumn addUFieldEntity(PsqlTable table, PsqlColumn psqlColumn) {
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
		// The column is appended with no check for an existing column of the same name.
		column.setSuperMappingName(psqlColumn.getMappingName());
		column.table = table;
		vSelCols.addElement(column);
		__sys__USERNAME = true;
		return column;
	}
}
