/*
 * Defines an abstract base for tree nodes that hold named properties, sit under a parent
 * container, and are registered by instance name in a naming table kept by the tree's root, which
 * must be a JetRootable. Names are built from a class-derived prefix plus a counter stored in the
 * root's naming-count table. getInstName, syncNamingCount, registObject, rename and beforeRemoved
 * keep the name table and the counters in step. Properties go into a fixed-slot array when the map
 * from getIndecialMap lists their name, and into a hashtable otherwise; getProperties and
 * nameToProperty read both stores. Property groups are built lazily from getPropGrpsDesc. Deep
 * copying first duplicates the child tree while mapping each original to its copy, then copies
 * property values, so references inside the copied subtree can be pointed at the copies.
 */
package jet.controls;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.convert.NodeInfo;
import jet.convert.PropInfo;
import jet.datastream.DSTemplatible;
import jet.log.JRLogger;
import jet.util.Containable;
import jet.util.HashVector;

/**
 * Implements NodeInfo through getParentNode, getChildren and getPropertyValue, so a converter can
 * walk the object tree and read properties by name.
 */
public abstract class JetObject implements NodeInfo {
    /**
     * Slots are addressed by the Integer values in getIndecialMap(). The array is allocated at
     * that map's size on the first append of a mapped name, and stays null until then.
     */
    private JetProperty[] indexedProperties = null;

    public String schemaLocation = null;
    public boolean isOnView = false;

    /**
     * Null for a root. getRoot, qualify and every naming-table operation follow this chain upward.
     */
    private JetContainable parent = null;
    /**
     * Created with capacity 5 by the first addReferencer call. delete resets it to null.
     */
    private java.util.Vector referencers = null;
    /**
     * Computed and cached by getInstName. setParent(null) clears it, so the object gets a fresh
     * name after it is reattached.
     */
    private String instName;
    public static boolean debug = false;
    public static boolean profiling=false;

    /**
     * Static, so it is shared by every instance; delete on any object clears it.
     */
    static java.awt.Frame propFrame = null;

    /**
     * Holds properties whose names are not in the index map. It is created on first use with
     * capacity 1 and load factor 1.0.
     */
    protected java.util.Hashtable properties;

    /**
     * Maps a group name to a JetPropertyGroup. It stays null until ensureGroups or
     * addPropertyGroupDirectly creates it, and getPropertyGroups rebuilds a temporary set on every
     * call while it is null.
     */
    private HashVector groups;

    /**
     * Set by setEditable. While it is false, the base getPropGrpsDesc returns null, so no property
     * groups are derived.
     */
    public boolean bEditable = false;

    /**
     * deepDup copies this link only when withTemplate is true. delete clears a template's
     * back-link when that template points at this object.
     */
    protected JetObject template;

    /**
     * Maps an int id to a string. addPrimByF fills and prunes it.
     */
    public jet.util.IntKeyHashtable propIDs = new jet.util.IntKeyHashtable(10);

    /**
     * When true, setInstName overwrites the name field without moving the naming-table entry.
     */
    public static boolean UPDATENAME = false;

    public JetContainable getParent() {
        return parent;
    }

    public void setParent(JetContainable parent) {
        // Detaching a named object removes its entry from the root's naming table, forgets the
        // name, and resets the init flags of its whole subtree. The root is looked up before the
        // parent field changes, because getRoot needs the old chain to reach the table holding the
        // entry. The class counter is not decremented here; beforeRemoved does that.
        if (parent == null && instName != null) {
            String key = nameKey();

            JetObject root = getRoot(this);
            if (root instanceof JetRootable) {
                JetRootable rt = (JetRootable) root;
                rt.getNamingTable().remove(key);
            } else {
                throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
            }
            instName = null;
            clearAfterInitFlags();
        }
        this.parent = parent;
    }
    
    /**
     * Walks this object and all its descendants in pre-order without recursion. bpOfChildren holds
     * the child vector of each level on the current path, and bpIndex holds the next child
     * position in that vector. Example for A with children [B, C]: visit A, push [B, C] with index
     * 1, visit B. B has no children, so backtrack: 1 < 2, so take C and raise the index to 2. C is
     * a leaf; 2 is not < 2, so pop. The stack is empty, so the walk stops.
     */
    private void clearAfterInitFlags() {
        int nextIndex = 0;
        int maxSize = 10;
        // bpOfChildren is never null
        java.util.Vector[] bpOfChildren = new java.util.Vector[maxSize];
        int[] bpIndex = new int[maxSize];
        JetObject root = this;
        for (;;) {
            root.bAfterInited = false;
            java.util.Vector children;
            if (root instanceof JetContainable && 0 != (children = ((JetContainable) root).getChildren()).size()) {
                // The explicit stack grows by 10 slots whenever the path depth reaches its
                // capacity, so trees of any depth are handled.
                if (nextIndex >= maxSize) {
                    java.util.Vector[] tempBPs = new java.util.Vector[maxSize + 10];
                    int[] tempIndex = new int[maxSize + 10];
                    System.arraycopy(bpOfChildren, 0, tempBPs, 0, maxSize);
                    System.arraycopy(bpIndex, 0, tempIndex, 0, maxSize);
                    bpOfChildren = tempBPs;
                    bpIndex = tempIndex;
                    maxSize += 10;
                }
                bpOfChildren[nextIndex] = children;
                bpIndex[nextIndex++] = 1;
                root = (JetObject) children.elementAt(0);
                continue;
            }
            // Backtracks by popping exhausted levels until one still has an unvisited child.
            for (; nextIndex > 0; nextIndex--) {
                java.util.Vector ith = bpOfChildren[nextIndex - 1];
                int count = bpIndex[nextIndex - 1];
                if (ith.size() > count) {
                    bpIndex[nextIndex - 1]++;
                    root = (JetObject) ith.elementAt(count);
                    break;
                }
            }
            // An empty stack means every node of the subtree has been visited.
            if (nextIndex <= 0)
                break;
        }
    }

