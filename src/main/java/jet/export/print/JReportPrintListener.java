/*
 * Callers call printStart just before printing and printEnd after it, even when printing fails.
 */
package jet.export.print;

/**
 * Told when a print job of a report starts and when it ends.
 */
public interface JReportPrintListener
{
	void printStart();

	void printEnd();
}
