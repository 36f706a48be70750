/*
 * Column lookups work on the description array, which the constructor never leaves null. The group
 * layout lives in two fields, one Groupable and an optional table by branch name, and
 * getGroupables joins them for readers. A clone gets its own array of new description objects, and
 * dump writes the model to the debug log.
 */
package jet.dataengine.api.dbbuffer;

import java.util.Hashtable;

import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.util.DSLog;

/**
 * The description of the records of a buffer: its columns, and the group layout over them.
 * A record model has either one Groupable (the leaf group list of a plain result) or, for a
 * model of several branches, a table of them by branch name.
 */
public class RecordModelInfo implements Cloneable {
    private static final DSLog log = DSLog.getDSLog(RecordModelInfo.class.getName());

    protected DbColDesc[] colDescs;
    protected Groupable groupable;
    protected Hashtable groupables;

    public RecordModelInfo(DbColDesc[] colDescs) {
        // A null array becomes an empty one, so countColumns gives 0 and indexOfCell finds
        // nothing.
        this.colDescs = colDescs == null ? new DbColDesc[0] : colDescs;
    }

    public DbColDesc[] getColDescs() {
        return colDescs;
    }

    public DbColDesc getColDesc(int index) {
        return colDescs[index];
    }

    public int countColumns() {
        return colDescs.length;
    }

    /** The index of the column of the given name, ignoring case; -1 when there is none. */
    public int indexOfCell(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < colDescs.length; i++) {
            // Null entries are skipped, and when two columns share a name the first one wins. A
            // column with a null name never matches, since equalsIgnoreCase(null) is false.
            if (colDescs[i] != null && name.equalsIgnoreCase(colDescs[i].getColName())) {
                return i;
            }
        }
        return -1;
    }

    public Groupable getGroupable() {
        return groupable;
    }

    public void setGroupable(Groupable groupable) {
        this.groupable = groupable;
    }

    /**
     * The group layouts by branch name. A model with one Groupable only gives it under the
     * empty name.
     */
    public Hashtable getGroupables() {
        // The explicit table comes first; the single Groupable is wrapped only when no table is
        // set. The wrapper is a new Hashtable on every call, so changes made to it are lost.
        if (groupables == null && groupable != null) {
            Hashtable table = new Hashtable();
            table.put("", groupable);
            return table;
        }
        return groupables;
    }

    public void setGroupables(Hashtable groupables) {
        this.groupables = groupables;
    }

    /** A copy with copies of the column descriptions; the group layout is shared. */
    public Object clone() {
        try {
            RecordModelInfo copy = (RecordModelInfo) super.clone();
            copy.colDescs = new DbColDesc[colDescs.length];
            for (int i = 0; i < colDescs.length; i++) {
                copy.colDescs[i] = colDescs[i] == null ? null : new DbColDesc(colDescs[i]);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    public void dump() {
        dump(0);
    }

    public void dump(int level) {
        // Returns before building any text when debug logging is off.
        if (!log.isDebugEnabled()) {
            return;
        }
        StringBuffer indent = new StringBuffer();
        for (int i = 0; i < level; i++) {
            indent.append("  ");
        }
        for (int i = 0; i < colDescs.length; i++) {
            log.debug(indent + "column " + i + ": " + colDescs[i]);
        }
        log.debug(indent + "groupable: " + groupable + ", groupables: " + groupables);
    }
}
