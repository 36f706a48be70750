/*
 * Holds lists of group query ids set aside per data container instance name, in a HashMap.
 * GTManager puts lists here, reads them back, and removes or clears them when those queries are
 * closed.
 */
package jet.rptservice.engine.accessor.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Holding the group query ids. */
public class GTHoldingTable {

	private Map holdingMap = new HashMap();

	/**
	 * A null name is rejected with NullPointerException, and a second put for the same name
	 * replaces the earlier list.
	 */
	void put(String dcInsName, List groupQueryIds) {
		if (dcInsName == null) {
			throw new NullPointerException("data container instance name is null");
		}
		holdingMap.put(dcInsName, groupQueryIds);
	}

	List get(String dcInsName) {
		return (List)holdingMap.get(dcInsName);
	}

	List keys() {
		List keys = new ArrayList();
		for (Iterator i = holdingMap.keySet().iterator(); i.hasNext();) {
			keys.add(i.next());
		}
		return keys;
	}

	void clear() {
		holdingMap.clear();
	}

	void remove(String dcInsName) {
		holdingMap.remove(dcInsName);
	}	
}
