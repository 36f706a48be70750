/*
 * Records that one object refers to another within a data source. Equality covers the data source
 * and both ends, so the direction of the reference counts, and a null data source is allowed.
 */
package jet.util;

/**
 * One reference of the cross-reference store: in a data source, the first object (name and
 * type) refers to the second.
 */
public class ReferRelation {
    final String dataSource;
    final ReferObject referring;
    final ReferObject referred;

    public ReferRelation(String dataSource, String name1, int type1, String name2, int type2) {
        this.dataSource = dataSource;
        referring = new ReferObject(name1, type1);
        referred = new ReferObject(name2, type2);
    }

    public boolean equals(Object o) {
        if (!(o instanceof ReferRelation)) {
            return false;
        }
        ReferRelation r = (ReferRelation) o;
        return java.util.Objects.equals(dataSource, r.dataSource) && referring.equals(r.referring)
                && referred.equals(r.referred);
    }

    /**
     * Weights of 1, 31 and 961 (31 squared) usually give a relation and its reverse different
     * hashes, as equals also tells them apart.
     */
    public int hashCode() {
        return java.util.Objects.hashCode(dataSource) + 31 * referring.hashCode() + 961 * referred.hashCode();
    }

    public String toString() {
        return dataSource + ": " + referring + " -> " + referred;
    }
}
