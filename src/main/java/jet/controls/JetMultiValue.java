/*
 * Stores up to 32 on/off flags packed into one Integer value, where bit i counts only when slot i
 * of the itemNames array holds a name. addItem registers a name at a slot and then calls setItem,
 * which sets or clears that bit and stores the result through setObject so the parent and
 * listeners are notified. The query methods scan the name slots for registered indexes and test
 * their bits. For example, items at 1 and 31 both selected give the value 2 | 0x80000000, which is
 * the negative int -2147483646.
 */
package jet.controls;

import com.mirevo.util.JRLog;

import java.util.Vector;

import jet.util.IntVector;

public class JetMultiValue extends JetProperty {

    private String[] itemNames = new String[32];

    public JetMultiValue(JetObject parent, String name) {
        super(parent, name);
        this.value = new Integer(0);
        this.defaultValue = new Integer(0);
    }

    public String[] getMapping() {
        return this.itemNames;
    }

    public void setMapping(String[] mappingnames) {
        this.itemNames = mappingnames;
    }

    /**
     * Returns false without changing the value when the index is outside 0 to 31 or no name is
     * registered there.
     */
    public boolean setItem(int index, boolean selected) {
        if ((index > 31) || (index < 0) || (itemNames[index] == null)) {
            return false;
        }


        if (itemNames[index] == null) {
            return false;
        }
        int flag = 1 << index;
        // The cast relies on value being an Integer, as stored by the constructor, setItem and
        // set(String).
        int value = ((Integer) this.value).intValue();
        int valueAfter;
        if (selected) {
            valueAfter = value | flag;
        }
        else {
            // Inverting the flag gives a mask with every bit set except this one, e.g. index 2
            // gives ~4, so the AND keeps all other selections.
            flag = ~flag;
            valueAfter = value & flag;
        }
        setObject(new Integer(valueAfter));
        return true;
    }

    public boolean addItem(String name, int index, boolean selected) {
        if ((index > 31) || (index < 0)) {
            return false;
        }

        if (name == null) {
            name = "";
        }


        itemNames[index] = name;
        setItem(index, selected);

        return true;
    }

    public boolean addItem(int index, boolean selected) {

        if ((index > 31) || (index < 0)) {
            return false;
        }

        // Registers the slot with an empty name, which still counts as present because only null
        // slots are skipped.
        itemNames[index] = "";
        setItem(index, selected);
        return true;
    }

    /**
     * @return the selected item's internal values
     */
    public IntVector getSelectedItems() {
        IntVector ret = new IntVector();
        IntVector allItems = getAllItems();
        for (int i = 0; i < allItems.size(); i++) {
            if (isSelected(allItems.elementAt(i))) {
                ret.addElement(allItems.elementAt(i));
            }
        }
        return ret;
    }

    public Vector getSelectedItemNames() {
        Vector ret = new Vector();
        IntVector seleItems = getSelectedItems();
        for (int i = 0; i < seleItems.size(); i++) {
            ret.add(itemNames[seleItems.elementAt(i)]);
        }
        return ret;
    }

    public String getItemName(int key) {
        // Throws ArrayIndexOutOfBoundsException for a key outside the array and returns null for
        // an unregistered slot.
        return itemNames[key];
    }

    /**
     * @return all item's internal values.
     */
    public IntVector getAllItems() {
        IntVector ret = new IntVector();
        for (int i = 0; i < itemNames.length; i++) {
            if (itemNames[i] != null) {
                ret.addElement(i);
            }
        }
        return ret;
    }


    public Vector getAllItemsDispName() {
        Vector ret = new Vector();
        IntVector allKey = getAllItems();
        for (int i = 0; i < allKey.size(); i++) {
            ret.add(itemNames[allKey.elementAt(i)]);
        }
        return ret;
    }

    public boolean isSelected(int indexOfItems) {
        if (itemNames[indexOfItems] == null) {
            // Logs an error for an unregistered index instead of reading its bit.
            JRLog.error(2, 2200006, new String[]{indexOfItems + "", getName(), getParent().getClass().getName()}, null);
            return false;
        }
        int setFlag = 1 << indexOfItems;
        int vcurrent = ((Integer) value).intValue();
        // The bit is set exactly when OR-ing it in leaves the value unchanged.
        if ((vcurrent | setFlag) == vcurrent) {
            return true;
        }
        return false;
    }

    public String toString() {
        return this.isnull ? this.defaultValue.toString() : this.value.toString();
    }

    public void set(String sval) {
        // Null or empty text leaves the stored value as is but still clears the null flag; unlike
        // setItem, no change events are fired.
        if (sval == null || sval.length() == 0) {
        } else {
            value = new Integer(sval);
        }
        isnull = false;
    }

    public static void print(JetMultiValue v) {
        System.out.println("Value :: " + v.toString());
        System.out.println("The selected key : " + v.getSelectedItems());
        System.out.println("The selected name : " + v.getSelectedItemNames());

        System.out.println("The all key : " + v.getAllItems());
        System.out.println("The all name : " + v.getAllItemsDispName());
    }

    public static void main(String[] args) {
        JetMultiValue ctl = new JetMultiValue(null, "test");
        ctl.addItem("a", 1, true);

        ctl.addItem("b", 2, false);
        ctl.addItem("c", 17, true);
        ctl.addItem("d", 31, true);
        ctl.addItem(22, true);
        ctl.addItem(11, false);
        ctl.setItem(17, false);

        ctl.setItem(2, true);

        print(ctl);
    }
}
