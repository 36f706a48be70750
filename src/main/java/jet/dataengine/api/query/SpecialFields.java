/*
 * Holds the values a query uses for its special fields, as DbChar, DbDate and DbTime objects that
 * plain setters set without any check. check then rejects an incomplete set before use, copy makes
 * a new holder over the same value objects, and dump writes the values to the debug log.
 */
package jet.dataengine.api.query;

import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

/**
 * The values of the special fields a query may use: the user name, the modified date and time
 * of the report and its print date and time.
 */
public class SpecialFields {
    private static final DSLog log = DSLog.getDSLog(SpecialFields.class.getName());

    private DbChar userName;
    private DbDate modifiedDate;
    private DbTime modifiedTime;
    private DbDate printDate;
    private DbTime printTime;

    public DbChar getUserName() { return userName; }
    public void setUserName(DbChar userName) { this.userName = userName; }
    public DbDate getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(DbDate modifiedDate) { this.modifiedDate = modifiedDate; }
    public DbTime getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(DbTime modifiedTime) { this.modifiedTime = modifiedTime; }
    public DbDate getPrintDate() { return printDate; }
    public void setPrintDate(DbDate printDate) { this.printDate = printDate; }
    public DbTime getPrintTime() { return printTime; }
    public void setPrintTime(DbTime printTime) { this.printTime = printTime; }

    /** Each field must be set: 1110 names a missing user name, 1111 to 1114 the dates and times. */
    public void check() throws DSException {
        // The fields are tested in a fixed order and the first missing one decides the exception.
        // With both the user name and the print time missing, only 1110 is thrown.
        if (userName == null) {
            throw new DSException(1110);
        }
        if (modifiedDate == null) {
            throw new DSException(1111);
        }
        if (modifiedTime == null) {
            throw new DSException(1112);
        }
        if (printDate == null) {
            throw new DSException(1113);
        }
        if (printTime == null) {
            throw new DSException(1114);
        }
    }

    /**
     * Only the references are copied. The copy and the original share each value object, but
     * setting a field on one does not change the other.
     */
    public SpecialFields copy() {
        SpecialFields copy = new SpecialFields();
        copy.userName = userName;
        copy.modifiedDate = modifiedDate;
        copy.modifiedTime = modifiedTime;
        copy.printDate = printDate;
        copy.printTime = printTime;
        return copy;
    }

    /**
     * Each line goes to debug, and a field that is not set prints as null.
     */
    public void dump() {
        log.debug("user name: " + userName);
        log.debug("modified: " + modifiedDate + " " + modifiedTime);
        log.debug("printed: " + printDate + " " + printTime);
    }
}