    public void beforeRemoved() {
        // Computing nameKey on an unnamed object first assigns a name through getInstName, which
        // already moves the class counter.
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            String key = nameKey();

            // The counter is decremented only when a naming-table entry was really removed. A
            // counter of 0 is dropped rather than stored as -1, so a count of 3 becomes 2 and a
            // count of 0 disappears.
            if (((JetRootable) root).getNamingTable().remove(key) != null) {
                java.util.Hashtable namingCount = ((JetRootable) root).getNamingCount();
                String classKey = namingKey();
                Integer count = (Integer) namingCount.get(classKey);
                if (count != null) {
                    int intval = count.intValue();
                    if (intval >= 1) {
                        namingCount.put(classKey, new Integer(intval - 1));
                    } else {
                        namingCount.remove(classKey);
                    }
                }
            }
        }
    }

    public Object add(JetProperty prop) {
        // A property owned by another object is first removed from that owner's storage, so it is
        // never held by two owners. addProperty skips this step. The return value is what
        // appendToPropManager returns, normally the property previously stored under the same
        // name.
        if (prop.parent != null && prop.parent != this) {
            prop.parent.removeFromPropManager(prop.name);
        }
        prop.parent = this;
        return appendToPropManager(prop.name, prop);
    }

    public Object addProperty(JetProperty prop) {
        prop.parent = this;
        return appendToPropManager(prop.name, prop);
    }

    public void remove(String str) {
        removeFromPropManager(str);
    }

    /** Handle an event for a JetObject.
     *  Events with id -1000 are passed on to the parent once this object is initialized;
     *  all other events return false.
     */
    public boolean handleEvent(java.awt.Event snd) {
        // Only id -1000 is forwarded, and only after afterInit has run and while a parent exists.
        // The event is retargeted to this object before it goes up. The base handleEvent on the
        // parent applies the same rule, so the event can climb level by level.
        if (snd.id == -1000 && isAfterInit() && parent != null) {
            snd.target = this;
            return ((JetObject) parent).handleEvent(snd);
        }
        return false;
    }

    public void toPrimitive(String oldName) {
    }

    public void setEditable() {
        bEditable = true;
    }

    public void close() {
    }

    protected void finalize() {
        // close is empty here, so finalization has no effect unless a subclass overrides close.
        close();
    }

    public static boolean isNeedQuotes(int type) {
        // Returns true for the character types CHAR, VARCHAR and LONGVARCHAR and for DATE, TIME
        // and TIMESTAMP. Any other java.sql.Types code, such as INTEGER, gives false.
        if (type == java.sql.Types.CHAR ||
                type == java.sql.Types.VARCHAR ||
                type == java.sql.Types.LONGVARCHAR ||
                type == java.sql.Types.DATE ||
                type == java.sql.Types.TIME ||
                type == java.sql.Types.TIMESTAMP) {
            return true;
        }
        return false;
    }

    /**
     * afterNewTree sets this once afterInit has run, and clearAfterInitFlags resets it on detach.
     * handleEvent forwards events only while it is set.
     */
    protected boolean bAfterInited = false;

    public final void afterInitInternal() {
        // syncNamingCount runs first because it computes a missing name and raises the class
        // counter. Registration then passes checkUnique false, so any existing entry under the
        // same name is overwritten.
        syncNamingCount();
        registObject(nameKey(), this, false);
    }

    /** do nothing here, subclasses may override it.
     */
    public void afterInit() {
    }

    /**
     *  if a JetObject has returned true, then the JetObject has already run through afterInit().
     */
    public boolean isAfterInit() {
        return this.bAfterInited;
    }

    public final String getQualifyName() {
        // Builds a dotted path from the root down to this object. Example: root "r", parent "p",
        // this "x" gives "r.p.x". Ancestor names are read from their fields as stored, without
        // being computed.
        if (instName == null) {
            getInstName(); // calculate instance name...
        }
        return qualify(instName);
    }

    private String qualify(String name) {
        // A root's qualified name is just its own name.
        if (parent == null) {
            return name;
        }
        String qname = name;
        JetContainable nt = parent;
        while (nt != null) {
            qname = ((JetObject) nt).instName + "." + qname;
            nt = ((JetObject) nt).parent;
        }
        return qname;
    }

    /** 
	 *  this function assign an exclusive name for the object during program running...
	 */
    public String getInstName() {
        if (instName != null) {
            return instName;
        }

        // Picks a name from the counter stored for this class. If a counter exists, trial numbers
        // start at counter+1 and skip taken names. Otherwise the bare prefix is used unless it is
        // taken, in which case numbering starts at 1. Example: prefix "a_B", counter 2, "a_B3"
        // taken, so the name is "a_B4" and the counter becomes 4. The name is cached but not put
        // into the naming table; registObject does that.
        int index = 0;
        JetObject root = getRoot(this);
        // It is impossible that root is null.
        String instpre = getInstancePrefix();
        if (root instanceof JetRootable) {

            java.util.Hashtable namingCount = ((JetRootable) root).getNamingCount();
            Integer count = (Integer) namingCount.get(namingKey());
            java.util.Hashtable namingTable = ((JetRootable) root).getNamingTable();
            if (count != null) {
                index = count.intValue() + 1;
                while (namingTable.get(instpre + index) != null) {
                    index++;
                }
            } else {
                // With no counter and a free bare prefix, index stays 0; the counter is then
                // stored as 0 and the name has no number.
                if (namingTable.get(instpre) != null) {
                    index = 1;
                    while (namingTable.get(instpre + index) != null) {
                        index++;
                    }
                }
            }
            namingCount.put(namingKey(), new Integer(index));
        } else if (root.equals(this) && root.getParent() == null) {
            // the current object is a root itself.
        } else {
            throw new Error(JResource.getMessage("ERROR_1") + root + " ," + this + ", " + getParent() + root.getClass().getName());
        }

        if (index == 0) {
            instName = instpre;
        } else {
            instName = instpre + index;
        }

        return instName;
    }

    public String getInstancePrefix() {
        // Replaces dots in the class name with underscores, so class a.b.C gives "a_b_C".
        return this.getClass().getName().replace('.', '_');
    }

    public String getPrefix() {
        return "";
    }
    
    /**
	 * when find an addtional element, record this element into hash table
	 * "namingCount" for getInstanceName() use. otherwise,it can't perfectly
	 * prevent names being duplicated.
	 */
    private void syncNamingCount() {
        // An unnamed object gets its name and counter from getInstName, so nothing more is needed.
        if (instName == null) {
            getInstName();
            return;
        }
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            java.util.Hashtable namingCount = ((JetRootable) root).getNamingCount();
            // Raises the class counter to at least the trailing number of the current name and
            // never lowers it. Example: name "x_Y7" with counter 3 sets the counter to 7, so
            // getInstName later starts from 8 and does not collide with an assigned name.
            int count = getNameCount(instName);
            Integer _counts = (Integer) namingCount.get(namingKey());
            int counts = 0;
            if (_counts != null) {
                counts = _counts.intValue();
            }
            counts = (counts > count ? counts : count);
            if (counts >= 0) {
                namingCount.put(namingKey(), new Integer(counts));
            }
        } else {
            throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
        }
    }

    public static int getNameCount(String string) {
        // Returns the value of the trailing digit run. "abc12" gives 12; "abc" and "" give 0;
        // "lbl007" gives 7. A run longer than a long can hold makes Long.parseLong throw
        // NumberFormatException, and values beyond int range are truncated by the cast.
        int index = string.length() - 1;
        while (index >= 0
                && (string.charAt(index) >= '0' && string.charAt(index) <= '9')) {
            index--;
        }
        if (index == string.length() - 1) {
            return 0;
        } else {
            return (int) Long.parseLong(string.substring(index + 1));
        }
    }

    /** set the instance name of the object,
	 *  renaming it in the naming table when it already had another name.
	 */
    public final void setInstName(String namE) {
        // A first-time name, or any name while UPDATENAME is true, only sets the field. Changing
        // an existing name goes through rename, and if that throws ArrayStoreException because the
        // new name is taken, the field keeps the old value.
        if (instName != null && !UPDATENAME) {
            if (!instName.equals(namE)) {
                rename(instName, namE);
            }
        }
        instName = namE;
    }

    private String makeUniqueName(
        String name,
        java.util.Hashtable objectTable,
        java.util.Hashtable namingCount) {
        // Strips the trailing number and counts upward from it until the candidate is free in both
        // tables. Example: "lbl3" with "lbl4" taken gives "lbl5", and "lbl" starts at "lbl1". Only
        // the digit count of the parsed value is stripped, so "lbl03" keeps prefix "lbl0" and
        // yields "lbl04".
        int i = getNameCount(name);
        String prefix = name;
        if (i > 0) {
            prefix = name.substring(0, name.length() - new String("" + i).length());
        }
        i++;
        while (objectTable.get(prefix + i) != null
                || namingCount.get(prefix + i) != null) {
            i++;
        }
        return prefix + i;
    }

    /** 
     * Moves the naming-table entry from oldName to newName.
	 */
    public final void rename(String oldName, String newName) {
        // Throws ArrayStoreException when newName is already registered, leaving the tables
        // unchanged. Otherwise it removes oldName and decrements the counter keyed by oldName's
        // number-stripped prefix, dropping it at 0. Example: "btn2" affects key "btn". The object
        // is re-inserted under newName only if oldName was registered. The prefix key matches
        // getInstName's counter key only for names generated from getInstancePrefix.
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            java.util.Hashtable nt = ((JetRootable) root).getNamingTable();
            if (nt.get(newName) != null) {
                throw new ArrayStoreException(JResource.getMessage("ERROR_4", newName));
            }
            Object object = nt.remove(oldName);

            int i = getNameCount(oldName);
            String prefix = oldName;
            if (i > 0) {
                prefix = oldName.substring(0, oldName.length() - new String("" + i).length());
            }
            java.util.Hashtable namingCount = ((JetRootable) root).getNamingCount();
            Integer count = (Integer) namingCount.get(prefix);
            if (count != null) {
                int intval = count.intValue();
                if (intval >= 1) {
                    namingCount.put(prefix, new Integer(intval - 1));
                } else {
                    namingCount.remove(prefix);
                }
            }

            if (object != null) {
                nt.put(newName, object);
            }
        } else {
            throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
        }
    }

    /**
	 * Sets the parent without touching the naming table.
	 */
    public void setParentDirectly(JetContainable p) {
        // Unlike setParent, this neither removes a naming-table entry nor resets init flags.
        this.parent = p;
    }

    /**
	 * Sets the instance name without touching the naming table.
	 */
    public void setInstNameDirectly(String instname) {
        // Unlike setInstName, this never moves the naming-table entry.
        this.instName = instname;
    }

    /** 
     *  direct get
     */
    public String getInstNameDirectly() {
        return this.instName;
    }

    /**
     * Kept only on the root. It maps the old qualified name of a DSTemplatible object with flag
     * 0x200 set to the unique name registObject gave it after a name clash.
     */
    private java.util.Hashtable aliases = null;

    /** translate a name to a JetObject, any conf-property should 
     *  invoke this method when translating a name to a JetObject.
	 */
    public JetObject nameToObject(String nam) {
        Object obj = null;
        // Aliases are consulted only for dotted names. The lookup tries the full name and then the
        // part after the last dot, so "r.p.x" tries "r.p.x" and then "x". It returns null if
        // neither is registered, and throws Error when the root is not a JetRootable.
        JetObject root = JetObject.getRoot(this);
        int lastdot = nam.lastIndexOf('.');
        if (lastdot > -1 && root.aliases != null) {
            if (root.aliases.containsKey(nam)) {
                nam = (String) root.aliases.get(nam);
            }
        }
        if (root instanceof JetRootable) {
            java.util.Hashtable naming = ((JetRootable) root).getNamingTable();
            obj = naming.get(nam);
            if (obj == null && lastdot > -1) {
                // the name with prefix is not found, we can also find it with no-prefix.
                obj = naming.get(nam.substring(lastdot + 1));
            }
        } else {
            throw new Error(
                JResource.getMessage("ERROR_1")
                    + root.getClass().getName());
        }
        return (JetObject) obj;
    }

    /** You could bind any JetObject with an instance name by first invoking
     *  mothed "getInstName" to get a prestored name. Then use "registobject" to bind
     *  them together. "checkUnique" could be used to avoid names being duplicated.
     */
    public void registObject(
        String instName,
        JetObject object,
        boolean checkUnique) {
        // Without checkUnique, an existing entry under the name is overwritten. With checkUnique
        // and a clash, the object is renamed by setting its field directly, so the other object
        // keeps the original entry, and it is registered under a generated unique name.
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            java.util.Hashtable naming = ((JetRootable) root).getNamingTable();
            if (checkUnique) {
                if (naming.get(instName) != null) {
                    String uniqueName = makeUniqueName(instName, naming, ((JetRootable)root).getNamingCount());
                    
                    if(object instanceof DSTemplatible && (((DSTemplatible)object).getObjectType() & 0x200) == 0x200) {
                        if(root.aliases == null) {
                            root.aliases = new java.util.Hashtable();
                        }
                        // The alias key is computed before the name field changes, so it is the
                        // object's old qualified name.
                        root.aliases.put(object.getQualifyName(), uniqueName);
                    }
                    object.instName = uniqueName;
                    naming.put(uniqueName, object);
                    return;
                }
            }

            naming.put(instName, object);
        } else {
            throw new Error(
                JResource.getMessage("ERROR_1") + root.getClass().getName());
        }
    }

    /** 
	 *  return the Object on top.
	 */
    public static JetObject getRoot(JetObject vt) {
        // Climbs parent links until none is left. An object without a parent is its own root, and
        // a null argument returns null.
        JetObject nt = vt;
        while (nt != null) {
            vt = nt;
            nt = (JetObject) nt.getParent();
        }
        return vt;
    }

    public static JetObject getAncestor(JetObject vt, Class ancestorClass) {
        // The search includes vt itself and returns null if no object on the chain is an instance
        // of the class.
        JetObject nt = vt;
        while (nt != null) {
            if (ancestorClass.isInstance(nt)) {
                return nt;
            }
            nt = (JetObject) nt.getParent();
        }
        return null;
    }

    public static JetObject getDescendant(
        JetObject vt,
        java.lang.Class descendantClass) {
        Object obj = null;
        jet.util.TreeIterater titer =
            new jet.util.TreeIterater(vt, false, true);
        // Returns the first object produced by the tree iterator that is an instance of the class,
        // or null.
        while ((obj = titer.next()) != null) {
            if (descendantClass.isInstance(obj)) {
                return (JetObject) obj;
            }
        }
        return null;
    }

    public static final void afterNewTree(JetObject obj) {
        // Post-order initialization: children run afterInit before their parent, so for A with
        // children B and C the order is B, C, A. An already initialized node is skipped together
        // with its whole subtree. The flag is set in every case.
        if (!obj.bAfterInited) {
            if (obj instanceof JetContainable) {
                java.util.Vector vt = ((JetContainable) obj).getChildren();
                int num = vt.size();
                for (int i = 0; i < num; i++) {
                    afterNewTree((JetObject) vt.elementAt(i));
                }
            }
            obj.afterInit();
        }
        obj.bAfterInited = true;
    }

    public void createNamingSystemB() {
        // Clears the naming table and re-registers the tree with checkUnique, so clashing names
        // are renamed instead of overwritten.
        createNamingSystem(true); // force to overwrite all name-object mapping.
    }

    public void createNamingSystem() {
        createNamingSystem(false);
    }

    public void createNamingSystem(boolean isForceToOverwrite) {
        // The table is cleared only when this object is both a root-capable node and a container.
        if (this instanceof JetRootable && this instanceof JetContainable) {
            if (isForceToOverwrite) {
                ((JetRootable) this).getNamingTable().clear();
            }
        }
        // Uses the same explicit-stack pre-order walk as clearAfterInitFlags. It registers this
        // object and every descendant, computing missing names on the way. Without force, an
        // existing entry under the same name is overwritten.
        int nextIndex = 0;
        int maxSize = 10;
        java.util.Vector[] bpOfChildren = new java.util.Vector[maxSize];
        int[] bpIndex = new int[maxSize];
        JetObject root = this;
        for (;;) {
            registObject(
                root.nameKey(),
                root,
                isForceToOverwrite);
            java.util.Vector children;
            if (root instanceof JetContainable
                && 0
                    != (children = ((JetContainable) root).getChildren()).size()) {
                if (nextIndex >= maxSize) {
                    java.util.Vector[] tempBPs =
                        new java.util.Vector[maxSize + 10];
                    int[] tempIndex = new int[maxSize + 10];
                    System.arraycopy(bpOfChildren, 0, tempBPs, 0, maxSize);
                    System.arraycopy(bpIndex, 0, tempIndex, 0, maxSize);
                    bpOfChildren = tempBPs;
                    bpIndex = tempIndex;
                    maxSize += 10;
                }
                bpOfChildren[nextIndex] = children;
                bpIndex[nextIndex++] = 1;
                root = (JetObject) children.elementAt(0);
                continue;
            }
            for (; nextIndex > 0; nextIndex--) {
                java.util.Vector ith = bpOfChildren[nextIndex - 1];
                int count = bpIndex[nextIndex - 1];
                if (ith.size() > count) {
                    bpIndex[nextIndex - 1]++;
                    root = (JetObject) ith.elementAt(count);
                    break;
                }
            }
            if (nextIndex <= 0)
                break;
        }
    }

    public boolean canBeBrowse() {
        return true;
    }

    public java.awt.Image getFlagImage() {
        return null;
    }

    public JetObject deepDup() {
        return deepDup(false);
    }
	
    public JetObject deepDupWithName() {
    	return deepDup(false, true);
    }
    
    public JetObject deepDup(boolean withTemplate) {
    	return deepDup(withTemplate, false);
    }

  /**
	 *  先复制子元素，然后复制属性。
	 *  withName=true 时复制对象名。
	 */
    public JetObject deepDup(boolean withTemplate, boolean withName) {
        // Both maps must be filled by the first phase before properties are copied. That way a
        // reference from child B to sibling C can be redirected to C's copy instead of the
        // original C.
        java.util.Hashtable copyHashtable = new java.util.Hashtable();
        java.util.Hashtable revCopyHashtable = new java.util.Hashtable();
        JetObject res = deepDupWithoutCopyProperties(copyHashtable, revCopyHashtable, withTemplate, withName);
        copyProperties(this, copyHashtable, revCopyHashtable, withName);//如果withName=true,也复制引用名
        return res;
    }

    /**
	 * 递归深度复制
	 */
    public JetObject deepDupWithoutCopyProperties(
        java.util.Hashtable copyHashtable,
        java.util.Hashtable revCopyHashtable,
        boolean withTemplate) {
            return deepDupWithoutCopyProperties(copyHashtable, revCopyHashtable, withTemplate, false);
    }
        
	/**
	 * 递归深度复制
	 */
    public JetObject deepDupWithoutCopyProperties(
        java.util.Hashtable copyHashtable,
        java.util.Hashtable revCopyHashtable,
        boolean withTemplate,
        boolean withName) {
        JetObject copy = null;
        try {
            // Needs a no-argument constructor. If instantiation fails, the error is logged and
            // null is returned; a failure later returns the partly built copy.
            copy = (JetObject) getClass().newInstance();

            if(withName){
            	// The fresh copy has no name yet, so setInstName only sets the field; nothing is
            	// registered in any naming table.
            	copy.setInstName(this.getInstName());
            }
            // Do not forget to Set Object Editable.
            copy.setEditable();
            if (withTemplate) {
                copy.setTemplate(getTemplate());
            }
            // The mapping is recorded before the children are copied, so the maps cover the whole
            // subtree by the time copyProperties runs.
            copyHashtable.put(this, copy);
            revCopyHashtable.put(copy, this);
            if (this instanceof JetContainable) {
                java.util.Vector vtc = ((JetContainable) this).getChildren();
                // Child copies are added through the copy container's add, in the original's child
                // order.
                for (int i = 0; i < vtc.size(); i++) {
                    JetObject sss = (JetObject) vtc.elementAt(i);
                    ((JetContainable) copy).add(
                        sss.deepDupWithoutCopyProperties(
                            copyHashtable,
                            revCopyHashtable,
                            withTemplate, withName));
                }
            }
            copy.schemaLocation = this.schemaLocation;
        } catch (Exception error0) {
            if(logger.isErrorEnabled())
                logger.error("", error0);
        }
        return copy;
    }

    public JetObject dup() {
        JetObject copy = null;
        try {
            // Produces a copy of the same class with no children. The two-argument copyProperties
            // then fills it by value, so references keep pointing at their original targets.
            copy = (JetObject) getClass().newInstance();
            copy.setEditable();
            copy.schemaLocation = this.schemaLocation;
        } catch (Exception error0) {
            if(logger.isErrorEnabled())
            	logger.error("", error0);
        }
        JetObject.copyProperties(copy, this);
        return copy;
    }

	/** 将旧名新的对象属性复制过来
	 */
    public static void copyProperties(
	    JetObject object,
	    java.util.Hashtable copyHashtable,
	    java.util.Hashtable revCopyHashtable) {
	    copyProperties(object, copyHashtable, revCopyHashtable, false);
	}

    public static void copyProperties(
        JetObject object,
        java.util.Hashtable copyHashtable,
        java.util.Hashtable revCopyHashtable, boolean copyRefNames) {

        // Originals with no recorded copy are skipped. The loop runs over the copy's property
        // names, so every one of them must also exist on the original.
        JetObject copy = (JetObject) copyHashtable.get(object);
        if (copy == null) return; // it may happen that the copy has been not needed.
        java.util.Hashtable hash = object.getProperties();
        java.util.Hashtable hash2 = copy.getProperties();

        java.util.Enumeration e = hash2.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            JetProperty jo1 = (JetProperty) hash.get(key);
            JetProperty jo2 = (JetProperty) hash2.get(key);
            jo2.editorType=jo1.editorType;
            // A reference target that was copied is replaced by its copy; a target outside the
            // copied subtree stays shared. A failed lookup is only traced.
            if (jo2 instanceof JetReference) {
                JetReference ref1 = (JetReference) jo1;
                JetReference ref2 = (JetReference) jo2;

                try {
                    Object dj = ref1.getValue();
                    if (dj != null) {
                        Object res = copyHashtable.get(dj);
                        // in case the object is no needed to be copied.
                        if(res == null) res=dj;
                        
                        ref2.setObject(res);
                    }
                } catch (NullPointerException exp) {
                    JRLog.trace(6, 6200000, exp);
                }
            }else if(jo2 instanceof JetReferences && (copyRefNames)){
            	//如果jo2中装载的是JetReferences,则将其中的引用名用JetVector.DELIM连接后赋给jo2
            	JetReferences refs1=(JetReferences)jo1;
            	JetReferences refs2=(JetReferences)jo2;
            	
            	String[] refNames=refs1.getRefNames();
            	String refStr="";
            	for(int i=0; i<refNames.length; i++){
            		refStr+=refNames[i]+JetVector.DELIM;
            	}
            	refs2.set(refStr.trim());
            }else {
                // Values are transferred through their unit string. Column names also carry their
                // display name, image properties their path, URL and resource id, and image
                // vectors their resource path. Any failure is traced and that property is skipped.
                try {
                    jo2.setUnitValue(jo1.toUnitString());
                    if(jo1 instanceof JetColumnName){
                    	((JetColumnName)jo2).setDispName(((JetColumnName)jo1).getDispName());
                    }
					// for JetImgProperty/JetImgVector path/url
					if(jo1 instanceof JetImgProperty) {
						((JetImgProperty)jo2).setPath(((JetImgProperty)jo1).getPath());
						((JetImgProperty)jo2).setURL(((JetImgProperty)jo1).getURL());
						((JetImgProperty)jo2).setResourceID(((JetImgProperty)jo1).getResourceID());
					} else 	if(jo1 instanceof JetImgVector) {
						((JetImgVector)jo2).setResourcePath(((JetImgVector)jo1).getResourcePath());
					}
                } catch (Exception ex) {
                    JRLog.trace(6, 6200000, ex);
                }
            }
            // The change-by link is copied in every branch.
            if (jo1.isChangeByOther()) {
                jo2.setChangeByObject(jo1.getChangeByObject());
            }
        }
        // Recurses over the original's children; each child finds its own copy through
        // copyHashtable.
        if (copy instanceof JetContainable) {
            java.util.Vector vtc = ((JetContainable) object).getChildren();
            for (int sss = 0; sss < vtc.size(); sss++) {
                copyProperties(
                    (JetObject) vtc.elementAt(sss),
                    copyHashtable,
                    revCopyHashtable, copyRefNames);
            }
        }
    }

    public static void copyProperties(
        JetObject object,
        JetObject refObject) {
        // Copies into object from refObject. A property shared by both objects, or missing on
        // refObject, is skipped. Equal unit strings skip the value copy but still copy the
        // change-by link. Unlike the four-argument version, a differing value does not copy that
        // link, references keep their original target, and only JetImgProperty gets extra fields
        // copied.
        java.util.Hashtable hash = refObject.getProperties();
        java.util.Hashtable hash2 = object.getProperties();

        java.util.Enumeration e = hash2.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            JetProperty jo1 = (JetProperty) hash.get(key);
            JetProperty jo2 = (JetProperty) hash2.get(key);
             if(jo2==jo1 || jo1==null) continue;
            String dh=jo1.toUnitString();
            // A null unit string on the source never counts as equal, so the value is always
            // copied in that case.
            if(dh!=null && dh.equals(jo2.toUnitString())) {
                if(jo1.isChangeByOther()) {
                    jo2.setChangeByObject(jo1.getChangeByObject());
                }
                continue;
            }
            if (jo2 instanceof JetReference) {
                JetReference ref1 = (JetReference) jo1;
                JetReference ref2 = (JetReference) jo2;

                try {
                    ref2.setObject(ref1.getValue());
                } catch (NullPointerException exp) {
                    JRLog.trace(6, 6200000, exp);
                }
            } else {
                try {
                    jo2.setUnitValue(dh);
                    if(jo1 instanceof JetColumnName){
                    	((JetColumnName)jo2).setDispName(((JetColumnName)jo1).getDispName());
                    }
					// for JetImgProperty path/url
					if(jo1 instanceof JetImgProperty) {
						((JetImgProperty)jo2).setPath(((JetImgProperty)jo1).getPath());
						((JetImgProperty)jo2).setURL(((JetImgProperty)jo1).getURL());
						((JetImgProperty)jo2).setResourceID(((JetImgProperty)jo1).getResourceID());
					}
                } catch (Exception ex) {
                    JRLog.trace(6, 6200000, ex);
                }
            }
        }
    }

    public final JetPropertyGroup getPropertyGroup(String groupname) {
        // Returns null when no groups exist, including when getPropertyGroups has to build a
        // temporary set.
        HashVector hashVector = getPropertyGroups();
        if (hashVector.size() == 0)
            return null;
        return (JetPropertyGroup) hashVector.get(groupname);
    }

    public final String getGroupNamebyPropName(String name) {
        // Returns the name of the first group holding a property with the given name, or null if
        // none does.
        HashVector hashVector = getPropertyGroups();
        Enumeration enumeration = hashVector.elements();
        JetPropertyGroup group;
        Vector propList;
        int i;
        while (enumeration.hasMoreElements()) {
            group=(JetPropertyGroup)hashVector.get(enumeration.nextElement());
            if(group==null) continue;
            propList = group.getProperties();
            for (i = 0; i < propList.size(); i++) {
                if (((JetProperty) propList.get(i)).getName().equals(name))
                    return group.getName();
            }
        }
        return null;
    }

    public final Vector getEditableProperties() {
        return (java.util.Vector) getPropertyGroups().clone();
    }

    public final Hashtable getDisEditJetPropByByGroup() {
        // Returns the properties that belong to no group, keyed by name. Hashtable.contains checks
        // values, so membership is decided per property object. With no groups, getEditalbeJetProp
        // returns every property, so the result is empty.
        Hashtable res = new Hashtable(10, (float) 1.0);
        Hashtable group1 = getProperties();
        Hashtable group2 = getEditalbeJetProp();
        java.util.Enumeration enu = group1.elements();
        while (enu.hasMoreElements()) {
            JetProperty temp = (JetProperty) enu.nextElement();
            if (!group2.contains(temp))
                res.put(temp.name, temp);
        }

        return res;
    }

	public final Hashtable getEditalbeJetProp() {
        // Returns the union of all group members keyed by property name, or every property when
        // there are no groups.
        Hashtable res = new Hashtable(10, (float) 1.0);
        Hashtable group = null;
        HashVector vector = getPropertyGroups();
        if (vector.size() > 0) {
            java.util.Enumeration enu = vector.Elements();
            while (enu.hasMoreElements()) {
                JetPropertyGroup jpg = (JetPropertyGroup) enu.nextElement();
                Vector props = jpg.getProperties();
                for (int i = 0; i < props.size(); i++) {
                    JetProperty prop = (JetProperty) props.elementAt(i);
                    res.put(prop.name, prop);
                }
            }
        } else
            res = getProperties();

        return res;
    }

    public void delete() {
        // Clears the child vector without detaching or unregistering the children. It also clears
        // the static propFrame for all instances. Hashed properties lose their parent link through
        // removeFromPropManager. Afterwards properties and groups are null, so lookups find
        // nothing until properties are added again.
        if (this instanceof Containable) {
            ((Containable) this).getChildren().removeAllElements();
        }
        if(referencers != null) referencers.removeAllElements();
        referencers = null;
        propFrame = null;

	if(indexedProperties != null) {
	    for(int i=0; i<indexedProperties.length; i++) {
		if(indexedProperties[i] != null) {
		    indexedProperties[i] = null;
		}
		indexedProperties[i] = null;
	    }
	    indexedProperties = null;
	}

	if(properties != null) {
            Enumeration e = properties.keys();
            while(e.hasMoreElements()) {
		removeFromPropManager((String)e.nextElement());
            }
	    properties.clear();
	    properties = null;
	}

	if(groups != null) {
	    groups.removeAllElements();
	}
	groups = null;

        // Only a template that points back at this object is unlinked; a one-way template link is
        // left alone.
        if(template != null && template.getTemplate() == this)
            template.setTemplate(null);
    }

    public final void setTemplate(JetObject temp) {
        template = temp;
    }

    public JetObject getTemplate() {
        return template;
    }

    public Vector getRefObjects() {
        return this.referencers;
    }

    public void addReferencer(JetObject referencerOb) {
        // The vector is created lazily, and the same referencer may be added more than once.
        if (referencers == null)
            this.referencers = new Vector(5);
        this.referencers.addElement(referencerOb);
    }

    public void removeReferencer(JetObject referencerOb) {
        this.referencers.removeElement(referencerOb);
    }
    public void addPrimByF(String pri,int id) {
    	// An empty string removes the entry for the id, and any exception from that removal is
    	// logged. Any other string adds or replaces the entry.
    	if(pri.equals("")){
    	    try{
    		this.propIDs.remove(id);
    	    }catch(Exception e){
        		if(logger.isErrorEnabled())
        			logger.error("", e);
    	    }
    	}
    	else{
    	   	this.propIDs.put(id,pri);
    	}  
    }
    
    public jet.util.IntKeyHashtable getChangByF(){
        return this.propIDs;
    }
    
    public Vector getPrimByF() {
        return this.propIDs.elements();
    }

    private String namingKey() {
        // Key for the per-class counter: the instance prefix, or the full class name when that
        // prefix is null or empty.
        String cls = getInstancePrefix();
        if(cls == null || cls.length() == 0) cls = getClass().getName();
        return cls;
    }
    
    private String nameKey() {
        // Same as getInstName, so using it on an unnamed object assigns a name and updates the
        // counter.
        return getInstName();
    }

    public PropInfo getPropertyValue(String node) {
        // NodeInfo lookup by property name. It covers both indexed and hashed storage and returns
        // null for an unknown name.
        return nameToProperty(node);
    }

    /**
     * This interface method returns the parent of the current node.
     * In case there is no parent this method returns null.
     */
    public NodeInfo getParentNode() {
        // Returns null when there is no parent or the parent is not a NodeInfo.
        if(parent instanceof NodeInfo) {
            return (NodeInfo)parent;
        }
        return null;
    }

    /**
     * This interface method returns the children of the current node,
     * or null if the current node is not a container.
     */
    public Vector getChildren() {
        if(this instanceof JetContainable) return ((JetContainable)this).getChildren();
        return null;
    }

    public Vector getPropertyGroupNameByProperty(JetProperty prop) {
        // Returns a two-element vector: the group name and the property's position in that group,
        // for the first group holding a property of the same name. Example: third member of group
        // "G" gives ["G", 2]. Returns null when no group holds it.
        HashVector groups = getPropertyGroups();
        Vector property;
        Vector result = new Vector();
        for(int i=0; i<groups.size(); i++){
        	JetPropertyGroup group = (JetPropertyGroup)groups.objAt(i);
        	property = group.getProperties();
        	for(int j=0; j<property.size(); j++){
        		JetProperty p = (JetProperty)property.get(j);
        		if(prop.getName().equals(p.getName())){
        			result.add(group.getName());
        			result.add(new Integer(j));
        			return result;
        		}
        	}
        }
        return null;
    }

	/** 为快速检索所用，属性名到数组下标的映射
	 */
	public  HashMap getIndecialMap() {
		// The base map is empty and new on every call, so every property here goes to the
		// hashtable. An override must return the same name-to-slot mapping on each call, because
		// it is consulted repeatedly and sizes the slot array once.
		return new HashMap();
	}

	public final boolean isInIndecialMap(String key) {
		return getIndecialMap().get(key)!=null;
	}

    protected final JetProperty appendToPropManager(String propName, JetProperty property) {
		// Mapped names go to their slot, and the call returns the property previously in that
		// slot. It returns null when no index is found or the index is larger than the array
		// length, so slot indices are expected to lie in 0..size-1. Other names go to the lazily
		// created hashtable, and the replaced entry is returned.
		if(isInIndecialMap(propName)) {
			if(indexedProperties == null)  indexedProperties = new JetProperty[getIndecialMap().size()];
			Integer propIndex = (Integer)getIndecialMap().get(propName);
			if(propIndex == null) {
				return null;
			}

			if(propIndex.intValue() > indexedProperties.length) {
				System.out.println("2");
				return null;
			}
			JetProperty property2 = indexedProperties[propIndex.intValue()];
			indexedProperties[propIndex.intValue()] = property;
			
			return property2;
		} else {
			if(properties == null) properties = new java.util.Hashtable(1, (float)1.0);
			return (JetProperty) properties.put(propName, property);
		}
    }

    protected final void removeFromPropManager(String propName) {
        Integer propIndex;
        // The removed property's parent link is cleared. A name that is not stored, or storage not
        // yet created, is ignored.
        if(isInIndecialMap(propName)) {
			if(indexedProperties == null) return;
			propIndex = (Integer)getIndecialMap().get(propName);
			if(propIndex == null) return ;
			if(propIndex.intValue() > indexedProperties.length) {
				return;
			}
			if(indexedProperties[propIndex.intValue()] != null) {
				indexedProperties[propIndex.intValue()].parent = null;
				indexedProperties[propIndex.intValue()] = null;
			}
		} else {
			if(properties == null) return;
			JetProperty prop = (JetProperty)properties.remove(propName);
			if (prop != null) { prop.parent = null; }
		}
    }

    /** which is groups description in each class.
     */
    public HashVector getPropGrpsDesc() {
        // Both the empty result for editable objects and null otherwise lead to an object with no
        // groups; the result is used as a name-to-property-name-list description.
        if (bEditable)
            return new HashVector();
        return null;
    }

    /**
     *  duplicate a vector,
     *  MUST call clone on all complex objects,
     *  otherwise it will causes multi-thread errors.
     */
    public static final HashVector duplicatePropGrpsDesc(
        HashVector descriptions) {
        // Each group's name list is cloned, so edits to the copy's lists do not change the shared
        // description; keys and the names themselves are shared. Null input gives null.
        if (descriptions == null) {
            return null;
        }
        HashVector v1 = new HashVector(descriptions.size());
        Enumeration enumer = descriptions.keys();
        do {
            if (!enumer.hasMoreElements()) {
                break;
            }
            Object temp = enumer.nextElement();
            v1.put(temp, (Vector) ((Vector) descriptions.get(temp)).clone());
        } while (true);
        return v1;
    }

    /** please don't freely invoke it, 
     *  because this method generated a new hashtable each time.
     */
    public Hashtable getProperties() {
        // Indexed properties are put first and hashtable entries after them, so a hashed property
        // wins on a name clash. The table is new each time: adding to it or removing from it does
        // not change the object, though the property objects are shared.
        Hashtable res = new java.util.Hashtable(indexedProperties != null ? indexedProperties.length : 10);
    	if(indexedProperties != null) 
	    	for(int i=0; i<indexedProperties.length; i++) {
				if(indexedProperties[i] != null)
					res.put(indexedProperties[i].getName(), indexedProperties[i]);
			}
 	    if(properties != null)
	    	res.putAll(properties);
       	return res;
    }

    public JetProperty nameToProperty(String str) {
        // The indexed slot is tried first. The hashtable is searched when the name is unmapped or
        // its slot is empty, and null is returned if neither store holds the name.
        Integer i = (Integer)getIndecialMap().get(str);
        JetProperty prop = null;
        if(i != null && indexedProperties != null) {
            prop = indexedProperties[i.intValue()];
        }
        if(prop == null) {
            if(properties != null) {
                prop = (JetProperty)properties.get(str);
            }
        }
        return prop;
    }

    public String[] getPropNames() {
        // Indexed names come first in slot order, followed by hashtable keys in the hashtable's
        // iteration order.
        java.util.Vector ve = new java.util.Vector();
    	if(indexedProperties != null) 
	    	for(int i=0; i<indexedProperties.length; i++) {
				if(indexedProperties[i] != null) ve.add(indexedProperties[i].getName());
			}
 	    if(properties != null) {
  	    	java.util.Set dd = properties.keySet();
   	    	for(java.util.Iterator it = dd.iterator(); it.hasNext();) {
   	    		ve.add((String)it.next());
   	    	}
   	    }
       	String[] propNames = new String[ve.size()];
       	for(int i=0; i<ve.size(); i++) {
       		propNames[i] = (String)ve.elementAt(i);
       	}
        return propNames;
    }

    // builds the property groups from getPropGrpsDesc() if they do not exist yet
    private synchronized void ensureGroups() {
        // Synchronized, and it builds groups only while none exist. Groups with empty name lists
        // are skipped, as are listed names that resolve to no property. Once built, the result is
        // cached and later descriptions are ignored.
        if (groups == null) {
            HashVector hashVector = getPropGrpsDesc();
            if (hashVector == null || hashVector.size() == 0) {
                groups = new HashVector();
            } else {
                groups = new HashVector();
                Enumeration enu = hashVector.keys();
                while (enu.hasMoreElements()) {
                    String groupName = (String) enu.nextElement();
                    Vector propsEle = (Vector) hashVector.get(groupName);
                    if (propsEle == null || propsEle.size() == 0) {
                        continue;
                    }
                    JetPropertyGroup retValue =
                        new JetPropertyGroup(groupName);
                    for (int sss = 0; sss < propsEle.size(); sss++) {
                        JetProperty property =
                            nameToProperty((String) propsEle.get(sss));
                        if (property != null) {
                            retValue.addProperty(property);
                        }
                    }
                    groups.put(groupName, retValue);
                }
            }
        }
        return;
    }

    public final void addPropertyGroup(String groupName) {
        ensureGroups();
        // A new group starts empty. An existing group is removed and put back as the same object,
        // so its properties are kept.
        Object obj = groups.get(groupName);
        if (obj == null) {
            groups.put(groupName, new JetPropertyGroup(groupName));
        } else {
            groups.remove(groupName);
            groups.put(groupName, obj);
        }
    }

    public final void addPropertyGroupAt(String groupName, int index) {
        ensureGroups();
        // As addPropertyGroup, but the group is placed at the given index.
        Object obj = groups.get(groupName);
        if (obj == null) {
            groups.putAt(groupName, new JetPropertyGroup(groupName), index);
        } else {
            groups.remove(groupName);
            groups.putAt(groupName, obj, index);
        }
    }

    public final void removePropertyGroup(String groupName) {
        ensureGroups();
        groups.remove(groupName);
    }

    public final void addPropertyToGroup(String pName, String groupName) {
        ensureGroups();
        // An unknown group is ignored and an unknown property throws Error. A property already in
        // the group is not added twice.
        JetPropertyGroup s = getPropertyGroup(groupName);
        if (s == null)
            return;
        JetProperty property = nameToProperty(pName);
        if (property == null) {
            throw new Error(JResource.getMessage("ERROR_3", pName));
        }
        if (s.getProperties().contains(property))
            return;
        s.addProperty(property);
        return;
    }

    public final void removePropertyFromGroup(
        String groupName,
        String pName) {
        ensureGroups();
        // An unknown group or property is ignored.
        JetPropertyGroup s = getPropertyGroup(groupName);
        if (s == null)
            return;
        JetProperty property = nameToProperty(pName);
        if (property == null)
            return;
        s.removeProperty(property);
    }

    public HashVector getPropertyGroups() {
        // Until ensureGroups has cached groups, each call builds a fresh uncached set from the
        // description. Changes to that result are lost, so only changes made after caching
        // persist. With no description, an empty HashVector is returned.
        if(groups==null) {
            HashVector hashVector=getPropGrpsDesc();
            if(hashVector!=null &&
            hashVector.size()!=0) {
                HashVector retTemp=new HashVector();
                Enumeration enu=hashVector.keys();
                while(enu.hasMoreElements()) {
                    String groupName=(String)enu.nextElement();
                    Vector propsEle=(Vector)hashVector.get(groupName);
                    if(propsEle==null || propsEle.size()==0) {
                        continue;
                    }
                    JetPropertyGroup retValue=new JetPropertyGroup(groupName);
                    for(int sss=0; sss<propsEle.size(); sss++) {
                        JetProperty property=nameToProperty((String)propsEle.get(sss));
                        if(property!=null) {
                            retValue.addProperty(property);
                        }
                    }
                    retTemp.put(groupName,retValue);
                }
                return retTemp;
            }
        }else { return groups; }
        return new HashVector();
    }

    public final void removePropertiesAndGroups() {
        // Every property loses its parent link. The slot array is dropped, while the hashtable is
        // emptied but kept. Dropping groups lets the next ensureGroups rebuild them from the
        // description.
        if (indexedProperties != null) {
			for(int i=0; i<indexedProperties.length; i++) {
				if(indexedProperties[i] != null) indexedProperties[i].parent = null;
			}
        	indexedProperties = null;
        }
        if (properties != null) {
            java.util.Iterator e = properties.values().iterator();
			while(e.hasNext()) 
				((JetProperty)e.next()).parent = null;
            properties.clear();
        }
        if(groups != null) {
        	groups.clear();
	        groups = null;
		}
    }

    public final boolean isIncludePropertyGroupDirectly(String groupName) {
    	// Does not build groups, so it returns false until groups have been created.
    	if(groups == null) return false;
        return groups.containsKey(groupName);
    }

    public final void addPropertyGroupDirectly(String groupName) {
        // Creating an empty group set here bypasses the description: ensureGroups will no longer
        // build the described groups because groups is no longer null.
        if(groups == null) 
		    groups = new HashVector();
        Object obj = groups.get(groupName);
        if (obj == null) {
            groups.put(groupName, new JetPropertyGroup(groupName));
        } else {
            groups.remove(groupName);
            groups.put(groupName, obj);
        }
    }

    public final void addPropertytoGroupDirectly(String pName, String groupName) {
    	// Does nothing when groups were never created or the group is missing, and throws Error
    	// for an unknown property name.
    	if(groups == null) return;
        JetPropertyGroup s = (JetPropertyGroup)groups.get(groupName);
        if (s == null) return;
        JetProperty property = nameToProperty(pName);
        if (property == null) throw new Error(JResource.getMessage("ERROR_3", pName));
        if (s.getProperties().contains(property)) return;
        s.addProperty(property);
    }

    /**
     * Static logger for this class, shared by all instances. It is used by the copy methods and
     * addPrimByF to log exceptions.
     */
    static final private JRLogger logger = JRLogger.getLogger(JetObject.class.getName());
}
