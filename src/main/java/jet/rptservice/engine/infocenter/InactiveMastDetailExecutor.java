package jet.rptservice.engine.infocenter;

/**
 * Walks the records of a master data container for the detail report of a master-detail link.
 * The report view center of the detail report keeps it (setMasterExecutor).
 */
public class InactiveMastDetailExecutor
{
	public InactiveMastDetailExecutor()
	{
	}
}
