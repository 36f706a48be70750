/*
 * Query info for an external query runner, which DynamicQueryInfoToolkit builds with the solved
 * catalog SQL. It reuses UDCatQueryInfo, passes null for the catalog and other slots it does not
 * fill, and keeps the runner that getExternalObj hands out.
 */
package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.datasource.JRExternalQueryRunner;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;

public class JRExternalRunnerQueryInfo extends UDCatQueryInfo {

    private final JRExternalQueryRunner queryRunner;

    public JRExternalRunnerQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
            SecurityContext securityContext, IExpression localConditionExp, IExpression localSortExp,
            QueryOption option, DbValue[] values, boolean isBatchRun, String[] mappingNames, JavaFormula jf,
            JRExternalQueryRunner queryRunner, String sql, TimeZone timeZone, FetchMessage fetchMessage) throws DSException {
        // Java requires the super call first, so the parent is initialised even when the runner is
        // null, before the check below rejects it.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp, option, values,
                isBatchRun, mappingNames, jf, null, null, null, sql, null, timeZone, fetchMessage);

        if (queryRunner == null)
            throw new IllegalArgumentException("JRExternalQueryRunner waw null");
        this.queryRunner = queryRunner;
    }

    public int queryInfoType() {
        return 1196032;
    }

    /**
     * Never null, since the constructor rejects a null runner.
     */
    public JRExternalQueryRunner getExternalObj() {
        return this.queryRunner;
    }
}
