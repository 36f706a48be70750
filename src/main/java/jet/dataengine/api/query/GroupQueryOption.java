/*
 * Holds the group query settings as protected fields, so subclasses can read them and copy can set
 * them directly. Every setter first calls checkCanBeChange from AGroupQueryOption. The shared
 * defaultOption has canBeChange set false when the class loads. copy() builds a fresh option
 * carrying every field, the superclass part included. dump writes the settings only when ad hoc
 * logging and debug logging are both on.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

/**
 * The options of a group query: the most records to group (-1 for no limit), whether the
 * records come sorted from the server so the groups can be made in one pass (fast pass), whether
 * any value change starts a new group, which parts may be pushed down to the database, and the
 * file where the duration and record limits are noted (dmt file) with the report name for it.
 */
public class GroupQueryOption extends AGroupQueryOption {
    /**
     * Names the indent block that dump opens and closes in the log.
     */
    private static final String logTag = "GroupQueryOption";

    /** The frozen option a group query takes when none was set. */
    public static final GroupQueryOption defaultOption = new GroupQueryOption();

    static {
        // Sets the shared default to false at class load, so its setters run checkCanBeChange in
        // that state. copy() gives a separate instance.
        defaultOption.canBeChange = false;
    }

    /**
     * Stored as given; the setter does not check the range.
     */
    protected long maxRecords = -1;
    protected boolean fastPass;
    protected boolean valueChange;
    protected boolean pushdownFilter;
    protected boolean pushdownOrder;
    protected boolean pushdownGroup;
    protected boolean noRecord;
    protected String dmtFile;
    protected String reportName;

    public long getMaxRecords() { return maxRecords; }

    public void setMaxRecords(long maxRecords) throws DSException {
        // checkCanBeChange runs before the write, so if it throws, the field keeps its old value;
        // every setter below follows this order.
        super.checkCanBeChange();
        this.maxRecords = maxRecords;
    }

    public boolean isFastPass() { return fastPass; }

    public void setFastPass(boolean fastPass) throws DSException {
        super.checkCanBeChange();
        this.fastPass = fastPass;
    }

    public boolean isValueChange() { return valueChange; }

    public void setValueChange(boolean valueChange) throws DSException {
        super.checkCanBeChange();
        this.valueChange = valueChange;
    }

    public boolean isPushdownFilter() { return pushdownFilter; }

    public void setPushdownFilter(boolean pushdownFilter) throws DSException {
        super.checkCanBeChange();
        this.pushdownFilter = pushdownFilter;
    }

    public boolean isPushdownOrder() { return pushdownOrder; }

    public void setPushdownOrder(boolean pushdownOrder) throws DSException {
        super.checkCanBeChange();
        this.pushdownOrder = pushdownOrder;
    }

    public boolean isPushdownGroup() { return pushdownGroup; }

    public void setPushdownGroup(boolean pushdownGroup) throws DSException {
        super.checkCanBeChange();
        this.pushdownGroup = pushdownGroup;
    }

    public boolean isNoRecord() { return noRecord; }

    public void setNoRecord(boolean noRecord) throws DSException {
        super.checkCanBeChange();
        this.noRecord = noRecord;
    }

    public String getDmtFile() { return dmtFile; }

    public void setDmtFile(String dmtFile) throws DSException {
        super.checkCanBeChange();
        this.dmtFile = dmtFile;
    }

    public String getReportName() { return reportName; }

    public void setReportName(String reportName) throws DSException {
        super.checkCanBeChange();
        this.reportName = reportName;
    }

    /** A changeable copy; it shares the listener vectors with this option. */
    public GroupQueryOption copy() throws DSException {
        // Fills a fresh instance through the protected copy; subclasses call that same method for
        // their own type.
        GroupQueryOption option = new GroupQueryOption();
        copy(option);
        return option;
    }

    /**
     * Copies the superclass state first, then each field of this class. A field added to this
     * class must also be added to this list, or copies will lose it.
     */
    protected void copy(GroupQueryOption option) {
        super.copy(option);
        option.maxRecords = maxRecords;
        option.fastPass = fastPass;
        option.valueChange = valueChange;
        option.pushdownFilter = pushdownFilter;
        option.pushdownOrder = pushdownOrder;
        option.pushdownGroup = pushdownGroup;
        option.noRecord = noRecord;
        option.dmtFile = dmtFile;
        option.reportName = reportName;
    }

    public void dump() {
        // Both flags are checked first, so no strings are built when ad hoc debug logging is off.
        if (DSLog.isAdhoc() && log.isDebugEnabled()) {
            // indent and deIndent bracket all the output under logTag, the superclass lines
            // included.
            log.indent(logTag);
            super.dump();
            log.debug("maxRecords: " + maxRecords + ", fastPass: " + fastPass + ", valueChange: " + valueChange);
            log.debug("pushdown filter/order/group: " + pushdownFilter + "/" + pushdownOrder + "/" + pushdownGroup);
            log.debug("noRecord: " + noRecord + ", dmtFile: " + dmtFile + ", reportName: " + reportName);
            log.deIndent(logTag);
        }
    }
}
