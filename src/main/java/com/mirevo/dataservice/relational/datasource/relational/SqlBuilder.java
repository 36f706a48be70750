/*
 * Builds one SQL text per instance and keeps it in the statement buffer, which getSqlStatement
 * returns. The SQLBuilderInfo constructor writes, in order, the SELECT list, the FROM list, the
 * WHERE clause, ORDER BY and any UNION parts, using the private build helpers. The second
 * constructor writes a JDBC procedure call escape instead. Both constructors read the shared
 * connection field, and the helpers use it to quote and qualify names, so it must be set before
 * any helper runs.
 */
package com.mirevo.dataservice.relational.datasource.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbDataField;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.util.HashSet;

import jet.dataengine.api.DSEnvironmentConstant;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;

public class SqlBuilder {
    private DSLog logger = DSLog.getDSLog(this.getClass().getName());

    /**
     * Holds the finished text, and is replaced by whichever constructor ran; the builder keeps no
     * other output.
     */
    private StringBuffer statement = new StringBuffer();

    /**
     * Writes the text to the debug log only when debug logging is on, then returns a fresh String
     * copy each time.
     */
    public String getSqlStatement() {
        if (logger.isDebugEnabled()) {
            logger.debug(statement.toString());
        }
        return statement.toString();
    }

    public static final String EQUALS = " = ";
    public static final String IN = " in ";
    public static final String LIKE = " like ";
    public static final String MORE_THAN = ">";
    public static final String MORE_THAN_EUQALS = ">=";

    private RdbConnection connection;
    public static final int INNERJOIN = 0;
    public static final int LEFTJOIN = 1;
    public static final int RIGHTJOIN = 2;
    public static final int FULLOUTTERJOIN = 3;

    /**
     * Each constructor section checks its keyword and falls back to a literal of the same form
     * when the keyword is blank, so a blank value here still gives valid SQL.
     */
    private String selectKeyword = " SELECT ";
    private String asKeyword = " AS ";
    private String fromKeyword = " FROM ";
    private String whereKeyword = " WHERE ";
    private String orderByKeyword = " ORDER BY ";

    /**
     * Reads everything from the info object once and writes the clauses in a fixed order;
     * buildSelect throws a RuntimeException when there are no select fields, so construction then
     * fails.
     */
    public SqlBuilder(SQLBuilderInfo sQLBuilderInfo) {
        connection = sQLBuilderInfo.getConnectionInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(StringTools.isEmptyStringWithTrim(selectKeyword) ? "SELECT " : selectKeyword);
        if (sQLBuilderInfo.isDistinct()) {
            sb.append(" DISTINCT ");
        }
        sb.append(buildSelect(sQLBuilderInfo.getSelectFields(), sQLBuilderInfo.useAsName()));
        // With tables given, buildFromClause lists them, unless the info supplies its own from
        // clause, which it uses instead; with no tables, the raw from clause goes in unchanged.
        if (sQLBuilderInfo.getUserdTables() != null && sQLBuilderInfo.getUserdTables().length > 0) {
            sb.append(DSEnvironmentConstant.ENTER_STRING);
            sb.append(StringTools.isEmptyStringWithTrim(fromKeyword) ? " FROM " : fromKeyword);
            sb.append(buildFromClause(sQLBuilderInfo.getUserdTables(), sQLBuilderInfo.getFromClause()));
        } else {
            sb.append(DSEnvironmentConstant.ENTER_STRING);
            sb.append(StringTools.isEmptyStringWithTrim(fromKeyword) ? " FROM " : fromKeyword);
            sb.append(sQLBuilderInfo.getFromClause());
        }
        // The WHERE section is entered when there is a where string, a where expression or at
        // least one join, but the keyword is added only when the built text is non-blank, so a
        // where expression on its own adds just a line break.
        if (!StringTools.isEmptyString(sQLBuilderInfo.getWhereString()) || sQLBuilderInfo.getWhereExp() != null || (sQLBuilderInfo.getJoins() != null && sQLBuilderInfo.getJoins().length > 0)) {
            sb.append(DSEnvironmentConstant.ENTER_STRING);
            String strWhereClause = buildWhereClause(sQLBuilderInfo.getResourceContainer(), sQLBuilderInfo.getWhereString(), sQLBuilderInfo.getWhereExp(), sQLBuilderInfo.getJoins());
            if (!StringTools.isEmptyStringWithTrim(strWhereClause)) {
                sb.append(StringTools.isEmptyStringWithTrim(whereKeyword) ? " WHERE " : whereKeyword);
                sb.append(strWhereClause);
            }
        }
        // A line break always follows, even when no ORDER BY is written.
        sb.append(DSEnvironmentConstant.ENTER_STRING);
        JRdbDataField[] orderFields = sQLBuilderInfo.getOrderByFileds();
        int[] orderTypes = sQLBuilderInfo.getOrderType();
        String strOrderClause = sQLBuilderInfo.getSortString();
        // A non-blank sort string takes precedence over the field arrays; the arrays are used only
        // when both are non-empty and the same length, because buildOrderByClause pairs them by
        // index.
        if (!StringTools.isEmptyStringWithTrim(strOrderClause)) {
            sb.append(StringTools.isEmptyStringWithTrim(orderByKeyword) ? " ORDER BY " : orderByKeyword);
            sb.append(" ");
            sb.append(strOrderClause);
        } else if (orderFields != null && orderFields.length > 0 && orderTypes != null && orderTypes.length > 0 && orderTypes.length == orderFields.length) {
            sb.append(StringTools.isEmptyStringWithTrim(orderByKeyword) ? " ORDER BY " : orderByKeyword);
            sb.append(buildOrderByClause(orderFields, orderTypes));
        }
        // Each union query is appended after any ORDER BY, each one preceded by " UNION ", in
        // array order.
        String[] unionSqls = sQLBuilderInfo.getUnionString();
        if (!StringTools.isEmptyStringArray(unionSqls)) {
            int unionSize = unionSqls.length;
            for (int i = 0; i < unionSize; i++) {
                sb.append(" UNION ");
                sb.append(unionSqls[i]);
            }
        }
        this.statement = sb;
    }

