/*
 * Two separate callbacks: one for a reader that quits early, one for the export ending.
 */
package jet.rptengine;

/**
 * Told by a pipe exporter when its client stops reading (stopReport) and when it has ended (exit).
 */
public interface ExportFinishListener
{
	void stopReport();

	void exit();
}
