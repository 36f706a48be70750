/*
 * Declares the calls a scheduler makes on a report set. initReportSetEngine names the reports and
 * their result and data files along with zip flags, and runReport runs them. The getters hand out
 * a report's or the bursting report's engine. saveRST and saveRSD write the result files, and free
 * releases what the set holds.
 */
package jet.bean;

import jet.exception.EngingPreinitException;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * A report set engine handed to a scheduler: it prepares the named reports (with their result
 * files), runs them, hands out each report's ReportEngineAPI, saves the result files and frees
 * what it holds.
 */
public interface ReportSetEngineAPI {

    void initReportSetEngine(String[] reportNames, String[] rstNames, boolean[] zipFlags, String[] rsdNames,
            boolean[] rsdZipFlags) throws EngingPreinitException, JRScheduleException;

    void runReport() throws JRScheduleException;

    ReportEngineAPI getReportEngineAPI(String rptName) throws JRScheduleException;

    ReportEngineAPI getBurstingReportEngineAPI() throws JRScheduleException;

    boolean saveRST() throws Exception;

    boolean saveRSD() throws Exception;

    void free();
}
