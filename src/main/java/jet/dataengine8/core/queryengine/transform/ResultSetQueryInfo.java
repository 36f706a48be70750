/*
 * Describes a dynamic query whose rows either come from a JDBC result set the caller already holds
 * or, in subclasses, from a SQL statement run later. There are two constructors, one for each
 * case. The public one keeps the result set and passes a null SQL string up to DynamicQueryInfo.
 * The protected one passes the SQL through and leaves the result set null. getResultSet hands the
 * stored result set back, and queryInfoType gives the type code that subclasses either keep or
 * override.
 */
package jet.dataengine8.core.queryengine.transform;

import java.sql.ResultSet;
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
 * A dynamic query whose rows come from a result set the caller hands in. The subclasses instead
 * run their own SQL statement on a connection.
 */
public class ResultSetQueryInfo extends DynamicQueryInfo {

    /**
     * Set only by the public constructor. It stays null for every instance built through the
     * protected one.
     */
    private final ResultSet resultSet;

    public ResultSetQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                              SecurityContext securityContext, IExpression localConditionExp,
                              IExpression localSortExp, QueryOption option, DbValue[] values,
                              boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                              JetUUniverse catalog, String dataSourceName, String queryName,
                              ResultSet resultSet, MappingNameBindInfo[] bindInfos,
                              ParameterValueList parValueList, TimeZone timeZone, FetchMessage fetchMessage) {
        // The SQL argument is null because the rows come from resultSet rather than from running a
        // statement.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, null,
                bindInfos, parValueList, timeZone, fetchMessage);
        this.resultSet = resultSet;
    }

    /** For a kind that runs the SQL statement instead of reading a given result set. */
    protected ResultSetQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                 SecurityContext securityContext, IExpression localConditionExp,
                                 IExpression localSortExp, QueryOption option, DbValue[] values,
                                 boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                 JetUUniverse catalog, String dataSourceName, String queryName,
                                 String sql, MappingNameBindInfo[] bindInfos,
                                 ParameterValueList parValueList, TimeZone timeZone, FetchMessage fetchMessage) {
        // Unlike the public constructor, the caller's SQL is passed through here so that a
        // subclass can run it.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, sql,
                bindInfos, parValueList, timeZone, fetchMessage);
        // A final field must be assigned on every path. Null here means this instance holds no
        // result set.
        this.resultSet = null;
    }

    /**
     * Subclasses that do not override this, such as UDResultSetQueryInfo, report this same code.
     */
    public int queryInfoType() {
        return 81920;
    }

    /**
     * Returns the caller's own ResultSet object, not a copy, so reading from it moves that shared
     * cursor. It is null for instances built through the protected constructor.
     */
    public ResultSet getResultSet() {
        return resultSet;
    }
}
