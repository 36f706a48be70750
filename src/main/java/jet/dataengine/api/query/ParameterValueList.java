/*
 * Keeps a query's parameters as ParamDesc entries in a Vector, with one entry per name compared
 * ignoring case. Adding a name that is already present replaces that entry in place. Name lookups,
 * values by name and the formula environment table all use the same case-insensitive linear
 * search. updateParameterName can rename entries to the data source's names. copy gives a new list
 * over the same ParamDesc objects, so a rename shows in both lists.
 */
package jet.dataengine.api.query;

import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.util.DSLog;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;

/**
 * The parameters of a query and their values, in the order they were added. Names are looked
 * up ignoring case.
 */
public class ParameterValueList extends ACanBeChange {
    /** The list of a query that has no parameters. */
    public static final ParameterValueList NULL_ParameterList = new ParameterValueList();

    private static final DSLog log = DSLog.getDSLog(ParameterValueList.class.getName());

    private Vector params = new Vector();

    public ParameterValueList() {
    }

    /** Adds a parameter, or replaces the one of the same name. */
    public void addParameterValue(ParamDesc desc) {
        // Replacing in place keeps the position of the first entry with that name. For example,
        // adding P, then Q, then p leaves two entries, with the new p first.
        int i = indexOf(desc.getName());
        if (i >= 0) {
            params.setElementAt(desc, i);
        } else {
            params.addElement(desc);
        }
    }

    private int indexOf(String name) {
        // A null name matches nothing and gives -1. A stored entry with a null name is never found
        // either, since equalsIgnoreCase(null) is false.
        for (int i = 0; name != null && i < params.size(); i++) {
            if (name.equalsIgnoreCase(((ParamDesc) params.elementAt(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    public ParamDesc getParameterDescription(String name) {
        int i = indexOf(name);
        // A name that is not present gives null rather than an exception.
        return i < 0 ? null : (ParamDesc) params.elementAt(i);
    }

    public ParamDesc[] getParameterDescriptions() {
        // The array is new, so changing it leaves the list alone, but it holds the same ParamDesc
        // objects.
        ParamDesc[] descs = new ParamDesc[params.size()];
        params.copyInto(descs);
        return descs;
    }

    /** The value of the parameter of the given name; null when there is none. */
    public DbValue getValue(String name) {
        ParamDesc desc = getParameterDescription(name);
        return desc == null ? null : desc.getValue();
    }

    /** The value in this list of the parameter of the given description's name. */
    public DbValue getValue(ParamDesc desc) {
        // Only the description's name is used: its own value is ignored, and a name not in the
        // list gives null.
        return getValue(desc.getName());
    }

    /**
     * Gives each parameter the name it has in the data source (names are looked up ignoring
     * case), so later lookups by the catalog's name find it; parameters the data source does not
     * have keep their names.
     */
    public void updateParameterName(JetUDatabase database) {
        // A null database leaves every name as it is.
        for (int i = 0; database != null && i < params.size(); i++) {
            ParamDesc desc = (ParamDesc) params.elementAt(i);
            JetUParameter p = database.getParameterByResourceName(desc.getName());
            if (p != null && p.getResourceName() != null) {
                // The entry is renamed in place, so the rename also shows in any list made from
                // this one by copy.
                desc.name = p.getResourceName();
            }
        }
    }

    /** The values by parameter name, as a formula environment reads them (JavaFormula.params). */
    public java.util.Hashtable getJavaFormulaParameters() {
        java.util.Hashtable values = new java.util.Hashtable();
        for (int i = 0; i < params.size(); i++) {
            ParamDesc desc = (ParamDesc) params.elementAt(i);
            // Entries with a null name or a null value are skipped, because a Hashtable accepts
            // neither null keys nor null values.
            if (desc.getName() != null && desc.getValue() != null) {
                values.put(desc.getName(), desc.getValue());
            }
        }
        return values;
    }

    public int size() {
        return params.size();
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /** A changeable list of the same parameters. */
    public ParameterValueList copy() {
        ParameterValueList copy = new ParameterValueList();
        // Vector.clone copies the list but not its elements, so each list can add or replace
        // entries on its own while both share each ParamDesc.
        copy.params = (Vector) params.clone();
        return copy;
    }

    public void dump() {
        // Nothing is built unless debug logging is on, since every line concatenates a name and a
        // value.
        if (!log.isDebugEnabled()) {
            return;
        }
        for (int i = 0; i < params.size(); i++) {
            ParamDesc desc = (ParamDesc) params.elementAt(i);
            log.debug("parameter " + desc.getName() + " = " + desc.getValue());
        }
    }
}
