/*
 * Each method receives the engine's progress message for the phase it names.
 */
package jet.rptengine;

/**
 * Told of the phases of a report engine's run: the data run and the page layout.
 */
public interface EngineListener1
{
	void runDataSet(String msg);

	void layoutReport(String msg);
}
