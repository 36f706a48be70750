/*
 * Copies each field of a raw data query option onto a fresh engine option, one to one, without
 * conversion or range checks.
 */
package jet.dataengine8.core.queryengine.atapter;

import jet.dataengine.api.query.RawDataQueryOption;

/**
 * Turns the option of a raw data query into the option its query engine runs with.
 */
public class QueryOptionAtapter {

    /**
     * Always returns a new option and never null.
     */
    public static QueryOption getOption(RawDataQueryOption rawOption) {
        QueryOption option = new QueryOption();
        // A null raw option leaves the defaults: no row or duration limit, page values 0 and flags
        // false.
        if (rawOption != null) {
            option.setMaxRows(rawOption.getMaxRecords());
            option.setMaxDuration(rawOption.getMaxDuration());
            option.setFastPass(rawOption.isFastPass());
            option.setNoRecord(rawOption.isNoRecord());
            option.setPageOption(rawOption.getRecordsPerPage(), rawOption.getMaxPageNumber(), rawOption.isCacheZip());
        }
        return option;
    }
}
