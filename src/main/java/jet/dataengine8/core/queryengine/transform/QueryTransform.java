/*
 * Converts catalog objects into the data service model. Its static helpers build data fields that
 * share relation models per table, formula and parameter mappings, a relational connection, SQL
 * with its catalog references resolved, evaluated constant formulas and date constants in escape
 * syntax. createDynamicQueryInfo links these steps for a dynamic query. It parses the container
 * first, because the constant formulas read the container's parameters, then collects the settings
 * into an instance and hands that instance to DynamicQueryInfoToolkit. An instance is immutable
 * after construction and only carries values forward. The static helpers keep no state except the
 * relation model table that the caller passes in.
 */
package jet.dataengine8.core.queryengine.transform;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.NormalParameter;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.server.api.SecurityContext;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUUniverse;
import jet.universe.psql.FileQuery;

/**
 * Turns a raw data query and its catalog into what the query engines work with: the data fields,
 * formula and parameter mappings of the attribute container, the relational connection, the SQL
 * with its catalog references resolved, the values of constant formulas and date constants as
 * SQL. An instance carries the settings of one dynamic query for DynamicQueryInfoToolkit, which
 * builds its query info from them.
 */
public class QueryTransform {

    private final int rawDataId;
    private final SpecialFields specialFields;
    private final AttributeContainer attributeContainer;
    private final SecurityContext securityContext;
    private final IExpression localConditionExp;
    private final IExpression localSortExp;
    private final QueryOption queryOption;
    private final DbValue[] constantFormulaValues;
    private final boolean batchRun;
    private final JavaFormula javaFormula;
    private final DataDescription dataDescription;
    private final FetchMessage fetchMessage;

    /**
     * Stores every argument as it is, without checking or copying, so null is allowed anywhere.
     */
    public QueryTransform(int rawDataId, SpecialFields specialFields, AttributeContainer attributeContainer,
                          SecurityContext securityContext, IExpression localConditionExp,
                          IExpression localSortExp, QueryOption queryOption, DbValue[] constantFormulaValues,
                          boolean batchRun, JavaFormula javaFormula, DataDescription dataDescription,
                          FetchMessage fetchMessage) {
        this.rawDataId = rawDataId;
        this.specialFields = specialFields;
        this.attributeContainer = attributeContainer;
        this.securityContext = securityContext;
        this.localConditionExp = localConditionExp;
        this.localSortExp = localSortExp;
        this.queryOption = queryOption;
        this.constantFormulaValues = constantFormulaValues;
        this.batchRun = batchRun;
        this.javaFormula = javaFormula;
        this.dataDescription = dataDescription;
        this.fetchMessage = fetchMessage;
    }

    public int getRawDataId() { return rawDataId; }

    public SpecialFields getSpecialFields() { return specialFields; }

    public AttributeContainer getAttributeContainer() { return attributeContainer; }

    public SecurityContext getSecurityContext() { return securityContext; }

    public IExpression getLocalConditionExp() { return localConditionExp; }

    public IExpression getLocalSortExp() { return localSortExp; }

    public QueryOption getQueryOption() { return queryOption; }

    public DbValue[] getConstantFormulaValues() { return constantFormulaValues; }

    public boolean isBatchRun() { return batchRun; }

    public JavaFormula getJavaFormula() { return javaFormula; }

    public DataDescription getDataDescription() { return dataDescription; }

    public FetchMessage getFetchMessage() { return fetchMessage; }

