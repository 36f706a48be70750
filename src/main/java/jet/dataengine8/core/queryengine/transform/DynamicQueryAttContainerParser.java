/*
 * Builds an AttributeContainer that lists the fields, parameters and formulas a dynamic query
 * exposes, and picks the path by the type of the query's DataDescription. parseDynamicContainer
 * sends catalog query types to createCatalogContainer, which resolves each mapping name in the
 * universe. It sends result-set and SQL types to createRdbContainer, which reads JDBC metadata
 * through openMetaData and binds columns by MappingNameBindInfo, and it sends constant formulas to
 * buildConstantContainer. The catalog and RDB paths both add fields, then parameters, then the
 * formulas named by mapping names, and set the display names before addDependentFormulas adds the
 * formulas those depend on. The statement and connection fields carry what openMetaData opened to
 * the release in createRdbContainer's finally block.
 */
package jet.dataengine8.core.queryengine.transform;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.NormalParameter;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

import toolkit.db.gui.MappingSQLType;

class DynamicQueryAttContainerParser {

    // What openMetaData opened to run a SQL query for its metadata: the statement on a caller's
    // connection (SQL_CONNECTION), or the connection it opened itself (SQL_URL). createRdbContainer
    // releases them once the fields are read; the caller's connection stays open.
    private Statement statement;
    private Connection connection;

    DynamicQueryAttContainerParser() {
    }

    /**
     * Each listed type yields a container. Type 1 goes to unsupportedQuery and so throws
     * UnsupportedOperationException, and any other type throws IllegalArgumentException naming the
     * type.
     */
    public AttributeContainer parseDynamicContainer(JDynamicQuery query)
            throws DSException {
        AttributeContainer dynamicContainer = null;
        DataDescription desc = query.getDataDescription();
        if (desc.getType() == 2818) {
            // use an empty attribute container.
            dynamicContainer = new AttributeContainer();
        }
        else if (desc.getType() == DataDescription.CATALOG_QUERY_CONNECTION ||
                 desc.getType() == DataDescription.CATALOG_QUERY_URL ||
                 desc.getType() == DataDescription.CATALOG_QUERY_RUNNER) {
            dynamicContainer =
                    createCatalogContainer(query.getMappingNames(), query, desc);
        }
        else if (desc.getType() == DataDescription.CATALOG_RESULT_SET ||
                 desc.getType() == DataDescription.SQL_CONNECTION ||
                 desc.getType() == DataDescription.SQL_URL) {
            // The queriable is found in the catalog by data source and query name. On this path it
            // is only handed on to the parameter mappings.
            String dsName = query.getDataDescription().getDataSourceName();
            JetUUniverse universe = query.getDataDescription().getCatalog();
            JetUQueriable queriable =
                    universe.getQueriableByResourceName(dsName,
                    query.getDataDescription().getQueryName());
            dynamicContainer = createRdbContainer(query.getMappingNames(),
                    query, queriable,
                    desc);
        }
        else if (desc.getType() == DataDescription.CONSTANT_FORMULAS) {
            dynamicContainer =
                    buildConstantContainer(query.getMappingNames(),
                                           desc.getConstantFormulas(),
                                           query.getParameterValues());

        }
        else if (desc.getType() == 1) {
            return unsupportedQuery(query, desc);
        }
        else {
            throw new IllegalArgumentException(
                    "dynamic query type error in DataDescription: " +
                    desc.getType());
        }
        return dynamicContainer;
    }

    /**
     *
     * @param query JDynamicQuery
     * @param desc DataDescription
     * @return AttributeContainer
     */
    private AttributeContainer unsupportedQuery(JDynamicQuery query,
                                                DataDescription desc) {
        // Always throws, so a type 1 description never yields a container.
        throw new UnsupportedOperationException();
    }

