/*
 * Builds a one-step edit that applies a style sheet to a list of report objects through a single
 * StyleAction queued in the root action.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.StyleAction;
import jet.reportset.JetRptReport;

/**
 * Applies a style sheet (a file name, or a URL when isURL) to report objects.
 */
public class ApplyCSSStyleActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	/**
	 * The objects to style, handed to StyleAction exactly as the caller gave them; this class does
	 * not copy the Vector.
	 */
	private Vector targets;
	private String styleName;
	private boolean isURL;

	public ApplyCSSStyleActionBuilder(Object report, Vector targets, String styleName, boolean isURL) {
		this.report = (JetRptReport)report;
		this.targets = targets;
		this.styleName = styleName;
		this.isURL = isURL;
	}

	public Action build() {
		StyleAction action = new StyleAction();
		action.prepareToApply(this.targets, this.styleName, this.isURL);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
