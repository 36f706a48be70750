/*
 * Extends the shared query description with the parts that are specific to a dynamic query:
 * mapping names and formula, catalog lookup names, SQL, bind infos, parameter values, time zone
 * and fetch message. Everything is set once through the one protected constructor, which first
 * hands the shared parts up to AQueryInfo. The getters return the stored references without
 * copying them. The bind infos are read only through hasBindInfo.
 */
package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * The query info of a dynamic query: besides the common parts, its mapping names and formulas, the
 * catalog, data source and query it is looked up in, its SQL statement, the bind infos of its
 * mapping names and its parameter values. A kind without one of these holds null.
 */
public abstract class DynamicQueryInfo extends AQueryInfo {

    private String[] mappingNames;
    private JavaFormula javaFormula;
    private JetUUniverse catalog;
    private String dataSourceName;
    private String queryName;
    private String sqlStatement;
    private MappingNameBindInfo[] bindInfos;
    private ParameterValueList parValueList;
    /**
     * Kept apart from the attribute container's time zone, and may be null, as it is for
     * ConstantformulaQueryInfo.
     */
    private TimeZone timeZone;
    private FetchMessage fetchMessage;

    protected DynamicQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                               SecurityContext securityContext, IExpression localConditionExp,
                               IExpression localSortExp, QueryOption option, DbValue[] values,
                               boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                               JetUUniverse catalog, String dataSourceName, String queryName,
                               String sqlStatement, MappingNameBindInfo[] bindInfos,
                               ParameterValueList parValueList, TimeZone timeZone,
                               FetchMessage fetchMessage) {
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun);
        this.mappingNames = mappingNames;
        this.javaFormula = jf;
        this.catalog = catalog;
        this.dataSourceName = dataSourceName;
        this.queryName = queryName;
        this.sqlStatement = sqlStatement;
        this.bindInfos = bindInfos;
        this.parValueList = parValueList;
        this.timeZone = timeZone;
        this.fetchMessage = fetchMessage;
    }

    public String[] getMappingNames() {
        return mappingNames;
    }

    public JavaFormula getJavaFormula() {
        return javaFormula;
    }

    public JetUUniverse getCatlogObj() {
        return catalog;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getQueryName() {
        return queryName;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }

    /** True when the mapping names carry bind infos, so the metadata need not be read from the result set. */
    public boolean hasBindInfo() {
        // An empty array counts the same as null, so a query with zero bind infos falls back to
        // reading the metadata.
        return bindInfos != null && bindInfos.length > 0;
    }

    public ParameterValueList getParValueList() {
        return parValueList;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public FetchMessage getFetchMessage() {
        return fetchMessage;
    }
}