    /**
     * Each constant formula must match a mapping name, ignoring case, and the FormulaMapping takes
     * the mapping name's spelling. For example, formula "Total" with mapping name "TOTAL" is added
     * as "TOTAL". A formula with no matching name throws RuntimeException. A mapping name with no
     * formula adds nothing but is still listed as a display name.
     */
    private AttributeContainer buildConstantContainer(String[] mappingNames,
            JetRptFormula[] formulas,
            ParameterValueList valuelist) throws
            DSException {
        // The assert runs only when assertions are enabled. Without them, a null array fails with
        // a NullPointerException in the loops below.
        assert formulas != null && mappingNames != null : "constant formulas were null";

        AttributeContainer ac = new AttributeContainer();
        //convert formulas
        boolean exist = false;
        for (int i = 0; i < formulas.length; i++) {
            // Reset for each formula so that one formula's match does not hide the next formula's
            // failure.
            exist = false;
            for (int j = 0; j < mappingNames.length; j++) {
                if (formulas[i].getName().equalsIgnoreCase(mappingNames[j])) {
                    Formula formula = new Formula(formulas[i].getName(),
                                                  formulas[i]);
                    ac.add(new FormulaMapping(mappingNames[j],
                                              formula));
                    exist = true;
                    // Only the first matching name is used, so two mapping names that differ only
                    // in case give one mapping.
                    break;
                }
            }
            if (!exist) {
                throw new RuntimeException(
                        "can not found constant formula in mapping names : " +
                        formulas[i].getName());
            }

        }

        //convert parameters
        ParamDesc[] descs = valuelist == null ? new ParamDesc[0]
                : valuelist.getParameterDescriptions();
        // A null value list gives an empty array, so no parameters are added.
        for (int i = 0; i < descs.length; i++) {
            // The description's SQL type name becomes a JDBC type code through MappingSQLType, and
            // then the datatype code that NormalParameter takes.
            int dt =
                    com.mirevo.api.datatypes.Types.sqlTypeToType(
                    toolkit.db.gui.MappingSQLType.mapSQLTypeToInt(descs[i].getType()));
            NormalParameter param =
                    new NormalParameter(descs[i].getName(),
                                        descs[i].isReferedBy(),
                                        descs[i].getValue(), dt,
                                        descs[i].getFormat(),
                                        -1, -1, -1,
                                        descs[i]);
            ac.add(new ParameterMapping(descs[i].getName(), param));
        }

        // Display names cover every mapping name in its given order, not only those that got a
        // formula.
        ac.setDisplayMappingNames(mappingNames);

        return ac;

    }

    /**
     * Bind infos are required and a null array throws DSException 5031. Fields come from JDBC
     * metadata by bound column index. Parameters and named formulas are added after the metadata
     * resources are released, and dependent formulas are added last, once the container holds
     * everything they might refer to.
     */
    private AttributeContainer createRdbContainer(String[] mappingNames,
            JDynamicQuery query,
            JetUQueriable queriable,
            DataDescription desc) throws
            DSException {
        MappingNameBindInfo[] bindInfos = query.getDataDescription().
                                          getMappingNameBindInfos();

        if (bindInfos == null) {
            throw new DSException(5031,
                                  new Object[] {"MappingNameBindInfo was empty"});
        }
        //step1.
        AttributeContainer ac = new AttributeContainer();
        try {
            ResultSetMetaData metaData = openMetaData(query, desc);
            // Fields, parameters and formulas are added before addDependentFormulas, which reads the
            // container's output function mapping names to resolve formula dependencies.
            appendFields(bindInfos, metaData,
                         ac);
        }
        finally {
            // For CATALOG_RESULT_SET, openMetaData sets neither field in this call, so the
            // caller's result set is not closed here.
            try {
                // Closing the connection closes its statement and result set too.
                if (connection != null) {
                    connection.close();
                }
                else if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException e) {
                // A failed release changes neither the fields read nor the error thrown.
            }
        }

        //step2.
        addParameterMappings(query, queriable, ac);

        //step3.
        addFormulaMappings(
                query.getDataDescription().getCatalog(),
                query.getDataDescription().getDataSourceName(),
                mappingNames, ac);
        ac.setDisplayMappingNames(mappingNames);

        // The real bind infos are passed so that every database field a formula depends on is
        // checked as bound. The catalog path passes null and skips that check.
        return addDependentFormulas(query.getDataDescription().getCatalog(),
                                  query.getDataDescription().getDataSourceName(),
                                  ac, mappingNames, bindInfos);
    }

