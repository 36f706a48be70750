/*
 * Holds an unchangeable pair: a mapping name and the index of the field that supplies its values.
 */
package jet.dataengine.api.query;

/**
 * Binds a mapping name to the index of the field that gives its values.
 */
public class MappingNameBindInfo {
    private final String mappingName;
    private final int fieldIndex;

    public MappingNameBindInfo(String mappingName, int fieldIndex) {
        this.mappingName = mappingName;
        this.fieldIndex = fieldIndex;
    }

    public String getMappingName() {
        return mappingName;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    /**
     * Prints the name and the index joined by an arrow, for example AMOUNT->3.
     */
    public String toString() {
        return mappingName + "->" + fieldIndex;
    }
}
