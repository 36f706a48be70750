package jet.rptengine;

/**
 * Told when a report engine has finished its run.
 */
public interface EngineListener
{
	void finished();
}
