package jet.rptservice.engine.accessor.group;

import java.util.HashMap;

/** The GTExpiredTable is designed for storing the DataContainerInstanceNames that should be closed.
 *  The element stored in the table is expired data container instance names.
 */
class GTExpiredTable {
	
	private HashMap expiredMap;

	GTExpiredTable() {
		expiredMap = new HashMap();
	}
	
	/**
	 * Empties the table of expired instance names.
	 */
	void clear() {
		expiredMap.clear();
	}
	
	private class Queue {
		
	}
}