    /**
     * Adds one RdbDataField per bind info, in bind-info order. Each index is checked first, so an
     * out-of-range index fails with DSException 5035 before any column lookup. If this throws, the
     * exception leaves createRdbContainer and the partly filled container is not returned.
     */
    private void appendFields(MappingNameBindInfo[] bindInfos,
            ResultSetMetaData metaData,
            AttributeContainer ac) throws
            DSException {
        int colIndex = -1;
        RdbDataField field = null;
        for (int i = 0; i < bindInfos.length; i++) {
            colIndex = bindInfos[i].getFieldIndex();
            checkColumnIndex(colIndex, metaData);
            field = createDataField(bindInfos[i], metaData, colIndex, i);
            ac.add(field);
        }
    }

    /**
     * Reads the column's name, JDBC type, nullability, precision and scale at its 1-based index.
     * The field is aliased by the mapping name, so the rest of the query refers to it by that
     * name. The java.sql.Types code becomes the field's datatype through Types.sqlTypeToType. Any
     * SQLException becomes DSException 5033.
     */
    @SuppressWarnings("deprecation")
    private RdbDataField createDataField(MappingNameBindInfo bindInfo,
            ResultSetMetaData metaData,
            int colIndex,
            int i) throws DSException {
        RdbDataField field = null;
        try {
            String columnName = metaData.getColumnName(colIndex);
            String mappingName = bindInfo.getMappingName();
            int columnType = metaData.getColumnType(colIndex);
            int isNullable = metaData.isNullable(colIndex);
            int columnDisplaySize = metaData.getPrecision(colIndex);
            int columnJDBCType = metaData.getPrecision(colIndex);
            int scale = metaData.getScale(colIndex);

            field = new RdbDataField(columnName);
            field.setAliasName(mappingName);
            field.setFieldIndex(colIndex);

            field.setDataType(com.mirevo.api.datatypes.Types.sqlTypeToType(
                    columnType));

            field.setIsNullable(isNullable);
            field.setLength(columnDisplaySize);
            field.setPrecision(columnJDBCType);
            field.setScale(scale);
            field.setFieldIndex(bindInfo.getFieldIndex());
        }
        catch (SQLException qe) {
            throw new DSException(5033,
                                  new Object[] {"can not found collum : " +
                                  qe.getMessage()},
                                  qe);
        }
        return field;
    }

    /**
     * JDBC columns are numbered from 1, so the valid range is 1 to getColumnCount(). With 3
     * columns, index 0 or 4 throws DSException 5035. That exception is not an SQLException, so it
     * passes the catch unchanged. A failure to read the count throws DSException 5036.
     */
    private void checkColumnIndex(int colIndex,
                                  ResultSetMetaData metaData) throws
            DSException {
        try {
            int colCount = metaData.getColumnCount();
            if (colIndex < 1 || colIndex > colCount) {
                throw new DSException(5035,
                                      new Object[] {
                                      "col index out of bounds : " +
                                      colIndex});
            }
        }
        catch (SQLException qe) {
            throw new DSException(5036,
                                  new Object[] {"can't get column count"});
        }
    }

