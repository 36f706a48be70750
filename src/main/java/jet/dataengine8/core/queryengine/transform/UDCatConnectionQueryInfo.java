/*
 * Describes a catalog query that runs on a java.sql.Connection the caller already holds. It also
 * keeps the where portion, the where string and the policy string. The constructor passes a null
 * SQL string up to UDCatQueryInfo. The connection and the three strings stay in final fields and
 * are returned unchanged by the getters. queryInfoType overrides the catalog code with one for
 * this kind.
 */
package jet.dataengine8.core.queryengine.transform;

import java.sql.Connection;
import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A catalog query that the query engine runs on a connection the caller hands in, with the
 * query's where portion, the caller's where string and the security policy string.
 */
public class UDCatConnectionQueryInfo extends UDCatQueryInfo {

    /**
     * The caller's connection object itself. This class never opens or closes it.
     */
    private final Connection connection;
    private final String wherePortionString;
    private final String whereString;
    private final String policyString;

    /**
     * Arguments are stored as given; a null connection is not rejected here.
     */
    public UDCatConnectionQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                    SecurityContext securityContext, IExpression localConditionExp,
                                    IExpression localSortExp, QueryOption option, DbValue[] values,
                                    boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                    Connection connection, JetUUniverse catalog, String dataSourceName,
                                    String queryName, String wherePortionString, String whereString,
                                    String policyString, ParameterValueList parValueList,
                                    TimeZone timeZone, FetchMessage fetchMessage) {
        // The SQL is null because the statement is not carried by this object's base fields.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, null,
                parValueList, timeZone, fetchMessage);
        this.connection = connection;
        this.wherePortionString = wherePortionString;
        this.whereString = whereString;
        this.policyString = policyString;
    }

    public int queryInfoType() {
        // A fixed code that differs from that of the driver-and-URL kind.
        return 4341760;
    }

    /**
     * Returns the same Connection that was passed in, not a new one.
     */
    public Connection getConnection() {
        return connection;
    }

    public String getWherePortionString() {
        return wherePortionString;
    }

    public String getWhereString() {
        return whereString;
    }

    public String getPolicyString() {
        return policyString;
    }
}
