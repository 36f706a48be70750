/*
 * Builds an edit that splits a paragraph at a given position, queuing a ParagraphAction for the
 * given paragraph and, when getOriginalObject returned a distinct instance, for that one as well.
 */
package jet.reportLogic.builder;

import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ParagraphAction;
import jet.reportset.JetRptReport;

public class SplitParagraphBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptParagraph paragraph;
	private JetRptParagraph originalParagraph;
	private int splitPosition;
	
	/**
	 * Protected, so only classes in this package or subclasses can create this builder.
	 */
	protected SplitParagraphBuilder(Object report, Object paragraph, int splitPosition) {
		this.report = (JetRptReport)report;
		this.paragraph = (JetRptParagraph)paragraph;
		this.originalParagraph = (JetRptParagraph)getOriginalObject(this.report, this.paragraph);
		this.splitPosition = splitPosition;
	}
	
	public Action build() {
		ParagraphAction action = new ParagraphAction();
		action.prepareToSplite(this.paragraph, this.splitPosition);
		getAction().addAtomicAction(action);
		// Both actions use the same splitPosition, so the two paragraphs are split at the same
		// place.
		if (this.originalParagraph != this.paragraph) {
			action = new ParagraphAction();
			action.prepareToSplite(this.originalParagraph, this.splitPosition);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}
}
