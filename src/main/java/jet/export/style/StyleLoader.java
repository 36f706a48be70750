/*
 * Loads style groups from their style files and keeps every group it loads in one shared static
 * table, so each one is read from disk only once. getStyleGroupByName checks the table first and
 * calls loadStyleGroup only on a miss. loadStyleGroup reads the file into an object, checks that
 * it is a style group, and stores it under the short style name taken from the file name.
 */
package jet.export.style;

import java.util.Hashtable;

import com.mirevo.util.JRLog;
import jet.Env;
import jet.controls.JetObject;
import jet.export.xml.LoadXSDException;
import jet.export.xml.XMLToObject;
import jet.universe.JetUStyleGroup;

/**
 * Loads the style groups kept as style files (NAME_stl.xsd in the style directory) and keeps
 * each one loaded, by its name.
 */
public class StyleLoader
{
	/** The style groups loaded so far, by name. */
	public static Hashtable loadedGroups = new Hashtable();

	/**
	 * The loaded group of that name, loading its style file when it is not loaded yet; null when
	 * the file can't be loaded. A name ending in "_stl.xsd" is taken as the file itself.
	 */
	public static JetUStyleGroup getStyleGroupByName(String styleName)
	{
		if (styleName == null)
			return null;
		// A hit is returned as it stands, so a group changed after loading stays changed for every
		// later caller.
		JetUStyleGroup group = (JetUStyleGroup) loadedGroups.get(styleName);
		if (group != null)
			return group;
		// A bare name such as "Blue" becomes Env.stylePath + "Blue_stl.xsd". A name that already
		// ends in "_stl.xsd" is used as a path unchanged.
		String path = styleName.endsWith("_stl.xsd") ? styleName : Env.stylePath + styleName + "_stl.xsd";
		try
		{
			group = new StyleLoader().loadStyleGroup(path);
		}
		catch (LoadXSDException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
			// A failed load is not stored, so the next call for the same name tries the file
			// again.
			return null;
		}
		// By now loadStyleGroup has already stored the group under its short name. A call made
		// with a full path therefore leaves the group under both the path and the short name.
		loadedGroups.put(styleName, group);
		return group;
	}

	/**
	 * Builds the style group the style file describes and keeps it by the file's style name
	 * ("Blue_stl.xsd" gives "Blue").
	 */
	public JetUStyleGroup loadStyleGroup(String xsdPath) throws LoadXSDException
	{
		JetObject obj = XMLToObject.toObjectFromSchema(xsdPath);
		if (!(obj instanceof JetUStyleGroup))
			throw new LoadXSDException(200016, new String[] { xsdPath }, null);
		String name = new java.io.File(xsdPath).getName();
		if (name.endsWith("_stl.xsd"))
			name = name.substring(0, name.length() - "_stl.xsd".length());
		// The group is stored here even when loadStyleGroup is called directly rather than through
		// getStyleGroupByName.
		loadedGroups.put(name, obj);
		return (JetUStyleGroup) obj;
	}
}
