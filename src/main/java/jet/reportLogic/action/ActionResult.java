/*
 * Plain holder filled by action code and read back by whoever applies or reverses the change. No
 * method copies or checks anything: each adds to or returns the live Vector or Hashtable, so
 * changes made through a getter show in the result. The Hashtable fields reject null keys and
 * values with a NullPointerException. The Vector fields keep duplicates and insertion order.
 */
package jet.reportLogic.action;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects what an action changed in a report tree, so that it can be applied in one go and taken
 * back: the objects deleted, the objects added (by parent, each with its index), the positions of
 * added objects, the fields replaced and their replacements, and a map from deleted objects to
 * their positions (and from those positions to their parents' positions).
 */
public class ActionResult
{
    private Vector deletedObjects = new Vector();
    private Hashtable addedObjects = new Hashtable();
    private Vector addedObjPos = new Vector();
    private Hashtable replacingObjectsMap = new Hashtable();
    private Hashtable replacedObjectsMap = new Hashtable();
    private Vector replacedObjects = new Vector();
    private Hashtable deleteObjMap = new Hashtable();

    public ActionResult()
    {
    }

    public void addDeletedObjects(Object obj)
    {
        deletedObjects.add(obj);
    }

    public Vector getDeletedObjects()
    {
        return deletedObjects;
    }

    /**
     * Queues obj to be added to parent at index.
     */
    public void addAddedObjects(Object parent, Object obj, int index)
    {
        // Two-level table from parent to an inner table of object to index. Calling with (p, a, 2)
        // and then (p, a, 5) leaves {a=5} for p; Hashtable keeps no order, so indices must be read
        // from the values.
        Hashtable table = (Hashtable)addedObjects.get(parent);
        if(table == null)
        {
            table = new Hashtable();
            addedObjects.put(parent, table);
        }
        table.put(obj, Integer.valueOf(index));
    }

    /**
     * Maps each parent to a table of the objects to add to it and their indices (Integer).
     */
    public Hashtable getAddedObjects()
    {
        return addedObjects;
    }

    public void addAddedObjPos(int pos[])
    {
        // The array itself is stored, not a copy, so a caller must not change it afterwards.
        addedObjPos.add(pos);
    }

    public Vector getAddedObjPos()
    {
        return addedObjPos;
    }

    public void putReplacingObjectsMap(Object key, Object value)
    {
        replacingObjectsMap.put(key, value);
    }

    public Hashtable getReplacingObjectsMap()
    {
        return replacingObjectsMap;
    }

    public void putReplacedObjectsMap(Object key, Object value)
    {
        replacedObjectsMap.put(key, value);
    }

    public Hashtable getReplacedObjectsMap()
    {
        return replacedObjectsMap;
    }

    public void addReplacedObjects(Object obj)
    {
        replacedObjects.add(obj);
    }

    public Vector getReplacedObjects()
    {
        return replacedObjects;
    }

    public void putDeleteObjMap(Object key, Object value)
    {
        // One table serves both mappings the class describes, deleted object to position and
        // position to parent position, so a key must not be used for both.
        deleteObjMap.put(key, value);
    }

    public Hashtable getDeleteObjMap()
    {
        return deleteObjMap;
    }
}