    /**
     * Pairs fields[i] with types[i]: 0 skips the field, 1 writes "( name) ASC, " and 2 writes "(
     * name) DESC, ". For example, types {1, 0, 2} on fields a, b, c give "( a) ASC, ( c) DESC"
     * after trimming, where a and c stand for the names from NamingTools.getDSName.
     */
    private String buildOrderByClause(JRdbDataField[] fields, int[] types) {
        StringBuffer orderBy = new StringBuffer();
        int size = types.length;
        for (int i = 0; i < size; i++) {
            if (types[i] != 0) {
                orderBy.append("( ");
                orderBy.append(NamingTools.getDSName(connection, fields[i]));
                switch (types[i]) {
                    case 1:
                        orderBy.append(") ASC, ");
                        break;
                    case 2:
                        orderBy.append(") DESC, ");
                        break;
                    // Any other code throws an AssertionError only when assertions are enabled for
                    // this class.
                    default:
                        if (!assertionsDisabled)
                            throw new AssertionError(new StringBuffer().append("Unknow sort type!").append(types[i]).toString());
                        break;
                }
            }
        }
        // Removes the final ", ", which is two characters; when every type is 0 the buffer stays
        // empty and nothing is removed.
        if (orderBy.length() > 2) {
            orderBy = orderBy.delete(orderBy.length() - 2, orderBy.length());
        }
        return orderBy.toString();
    }

    /**
     * Join conditions come first and the where string is joined to them with " AND ", so joins A
     * and B plus the string "x > 1" give "A AND B AND x > 1".
     */
    private String buildWhereClause(ResourceContainer resourceContainer, String whereString, IExpression whereExp, JRDBJoin[] joins) {
        StringBuffer whereSb = new StringBuffer();
        if (joins != null) {
            whereSb.append(buildJoinConditions(joins));
        }
        if (!StringTools.isEmptyStringWithTrim(whereString)) {
            if (whereSb.length() > 0) {
                whereSb.append(" AND ");
            }
            whereSb.append(whereString);
        }
        return whereSb.toString();
    }

