package jet.report.mode.common.cusAction;

import jet.report.mode.common.RptAtomicParam;

/**
 * A parameter of a built-in action.
 */
public interface CustomActionParam extends RptAtomicParam
{
}
