/*
 * Builds an action that inserts text at a character position in a paragraph. When
 * getOriginalObject resolves to a different paragraph, the same text and position are queued for
 * that one as well.
 */
package jet.reportLogic.builder;

import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ParagraphAction;
import jet.reportset.JetRptReport;

public class InsertParagraphTextBuilder extends EditingActionBuilder {
	
	private JetRptReport report;
	private JetRptParagraph paragraph;
	private JetRptParagraph targetParagraph;
	private String text;
	private int position;

	protected InsertParagraphTextBuilder(Object report, Object paragraph,
			int index, String text) {
		this.report = (JetRptReport)report;
		this.paragraph = (JetRptParagraph)paragraph;
		// The original paragraph is resolved at construction, as in the replace-element builder.
		targetParagraph = (JetRptParagraph)getOriginalObject(this.report, this.paragraph);
		this.position = index;
		this.text = text;
	}

	@Override
	public Action build() {
		ParagraphAction action1 = new ParagraphAction();
		action1.prepareToInsertText(paragraph, position, text);
		getAction().addAtomicAction(action1);
		
		// Only a distinct original gets the second insert; the same index is used for both copies.
		if (targetParagraph!=paragraph) {
			ParagraphAction action2 = new ParagraphAction();
			action2.prepareToInsertText(targetParagraph, position, text);
			getAction().addAtomicAction(action2);
		}
		
		return getAction();
	}

}
