/*
 * Describes a dynamic query that runs its SQL on a java.sql.Connection the caller hands in. It
 * uses the protected constructor of ResultSetQueryInfo, so the SQL and bind infos go up to
 * DynamicQueryInfo while the inherited result set stays null. The connection is held in a final
 * field, and queryInfoType returns this kind's own code.
 */
package jet.dataengine8.core.queryengine.transform;

import java.sql.Connection;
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
 * A dynamic query that runs its solved SQL statement on a connection the caller hands in.
 */
public class UDConnectionQueryInfo extends ResultSetQueryInfo {

    /**
     * The caller's connection object, which this class never opens or closes.
     */
    private final Connection connection;

    public UDConnectionQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                 SecurityContext securityContext, IExpression localConditionExp,
                                 IExpression localSortExp, QueryOption option, DbValue[] values,
                                 boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                 JetUUniverse catalog, String dataSourceName, String queryName,
                                 Connection connection, String sql, MappingNameBindInfo[] bindInfos,
                                 ParameterValueList parValueList, TimeZone timeZone, FetchMessage fetchMessage) {
        // Through the protected constructor, getResultSet returns null and the SQL is kept.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, sql,
                bindInfos, parValueList, timeZone, fetchMessage);
        this.connection = connection;
    }

    public int queryInfoType() {
        return 2179072;
    }

    /**
     * Returns the same Connection that was passed in.
     */
    public Connection getConnection() {
        return connection;
    }
}
