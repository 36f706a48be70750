package jet.report.mode.common.cusAction;

/**
 * A built-in action that sorts the data of the object it applies to.
 */
public interface CusDoSortAction extends CustomAtomicAction
{
}