    /**
     * One reused buffer builds each parenthesised condition, and only conditions that matched a
     * join kind are copied into totalJoins, each followed by " AND ".
     */
    private String buildJoinConditions(JRDBJoin[] rdbJoins) {
        StringBuffer sb = new StringBuffer();
        StringBuffer totalJoins = new StringBuffer();
        JRdbDataField fieldLeft = null;
        JRdbDataField fieldRight = null;
        String leftTableName = null;
        String rightTableName = null;
        JRDBJoin rdbJoin = null;
        boolean appendedJoin = false;
        int size = rdbJoins.length;
        for (int i = 0; i < size; i++) {
            appendedJoin = false;
            rdbJoin = rdbJoins[i];
            // Both ends of a join must be fields; a null end throws only when assertions are
            // enabled, and otherwise the isAlias call that follows fails on it.
            fieldLeft = (JRdbDataField) rdbJoin.getFirstDataField();
            if (!assertionsDisabled && fieldLeft == null)
                throw new AssertionError();
            sb.append("(");
            // For a relation model marked as alias, the name is qualified by the alias through
            // NamingTools.getDSNameUseRDBRelationModelAliasName; otherwise the plain data-source
            // name is used.
            if (((RdbRelationModel) fieldLeft.getRelationModel()).isAlias()) {
                leftTableName = NamingTools.getDSNameUseRDBRelationModelAliasName(connection, fieldLeft);
            } else {
                leftTableName = NamingTools.getDSName(connection, fieldLeft);
            }
            fieldRight = (JRdbDataField) rdbJoin.getSecondDataField();
            if (!assertionsDisabled && fieldRight == null)
                throw new AssertionError();
            if (((RdbRelationModel) fieldRight.getRelationModel()).isAlias()) {
                rightTableName = NamingTools.getDSNameUseRDBRelationModelAliasName(connection, fieldRight);
            } else {
                rightTableName = NamingTools.getDSName(connection, fieldRight);
            }
            // Non-SQL92 outer joins use the "(+)" marker in the where clause; an inner join is
            // written there either way.
            boolean sql92 = rdbJoin.isSQL92();
            if (rdbJoin.isFullOuter() && !sql92) {
                sb.append(leftTableName);
                sb.append(rdbJoin.getOperator());
                sb.append(rightTableName);
                appendedJoin = true;
            } else if (rdbJoin.isLeftOuter() && !sql92) {
                sb.append(rightTableName);
                sb.append("(+)");
                sb.append(rdbJoin.getOperator());
                sb.append(leftTableName);
                appendedJoin = true;
            } else if (rdbJoin.isRightOuter() && !sql92) {
                sb.append(leftTableName);
                sb.append("(+)");
                sb.append(rdbJoin.getOperator());
                sb.append(rightTableName);
                appendedJoin = true;
            } else if (rdbJoin.isSelf() && !sql92) {
                sb.append(leftTableName);
                sb.append(rdbJoin.getOperator());
                sb.append(rightTableName);
                appendedJoin = true;
            } else if (rdbJoin.isUnionJoin() && !sql92) {
                sb.append(leftTableName);
                sb.append(rdbJoin.getOperator());
                sb.append(rightTableName);
                appendedJoin = true;
            } else if (rdbJoin.isInnerJoin()) {
                sb.append(leftTableName);
                sb.append(rdbJoin.getOperator());
                sb.append(rightTableName);
                appendedJoin = true;
            }
            sb.append(")");
            // An unmatched join leaves just "()" in the buffer, which is discarded here, since the
            // clear below runs either way.
            if (appendedJoin == true) {
                totalJoins.append(sb);
                totalJoins.append(" AND ");
            }
            sb.delete(0, sb.length());
        }
        // Trims the last " AND ", which is five characters long.
        if (totalJoins.length() > 0) {
            totalJoins = totalJoins.delete(totalJoins.length() - 5, totalJoins.length());
        }
        return totalJoins.toString();
    }

    /**
     * A non-blank fromClause takes precedence and is returned as given; otherwise the tables are
     * named and joined by ", ".
     */
    private String buildFromClause(RelationModel[] tables, String fromClause) {
        String tableName = null;
        // The set drops duplicate names, so a table listed twice appears once, and HashSet gives
        // no fixed order for the list.
        HashSet tableNameList = new HashSet();
        StringBuffer fromClauseBuffer = new StringBuffer();
        if (StringTools.isEmptyStringWithTrim(fromClause)) {
            int size = tables.length;
            for (int i = 0; i < size; i++) {
                tableName = NamingTools.getDSName(connection, tables[i]);
                // An alias model is written as "name AS alias", with the alias quoted by the
                // connection when needed.
                if (tables[i] instanceof RdbRelationModel && ((RdbRelationModel) tables[i]).isAlias())
                    tableName = new StringBuffer().append(tableName).append(" AS ").append(connection.quotedWhenNeed(tables[i].getAliasName())).toString();
                tableNameList.add(tableName);
            }
            for (String name : (HashSet<String>) tableNameList) {
                fromClauseBuffer.append(name);
                fromClauseBuffer.append(", ");
            }
            if (fromClauseBuffer.length() > 2) {
                fromClauseBuffer = fromClauseBuffer.delete(fromClauseBuffer.length() - 2, fromClauseBuffer.length());
            }
        } else {
            fromClauseBuffer.append(fromClause);
        }
        return fromClauseBuffer.toString();
    }

