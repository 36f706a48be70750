package jet.universe.psql;

import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetObject;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.util.HashVector;
import jet.util.StringTools;

import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTGroupByClause;
import toolkit.db.query.parser.ASTHavingClause;
import toolkit.db.query.parser.ASTOrderByClause;
import toolkit.db.query.parser.ASTQueryStatement;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSetQuantifier;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;

/**
 * Represents a query object that existed in the report.
 *
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
    private static JRLogger logger;

    private final int nodeIndex = 0;
    private final int pairIndex = 1;
    private final int posIndex = 2;

    private transient boolean resolved = false;
    private transient JetUConnection connection = null;
    private transient String connectionName = null;
    private transient String formulaSelection = "";
    private transient String tableText = "";
    private transient boolean userFlag = false;
    private transient boolean addFlag = false;
    private transient JetRptPsqlQuery loadedJetQuery = null;
    private transient Vector error = null;
    private transient Vector execConstFML = null;
    private transient Vector executeQuery = null;
    private transient Vector extWhere = null;
    private transient boolean find = false;
    private transient Hashtable forName = null;
    private transient HashVector format = null;
    private transient Hashtable formulainfo = null;
    private transient int formulatype = 0;
    private transient JetUConnection reloadConnection = null;

    private void resolveTables(JetUUniverse uni) {
        if (uni == null) return;
        Vector connections = getDatabase().getConnections();
        if (connections == null)
            return;
        if (connections.size() <= 0)
            return;

        // Walks backwards because entries may be removed by index, and removeColumnsOfTable shifts
        // the tableIndex of columns that point past i. A forward walk would skip entries and
        // misalign those indexes.
        for (int i = vTables.size() - 1; i >= 0; i--) {
            PsqlTable tab = (PsqlTable) vTables.elementAt(i);
            if (tab == null) {
                errors += JResource.getMessage("CAT_PSQL_2", new Object[]{String.valueOf(i), getMappingName()}) + "\n";
                // With checkId set, the entry stays in place and only the error is recorded.
                // Otherwise the table and its columns are dropped.
                if (!checkId) {
                    vTables.removeElementAt(i);
                    removeColumnsOfTable(i, null);
                }
                if (logger.isErrorEnabled()) {
                    logger.error(JResource.getMessage("CAT_PSQL_2", new Object[]{
                            String.valueOf(i), getMappingName()}));
                }
                continue;
            }

            JetUTableView utb = connection.GetTableOrViewByResourceName(tab.getMappingName());
            if (utb == null) {
                errors += JResource.getMessage("CAT_PSQL_3", tab.getMappingName()) + "\n";
                if (!checkId) {
                    vTables.removeElementAt(i);
                    removeColumnsOfTable(i, tab.getMappingName());
                }
                tab.setNotResolved();
                if (logger.isErrorEnabled()) {
                    logger.error(JResource.getMessage("CAT_PSQL_3", tab.getMappingName()));
                }
                continue;
            }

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
            // Columns are rebuilt from the universe fields on every resolve. When the universe
            // reports no field list, the existing columns are kept.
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
        // The resolved flag follows the errors gathered so far by any resolve step, not only this
        // one.
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    private void resolveColumns() {
        for (int i = vSelCols.size() - 1; i >= 0; i--) {
            PsqlSelColumn psc = (PsqlSelColumn) vSelCols.elementAt(i);
            if (psc == null)
                continue;
            // A computed column without an expression is bound to the universe formula of the same
            // resource name. A RptPsqlFormulaColumn is updated in place. Any other column is
            // replaced at the same index by a new one that keeps its mapping name and conditions.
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
                        if (!checkId) vSelCols.removeElementAt(i);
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
                // The stored tableIndex is tried first and accepted only if the table's name
                // matches the column's table name. Version 0 compares plain names, later versions
                // compare mapping names. Only version 0 falls back to a full name search.
                if (psc.tableIndex < vTables.size()) {
                    psc.table = (PsqlTable) vTables.elementAt(psc.tableIndex);
                    String s = ver > 0 ?
                            psc.table.getMappingName() :
                            psc.table.getName();
                    if (!s.equals(psc.getTableName()))
                        psc.table = null;
                }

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
                if (!checkId) vSelCols.removeElementAt(i);
                psc.setNotResolved();
                String tn = psc.getTableCorrName();
                tn = tn == null || tn.length() == 0 ? psc.getTableName() : tn;
                continue;
            }

            PsqlColumn ccol = null;
            // Versions after 0 match columns by their super mapping name, version 0 by column
            // name.
            if (ver > 0) {
                ccol = psc.table.getColumnByMappingName(psc.getSuperMappingName());
            } else {
                ccol = psc.table.getColumnByName(psc.getName());
            }
            if (ccol == null) {
                if (checkId) {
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
                // Type, size, nullability and array metadata are copied from the catalog column,
                // so the select column follows the current database definition.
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

    /**
     * Only RptPsqlFormulaColumn entries are rebound here, including those resolveColumns skipped
     * because they already carry an expression.
     */
    private void resolveFormulaColumns() {
        for (int i = vSelCols.size() - 1; i >= 0; i--) {
            PsqlSelColumn psc = (PsqlSelColumn) vSelCols.elementAt(i);
            if (psc == null || !psc.isCompCol()) continue;
            if (psc instanceof RptPsqlFormulaColumn) {
                JetUFormula ufor = getDatabase().getFormulaByResourceName(psc.getName());
                if (ufor != null) {
                    ((RptPsqlFormulaColumn) psc).setUFormulaEntity(ufor);
                } else {
                    errors += JResource.getMessage("CAT_PSQL_4", psc.getName()) + "\n";
                    if (!checkId) vSelCols.removeElementAt(i);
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
        super.updatePsqlJoins();
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    /**
     * Keeps each column's tableIndex in step after the table at tableIndex is dropped from
     * vTables. Columns of later tables shift down by one; columns of the dropped table are
     * reported and, unless checkId is set, removed. Example: tables [A, B, C] with B at index 1
     * removed, a column with tableIndex 2 becomes 1, columns with 1 are dropped, and 0 stays.
     */
    private void removeColumnsOfTable(int tableIndex, String resName) {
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
                    if (!checkId) vSelCols.removeElementAt(i);
                    col.setNotResolved();
                }
            }
        }
    }

    public void getFromJetObject(JetObject jetobj) {
        // Does nothing without a connection or for objects that are not JetRptPsqlQuery. Loaded
        // tables, columns, joins and unions are appended to the current lists.
        if (jetobj == null || connection == null) return;
        if (jetobj instanceof JetRptPsqlQuery) {
            resolved = false;
            JetRptPsqlQuery query = (JetRptPsqlQuery) jetobj;
            loadedJetQuery = query;
            // The version must be set before the children are converted, because makePsqlTable,
            // makePsqlSelColumn and makePsqlJoin depend on it.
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
            // A blank or all-space condition is stored as null, so later code only has to test for
            // null.
            if (StringTools.nullOrAllSpaces(sExtWhere))
                sExtWhere = null;
            sReplWhere = query.replWhere.get();
            if (StringTools.nullOrAllSpaces(sReplWhere))
                sReplWhere = null;
            username = query.username.get();
            password = query.password.get();
            share = query.share.get();
            boolean bObjectDriver = false;
            // For the object driver, every table and column child gets a fixed qualifier and owner
            // before conversion. This also changes the loaded child objects themselves.
            if (connection instanceof JetUJDBCConnection) {
                String drv = ((JetUJDBCConnection) connection).getJdbcDriver();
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
                    // Each AND condition adds four entries in the order logic, left, operator,
                    // right. This grouping is what convertToAndExpressionString reads back.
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
            sAndExpression = DbTools.convertToAndExpressionString(vAndExpression);
            userDefinedQueryStmt = query.getUserDefinedQueryStmt();
        } else
            return;
    }


    /**
     * Resolves against the current universe first. A query that fails to resolve is written back
     * as the object it was loaded from, so unresolved parts are not lost.
     */
    public JetObject createJetObject() {
        resolveAll();

        // fall back to the object this query was loaded from when resolving failed
        if (!isResolved() && loadedJetQuery != null) return loadedJetQuery;

        JetRptPsqlQuery query = new JetRptPsqlQuery();
        query.mappingName.set(mappingName);
        // Without a connection, the connection name is left unset on the new object.
        if (connection != null) {
            query.connection.set(connection.getResourceName());
        }
        query.initFromPsqlQuery(this);
        return query;
    }

    public void reloadFromQueryTree(ASTQueryStatement root) throws ReloadQueryException {
        //initialization
        error = new Vector();
        execConstFML = new Vector();
        executeQuery = new Vector();
        extWhere = new Vector();
        forName = new Hashtable();
        format = new HashVector();
        formulainfo = new Hashtable();

        //Reconstruct query tree
        Node node;
        int num = root.jjtGetNumChildren();
        // The FROM clause is reloaded in a first pass so that its tables exist before the select
        // list and WHERE clause are reloaded in the second pass, whatever their order in the tree.
        for (int i = 0; i < num; i++) {
            node = root.jjtGetChild(i);
            if (node instanceof ASTFromClause)
                reloadFromClause((ASTFromClause) node);
        }
        for (int i = 0, num1 = root.jjtGetNumChildren(); i < num1; i++) {
            node = root.jjtGetChild(i);
            if (node instanceof ASTSetQuantifier)
                reloadSetQuantifier((ASTSetQuantifier) node);
            else if (node instanceof ASTSelectList)
                reloadSelectList((ASTSelectList) node);
            else if (node instanceof ASTFromClause)
                continue;
            else if (node instanceof ASTWhereClause) {
                reloadWhereClause((ASTWhereClause) node);
                // When the WHERE node has no children after its reload, both the bound and the
                // index are decremented. The same position is then read again against one fewer
                // child.
                if (node.jjtGetNumChildren() == 0) {
                    num1--;
                    i--;
                }
            } else if (node instanceof ASTGroupByClause) {
                // Only the select list, set quantifier, FROM and WHERE clauses can be reloaded.
                // Any other clause or node type aborts the reload.
                throw new ReloadQueryException("Do not support GROUP specification!");
            } else if (node instanceof ASTHavingClause) {
                throw new ReloadQueryException("Do not support HAVING specification!");
            } else if (node instanceof ASTOrderByClause) {
                throw new ReloadQueryException("Do not support ORDER specification!");
            } else
                throw new ReloadQueryException("Unexpected node: '" + node.getClass().getName() + "' in query statement!");
        }
        // Runs after all clauses are reloaded, so the primary key join state reflects the final
        // tables and joins.
        updateJoinOnPrimaryKeyState();//set value of state of joinOnPK automatically
        //release the temporary reload state
        error.removeAllElements();
        error = null;
        execConstFML.removeAllElements();
        execConstFML = null;
        executeQuery.removeAllElements();
        executeQuery = null;
        extWhere.removeAllElements();
        extWhere = null;
        find = false;
        forName.clear();
        forName = null;
        format.clear();
        format = null;
        formulainfo.clear();
        formulainfo = null;
        formulatype = 0;
        reloadConnection = null;
    }

}
