/*
 * Forwards the stream engine's finish to the engine's submit; a listener made with a null engine
 * does nothing.
 */
package jet.rptengine;

/**
 * Joins a report engine to the StreamEngine that lays out its pages: once the stream engine has
 * finished, the engine submits its run (group and cube accessors, sub engines) and marks its end,
 * which wakes JReportEngine.waitFinished.
 */
public class JReportEngineListener
{
	private JReportEngine engine;

	public JReportEngineListener(JReportEngine engine)
	{
		this.engine = engine;
	}

	public void informStreamEngineFinished()
	{
		if (engine != null)
			engine.submit();
	}
}
