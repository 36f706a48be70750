/*
 * Records an image map's place and the group names of its areas when it is built. setGroupPage
 * then collects the pages those groups start on, and update writes the pages into the areas once
 * the page is visited again. Areas are matched by index, so update must receive them in the order
 * the constructor saw them.
 */
package jet.rptengine.layoutManager;

import java.util.Hashtable;
import java.util.Vector;

import jet.datastream.DSArea;

/**
 * Where one image map of a group section stands, and the pages that the groups its areas name
 * start on. location is [page, section index in the page, map index in the section]; the areas
 * are found again by these indexes when the page is updated, after the groups they name have
 * been placed.
 */
public class AreaInfo
{
	public int[] location;
	/** The group name each area points to, by area index; null for an area that names none. */
	protected String[] areaNames;
	/** The page each named group starts on, by group name. */
	protected Hashtable groupPages = new Hashtable();

	public AreaInfo(int pageNum, int sectionPos, int mapPos, Vector areas)
	{
		location = new int[] { pageNum, sectionPos, mapPos };
		// A null vector gives no areas. An entry that is not a DSArea leaves a null name, which
		// setGroupPage never matches.
		int size = areas == null ? 0 : areas.size();
		areaNames = new String[size];
		for (int i = 0; i < size; i++) {
			Object area = areas.elementAt(i);
			if (area instanceof DSArea)
				areaNames[i] = ((DSArea) area).getName();
		}
	}

	/** Records the page the named group starts on, when an area of this map names it. */
	public void setGroupPage(String groupName, int pageNum)
	{
		if (groupName == null)
			return;
		for (int i = 0; i < areaNames.length; i++) {
			if (groupName.equals(areaNames[i])) {
				// Only groups that an area names are stored; a second call for the same group
				// overwrites its page.
				groupPages.put(groupName, new Integer(pageNum));
				return;
			}
		}
	}

	/** Sets the recorded pages on the areas of the map, which are given again from the page. */
	public void update(Vector areas)
	{
		// Only the indexes both sides have are visited; any extra areas are left as they are.
		int size = Math.min(areas.size(), areaNames.length);
		for (int i = 0; i < size; i++) {
			Object area = areas.elementAt(i);
			if (!(area instanceof DSArea) || areaNames[i] == null)
				continue;
			Integer page = (Integer) groupPages.get(areaNames[i]);
			// An area whose group has no recorded page keeps the page number it has.
			if (page != null)
				((DSArea) area).setPageNum(page.intValue());
		}
	}
}
