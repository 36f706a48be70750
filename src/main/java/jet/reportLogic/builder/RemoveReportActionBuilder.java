/*
 * Builds an action holding one ReportAction step that takes the report out of the report set.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.ReportAction;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;

/**
 * Wraps the removal of one report from a report set as a single action.
 */
public class RemoveReportActionBuilder extends EditingActionBuilder {

  private JetRptReportSet reportSet;
  private JetRptReport report;

  /**
   * Both arguments are cast here, so a wrong type fails when the builder is made, not when build
   * runs.
   */
  public RemoveReportActionBuilder(Object reportSet, Object report) {
    this.reportSet = (JetRptReportSet) reportSet;
    this.report = (JetRptReport) report;
  }

  public Action build() {
    ReportAction action = new ReportAction();
    action.prepareToRemove(this.reportSet, this.report);
    getAction().addAtomicAction(action);
    return getAction();
  }
}