    /**
     * The data field of a column entity of the catalog (a table field, a field or computed column
     * of a query, a field of a file query, procedure or user data source), in the relation model
     * of its table; the models are shared through relationModelTable, by table name. Formulas,
     * parameters and null give null.
     */
    public static DSDataField createRdbDataField(JetUResourceEntity entity, Hashtable relationModelTable)
            throws DSException {
        // Formulas and parameters have no column behind them, so they get no data field. Entities
        // without a column description are skipped the same way.
        if (entity == null || entity instanceof JetUFormula || entity instanceof JetUParameter
                || entity instanceof JetUProcParameter) {
            return null;
        }
        DbColDesc desc = entity.getColDesc();
        if (desc == null) {
            return null;
        }
        String fldName;
        String tableName = null;
        String owner = null;
        String qualifier = null;
        String expression = null;
        // Only a plain table field carries owner and qualifier. A query field carries just its
        // table name, and a computed column has no table but keeps its expression.
        if (entity instanceof JetUField) {
            JetUField f = (JetUField) entity;
            fldName = f.getFldName();
            if (f.getTable() != null) {
                tableName = f.getTable().getTableName();
                owner = f.getTable().getOwner();
                qualifier = f.getTable().getQualifier();
            }
        } else if (entity instanceof JetUFldQueryField) {
            JetUFldQueryField f = (JetUFldQueryField) entity;
            fldName = f.getFldName();
            tableName = f.getTable() == null ? null : f.getTable().getTableName();
        } else if (entity instanceof JetUCompColQueryField) {
            JetUCompColQueryField f = (JetUCompColQueryField) entity;
            fldName = f.getFldName();
            expression = f.getExpression();
        } else {
            // Any other entity falls back first to the real column name, then to the column name,
            // and finally to the resource name when both are null.
            fldName = desc.getRealColName() != null ? desc.getRealColName() : desc.getColName();
            if (fldName == null) {
                fldName = entity.getResourceName();
            }
        }
        RdbDataField field = new RdbDataField(fldName);
        field.setFieldIndex(desc.getColIndex());
        // Array columns are forced to the JDBC ARRAY type. Every other column maps its SQL type
        // through Types.sqlTypeToType.
        field.setDataType(desc.isArray() ? java.sql.Types.ARRAY : Types.sqlTypeToType(desc.getSqlType()));
        field.setIsNullable(desc.nullable);
        // Length and precision both take the description's precision.
        field.setLength(desc.getPrecision());
        field.setPrecision(desc.getPrecision());
        field.setScale(desc.getScale());
        field.setIsCurrency(desc.currency);
        field.setCaseSensitive(desc.caseSensitive);
        field.setAliasName(entity.getResourceName());
        field.setFromEncoding(desc.getFromEncoding());
        field.setToEncoding(desc.getToEncoding());
        // Only a non-blank expression switches the field to expression mode, so a computed column
        // with an empty expression stays a plain column.
        if (!StringTools.isEmptyStringWithTrim(expression)) {
            field.setUseExpression(true);
            field.setExpression(expression);
        }
        // Fields without a table name are returned without any relation model.
        if (tableName != null) {
            RdbRelationModel model = (RdbRelationModel) relationModelTable.get(tableName);
            // The first field of a table creates its model and registers it under the table name.
            // For example, two fields of table ORDERS end up in one shared model whose schema and
            // catalog come from the first field. A plain query field with a null owner leaves them
            // null even if a later table field has an owner.
            if (model == null) {
                model = new RdbRelationModel(tableName);
                model.setAliasName(tableName);
                model.setAlias(false);
                model.setSchemaName(owner);
                model.setCatalogName(qualifier);
                relationModelTable.put(tableName, model);
            }
            // A second entity with the same field name in the same table is not added again, but
            // it is still linked to the model.
            if (!model.contains(field.getName())) {
                model.addContentElement(field);
            }
            field.setRelationModel(model);
        }
        return field;
    }

    /** The mapping of a catalog formula under its mapping name; null for null. */
    public static FormulaMapping createFormulaMapping(JetUFormula formula) throws DSException {
        if (formula == null) {
            return null;
        }
        // The resource name serves both as the mapping name and as the formula name.
        String name = formula.getResourceName();
        return new FormulaMapping(name, new Formula(name, formula));
    }

