package jet.dataengine8.core.queryengine;

/**
 * How far a query has got in fetching its data, shared between the query engine that fills it
 * and the task manager that reports it: the SQL sent, whether the result set was asked for and
 * came back, when fetching started and ended, how many records were fetched, the I/O time, and
 * the dump file and report the data went to.
 */
public class FetchMessage {

    private String sqlStatement;

    private boolean beginGetResultSet;

    private boolean hasGottenResultSet;

    private long fetchDate;

    private long fetchTime;

    private long fetchStartTime;

    private long fetchEndTime;

    private long totalFetchedRecord;

    private long ioTime;

    private String dmtFile;

    private String rptName;

    public String getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    public boolean isBeginGetResultSet() {
        return beginGetResultSet;
    }

    public void setBeginGetResultSet(boolean beginGetResultSet) {
        this.beginGetResultSet = beginGetResultSet;
    }

    public boolean isHasGottenResultSet() {
        return hasGottenResultSet;
    }

    public void setHasGottenResultSet(boolean hasGottenResultSet) {
        this.hasGottenResultSet = hasGottenResultSet;
    }

    public void setFetchDate(long fetchDate) {
        this.fetchDate = fetchDate;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public void setFetchStartTime(long fetchStartTime) {
        this.fetchStartTime = fetchStartTime;
    }

    public void setFetchEndTime(long fetchEndTime) {
        this.fetchEndTime = fetchEndTime;
    }

    public void setTotalFetchedRecord(long totalFetchedRecord) {
        this.totalFetchedRecord = totalFetchedRecord;
    }

    /** The number of records fetched so far. */
    public long getFetchRecordNO() {
        return totalFetchedRecord;
    }

    public void setIoTime(long ioTime) {
        this.ioTime = ioTime;
    }

    public void setDmtFile(String dmtFile) {
        this.dmtFile = dmtFile;
    }

    public void setRptName(String rptName) {
        this.rptName = rptName;
    }

    /** When the rows were fetched (ms), and the time spent reading them from the database. */
    public long getFetchDate() {
        return fetchDate;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public long getIoTime() {
        return ioTime;
    }
}
