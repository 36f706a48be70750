/*
 * Describes a dynamic query over a ResultSet the caller hands in, with no catalog, data source or
 * query name. It passes nulls for all of those, and for the bind infos, parameter values and time
 * zone, through the public ResultSetQueryInfo constructor, which keeps the result set.
 */
package jet.dataengine8.core.queryengine.transform;

import java.sql.ResultSet;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;

/**
 * A dynamic query on a result set of the caller's own, with no catalog behind it. It keeps the
 * type code of ResultSetQueryInfo, so its rows are read from that result set as they stand.
 */
public class UDResultSetQueryInfo extends ResultSetQueryInfo {

    public UDResultSetQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                SecurityContext securityContext, IExpression localConditionExp,
                                IExpression localSortExp, QueryOption option, DbValue[] values,
                                boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                ResultSet resultSet, FetchMessage fetchMessage) {
        // With the public constructor the result set is stored and the SQL is null. The six nulls
        // are the catalog, data source name, query name, bind infos, parameter value list and time
        // zone.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, null, null, null, resultSet, null, null,
                null, fetchMessage);
    }
}