    /**
     * The mapping of a report parameter: its value, its catalog type (the description's type
     * when the catalog has no such parameter), whether it names a column, and for a stored
     * procedure its place among the procedure's parameters.
     */
    public static ParameterMapping createParameterMapping(JetUUniverse catalog, String dataSourceName,
                                                          JetUQueriable queriable, ParamDesc desc)
            throws DSException {
        String name = desc.getName();
        // Without a catalog, a matching database or a catalog parameter of that name, the SQL type
        // comes from the description's type name instead.
        JetUDatabase db = catalog == null ? null : catalog.getDatabase(dataSourceName);
        JetUParameter parameter = db == null ? null : db.getParameterByResourceName(name);
        int sqlType;
        if (parameter != null && parameter.getColDesc() != null) {
            sqlType = parameter.getColDesc().getSqlType();
        } else {
            sqlType = toolkit.db.gui.MappingSQLType.mapSQLTypeToInt(desc.getType());
        }
        // A position of -1 means the parameter is not a procedure parameter. This happens when
        // there is no queriable or catalog, or when no name matches.
        int index = -1;
        if (queriable != null && catalog != null) {
            String[] names = jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer
                    .getProcedureParameterNames(catalog, dataSourceName, queriable.getResourceName());
            // Matches by name, ignoring case, and keeps the first hit. For example, procedure
            // parameters {"ID", "name"} with desc name "NAME" give index 1.
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(name)) {
                    index = i;
                    break;
                }
            }
        }
        NormalParameter normal = new NormalParameter(name, desc.isReferedBy(), desc.getValue(),
                Types.sqlTypeToType(sqlType), desc.getFormat(), -1, -1, index, desc);
        return new ParameterMapping(name, normal);
    }

    /**
     * The SQL with its catalog references (@name) written out: parameters as literals of their
     * values (the query's, else their defaults), fields as their qualified columns. The catalog
     * and data source are the query's; without them the SQL is returned as it is.
     */
    public static String solveSQL(JRawDataQuery query, AttributeContainer container, String sql)
            throws DSException {
        // A null or blank statement is returned unchanged before any catalog lookup happens.
        if (StringTools.isEmptyStringWithTrim(sql)) {
            return sql;
        }
        JetUUniverse catalog = null;
        String dataSourceName = null;
        // Each query kind keeps its catalog in a different place. A dynamic query without a data
        // description, or any other kind of query, leaves both the catalog and the data source
        // null, so the SQL comes back unresolved.
        if (query instanceof JDataSourceQuery) {
            catalog = ((JDataSourceQuery) query).getCatalog();
            dataSourceName = ((JDataSourceQuery) query).getDataSourceName();
        } else if (query instanceof JDemandQuery) {
            catalog = ((JDemandQuery) query).getCatalog();
            dataSourceName = ((JDemandQuery) query).getDataSourceName();
        } else if (query instanceof JDynamicQuery && ((JDynamicQuery) query).getDataDescription() != null) {
            catalog = ((JDynamicQuery) query).getDataDescription().getCatalog();
            dataSourceName = ((JDynamicQuery) query).getDataDescription().getDataSourceName();
        }
        JetUDatabase db = catalog == null ? null : catalog.getDatabase(dataSourceName);
        if (db == null) {
            return sql;
        }
        Hashtable values = new Hashtable();
        ParamDesc[] descs = query.getParameterValues() == null ? new ParamDesc[0]
                : query.getParameterValues().getParameterDescriptions();
        // Only descriptions that match a catalog parameter and carry a non-null value go into the
        // map. The map is keyed by the catalog parameter object, because Hashtable allows no null
        // value.
        for (int i = 0; i < descs.length; i++) {
            JetUParameter p = db.getParameterByResourceName(descs[i].getName());
            if (p != null && descs[i].getValue() != null) {
                values.put(p, descs[i].getValue());
            }
        }
        // The connection and its support info are passed when present and null otherwise.
        JetUConnection conn = db.getConnection();
        return FileQuery.getResolvedStatement(sql, values, catalog, dataSourceName, conn,
                conn == null ? null : conn.getSupportInfo(), null);
    }

    /** The time zone that the connection's date and time values are read in: this machine's. */
    public static TimeZone getTimeZone(JetUConnection connection) {
        // The connection argument is not consulted, so every connection gets the JVM default time
        // zone at the moment of the call.
        return TimeZone.getDefault();
    }

    /**
     * A date, time or timestamp constant as SQL, in the JDBC escape syntax every driver turns
     * into its own: {d 'yyyy-MM-dd'}, {t 'HH:mm:ss'}, {ts 'yyyy-MM-dd HH:mm:ss.SSS'}.
     */
    public static String convertDateString(Date date, int dataType, JetUSupportInfo supportInfo) {
        // Each branch creates a new formatter, so no formatter instance is shared between calls.
        // The formatter applies the JVM default time zone.
        if (dataType == Types.DATE) {
            return "{d '" + new SimpleDateFormat("yyyy-MM-dd").format(date) + "'}";
        } else if (dataType == Types.TIME) {
            return "{t '" + new SimpleDateFormat("HH:mm:ss").format(date) + "'}";
        }
        // Any data type other than DATE or TIME, including unknown codes, is written as a
        // timestamp with milliseconds.
        return "{ts '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "'}";
    }

    /** The connection of the data source the queriable belongs to; null when it has none. */
    public static JetUConnection getJetUConnection(JetUQueriable queriable) {
        JetUDatabase db = queriable == null ? null : queriable.getDatabase();
        return db == null ? null : db.getConnection();
    }

    /**
     * The relational connection of a catalog JDBC connection: its driver, URL, user and password,
     * the quoting and name characters of its support info, its name qualification and its date
     * formats.
     */
    public static JRdbConnection parseConnection(JetUJDBCConnection connection) throws DSException {
        // A null resource name, user or password becomes an empty string. The driver and URL are
        // copied as they are.
        RdbConnection rdb = new RdbConnection(connection.getResourceName() == null ? "" : connection.getResourceName());
        rdb.setDriver(connection.getJdbcDriver());
        rdb.setUrl(connection.getURL());
        rdb.setUser(connection.getUID() == null ? "" : connection.getUID());
        rdb.setPassword(connection.getPSWD() == null ? "" : connection.getPSWD());
        JetUSupportInfo info = connection.getSupportInfo();
        // Without support info, the database name, quoting and extra name characters keep the
        // defaults of RdbConnection.
        if (info != null) {
            rdb.setDatabaseName(info.getDatabaseName());
            rdb.setQuoteChar(info.getQuoteChar());
            rdb.setExtraNameChar(info.getExtraNameChar());
            rdb.setExtraKeyWords(info.getExtraKeywords());
        }
        // A qualified name pattern outside 1 to 3 is not copied, so the connection keeps its
        // default qualification type.
        if (connection.getQualifiedNamePattern() >= 1 && connection.getQualifiedNamePattern() <= 3) {
            rdb.setDBQualifyNameType(connection.getQualifiedNamePattern());
        }
        rdb.setDateFormatString(connection.getDateFormat());
        rdb.setTimeFormatString(connection.getTimeFormat());
        rdb.setTimeStampFormatString(connection.getTimestampFormat());
        return rdb;
    }

    /**
     * The values of the constant formulas among the container's formula mappings, in their order:
     * each is run once, without a record, with the special fields and the query's parameter values set.
     */
    public static DbValue[] computeConstantFormulas(AttributeContainer container, SpecialFields specialFields,
                                                    JavaFormula javaFormula) throws DSException {
        // The result holds constant formulas only, so its index does not match the container
        // index. For example, elements [field, constF1, normalF, constF2] give a result of length
        // 2.
        JAttribute[] all = container.getAllElements();
        java.util.List values = new java.util.ArrayList();
        // Without a formula environment, a fresh one is used. Its parameters and user name are
        // then only those set below.
        JavaFormula env = javaFormula == null ? new JavaFormula() : javaFormula;
        // The parameter table is built once, before the loop, and reused for every formula.
        java.util.Hashtable params = container.getFormatedParameters();
        for (int i = 0; i < all.length; i++) {
            if (!(all[i] instanceof FormulaMapping)) {
                continue;
            }
            Formula formula = ((FormulaMapping) all[i]).getFormula();
            // The formula behind the catalog formula is preferred, and the formula held directly
            // is used when there is no catalog formula. Formulas that cannot be resolved, or are
            // not constant, are skipped without adding a value.
            JetRptFormula f = formula.getJetUFormula() != null ? formula.getJetUFormula().getRptFormula()
                    : formula.getJetRptFormula();
            if (f == null || !f.isConstant()) {
                continue;
            }
            // The environment may be shared with other callers. The lock keeps the parameter and
            // user name updates together with the run that reads them.
            synchronized (env) {
                // An empty parameter table leaves the environment's existing parameters in place
                // instead of clearing them. The same applies to the user name when there are no
                // special fields or the user name is null.
                if (!params.isEmpty()) {
                    env.params = params;
                }
                if (specialFields != null && specialFields.getUserName() != null) {
                    env.__sys__USERNAME.set(specialFields.getUserName());
                }
                values.add(f.execConstFML(env));
            }
        }
        return (DbValue[]) values.toArray(new DbValue[values.size()]);
    }

    /**
     * The query info of a dynamic query, by its data description's type: its attribute container
     * (mapping names, parameters and constant formulas), its options with the queriable's most
     * rows, its constant formula values and the local condition and sort it keeps.
     */
    public static AQueryInfo createDynamicQueryInfo(JDynamicQuery query, IExpression localConditionExp,
                                                    IExpression localSortExp, boolean batchRun,
                                                    FetchMessage fetchMessage) throws DSException {
        // The container has to be parsed first, because the constant formulas below read its
        // parameter values.
        AttributeContainer container = new DynamicQueryAttContainerParser().parseDynamicContainer(query);
        DynamicQueryInfoToolkit toolkit = new DynamicQueryInfoToolkit();
        toolkit.setUserDefineSQLStatement(query, container);
        QueryOption option = jet.dataengine8.core.queryengine.atapter.QueryOptionAtapter.getOption(query.getOption());
        // The row limit is set on the option before the option is frozen into the transform, so
        // the query info sees the final limit.
        toolkit.setMaxRows(option, query, query.getDataDescription());
        DbValue[] constants = computeConstantFormulas(container, query.getSpecialFields(), query.getJavaFormula());
        // Collects everything into one immutable carrier, which the toolkit reads to pick and
        // build the concrete query info.
        QueryTransform transform = new QueryTransform(query.getRawDataId(), query.getSpecialFields(), container,
                query.getSecurityContext(), localConditionExp, localSortExp, option, constants, batchRun,
                query.getJavaFormula(), query.getDataDescription(), fetchMessage);
        return toolkit.createDynamicQueryInfo(query, container, transform);
    }
}
