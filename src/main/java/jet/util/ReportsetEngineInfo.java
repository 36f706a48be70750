/*
 * Holds a snapshot of a report set engine: its id and user, the names of the running reports,
 * their view engine states and its data engine state. All are set and read through plain accessors
 * without checks.
 */
package jet.util;

/**
 * The state of a report set engine: its id, its user, the reports it runs, their view engines
 * and its data engine.
 */
public class ReportsetEngineInfo {
    private int reportsetEngineID;
    private String user;
    /**
     * Both arrays start empty, not null. The setters keep the caller's arrays as given, and
     * nothing keeps the name array and the engine array the same length or order.
     */
    private String[] runningReportName = new String[0];
    private ReportEngineInfo[] reportEngineInfo = new ReportEngineInfo[0];
    private DataEngineInfo dataEngineInfo;

    public void setReportsetEngineID(int id) {
        reportsetEngineID = id;
    }

    public int getReportsetEngineID() {
        return reportsetEngineID;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setRunningReportName(String[] names) {
        runningReportName = names;
    }

    public String[] getRunningReportName() {
        return runningReportName;
    }

    public void setReportEngineInfo(ReportEngineInfo[] infos) {
        reportEngineInfo = infos;
    }

    public ReportEngineInfo[] getReportEngineInfo() {
        return reportEngineInfo;
    }

    public void setDataEngineInfo(DataEngineInfo info) {
        dataEngineInfo = info;
    }

    public DataEngineInfo getDataEngineInfo() {
        return dataEngineInfo;
    }

    /**
     * Only the id and the user are printed.
     */
    public String toString() {
        return "ReportsetEngine reportsetEngineID=" + reportsetEngineID + "; user=" + user;
    }
}
