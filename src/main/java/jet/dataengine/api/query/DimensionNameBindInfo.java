/*
 * An immutable pair of names whose toString prints them joined by an arrow; a dimension Region
 * bound to mapping name R prints Region->R.
 */
package jet.dataengine.api.query;

/**
 * Binds the name of a cube dimension to the mapping name of the column it stands on.
 */
public class DimensionNameBindInfo {
    private final String dimensionName;
    private final String mappingName;

    public DimensionNameBindInfo(String dimensionName, String mappingName) {
        this.dimensionName = dimensionName;
        this.mappingName = mappingName;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getMappingName() {
        return mappingName;
    }

    public String toString() {
        return dimensionName + "->" + mappingName;
    }
}
