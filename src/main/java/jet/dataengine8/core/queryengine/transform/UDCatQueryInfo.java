/*
 * Describes a dynamic query on a data source named in the catalog, passing everything it receives
 * straight to DynamicQueryInfo. The only value it fixes itself is a null for the mapping name bind
 * infos. Subclasses reuse the constructor with a null SQL string and supply their rows in other
 * ways. queryInfoType gives the code for plain catalog queries.
 */
package jet.dataengine8.core.queryengine.transform;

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
 * A dynamic query on a data source of the catalog. This kind runs its SQL statement on the
 * JDBC connection of that data source; the subclasses get their rows in other ways.
 */
public class UDCatQueryInfo extends DynamicQueryInfo {

    /**
     * The catalog and dataSourceName together identify where the SQL runs.
     */
    public UDCatQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                          SecurityContext securityContext, IExpression localConditionExp,
                          IExpression localSortExp, QueryOption option, DbValue[] values,
                          boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                          JetUUniverse catalog, String dataSourceName, String queryName, String sql,
                          ParameterValueList parValueList, TimeZone timeZone, FetchMessage fetchMessage) {
        // Bind infos are always null for this kind and its subclasses, because no constructor here
        // accepts them.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, catalog, dataSourceName, queryName, sql,
                null, parValueList, timeZone, fetchMessage);
    }

    /**
     * Subclasses override this with their own codes.
     */
    public int queryInfoType() {
        return 147456;
    }
}
