package jet.dataengine8.core.pushdown;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;

/**
 * Prepares an expression tree for push-down, in place: its parameters are replaced by the
 * references, formulas or constants they stand for (ParameterProcessor), then the NOTs of its
 * filter are distributed down to the conditions (NotProcessor).
 */
class ExpPreProcess
{
    private final ResourceContainer container;

    ExpPreProcess(ResourceContainer container)
    {
        this.container = container;
    }

    /**
     * Returns the processed tree; it is the given one unless the filter is the root and the NOT
     * distribution gave it a new root.
     */
    IExpression process(IExpression exp) throws DSException
    {
        new ParameterProcessor(container, container.getParameterValueList()).processParameters(exp);
        return new NotProcessor().processNotLogic(exp);
    }
}
