/*
 * Declares edits on a paragraph as operations over positions. Styles are applied to or cleared
 * from a range, elements are inserted, deleted or copied between paragraphs, and whole paragraphs
 * are merged or split. Under the stated rule, start 2 and end 5 cover positions 2, 3 and 4. A
 * paragraph holding the text ab plus one replace element has size 3, so its positions run from 0
 * to 2.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;

import jet.report.JetRptObject;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;

/**
 * The logic of paragraphs: text and replace elements addressed by character position, their
 * styles, and splitting and merging of paragraphs. Positions count from 0; a range is start
 * inclusive, end exclusive.
 */
public interface ParagraphLogic extends DataContainerLogic {

	public JetRptParagraph createParagraphObject();

	/**
	 * A new paragraph whose text styles are the given ones (style name to value).
	 */
	public JetRptParagraph createParagraphObject(Hashtable styles);

	/**
	 * The number of positions in the paragraph: one per character and one per replace element.
	 */
	public int getParagraphSize(JetRptParagraph paragraph);

	/**
	 * The styles (style name to value) in force at pos.
	 */
	public Hashtable getStylesByPosition(JetRptParagraph paragraph, int pos);

	/**
	 * Sets one style name to one value over the range.
	 */
	public void applyTextStyle(JetRptParagraph paragraph, int start, int end, String styleName, String value);

	public void clearTextStyle(JetRptParagraph paragraph, int start, int end);

	/**
	 * Copies the elements from start to end of source into target at pos.
	 */
	public void insertSelectionTo(JetRptParagraph source, int start, int end, JetRptParagraph target, int pos);

	/**
	 * Deletion takes the same start-inclusive, end-exclusive range as the style methods.
	 */
	public void deleteParagraphElements(JetRptParagraph paragraph, int start, int end);

	public void insertText(JetRptParagraph paragraph, int pos, String text);

	/**
	 * This insert builds the element from a report object, while the next one places an existing
	 * replace element; getReplaceElementPositionIn reads such an element's position back.
	 */
	public void insertReplaceElement(JetRptParagraph paragraph, int pos, JetRptObject obj);

	public void insertReplaceObjectAtPosition(JetRptParagraph paragraph, JetRptParaReplaceElement element, int pos);

	public int getReplaceElementPositionIn(JetRptParagraph paragraph, JetRptParaReplaceElement element);

	public void deleteParagraphReplaceElement(JetRptParagraph paragraph, JetRptParaReplaceElement element);

	/**
	 * Appends the elements of second to the end of first.
	 */
	public void mergeParagraph(JetRptParagraph first, JetRptParagraph second);

	/**
	 * Cuts the paragraph at pos and returns the two parts.
	 */
	public JetRptParagraph[] splitParagraph(JetRptParagraph paragraph, int pos);

	/**
	 * Applies the properties of obj that a paragraph treats in its own way.
	 */
	public void handleSpecialProperty(JetRptObject obj);
}
