/*
 * Plain holder of a component engine's name, data set name and group query ID; toString shows all
 * three.
 */
package jet.util;

/**
 * The state of a component engine (a sub report that runs a query of its own): its name, its
 * data set and its group query.
 */
public class ComponentEngineInfo {
    private String engineName;
    private String datasetName;
    /**
     * Stays -1 until setGroupQueryID is called.
     */
    private int groupQueryID = -1;

    public void setEngineName(String name) {
        engineName = name;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setDatasetName(String name) {
        datasetName = name;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setGroupQueryID(int id) {
        groupQueryID = id;
    }

    public int getGroupQueryID() {
        return groupQueryID;
    }

    public String toString() {
        // Example: engine E1 on data set Orders with no group query prints "Component
        // engineName=E1; datasetName=Orders; groupQueryID=-1".
        return "Component engineName=" + engineName + "; datasetName=" + datasetName + "; groupQueryID=" + groupQueryID;
    }
}
