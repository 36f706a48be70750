/*
 * Keeps resource entities keyed by their upper-case resource name in a Hashtable, plus a Vector of
 * the same keys in insertion order so entries can also be reached by index. Adding, removing and
 * renaming update both collections together, so a key is in names only while it is in mapTable.
 * Add and remove ignore procedure parameters.
 */
package jet.universe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.log.JRLogger;

public class UMapTable {
	protected Hashtable mapTable;
	protected Vector names;
    private static JRLogger  logger = JRLogger.getLogger(UMapTable.class.getName());

    public UMapTable() {
        mapTable = new Hashtable();
        names = new Vector();
    }

    /**
	 * add element to map table based on its mapping name
	 * @param  rs Resource Entity
	 */
	public final void addElement(JetUResourceEntity rs) {
		if (rs instanceof JetUProcParameter)
			return;
		String name = rs.getResourceNameInUpperCase();
		// Duplicates are caught only when assertions are enabled. Otherwise put replaces the
		// earlier entity while the key is listed twice in names.
		assert (mapTable.containsKey(name) == false) : "ADD: " + rs.getResourceName() + " exists";
		mapTable.put(name, rs);
		names.addElement(name);
	}
	
    public final void removeElement(JetUResourceEntity rs) {
    	if (rs instanceof JetUProcParameter)
    		return;
    	String name = rs.getResourceNameInUpperCase();
		assert (mapTable.containsKey(name) == true) : "DEL: " + rs + " does not exists";		
    	mapTable.remove(name);
    	names.removeElement(name);
    }
    
	/**
	 * Update element if mapping name changed
	 * @param  element RS to be updated
	 * @param  oldName Mapping name
	 */
	public final void updateElementName(JetUResourceEntity element, String oldName) {
		// Hashtable.contains tests values, so the rename runs only when this exact entity is
		// stored. oldName must be the upper-case key it was stored under, and the new key moves to
		// the end of the index order.
		if ( mapTable.contains(element) ) {
			mapTable.remove(oldName);
			names.removeElement(oldName);
			String newname = element.getResourceNameInUpperCase();
			mapTable.put(newname, element);
			names.addElement(newname);
		}
	}
	
	public final int getElementCount() {
		return mapTable.size();
	}
	
	public final JetUResourceEntity getElementByIndex(int ind) {
		// ind runs from 0 to the count minus one in insertion order. An index outside that range
		// makes Vector.elementAt throw.
		return (JetUResourceEntity) mapTable.get((String) names.elementAt(ind));
	}
	
	public final JetUResourceEntity getElementByName(String name) {
		// Lookup is an exact key match, so callers must pass the upper-case name.
		return (JetUResourceEntity) mapTable.get(name);
	}

        public final JetUResourceEntity getResourceByName(String name)
        {
                return (JetUResourceEntity)mapTable.get(name);
        }

	public final boolean IsMappingNameExist(String name) {
		return mapTable.containsKey(name);
	}
	
	public final boolean IsElementExist(JetUResourceEntity element) {
		return mapTable.contains(element);
	}
	
	public Enumeration elements()
	{
		return mapTable.elements();
	}
	
	public String toString() { return names.toString(); }
	
	public void clearMem() {
        mapTable.clear();
        mapTable = null;
    }
}
