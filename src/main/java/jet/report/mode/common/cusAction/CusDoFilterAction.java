package jet.report.mode.common.cusAction;

/**
 * A built-in action that filters the data of the object it applies to.
 */
public interface CusDoFilterAction extends CustomAtomicAction
{
}