    /**
     * CATALOG_RESULT_SET reads the metadata of the supplied result set. SQL_CONNECTION runs the
     * SQL on the caller's connection and keeps the statement in a field. SQL_URL loads the driver,
     * opens its own connection and keeps that connection in a field. Any other type returns null.
     * The IllegalArgumentExceptions below are thrown inside the try, so the final catch wraps them
     * in DSException 5030, like any JDBC or driver failure.
     */
    private ResultSetMetaData openMetaData(JDynamicQuery query,
                                           DataDescription desc) throws
            DSException {
        ResultSetMetaData result = null;
        try {
            if (desc.getType() == DataDescription.CATALOG_RESULT_SET) {
                result = query.getDataDescription().getResultSet().getMetaData();
            }
            else if (desc.getType() == DataDescription.SQL_CONNECTION) {
                if (desc.getConnection() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getConnection was null");
                }
                if (desc.getSql() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getSql was null");
                }
                // Kept in the field so the caller can close the statement, and with it the query's
                // result set, while the caller's connection stays open.
                statement = desc.getConnection().createStatement();
                result = statement.executeQuery(
                        desc.getSql()).
                         getMetaData();
            }
            else if (desc.getType() == DataDescription.SQL_URL) {
                if (desc.getDriver() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getDriver was null");
                }
                if (desc.getURL() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getURL was null");
                }
                if (desc.getUsername() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getUsername was null");
                }
                if (desc.getPassword() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getPassword was null");
                }
                if (desc.getSql() == null) {
                    throw new IllegalArgumentException(
                            "DataDescription getSql was null");
                }
                // Loading and instantiating the driver class by name lets it register with
                // DriverManager before getConnection looks up a driver for the URL.
                Class.forName(desc.getDriver()).newInstance();
                // Only the connection is kept. The local statement and result set are released
                // when createRdbContainer closes this connection.
                Connection con = connection = DriverManager.getConnection(desc.getURL(),
                        desc.
                        getUsername(),
                        desc.
                        getPassword());
                Statement state = con.createStatement();
                ResultSet set = state.executeQuery(desc.getSql());
                result = set.getMetaData();

            }
        }
        catch (DSException de) {
            throw de;
        }
        catch (Exception e) {
            throw new DSException(5030,
                                  new Object[] {"SQLException : " +
                                  e.getMessage()},
                                  e);
        }

        return result;
    }

    /**
     *
     * @param query JDynamicQuery
     * @param desc DataDescription
     * @return AttributeContainer
     * @throws DSException
     */
    private AttributeContainer createCatalogContainer(String[] mappingNames,
            JDynamicQuery query,
            DataDescription desc) throws
            DSException {

        String dbName = query.getDataDescription().getDataSourceName();
        JetUUniverse universe = query.getDataDescription().getCatalog();
        JetUQueriable queriable =
                universe.getQueriableByResourceName(dbName,
                query.getDataDescription().getQueryName());
        AttributeContainer result = new AttributeContainer();

        //step1.
        addFieldMappings(mappingNames,
                       dbName,
                       universe,
                       result);
        //step2.
        addParameterMappings(query, queriable, result);
        //step3.
        addFormulaMappings(
                query.getDataDescription().getCatalog(),
                query.getDataDescription().getDataSourceName(),
                mappingNames,
                result);
        //step4.
        disableFieldIndexes(result);
        result.setDisplayMappingNames(mappingNames);

        return addDependentFormulas(query.getDataDescription().getCatalog(),
                                  query.getDataDescription().getDataSourceName(),
                                  result, mappingNames, null);

    }

    private AttributeContainer addDependentFormulas(JetUUniverse universe,
            String dsName,
            AttributeContainer result,
            String[] mappingNames,
            MappingNameBindInfo[] bindInfos) throws
            DSException {

        // The tools are built from the container's output function mapping names and a fetcher
        // over this universe and data source. They must be built after all fields, parameters and
        // named formulas have been added. They are then asked which database fields and formulas
        // those names depend on.
        FormulaEnvTools tools =
                new FormulaEnvTools(result.getOutputFunctionMappingNames(),
                                    new FormulaFetcher4Universe(universe,
                dsName));
        checkBindInfos(bindInfos, tools);

        addNeededFormulas(universe, dsName, result, tools);

        return result;
    }

    /**
     * Each needed formula name is looked up in the data source. Names that resolve to anything
     * other than a JetUFormula, including nothing, are skipped without error.
     */
    private void addNeededFormulas(JetUUniverse universe, String dsName,
                                   AttributeContainer result,
                                   FormulaEnvTools tools) throws
            DSException {
        String[] needFormulaMappingNames = tools.getAllNeedFormulaMappingNames();
        JetUResourceEntity entity = null;
        for (int i = 0; i < needFormulaMappingNames.length; i++) {
            entity = universe.getResourceByName(dsName,
                                                null,
                                                needFormulaMappingNames[i]);
            if (entity instanceof JetUFormula) {
                FormulaMapping mapping = QueryTransform.createFormulaMapping(
                        (JetUFormula) entity);
                mapping.dump();
                result.add(mapping);
            }
        }

    }

