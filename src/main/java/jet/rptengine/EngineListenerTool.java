/*
 * Walks the engine's listener list in order and routes each message, by its text, to one of two
 * phase callbacks.
 */
package jet.rptengine;

import java.util.Vector;

/**
 * Hands an engine's phase message to those of its listeners that follow the phases
 * (EngineListener1): "Running ..." ends the data run, any other message (paging) the layout.
 */
public class EngineListenerTool
{
	public static void sendMsgOut(Vector listeners, String msg)
	{
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.size(); i++)
		{
			Object listener = listeners.elementAt(i);
			if (!(listener instanceof EngineListener1))
				continue;
			// A null message counts as a layout message.
			if (msg != null && msg.startsWith("Running"))
				((EngineListener1)listener).runDataSet(msg);
			else
				((EngineListener1)listener).layoutReport(msg);
		}
	}
}
