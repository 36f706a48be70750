/*
 * The plainest query description. It holds only the attributes and the constant formula values, so
 * rawDataId is 0, batch run is false, and the security context, local expressions, option and
 * special fields are all null.
 */
package jet.dataengine8.core.queryengine.transform;

import jet.connect.DbValue;

/**
 * The query info of a catalog query that its own engine runs: only its attributes and the values
 * of its constant formulas.
 */
public class NormalQueryInfo extends AQueryInfo {

    public NormalQueryInfo(AttributeContainer attributeContainer, DbValue[] constantFormulaValues) {
        super(attributeContainer, constantFormulaValues);
    }

    /**
     * A fixed code that differs from the code ConstantformulaQueryInfo returns.
     */
    public int queryInfoType() {
        return 4096;
    }
}
