/*
 * Common base for the descriptions that a query engine receives for one raw data query. Subclasses
 * pass their parts up through one of the two protected constructors and tell themselves apart only
 * through the code that queryInfoType() returns. Every field is set once in a constructor and only
 * read after that. Nothing is validated, so any part may be null, and callers must check the
 * getters they depend on.
 */
package jet.dataengine8.core.queryengine.transform;

import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.server.api.SecurityContext;

/**
 * What a query engine needs to know of one raw data query: its attributes, the values of its
 * constant formulas, the filter and sort left to run locally, and its option. Each kind reports
 * its own type code through queryInfoType().
 */
public abstract class AQueryInfo {

    private int rawDataId;
    private SpecialFields specialFields;
    private AttributeContainer attributeContainer;
    private SecurityContext securityContext;
    private IExpression localConditionExp;
    private IExpression localSortExp;
    private QueryOption option;
    private DbValue[] constantFormulaValues;
    private boolean isBatchRun;

    /**
     * Sets only the attributes and the constant formula values, so rawDataId stays 0, batch run
     * stays false and the other references stay null.
     */
    protected AQueryInfo(AttributeContainer attributeContainer, DbValue[] constantFormulaValues) {
        this.attributeContainer = attributeContainer;
        this.constantFormulaValues = constantFormulaValues;
    }

    protected AQueryInfo(int rawDataId, SpecialFields sp, AttributeContainer attributeContainer,
                         SecurityContext securityContext, IExpression localConditionExp,
                         IExpression localSortExp, QueryOption option, DbValue[] constantFormulaValues,
                         boolean isBatchRun) {
        // Delegates first so that the two shared fields are assigned in one place, then fills in
        // the rest.
        this(attributeContainer, constantFormulaValues);
        this.rawDataId = rawDataId;
        this.specialFields = sp;
        this.securityContext = securityContext;
        this.localConditionExp = localConditionExp;
        this.localSortExp = localSortExp;
        this.option = option;
        this.isBatchRun = isBatchRun;
    }

    /**
     * A fixed code for each concrete kind, which callers use to tell the kinds apart without
     * instanceof.
     */
    public abstract int queryInfoType();

    public int getRawDataId() {
        return rawDataId;
    }

    public SpecialFields getSpecialFields() {
        return specialFields;
    }

    public AttributeContainer getAttributeContainer() {
        return attributeContainer;
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    /** The part of the filter that could not be pushed into SQL, or null. */
    public IExpression getLocalConditionsExpression() {
        return localConditionExp;
    }

    /** The part of the sort that could not be pushed into SQL, or null. */
    public IExpression getLocalSortExpression() {
        return localSortExp;
    }

    public QueryOption getOptions() {
        return option;
    }

    /**
     * Returns the array itself rather than a copy, so changes made by the caller are seen by every
     * later reader.
     */
    public DbValue[] getConstantFormulaValues() {
        return constantFormulaValues;
    }

    public boolean isBatchRun() {
        return isBatchRun;
    }
}
