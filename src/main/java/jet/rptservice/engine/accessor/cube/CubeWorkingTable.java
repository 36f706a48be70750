/*
 * Keeps one entry per container instance name in a HashMap, holding the cube view, its cursor and
 * an in-use flag. put always starts a fresh entry with inUse false and replaces any older one.
 * submit clears every flag but keeps the views and cursors, and getStatus maps presence to
 * CursorManager's two status values.
 */
package jet.rptservice.engine.accessor.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;

/**
 * For each data container instance name: its cube view, the cursor over it, and whether the
 * cursor was handed out since the last rewind or submit.
 */
class CubeWorkingTable {

	private static class Entry {
		CubeView cubeView;
		CubeCursor cursor;
		boolean inUse;
	}

	private HashMap entries = new HashMap();

	boolean contains(String dcInsName) {
		return entries.containsKey(dcInsName);
	}

	void put(String dcInsName, CubeView cubeView, CubeCursor cursor) {
		Entry e = new Entry();
		e.cubeView = cubeView;
		e.cursor = cursor;
		entries.put(dcInsName, e);
	}

	CubeCursor getCursor(String dcInsName) {
		Entry e = (Entry) entries.get(dcInsName);
		// An unknown name gives null instead of failing.
		return e == null ? null : e.cursor;
	}

	CubeView getCubeView(String dcInsName) {
		Entry e = (Entry) entries.get(dcInsName);
		return e == null ? null : e.cubeView;
	}

	void remove(String dcInsName) {
		entries.remove(dcInsName);
	}

	/**
	 * An unknown name is ignored, so the flag can only be set after put.
	 */
	void setInUse(String dcInsName, boolean inUse) {
		Entry e = (Entry) entries.get(dcInsName);
		if (e != null) {
			e.inUse = inUse;
		}
	}

	boolean isInUse(String dcInsName) {
		Entry e = (Entry) entries.get(dcInsName);
		return e != null && e.inUse;
	}

	int getStatus(String dcInsName) {
		return contains(dcInsName) ? CursorManager.STATUS_EXIST : CursorManager.STATUS_NOTEXIST;
	}

	/** Ends the use of every cursor; the cube views and cursors are kept. */
	void submit() {
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			((Entry) it.next()).inUse = false;
		}
	}

	/**
	 * A copy of the key set, so callers can remove entries while walking the list.
	 */
	List keys() {
		return new ArrayList(entries.keySet());
	}

	void clear() {
		entries.clear();
	}
}
