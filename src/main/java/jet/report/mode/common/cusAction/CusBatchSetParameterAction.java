package jet.report.mode.common.cusAction;

/**
 * A built-in action that sets the parameters of the data of the object it applies to.
 */
public interface CusBatchSetParameterAction extends CustomAtomicAction
{
}
