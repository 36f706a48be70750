/*
 * Builds an action that inserts a replace element at a position in a paragraph. The same insertion
 * is mirrored into the paragraph returned by getOriginalObject when that object differs from the
 * given one, so both copies receive the element at the same index.
 */
package jet.reportLogic.builder;

import jet.report.JetRptObject;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ParagraphAction;
import jet.reportset.JetRptReport;

public class InsertParagraphReplaceElemBuilder extends EditingActionBuilder {

	private JetRptReport report;
    private JetRptParagraph paragraph;
    private JetRptParagraph targetParagraph;
    private JetRptObject replaceElement;
    
    private int position;
    
	protected InsertParagraphReplaceElemBuilder(Object report,
			Object paragraph, int startIndex, Object replaceElement) {
		this.report = (JetRptReport)report;
		this.paragraph = (JetRptParagraph)paragraph;
		// Resolved once at construction; a later change to the original object is not seen by
		// build.
		targetParagraph = (JetRptParagraph)getOriginalObject(this.report, this.paragraph);
		this.position = startIndex;
		this.replaceElement = (JetRptObject)replaceElement;
	}
	
	@Override
	public Action build() {
		ParagraphAction action1 = new ParagraphAction();
		action1.prepareToInsertReplaceElement(paragraph, position, replaceElement);
		getAction().addAtomicAction(action1);
		
		// Reference comparison: when the paragraph already is its original, only one insert is
		// queued.
		if (targetParagraph!=paragraph) {
			ParagraphAction action2 = new ParagraphAction();
			action2.prepareToInsertReplaceElement(targetParagraph, position, replaceElement);
			getAction().addAtomicAction(action2);
		}
		
		return getAction();
	}

}