    /**
     * Turns each field into one select item and joins the items with ", ", dropping the last
     * separator.
     */
    private String buildSelect(JRdbDataField[] fields, boolean useAs) {
        if (fields == null || fields.length == 0)
            throw new RuntimeException("There is no RDBField in query, plase cleck RawDataQuery!");
        JRdbDataField field = null;
        StringBuffer selectBuffer = new StringBuffer();
        String selectStr = null;
        for (JRdbDataField selectField : fields) {
            field = selectField;
            // Every entry must report the DATAFIELD object type; any other type throws a
            // RuntimeException with no message.
            if (field.getTypedObjectType() != DataSchemaObjectType.DATAFIELD)
                throw new RuntimeException();
            // An expression field is written verbatim with no alias; otherwise an alias model
            // gives "qualified name AS quoted alias", and a plain field gives its data-source
            // name.
            if (field.useExpression()) {
                selectStr = field.getExpression();
            } else if (((RdbRelationModel) field.getRelationModel()).isAlias()) {
                selectStr = new StringBuffer().append(NamingTools.getDSNameUseRDBRelationModelAliasName(connection, field)).append(" AS ").append(connection.quotedWhenNeed(field.getAliasName())).toString();
            } else {
                selectStr = NamingTools.getDSName(connection, field);
            }
            selectBuffer.append(selectStr);
            selectBuffer.append(", ");
        }
        if (selectBuffer.length() > 2) {
            selectBuffer = selectBuffer.delete(selectBuffer.length() - 2, selectBuffer.length());
        }
        return selectBuffer.toString();
    }

    /**
     * Builds "{call [catalog.][schema.]proc(?, ...) }". How far the name is qualified depends on
     * the connection's naming mode, and each blank part is left out with its dot.
     */
    public SqlBuilder(RdbConnection connection, String procedureName, String catalogName, String schemaName, ParameterMapping[] parameters) {
        this.connection = connection;
        StringBuffer procClause = new StringBuffer("{call");
        procClause.append(" ");
        // With two-part names only the schema can prefix the procedure; with three-part names the
        // catalog and then the schema can; in any other mode the name stays unqualified.
        if (connection.is2PartName()) {
            if (!StringTools.isEmptyStringWithTrim(schemaName)) {
                procClause.append(connection.quotedWhenNeed(schemaName));
                procClause.append(".");
            }
        } else if (connection.is3PartName()) {
            if (!StringTools.isEmptyStringWithTrim(catalogName)) {
                procClause.append(connection.quotedWhenNeed(catalogName));
                procClause.append(".");
            }
            if (!StringTools.isEmptyStringWithTrim(schemaName)) {
                procClause.append(connection.quotedWhenNeed(schemaName));
                procClause.append(".");
            }
        }
        procClause.append(connection.quotedWhenNeed(procedureName));
        procClause.append("(");
        int i = 0;
        // Only the first length-1 parameters are checked, and those whose index is -1 get no
        // marker. The last parameter always gets "? ", so indices {1, -1, 2} give "?, ? " and a
        // single parameter gives "? ".
        for (int size = parameters.length - 1; i < size; i++) {
            if (parameters[i].getparameterIndex() != -1) {
                procClause.append("?, ");
            }
        }
        // With no parameters the call reads "proc() }".
        if (parameters.length > 0) {
            procClause.append("? ");
        }
        procClause.append(") }");
        this.statement = procClause;
    }

    /**
     * Loads a class by name and reports a missing class as NoClassDefFoundError, carrying the
     * original message.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Holds true when assertions are disabled for this class; the class is looked up through
     * class$ when the cache field below is still null, and that result is stored in the field.
     */
    static final boolean assertionsDisabled = !(SqlBuilder.class$com$mirevo$dataservice$relational$datasource$relational$SqlBuilder == null ? (SqlBuilder.class$com$mirevo$dataservice$relational$datasource$relational$SqlBuilder = SqlBuilder.class$("com.mirevo.dataservice.relational.datasource.relational.SqlBuilder")) : SqlBuilder.class$com$mirevo$dataservice$relational$datasource$relational$SqlBuilder).desiredAssertionStatus();
    static Class class$com$mirevo$dataservice$relational$datasource$relational$SqlBuilder;

}
