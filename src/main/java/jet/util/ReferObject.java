/*
 * Identifies one object of the cross-reference store by its name and type code, so the same name
 * under two type codes gives two distinct keys in hash sets and maps.
 */
package jet.util;

/**
 * An object of the cross-reference store: its name and its type code.
 */
public class ReferObject {
    private final String name;
    private final int type;

    public ReferObject(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean equals(Object o) {
        return o instanceof ReferObject && ((ReferObject) o).type == type && ((ReferObject) o).name.equals(name);
    }

    /**
     * Name hash times 31 plus type, so one name with types 1 and 2 hashes to values one apart.
     */
    public int hashCode() {
        return name.hashCode() * 31 + type;
    }

    public String toString() {
        return name + "(" + type + ")";
    }
}
