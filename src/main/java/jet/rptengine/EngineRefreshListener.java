/*
 * Receives page progress as a running count, and the error when a run stops with a fault.
 */
package jet.rptengine;

/**
 * Told by a communicator each time it has a new page (the page count so far) and when the run
 * fails.
 */
public interface EngineRefreshListener
{
	void refresh(int pageCount);

	void fault(Throwable fault);
}
