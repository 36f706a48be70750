/*
 * Builds an action with one GroupPanelAction step. The group panel is kept untyped and passed on
 * as given, together with the removeContents flag.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.GroupPanelAction;
import jet.reportset.JetRptReport;

/**
 * Removes a group panel from its parent, with its contents or keeping them in its place.
 */
public class RemoveGroupPanelActionBuilder extends EditingActionBuilder {

  private JetRptReport report;
  private Object groupPanel;
  private boolean removeContents;

  public RemoveGroupPanelActionBuilder(Object report, Object groupPanel, boolean removeContents) {
    this.report = (JetRptReport) report;
    this.groupPanel = groupPanel;
    this.removeContents = removeContents;
  }

  public Action build() {
    GroupPanelAction action = new GroupPanelAction();
    // Unlike the other removal builders here, no report or parent is passed. The step receives
    // only the panel and the flag.
    action.prepareToRemove(this.groupPanel, this.removeContents);
    getAction().addAtomicAction(action);
    return getAction();
  }
}