    /**
     * Null bind infos, as on the catalog path, skip the check. Otherwise every database field the
     * formulas depend on must match a bind info's mapping name, ignoring case, or
     * IllegalArgumentException is thrown. For example, a dependency on "Price" is satisfied by a
     * bind info named "PRICE".
     */
    private void checkBindInfos(MappingNameBindInfo[] bindInfos,
                                FormulaEnvTools tools) {
        String[] fieldMappingNames = tools.getAllNeedDbFieldMappingNames();
        if (bindInfos != null) {
            for (int i = 0; i < fieldMappingNames.length; i++) {
                if (!containsMappingName(bindInfos, fieldMappingNames[i])) {
                    throw new IllegalArgumentException(
                            "dependent db field not contained in mapping names : " +
                            fieldMappingNames[i]);
                }
            }
        }
    }

    private boolean containsMappingName(MappingNameBindInfo[] bindInfos,
                                        String fieldMappingName) {
        for (int i = 0; i < bindInfos.length; i++) {
            // Compared ignoring case, as buildConstantContainer also matches names.
            if (bindInfos[i].getMappingName().equalsIgnoreCase(fieldMappingName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each database field is cast to DSDataField, so every field in the container must be of that
     * type, or a ClassCastException is thrown.
     */
    private void disableFieldIndexes(AttributeContainer result) {
        result.setUserDefineSQLStatement(true);
        JDSDataField[] fields = result.getAllDBFields();
        for (int i = 0; i < fields.length; i++) {
            ( (DSDataField) fields[i]).setFieldIndex( -1);
        }
    }

    /**
     * Names that resolve to no entity or to a non-formula entity are skipped, so on the catalog
     * path fields and formulas can share one list of mapping names.
     */
    private void addFormulaMappings(JetUUniverse universe, String dsName,
                                    String[] mappingNames,
                                    AttributeContainer result) throws DSException {
        JetUResourceEntity entity = null;
        for (String name : mappingNames) {
            entity = universe.getResourceByName(dsName, null, name);
            if (entity instanceof JetUFormula) {
                FormulaMapping mapping = QueryTransform.createFormulaMapping((
                        JetUFormula) entity);
                mapping.dump();
                result.add(mapping);
            }
        }
    }

    /**
     * A null or empty value list adds nothing. Otherwise QueryTransform builds one mapping per
     * parameter description, using the catalog, the data source and the queriable.
     */
    private void addParameterMappings(JDynamicQuery query,
                                      JetUQueriable queriable,
                                      AttributeContainer result) throws
            DSException {
        ParameterValueList list = query.getParameterValues();
        if (list == null || list.size() <= 0) {
            return;
        }
        ParamDesc[] paramDescs = list.getParameterDescriptions();
        int len = paramDescs.length;
        for (int i = 0; i < len; i++) {
            result.add(QueryTransform.createParameterMapping(query.
                    getDataDescription().getCatalog(),
                    query.getDataDescription().getDataSourceName(),
                    queriable, paramDescs[i]));
        }
    }

    /**
     * A name the data source does not know throws IllegalArgumentException naming both the name
     * and the data source. When createRdbDataField returns null, nothing is added, and that name
     * is left to the formula steps. Each call gets a fresh Hashtable, so no state passes from one
     * name to the next.
     */
    private void addFieldMappings(String[] mappingNames,
                                String dsName,
                                JetUUniverse universe, AttributeContainer result)
            throws DSException {
        JetUResourceEntity entity = null;
        DSDataField field = null;
        for (int i = 0; i < mappingNames.length; i++) {
            entity = universe.getResourceByName(dsName,
                                                null,
                                                mappingNames[i]);
            if (entity == null) {
                throw new IllegalArgumentException(
                        "can not found resource entity : [" + mappingNames[i] +
                        "] in database: [" +
                        dsName + "]");
            }

            field = QueryTransform.createRdbDataField(entity,
                                                      new Hashtable());
            if (field != null) {
                result.add(field);
            }
        }
    }


}
