/*
 * Relational query info that forwards every constructor argument, unchanged and in the same order,
 * to RDBQueryInfo. Its only override is queryInfoType, which reports its own code. The constructor
 * is protected, so instances come from subclasses or from code in this package.
 */
package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.util.TimeZone;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

public class ImportSqlQueryInfo extends RDBQueryInfo {

    protected ImportSqlQueryInfo(int rawDataId, SpecialFields sp,
                                 AttributeContainer attributeContainer,
                                 SecurityContext securityContext,
                                 IExpression localConditionExp,
                                 IExpression localSortExp, QueryOption option, DbValue[] dbValues,
                                 boolean isBatchRun,
                                 JRdbConnection jRdbConnection, String queryName,
                                 JFunction[] jFunctions,
                                 JavaFormula jf, String[] mappingNames, String sql,
                                 RdbRelationModel[] rdbRelationModels,
                                 String whereString,
                                 JetUUniverse univers, String policyString,
                                 ResourceContainer rc,
                                 TimeZone timeZone, FetchMessage fetchMessage) {

        // The argument order must match RDBQueryInfo's constructor exactly. Several neighbouring
        // parameters share a type, such as the two IExpression values and the String values, so a
        // swap would still compile and silently pass the wrong values.
        super(rawDataId, sp,
                attributeContainer, securityContext, localConditionExp,
                localSortExp, option, dbValues, isBatchRun,
                jRdbConnection, queryName, jFunctions,
                jf, mappingNames, sql,
                rdbRelationModels, whereString, univers, policyString, rc,
                timeZone, fetchMessage);
    }

    /**
     * Fixed code for this query info kind, distinct from the code JRExternalRunnerQueryInfo
     * returns.
     */
    public int queryInfoType() {
        return 4202496;
    }

}
