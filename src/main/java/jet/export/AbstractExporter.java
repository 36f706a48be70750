package jet.export;

import jet.util.EngineErrorListener;

/**
 * The base of the exporters: keeps the listeners that hear of errors met during an export.
 */
public abstract class AbstractExporter implements Exporter
{
	protected EngineErrorListener[] listeners;

	public void setListeners(EngineErrorListener[] listeners)
	{
		this.listeners = listeners;
	}
}
