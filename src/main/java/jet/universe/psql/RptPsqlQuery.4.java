package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUTableView;
import jet.util.HashVector;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.ASTAllColumnsOfOneTable;
import toolkit.db.query.parser.ASTAsterisk;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTColumnReference;
import toolkit.db.query.parser.ASTColumnReferenceAbstract;
import toolkit.db.query.parser.ASTCrossJoinClause;
import toolkit.db.query.parser.ASTDerivedColumn;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTJRColumnReference;
import toolkit.db.query.parser.ASTJoinPredicate;
import toolkit.db.query.parser.ASTLocalColumnReference;
import toolkit.db.query.parser.ASTLocalTableReference;
import toolkit.db.query.parser.ASTNamedColumnsJoin;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTQualifiedJoinClause;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSetQuantifier;
import toolkit.db.query.parser.ASTTableReference;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.QueryParser;

/**
 * Turns a parsed SELECT statement into the tables, SELECT columns and joins of a PsqlQuery; joins
 * come from the FROM clause and from column-to-column comparisons in the WHERE clause, and any
 * construct that cannot be mapped raises ReloadQueryException.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
	private final int V_POS = 2;

	private transient String queryText = "";
	private transient boolean queryParsed = false;

	private transient boolean selectParsed = false;

	private transient boolean fromParsed = false;

	private transient boolean whereParsed = false;

	private transient boolean orderParsed = false;

	private transient Vector pendingColumns = new Vector(2);

	private transient Hashtable fieldColumns = new Hashtable(5);

	private transient Hashtable formulaColumns = new Hashtable(5);

	private transient Hashtable namedFormulas = new Hashtable(5);

	private transient Hashtable formulaEntities = new Hashtable(5);

	private transient Hashtable columnAliases = new Hashtable(5); 
	private transient Hashtable tableAliases = null;
	private transient Hashtable columnInfo = null;
	private transient Hashtable paramInfo = null;

	private boolean bGotSTW = false;

	/* Tables of the FROM clause. */
	private transient Vector queryTables = null;
	/* SELECT columns in the order they are output. */
	private transient Vector selectColumnList = null;
	/* Joins found in the FROM and WHERE clauses. */
	private transient Vector queryJoins = null;
	/**
	 * Set only by processSetQuantifier.
	 */
	private transient boolean distinctQuery = false;

	/* Upper-cased table mapping name -> qualified name used in the query. */
	private transient Hashtable qualifiedTableNames = null;

	/* Upper-cased column mapping name -> SELECT column. */
	private transient HashVector selColumns = null;

	/* Upper-cased column name -> count of duplicates already created. */
	private transient Hashtable duplicateCounters = null;

	/* Counter used to generate names for unnamed expression columns. */
	private transient int fieldCounter = 0;

	private transient JetUConnection uConnection = null;

	/**
	 * Evaluates the FROM clause of the SELECT query.
	 * @exception ReloadQueryException Found an unexpected node.
	 */
	private final void buildFromClause(ASTFromClause fromClause)
			throws ReloadQueryException {
		// resolveTable reads uConnection, so the FROM clause has to be built before any table is
		// resolved. queryTables, qualifiedTableNames and queryJoins start out null and must
		// already exist when this runs.
		uConnection = getDatabase().getConnection();
		int numChildren = fromClause.jjtGetNumChildren();
		
		Node child = null;
		ASTTableReference tableRef = null;
		ASTColumnReferenceAbstract colRef = null;
		ASTJoinPredicate joinPred = null;
		ASTQualifiedJoinClause qjClause = null;

		String operator = null;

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
				// buildColumn reads this entry, keyed by the upper-cased mapping name, to qualify
				// the expression of a duplicate column.
				qualifiedTableNames.put(leftTable.getMappingName().toUpperCase(), tableRef
						.getQualifiedName());

			} else if (child instanceof ASTLocalTableReference) {
				throw new ReloadQueryException(
						"Do not support local table reference!");
			} else if (child instanceof ASTQualifiedJoinClause) {

				qjClause = (ASTQualifiedJoinClause) child;

				// The first child of a qualified join is the right-hand table. The left side of
				// the ON condition is looked up in leftTable, which is set only by a plain table
				// reference, so a later join's left column is still sought in that table.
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
				// The join type is copied onto the PsqlJoin; joins lifted out of the WHERE clause
				// by toSimpleJoin get no type set.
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
		// Only DISTINCT is accepted; an explicit ALL is rejected although it selects the same rows
		// as no quantifier.
		if (quantifier.equalsIgnoreCase("DISTINCT")) {
			distinctQuery = true;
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
		for (i = 0; i < numChildren; i++) {
			child = selectList.jjtGetChild(i);

			// Expands to the columns of every FROM table in the order the tables were listed, with
			// clashing names numbered by buildColumn.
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
				// The prefix of table.* must match exactly one FROM table, through its alias if it
				// has one.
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
		// The enumeration yields keys, each looked up to get its column; selectColumnList is
		// filled only after the whole SELECT list has been read.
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
		// The first child is taken to be the search condition; processCondition may move its join
		// predicates out and leave the WHERE clause empty.
		Node child = whereClause.jjtGetChild(0);
		ASTSearchCondition searchCond = (ASTSearchCondition) child;
		processCondition(searchCond);

		// With no children left the WHERE clause is detached from the parsed query; otherwise the
		// remaining condition is applied.
		if (whereClause.jjtGetNumChildren() == 0) {
			whereClause.jjtGetParent().jjtRemoveChild(whereClause);
		} else {
			applyWhereCondition(searchCond);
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
		Vector tables = uConnection.getTableViewsBy3PartName(tableRef
				.getCatalogName(), tableRef.getSchemaName(), tableRef
				.getTableName(), 15); // all resources

		// The name must resolve to exactly one table or view of the connection; none or several
		// both fail.
		if (tables.size() == 0) {
			throw new ReloadQueryException(JResource.getMessage("CAT_PSQL_3",
					new String[] { tableRef.getQualifiedName() }));
		} else if (tables.size() > 1) {
			throw new ReloadQueryException("Ambiguous table defined: '"
					+ tableRef.getQualifiedName() + "'!");
		}
		table = RptPsqlTools.UTableToPsqlTable((JetUTableView) tables
				.elementAt(0), bShowMappingName);
		// The alias becomes the correlation name, after which findMatchingTables lets columns be
		// qualified only through it.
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
		// A null result means the text is not a column reference, and it becomes an expression
		// column.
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

		for (int i = 0; i < matchingTables.size(); i++) {
			tempTable = (PsqlTable) matchingTables.elementAt(i);
			tableColumns = tempTable.getColumns();

			for (int j = 0; j < tableColumns.size(); j++) {
				tempColumn = (PsqlColumn) tableColumns.elementAt(j);

				// Every matching table is searched case-insensitively; a second hit anywhere makes
				// the reference ambiguous.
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
			// An aliased column is kept as a computed column over the qualified reference, not
			// bound to the table column, so that it carries the alias as its name.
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
			// The key is the upper-cased mapping name; buildColumn numbers clashing table columns,
			// but aliases and formula names are put as they stand.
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
		String formulaName = ((ASTJRColumnReference) colRef).getColumnName();
		// Only an unaliased reference naming a JetUFormulaInterface resource becomes a formula
		// column; an alias or any other resource makes it an expression column carrying the whole
		// text.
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
			// Generated names skip keys already taken: if FIELD0 is in use the column becomes
			// Field1 and the counter ends at 2, so later calls carry on from there.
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
		// Marked as aggregate when PsqlSelColumn judges the expression text to be one.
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
		// Columns of an aliased table are prefixed with the alias and an underscore, so the same
		// column read through two aliases gets two names.
		String nameSelect = table.getCorrelationName() == null ? "" : table
				.getCorrelationName()
				+ "_";

		originalName = nameSelect + column.getMappingName();

		// column names are keyed upper-cased; duplicates get a numbered suffix

		String key = originalName.toUpperCase();

		// Keys are upper-cased, so names differing only in case count as duplicates.
		if (!selColumns.containsKey(key)) {

			// simple column

			col = new PsqlSelColumn(table, column);

			// remember the original mapping name
			col.setSuperMappingName(column.getMappingName());
			// The mapping name carries the alias prefix; the unprefixed one is kept as the super
			// mapping name.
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
			// The duplicate is a computed column whose expression is the table name as written in
			// the FROM clause, a dot, and the column name from getName(null).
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

			// An aliased table can be matched only through its alias, never by catalog or schema;
			// an unqualified reference matches every unaliased table but no aliased one. With FROM
			// emp e, dept an unqualified column is therefore searched only in dept.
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
					// A reference without a schema matches on the table name alone, whatever
					// catalog it names.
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

		if (columnRef instanceof ASTColumnReference) {

			columnName = columnRef.getColumnName();
		} else if (columnRef instanceof ASTJRColumnReference) {

			columnName = ((ASTJRColumnReference) columnRef).getColumnName();
			// The resource named by a JR column reference must be a JetUField; its field name, not
			// the reference name, is matched against the table's columns.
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
		for (i = 0; i < n; i++) {
			column = (PsqlColumn) columns.elementAt(i);
			// Matching is case-insensitive on the column name from getName(null), and the first
			// hit wins.
			if (column.getName(null).equalsIgnoreCase(columnName)) {
				return column;
			}
		}
		// The message shows the name as written in the reference.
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
		// Column-to-column comparisons are moved to queryJoins first, so validateCondition runs on
		// what is left.
		checkSimpleTableWhere(searchCond); 
		validateCondition(searchCond);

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
		// The children of a search condition are OR-ed boolean terms; a comparison inside one
		// alternative does not hold for every row, so nothing is turned into a join unless there
		// is a single term.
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
			booleanFact = (ASTBooleanFactor) booleanTerm.jjtGetChild(i);
			PsqlJoin join = toSimpleJoin(booleanFact);
			if (join != null) {
				queryJoins.addElement(join);
				booleanTerm.jjtRemoveChild(i);
				Node parent = booleanTerm;
				// Climbs while the node just emptied has no children left, removing each from its
				// parent; it stops at the WHERE clause, which may end up childless and is then
				// dropped by processWhereClause.
				while (!(parent instanceof ASTWhereClause)
						&& parent.jjtGetNumChildren() == 0) {
					child = parent;
					parent = parent.jjtGetParent();
					parent.jjtRemoveChild(child);
				}
			} else {
				child = (Node) booleanFact.jjtGetChild(0);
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

		// Both sides must be plain column references; a comparison with a literal or an expression
		// stays in the WHERE clause.
		if (colRef != null && colRef instanceof ASTColumnReference) {
			ASTColumnReferenceAbstract rightColRef = QueryParser
					.parseColumn(predicate.getRightExpression());

			if (rightColRef != null && rightColRef instanceof ASTColumnReference) {

				// Each side must resolve to exactly one table, otherwise this throws instead of
				// leaving the predicate in place; with two unaliased tables an unqualified a = b
				// fails here.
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
}
