/*
 * Holds a raw data query's run options. Each setter is guarded by checkCanBeChange from
 * AQueryOption, so once the option may no longer change, a set call throws DSException and the old
 * value stays. Only the engine information is set without that check. copy moves every field into
 * a new option after the base class has copied its own, and dump writes the fields to the data
 * engine log.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;
import jet.util.DataEngineInfo;

/**
 * The options of a raw data query: the most records to fetch (-1 for no limit), whether the
 * records are handed on as they come without being kept (fast pass), whether the query is known
 * to give no record, whether the fetch support information of the database is used, and the
 * engine information to fill.
 */
public class RawDataQueryOption extends AQueryOption {
    private static final String logTag = "RawDataQueryOption";

    /**
     * -1 means no limit; any other value, 0 included, is stored as given.
     */
    private long maxRecords = -1;
    private boolean fastPass;
    private boolean noRecord;
    private boolean useFetchSupportInfo;
    private DataEngineInfo engineInfo;

    public long getMaxRecords() { return maxRecords; }

    public void setMaxRecords(long maxRecords) throws DSException {
        // The check comes before the assignment, so a refused change leaves maxRecords untouched.
        super.checkCanBeChange();
        this.maxRecords = maxRecords;
    }

    public boolean isFastPass() { return fastPass; }

    public void setFastPass(boolean fastPass) throws DSException {
        super.checkCanBeChange();
        this.fastPass = fastPass;
    }

    public boolean isNoRecord() { return noRecord; }

    public void setNoRecord(boolean noRecord) throws DSException {
        super.checkCanBeChange();
        this.noRecord = noRecord;
    }

    public boolean isUseFetchSupportInfo() { return useFetchSupportInfo; }

    public void setUseFetchSupportInfo(boolean useFetchSupportInfo) throws DSException {
        super.checkCanBeChange();
        this.useFetchSupportInfo = useFetchSupportInfo;
    }

    public DataEngineInfo getEngineInfo() { return engineInfo; }

    /**
     * There is no change check here, so the engine information can still be filled in after the
     * option is locked.
     */
    public void setEngineInfo(DataEngineInfo engineInfo) {
        this.engineInfo = engineInfo;
    }

    /** A changeable copy; it shares the error listener vector with this option. */
    public RawDataQueryOption copy() throws DSException {
        RawDataQueryOption option = new RawDataQueryOption();
        // The base class copies its fields first; the fields below are then assigned directly, not
        // through the setters.
        super.copy(option);
        option.maxRecords = maxRecords;
        option.fastPass = fastPass;
        option.noRecord = noRecord;
        option.useFetchSupportInfo = useFetchSupportInfo;
        // Both options share the same DataEngineInfo object.
        option.engineInfo = engineInfo;
        return option;
    }

    public void dump() {
        // Logs only for ad hoc runs with debug on. indent and deIndent under the same tag bracket
        // the base class lines and this class's line.
        if (DSLog.isAdhoc() && log.isDebugEnabled()) {
            log.indent(logTag);
            super.dump();
            log.debug("maxRecords: " + maxRecords + ", fastPass: " + fastPass + ", noRecord: " + noRecord
                    + ", useFetchSupportInfo: " + useFetchSupportInfo);
            log.deIndent(logTag);
        }
    }
}
