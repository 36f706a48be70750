/*
 * Wraps one report operation as an action: creating a report, inserting it into a report set,
 * removing it from one, or switching its columned flag. A prepareTo method stores the operands and
 * a type code (1 create, 2 insert, 3 remove, 5 columned), and doAtomicAction later dispatches on
 * that code to the matching method. Every type returns the report field, and export appends the
 * class name and all operand fields to exportInfo.
 */
package jet.reportLogic.action;

import java.util.Vector;

import jet.export.excel.ColumnedRptTool;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.ReportSetLogicImpl;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;

public class ReportAction extends AtomicAction implements Creatable, Insertable, PropertyEditable, Removable {
    private ReportSetLogic reportSetLogic;
    private JetRptReportSet reportSet;
    private JetRptReport report;

    private String displayName;
    // holds the description on create, or "true"/"false" for the columned flag
    private String value;

    public ReportAction() {
        super(-1);
    }

    /**
     * Records the type and, for codes 1 to 3, a fresh ReportSetLogicImpl; code 5 sets no logic
     * because editProperties never uses reportSetLogic.
     */
    private void initLogic(int type) {
        this.actionType = type;
        switch (type) {
            case 1:
                this.reportSetLogic = new ReportSetLogicImpl();
                break;
            case 2:
            case 3:
                this.reportSetLogic = new ReportSetLogicImpl();
                break;
        }
    }

    public void prepareToCreate(String displayName, String desc) {
        this.initLogic(1);
        this.displayName = displayName;
        this.value = desc;
    }

    /**
     * The index argument is not stored, so insert passes only the set and the report to addReport.
     */
    public void prepareToInsert(Object reportSetObj, Object reportObj, int index) {
        this.initLogic(2);
        this.reportSet = (JetRptReportSet) reportSetObj;
        this.report = (JetRptReport) reportObj;
    }

    public void prepareToRemove(Object reportSetObj, Object reportObj) {
        this.initLogic(3);
        this.reportSet = (JetRptReportSet) reportSetObj;
        this.report = (JetRptReport) reportObj;
    }


    /**
     * The flag is kept as text in value, the same field create uses for the description;
     * editProperties parses it back.
     */
    public void prepareToSetColumned(Object target, boolean oValue) {
        initLogic(5);
        this.report = (JetRptReport) target;

        this.value = String.valueOf(oValue);
    }

    /**
     * Any code other than 1, 2, 3 or 5 does nothing, and the report field is still returned, so
     * after create the caller receives the new report.
     */
    protected Object doAtomicAction() {
        switch (actionType) {
            case 1:
                this.create();
                break;
            case 2:
                this.insert();
                break;
            case 3:
                this.remove();
                break;
            case 5:
                editProperties();
                break;
        }

        return report;
    }

    /**
     * Element positions are fixed: class name, report set, report, display name, then value.
     */
    protected void export() {
        Vector exportVector = new Vector();

        exportVector.add(this.getClass().getName());
        exportVector.add(reportSet);
        exportVector.add(report);
        exportVector.add(displayName);
        exportVector.add(value);

        exportInfo.add(exportVector);
    }

    /**
     * Needs prepareToCreate first, since that is what sets reportSetLogic and the two strings
     * applied here.
     */
    public void create() {
        this.report = this.reportSetLogic.createReport();

        this.report.setDisplayName(displayName);
        this.report.setDescription(value);
    }

    public Object getCreation() {
        return report;
    }

    public void insert() {
        reportSetLogic.addReport(reportSet, report);
    }

    public void remove() {
        reportSetLogic.removeReport(reportSet, report);
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, and false for anything else
     * including null. When true, ColumnedRptTool sets the row and column indexes first; both flags
     * are then set to the same value either way.
     */
    public void editProperties() {
        boolean oValue = Boolean.valueOf(value).booleanValue();

        if (oValue == true) {
            ColumnedRptTool colTool = new ColumnedRptTool();
            colTool.setRowColumnIndex(report, null);
        }

        this.report.columned.set(oValue);
        this.report.isColumned.set(oValue);
    }
}
