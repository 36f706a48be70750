/*
 * Holds the drill path that a report view records for one data container. The constructor sets
 * every value once, the getters read them back, and the class has no logic of its own.
 */
package jet.rptservice.engine.infocenter;

import java.util.Map;

/**
 * The drill path a report view keeps for one data container: the drill action and the detail
 * values of its first step, and the group-by names of the path (as the panels name them, as the
 * data names them, and as they are displayed).
 */
public class InnerDrillPathInfo {
    private final String dataContainer;
    private final int drillActionOp;
    private final Map drillAction1stDetailInfo;
    private final String[] groupPanelNames;
    private final String[] groupByNames;
    private final String[] displayNames;

    /**
     * The three name arrays are stored as given, and the getters return those same arrays. A
     * caller that changes an array after passing it in, or after getting it back, changes what
     * every later reader sees.
     */
    public InnerDrillPathInfo(String dataContainer, int drillActionOp, Map drillAction1stDetailInfo,
            String[] groupPanelNames, String[] groupByNames, String[] displayNames) {
        this.dataContainer = dataContainer;
        this.drillActionOp = drillActionOp;
        this.drillAction1stDetailInfo = drillAction1stDetailInfo;
        this.groupPanelNames = groupPanelNames;
        this.groupByNames = groupByNames;
        this.displayNames = displayNames;
    }

    public String getDataContainer() {
        return dataContainer;
    }

    public int getDrillActionOp() {
        return drillActionOp;
    }

    public Map getDrillAction1stDetailInfo() {
        return drillAction1stDetailInfo;
    }

    public String[] getGroupPanelNames() {
        return groupPanelNames;
    }

    public String[] getGroupByNames() {
        return groupByNames;
    }

    public String[] getDisplayNames() {
        return displayNames;
    }
}
