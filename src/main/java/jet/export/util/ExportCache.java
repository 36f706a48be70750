/*
 * Remembers the Render of each DSField so a field is rendered only once.
 */
package jet.export.util;

import java.util.HashMap;
import java.util.Map;

import jet.datastream.DSField;
import jet.datastream.render.Render;

/**
 * Keeps, for one export, the render of each field once it has been asked for, so a field is
 * rendered only once however often the exporter reads it.
 */
public class ExportCache
{
	/**
	 * Keys are the fields themselves, looked up through their equals and hashCode. clear empties
	 * the map between uses.
	 */
	private Map renders = new HashMap();

	public Render getRender(DSField field)
	{
		Render render = (Render) renders.get(field);
		if (render == null)
		{
			render = field.getRender();
			// A null render is not stored, so a field that has none is asked again on every call.
			if (render != null)
				renders.put(field, render);
		}
		return render;
	}

	public void clear()
	{
		renders.clear();
	}
}
