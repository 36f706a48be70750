/*
 * Describes a dynamic query that is built only to evaluate constant formulas. It keeps the shared
 * parts and the mapping names and formula, and adds the names of the constant formulas. Every
 * catalog, data source, query, SQL, bind info, parameter list and time zone slot of the parent is
 * passed as null. As a result, getCatlogObj, getDataSourceName, getQueryName, getSqlStatement,
 * getParValueList and getTimeZone all return null, and hasBindInfo returns false. The fetch
 * message is still passed through.
 */
package jet.dataengine8.core.queryengine.transform;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;

/**
 * A dynamic query of one row that holds only the values of the named constant formulas.
 */
public class ConstantformulaQueryInfo extends DynamicQueryInfo {

    private final String[] constantFormulaNames;

    public ConstantformulaQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                                    SecurityContext securityContext, IExpression localConditionExp,
                                    IExpression localSortExp, QueryOption option, DbValue[] values,
                                    boolean isBatchRun, String[] mappingNames, JavaFormula jf,
                                    String[] constantFormulaNames, FetchMessage fetchMessage) {
        // The seven nulls fill, in order, the catalog, data source name, query name, SQL
        // statement, bind infos, parameter value list and time zone.
        super(rawDataId, sp, attributeContainer, securityContext, localConditionExp, localSortExp,
                option, values, isBatchRun, mappingNames, jf, null, null, null, null, null, null,
                null, fetchMessage);
        this.constantFormulaNames = constantFormulaNames;
    }

    /**
     * A fixed code that differs from the code NormalQueryInfo returns, which is how callers
     * recognise this kind.
     */
    public int queryInfoType() {
        return 278528;
    }

    /**
     * Returns the array itself as it was given, which may be null.
     */
    public String[] getConstantFormulaNames() {
        return constantFormulaNames;
    }
}
