/*
 * Builds the action that adds a report to a report set, as a single ReportAction.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.ReportAction;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;

public class InsertReportActionBuilder extends InsertingActionBuilder {

  private JetRptReportSet reportSet;
  private JetRptReport report;

  public InsertReportActionBuilder(Object reportSet, Object report) {
    this.reportSet = (JetRptReportSet) reportSet;
    this.report = (JetRptReport) report;
  }

  /**
   *
   * @return Action
   */
  public Action build() {
    ReportAction ag = new ReportAction();
    // Passes -1 as the position argument, without choosing an explicit index.
    ag.prepareToInsert(this.reportSet, this.report, -1);
    getAction().addAtomicAction(ag);

    return getAction();
  }
}
