/*
 * The identity fields (report, view, description and status) are fixed at construction and cannot
 * change. Display names, the precision flag, the style-group slots and the bursting schema are
 * filled in afterwards through setters. The style-group slots live in an array that grows on
 * demand, so they can be set in any order and unset slots read as null.
 */
package jet.bean;

import jet.reportLogic.objectInfo.bursting.BurstingSchema;

/**
 * What a client is told of one report of a report set: its name, current view, description and
 * status, the display names of both, whether it is precision sensitive, its export style groups
 * (slot i holds the style group named by the engine's i-th style-group property) and its bursting
 * schema.
 */
public class ReportInfo {
    private final String reportName;
    private final String viewName;
    private final String description;
    private final int status;
    private String rptDisplayName;
    private String viewDisplayName;
    private boolean precisionSensitive;
    /**
     * Starts empty rather than null, so the bounds checks below never meet a null array.
     */
    private String[] propertyValues = new String[0];
    private BurstingSchema burstingSchema;

    public ReportInfo(String reportName, String viewName, String description, int status) {
        this.reportName = reportName;
        this.viewName = viewName;
        this.description = description;
        this.status = status;
    }

    public String getReportName() {
        return reportName;
    }

    public String getViewName() {
        return viewName;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public void setRptDisplayName(String rptDisplayName) {
        this.rptDisplayName = rptDisplayName;
    }

    public String getRptDisplayName() {
        return rptDisplayName;
    }

    public void setViewDisplayName(String viewDisplayName) {
        this.viewDisplayName = viewDisplayName;
    }

    public String getViewDisplayName() {
        return viewDisplayName;
    }

    public void setPrecisionSensitive(boolean precisionSensitive) {
        this.precisionSensitive = precisionSensitive;
    }

    public boolean isPrecisionSensitive() {
        return precisionSensitive;
    }

    public void setPropertyValues(int index, String value) {
        // Grows to exactly index + 1 slots and copies the existing values. For example, setting
        // slot 2 on an empty array gives three slots with slots 0 and 1 left null. A negative
        // index skips the growth and throws ArrayIndexOutOfBoundsException on the store.
        if (index >= propertyValues.length) {
            String[] grown = new String[index + 1];
            System.arraycopy(propertyValues, 0, grown, 0, propertyValues.length);
            propertyValues = grown;
        }
        propertyValues[index] = value;
    }

    /** The value in slot index, or null when none was set there. */
    public String getPropertyValue(int index) {
        // Both bounds are checked, so a negative or too-large index gives null instead of an
        // exception.
        return index >= 0 && index < propertyValues.length ? propertyValues[index] : null;
    }

    public void setBurstingSchema(BurstingSchema burstingSchema) {
        this.burstingSchema = burstingSchema;
    }

    public BurstingSchema getBurstingSchema() {
        return burstingSchema;
    }
}
