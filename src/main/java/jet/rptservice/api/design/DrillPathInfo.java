/*
 * Wraps an InnerDrillPathInfo and passes every call straight to it. A DrillPathInfo holds no state
 * of its own and shows whatever the inner object holds at the moment of the call.
 */
package jet.rptservice.api.design;

import java.util.Map;

import jet.rptservice.engine.infocenter.InnerDrillPathInfo;

/**
 * The drill path of a data container as a client sees it: the drill action and the detail values
 * of its first step, and the group-by names of the path with their display names.
 */
public class DrillPathInfo {
    /**
     * Never reassigned; if it is null, every getter throws a NullPointerException.
     */
    private final InnerDrillPathInfo info;

    public DrillPathInfo(InnerDrillPathInfo info) {
        this.info = info;
    }

    public String getDataContainer() {
        return info.getDataContainer();
    }

    public int getDrillActionOp() {
        return info.getDrillActionOp();
    }

    public Map getDrillAction1stDetailInfo() {
        return info.getDrillAction1stDetailInfo();
    }

    public String[] getGroupByNames() {
        return info.getGroupByNames();
    }

    public String[] getDisplayNames() {
        return info.getDisplayNames();
    }
}
