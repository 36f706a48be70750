package jet.universe.psql;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;

import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;

public class RptPsqlQuery extends PsqlQuery
	implements QueryIntf {

	private transient JetUUniverse GetTableByResourceName = null;
	private transient JetUConnection GetTableOrViewByRealName = null;
	private transient boolean __sys__USERNAME = false;
	private transient boolean addElement = false;
	private transient boolean addPsqlColumn = false;
	private transient Vector addUFldQueryFieldEntity = new Vector(2);
	private transient Hashtable addUFmlQueryFieldEntity = new Hashtable(5);
	private transient Hashtable clear = null;
	private transient Vector close = null;
	private transient Vector col = null;
	private transient Vector concatVectors = null;
	private transient Vector connect = null;
	private transient Vector connection = null;

	private String strExtraNameChar = DbTools.sExtraNameChar;
	private String strQuoteChar = DbTools.sQuoteChar;
	private String strExtraKeywords = DbTools.strExtraKeywords;
	String dataSourceName = "";
	private String rptUserName;

	/**
	 * Returns 0 when supportInfo is null.
	 */
	public static int isWhichDB(JetUSupportInfo supportInfo) {
		if (supportInfo != null) {
			return DbTools
				.isWhichDB(supportInfo.getDatabaseName());
		} else {
			return 0;
		}
	}

	public void setModified() {
		this.__sys__USERNAME = true;
	}

	public void setReparse() {
		this.addElement = false;
		this.addPsqlColumn = false;
	}

	/**
	 * A table is kept only if some selected column refers to that same instance. Iterating
	 * backwards keeps removals from skipping elements, and close() runs only when something was
	 * removed so join indices follow the new positions.
	 */
	public boolean removeUnselectedTables() {
		boolean res = false;

		//remove PsqlTable that not be refers by vSelCols
		for (int i = this.vTables.size() - 1; i >= 0; i--) {
			PsqlTable table = (PsqlTable) this.vTables.elementAt(i);
			boolean isFind = false;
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
			close();
		}
		return res;
	}

	/**
	 * Returns false only for null, and true even when the table was not in the query. The table's
	 * selected columns are removed before the table itself.
	 */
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
		close();
		return true;
	}

	/**
	 * Removes tables that are neither referenced by a selected column, including through a
	 * formula, nor used by any join.
	 */
	public boolean removeUnusedTables() {
		boolean res = false;

		Vector vRef = getRefTablesVectorOfJoins();
		for (int i = 0; i < vRef.size(); i++) {
			PsqlTable t = (PsqlTable) vRef.elementAt(i);
		}
		Vector vTmp = clear(true);
		for (int i = 0, size = vTmp.size(); i < size; i++) {
			PsqlTable table = (PsqlTable) vTmp.elementAt(i);
			if (vRef.contains(table)) {
				continue;
			}
			this.vTables.removeElement(table);
			res = true;
		}

		if (res) {
			close();
		}
		return res;
	}

	/**
	 * With isKnuta true, returns the tables that no selected column references. With false,
	 * returns the referenced tables in order of first reference. Formula columns count every table
	 * their formula refers to, and formulas that cannot be found are skipped.
	 */
	private Vector clear(boolean isKnuta) {
		Vector resVector = new Vector();
		Vector tmpTables = (Vector) (this.vTables.clone());
		PsqlSelColumn selCol;
		String sformulaName;
		Vector ufldVector = null;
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
					.getRefTablesOfFormula(this.GetTableByResourceName,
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
						if (!isKnuta) {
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
					if (!isKnuta) {
						resVector.addElement(table);
					}
				}
			}
		}
		return isKnuta ? tmpTables : resVector;
	}

	public Vector getRefTablesVectorOfJoins() {
		Vector res = new Vector();
		PsqlJoin join;
		PsqlTable table;
		int indexOfFrom;
		int indexOfTo;
		int size = this.vTables.size();
		// If the from-table index is out of range, the to-table of the same join is skipped too.
		// Each table appears once in the result.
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

	/**
	 * Matches on qualifier, owner and resource name. A null tableView gives null.
	 */
	public PsqlTable getTableByUTable(JetUTableView tableView) {
		if (tableView != null) {
			return PsqlTable.getTableByName(this.vTables,
											tableView.getQualifier(),
											tableView.getOwner(),
											tableView.getResourceName(), true);
		}
		return null;
	}

	/**
	 * True while addUFldQueryFieldEntity holds any element; clearMergedQueries empties it.
	 */
	public boolean isMergedQueries() {
		if (this.addUFldQueryFieldEntity.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void clearMergedQueries() {
		this.addUFldQueryFieldEntity.removeAllElements();
	}

	/**
	 * Drops joins whose from- or to-table is no longer in vTables and rewrites the stored indices
	 * to the current positions. For example, with tables [A,B,C] and A removed, a join B to C
	 * changes from 1,2 to 0,1.
	 */
	private void close() {
		Vector vJoins = getPsqlJoinsVector();
		PsqlJoin join;
		PsqlTable table;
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

	/**
	 * A null column can always be removed. Otherwise it cannot be removed while a formula column
	 * of this query refers to it.
	 */
	public boolean canRemove(PsqlSelColumn selCol) {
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
		for (int i = 0; i < size; i++) {
			selCol = (PsqlSelColumn) this.vSelCols.elementAt(i);
			if (!(selCol instanceof RptPsqlFormulaColumn)) {
				continue;
			}
			RptPsqlFormulaColumn lss = (RptPsqlFormulaColumn) selCol;
			col(lss, res);
		}
		return res;
	}

	/**
	 * Adds the selected columns whose "table.field" name matches a field used by the formula. The
	 * same column may be added more than once, and names that do not resolve to a JetUField are
	 * ignored.
	 */
	private void col(PsqlSelColumn selCol, Vector res) {
		if (selCol == null || res == null) {
			return;
		}
		if (selCol instanceof RptPsqlFormulaColumn) {
			RptPsqlFormulaColumn formulaCol = (RptPsqlFormulaColumn) selCol;
			Vector fldColVector = new Vector();
			RptPsqlTools.getColumnsOfFormula(this.GetTableByResourceName,
											 formulaCol.getUFormulaEntity(),
											 fldColVector);

			String sfldColName = null;
			JetUField field = null;
			JetUResourceEntity resourceEntity;
			PsqlSelColumn psqlSelCol;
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
		if (this.userDefinedQueryStmt != "") {
			return this.userDefinedQueryStmt;
		}
		if (this.GetTableOrViewByRealName != null) {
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
			// Only outer and self joins are handed to JoinsImpl for the FROM text.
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
		// The comma is written only when both the plain table list and the joined text are
		// non-empty.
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
				unionQuery = this.GetTableByResourceName
					.GetQueryByResourceName(dataSourceName, resourceName);
				// Union entries whose query cannot be found are skipped without error.
				if (unionQuery == null) {
					continue;
				}
				subQuery = unionQuery.getPsqlQuery();
				// Sub-queries are always rendered with line breaks, whatever hasCRLF is.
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
	 * Same as the FROM part of getRawQueryString, but it uses the caller's where clause, adds no
	 * UNION parts and ignores a user-defined statement. unionWhereClause must not be null; an
	 * empty value omits WHERE.
	 */
	public String getUnionQueryString(boolean hasCRLF, String unionWhereClause) {
		if (this.GetTableOrViewByRealName != null) {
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
		GetTableOrViewByRealName = getUConnection();
		if (GetTableOrViewByRealName != null) {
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
		// Pattern 0 is used when there is no connection.
		int qualifiedNamePattern = (GetTableOrViewByRealName == null ?
									0 :
									GetTableOrViewByRealName.
									getQualifiedNamePattern());
		for (int i = 0; i < size; i++) {
			selCol = (PsqlSelColumn) (vSelCols.elementAt(i));
			table = selCol.getPsqlTable();

			// formula columns are written as '@' followed by their mapping name
			if (strBuf.length() > 0) { //"  ,"
				strBuf.append(", ");
			}
			if (table == null) {
				if (withFormulaMapping &&
					selCol instanceof RptPsqlFormulaColumn) {
					String columnMapName = null;
					// The name for a formula column is taken from the first non-null of: mapping
					// name, super mapping name, formula resource name, column name.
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
			// Table columns are written as the qualified table name, a dot, then the column name,
			// quoted when needed.
			strBuf.append(table.getQaulifiedNameCorr(qualifiedNamePattern,
				strExtraNameChar, strQuoteChar, strExtraKeywords, null)).append(".").append(
					DbTools.quotedWhenNeed(selCol.getName(),
										   strExtraNameChar, strQuoteChar,
										   strExtraKeywords));
		}

		return strBuf.toString();
	}

	/**
	 * Only JDBC connections resolve types. XML connections return null without querying, and any
	 * other connection trips the assertion when assertions are enabled and otherwise also returns
	 * null.
	 */
	public String setCompColsType() {
		GetTableOrViewByRealName = getUConnection();
		if (this.GetTableOrViewByRealName instanceof JetUJDBCConnection) {
			return concatVectors();
		} else if (this.GetTableOrViewByRealName instanceof
				   JetUXMLConnection) {
			return null;
		} else {
			assert false;
			return null;
		}
	}

	/**
	 * Builds a SELECT listing only the computed columns that are not formulas and have no type
	 * yet, runs it, and copies the result set metadata onto them. Returns null on success or when
	 * no column needs a type, and the exception message on any failure, which may itself be null.
	 */
	private String concatVectors() {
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
			// Columns already typed are skipped, so repeated calls only query columns added since.
			// When none are left, no statement is run.
			if (selCol.isTypeSet) {
				continue;
			}
			if (colsBuffer.length() > 0) {
				colsBuffer.append(",");
			}
			colsBuffer.append(FileQuery.getResolvedStatement(
				selCol.getExpressionOfCompCol()
				, null,
				this.GetTableByResourceName,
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
			prepareWhereClauseString(false);
			checkId();
			resolveFormulaWhere();
			String serverWhereClause = this.getServerSideCondition();
			// These are the same two flags setReparse clears.
			this.addPsqlColumn = false;
			this.addElement = false;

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
				DatabaseMetaData dbmd = (DatabaseMetaData) con.getMetaData();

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
					// Result column k is matched to colResVector by position, which holds because
					// colsBuffer and colResVector were filled in the same loop. If the driver
					// reports more columns, elementAt throws and the message is returned.
					selCol = (PsqlSelColumn) colResVector.elementAt(k);
					if (selCol == null) {
						continue;
					}

					//let qualifier,owner, tableName  set to selcol
					//and so can find the uFld
					try {
						selCol.qualifier = rsmd.getCatalogName(k + 1);
						selCol.owner = rsmd.getSchemaName(k + 1);
						selCol.sTableName = rsmd.getTableName(k + 1);

					} catch (Exception ex) {
						selCol.qualifier = null;
						selCol.owner = null;
						selCol.sTableName = null;
					}

					// The display size is kept in length as a fallback before precision is
					// overwritten. For example, precision 0 with display size 20 gives precision
					// 20 below.
					precision = length = rsmd.getColumnDisplaySize(k + 1);
					precision = rsmd.getPrecision(k + 1);
					scale = rsmd.getScale(k + 1);
					jdbctype = rsmd.getColumnType(k + 1);
					type_name = rsmd.getColumnTypeName(k + 1);
					if (jdbcConnection.getJdbcDriver().toLowerCase().equals(
							"org.hsqldb.jdbcdriver"
						)) {
						// An HSQLDB VARCHAR reported with precision 0 is given 255.
						if (precision == 0 && jdbctype == Types.VARCHAR) {
							precision = 255;
						}
					}

					String connectString = dbmd.getDatabaseProductName().
											toUpperCase();
					if (connectString.indexOf("ORACLE") != -1) {
						if (jdbctype == Types.NUMERIC) {
							// Oracle NUMERIC mapping: scale -127 becomes DOUBLE with scale 0, and
							// scale 0 with precision 0 becomes DOUBLE. Any other precision or
							// scale becomes DECIMAL.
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
					if (precision <= 0 && length > 0) {
						precision = length;
					}
					// A negative scale is stored as 0.
					if (scale < 0) {
						scale = 0;
					}

					selCol.precision = precision;
					selCol.scale = scale;
					selCol.name = rsmd.getColumnName(k + 1);
					selCol.type = jdbctype;
					selCol.type_name = type_name;
					// length is always one more than precision, so precision 10 gives length 11.
					selCol.length = precision + 1;
					selCol.nullable = rsmd.isNullable(k + 1);
					selCol.isTypeSet = true;
					if (jdbctype == Types.ARRAY) {
						selCol.array = true;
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
	 * Parses each computed, non-formula column expression into addUFmlQueryFieldEntity. The other
	 * tables and vector passed in are new and discarded after each call.
	 */
	private void connect() {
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
									 this.addUFmlQueryFieldEntity,
									 new Hashtable(3), new Hashtable(3),
									 new Vector(3),
									 this.GetTableByResourceName,
									 this.dataSourceName,
									 this.GetTableOrViewByRealName,
									 this.getSupportInfo(), this.sqlMapInfo,
									 this.rptUserName);
		}
	}
}
