/*
 * Callbacks around one engine run: started before it begins, finished once it ends.
 */
package jet.rptengine;

/**
 * Told when a report engine starts and when it has finished its run.
 */
public interface EngineListener
{
	void started();

	void finished();
}
