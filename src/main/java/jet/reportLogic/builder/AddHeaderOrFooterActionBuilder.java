/*
 * Builds the edit that creates an editable page header or page footer section and queues its
 * insertion into a page panel. The constructor casts its arguments, so a wrong type fails there
 * with ClassCastException.
 */
package jet.reportLogic.builder;

import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptSection;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportset.JetRptReport;

/**
 * Adds a page header (at the top) or a page footer (at the bottom) to a page panel.
 */
public class AddHeaderOrFooterActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptPagePanel page;
	private boolean header;

	public AddHeaderOrFooterActionBuilder(Object report, Object page, boolean header) {
		this.report = (JetRptReport)report;
		this.page = (JetRptPagePanel)page;
		this.header = header;
	}

	public Action build() {
		JetRptSection section = this.header ? (JetRptSection)new JetRptPageHeaderPanel() : new JetRptPageFooterPanel();
		section.setEditable();
		OtherObjectAction action = new OtherObjectAction();
		// A header goes in at index 0, ahead of the page's other sections; a footer gets -1, which
		// puts it at the bottom as the class comment says.
		action.prepareToInsert(-5, this.report, this.page, section, this.header ? 0 : -1);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
