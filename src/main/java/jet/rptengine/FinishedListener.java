/*
 * A single callback made when the last page is in.
 */
package jet.rptengine;

/**
 * Told once a communicator has all its pages.
 */
public interface FinishedListener
{
	void finished();
}
