/*
 * Maps character positions in a paragraph onto its child elements and edits the paragraph at those
 * positions; the child list is the only record of what sits where. Every positional edit goes
 * through cut, which splits a run so that an element boundary falls exactly on the position. The
 * caller then reads the elements again, because the cut has changed the children, and passes the
 * result to insertChild, which turns an element into an index among all children. Positions are
 * recomputed from text lengths on every call, so nothing is cached between calls, and children are
 * added and removed through the inherited basicComponentLogic.
 */
package jet.reportLogic.objectLogic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptTextField;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.reportLogic.objectLogic.paragraphLogic.StyleTypeDef;

/**
 * A paragraph's children, in order, are its elements: text runs (text fields, one position per
 * character, styled through their style properties) and replace elements (one position each).
 * Edits at a position first cut the run there, so that whole elements are inserted, styled or
 * removed.
 */
class ParagraphLogicImpl extends DataContainerLogicImpl implements ParagraphLogic
{

	ParagraphLogicImpl()
	{
	}

	public JetRptParagraph createParagraphObject()
	{
		Paragraph paragraph = new Paragraph();
		paragraph.setEditable();
		return paragraph;
	}

	/**
	 * The styles are kept on an empty first run, from which text inserted at the start takes
	 * them.
	 */
	public JetRptParagraph createParagraphObject(Hashtable styles)
	{
		JetRptParagraph paragraph = createParagraphObject();
		JetRptTextField run = newRun("");
		// With null styles the run is still added, unstyled; any name the run has no property for
		// is skipped by setStyle.
		if(styles != null)
		{
			Enumeration keys = styles.keys();
			while(keys.hasMoreElements())
			{
				String name = (String)keys.nextElement();
				setStyle(run, name, styles.get(name));
			}
		}
		// The run goes on as the only child, so it holds position 0 with size 0 and adds nothing
		// to the paragraph size.
		basicComponentLogic.add(paragraph, run);
		return paragraph;
	}

	/**
	 * Runs made here are editable; insertText falls back to one when the paragraph has no run
	 * whose styles it can copy.
	 */
	private JetRptTextField newRun(String text)
	{
		JetRptTextField run = new JetRptTextField();
		run.setEditable();
		run.text.set(text);
		return run;
	}

	/**
	 * Only these two kinds take up positions; any other child is skipped by every position count
	 * and stays where it is on merge and split.
	 */
	private static boolean isElement(Object child)
	{
		return child instanceof JetRptTextField || child instanceof JetRptParaReplaceElement;
	}

	private Vector elements(JetRptParagraph paragraph)
	{
		Vector result = new Vector();
		// A paragraph with no children list yields an empty result rather than failing.
		Vector children = paragraph.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
			if(isElement(children.elementAt(i)))
				result.add(children.elementAt(i));
		return result;
	}

	private static int sizeOf(Object element)
	{
		if(element instanceof JetRptTextField)
		{
			// A run with null text counts as 0, the same as an empty run; a replace element always
			// counts as one position.
			String text = ((JetRptTextField)element).text.get();
			return text == null ? 0 : text.length();
		}
		return 1;
	}

	/**
	 * Sums sizeOf over the elements, so runs "ab" and "cde" around one replace element give 2 + 1
	 * + 3 = 6.
	 */
	public int getParagraphSize(JetRptParagraph paragraph)
	{
		Vector elements = elements(paragraph);
		int size = 0;
		for(int i = 0; i < elements.size(); i++)
			size += sizeOf(elements.elementAt(i));
		return size;
	}

	/**
	 * Cuts the run that holds pos so that an element starts at pos; returns the index among the
	 * elements of the element that starts at pos (the count of elements when pos is at the end).
	 */
	private int cut(JetRptParagraph paragraph, int pos)
	{
		Vector elements = elements(paragraph);
		int start = 0;
		for(int i = 0; i < elements.size(); i++)
		{
			Object element = elements.elementAt(i);
			int size = sizeOf(element);
			// The first element that starts at or after pos ends the search, so a zero-length run
			// sitting at pos comes back ahead of what follows it, and any pos at or below 0 gives
			// index 0.
			if(pos <= start)
				return i;
			// Only a run can hold pos strictly inside it, because a replace element is one
			// position long. Example: runs "abc" and "de" with pos 4: at i = 1 start is 3 and 4 <
			// 5, so "de" becomes "d", a copy holding "e" goes in after it, and 2 is returned.
			if(pos < start + size)
			{
				JetRptTextField run = (JetRptTextField)element;
				String text = run.text.get();
				// The remainder is a deep copy, so both halves keep the run's style properties.
				JetRptTextField rest = (JetRptTextField)run.deepDup();
				run.text.set(text.substring(0, pos - start));
				rest.text.set(text.substring(pos - start));
				insertChild(paragraph, rest, run);
				return i + 1;
			}
			start += size;
		}
		// A pos past the end cuts nothing and points just after the last element.
		return elements.size();
	}

	/** Adds child to paragraph right after the child after (at the start when after is null). */
	private void insertChild(JetRptParagraph paragraph, JetObject child, Object after)
	{
		// The index counts all children, not only elements, so a non-element child between two
		// runs keeps its place. An after that is not a child gives indexOf -1, so index 0.
		int index = after == null ? 0 : paragraph.getChildren().indexOf(after) + 1;
		basicComponentLogic.add(paragraph, child, index);
	}

	/** Adds element so that it starts at pos. */
	private void insertAt(JetRptParagraph paragraph, int pos, JetObject element)
	{
		int i = cut(paragraph, pos);
		// Elements are read again after the cut, since a split has added a run and shifted the
		// indexes.
		Vector elements = elements(paragraph);
		insertChild(paragraph, element, i == 0 ? null : elements.elementAt(i - 1));
	}

	/** The elements from start to end, cutting runs at both ends. */
	private Vector range(JetRptParagraph paragraph, int start, int end)
	{
		int from = cut(paragraph, start);
		// Cutting at start first keeps from valid, because the second cut splits only at or after
		// index from. Example: for "abcdef" with start 2 and end 4, the run becomes "ab", "cd",
		// "ef", and the result is just "cd".
		int to = cut(paragraph, end);
		Vector elements = elements(paragraph);
		// An end below start gives an empty range instead of an exception from subList, and the
		// copy keeps later changes to the children out of the returned list.
		return new Vector(elements.subList(from, Math.max(from, to)));
	}

	public Hashtable getStylesByPosition(JetRptParagraph paragraph, int pos)
	{
		// The values are what each run's nameToProperty returns, keyed by style name.
		Hashtable styles = new Hashtable();
		Vector elements = elements(paragraph);
		int start = 0;
		for(int i = 0; i < elements.size(); i++)
		{
			Object element = elements.elementAt(i);
			int size = sizeOf(element);
			// The element must cover pos itself, so zero-length runs never match, and a pos at or
			// past the end finds nothing.
			if(pos >= start && pos < start + size)
			{
				// A replace element at pos ends the search with no styles.
				if(element instanceof JetRptTextField)
					putStyles((JetRptTextField)element, styles);
				break;
			}
			start += size;
		}
		return styles;
	}

	private void putStyles(JetRptTextField run, Hashtable styles)
	{
		for(int i = 0; i < StyleTypeDef.TYPE_NAME.length; i++)
		{
			// Only the style names listed in StyleTypeDef are read; a name the run has no property
			// for is left out of the table.
			JetProperty p = run.nameToProperty(StyleTypeDef.TYPE_NAME[i]);
			if(p != null)
				styles.put(StyleTypeDef.TYPE_NAME[i], p);
		}
	}

	private void setStyle(JetRptTextField run, String styleName, Object value)
	{
		JetProperty p = run.nameToProperty(styleName);
		if(p == null)
			return;
		// A String is taken as a unit value, as clearTextStyle passes it; anything else goes to
		// setObject.
		if(value instanceof String)
			p.setUnitValue((String)value);
		else
			p.setObject(value);
	}

	public void applyTextStyle(JetRptParagraph paragraph, int start, int end, String styleName, String value)
	{
		// Runs at both ends are cut first, so styling stops exactly at start and end; replace
		// elements in the range are skipped.
		Vector elements = range(paragraph, start, end);
		for(int i = 0; i < elements.size(); i++)
			if(elements.elementAt(i) instanceof JetRptTextField)
				setStyle((JetRptTextField)elements.elementAt(i), styleName, value);
	}

	/**
	 * The runs from start to end get the styles a new text field has.
	 */
	public void clearTextStyle(JetRptParagraph paragraph, int start, int end)
	{
		// A fresh text field supplies the default value of each style, which is copied to every
		// run in the range as a unit string.
		JetRptTextField plain = new JetRptTextField();
		Vector elements = range(paragraph, start, end);
		for(int i = 0; i < elements.size(); i++)
		{
			if(!(elements.elementAt(i) instanceof JetRptTextField))
				continue;
			JetRptTextField run = (JetRptTextField)elements.elementAt(i);
			for(int j = 0; j < StyleTypeDef.TYPE_NAME.length; j++)
			{
				JetProperty p = plain.nameToProperty(StyleTypeDef.TYPE_NAME[j]);
				if(p != null)
					setStyle(run, StyleTypeDef.TYPE_NAME[j], p.toUnitString());
			}
		}
	}

	public void insertSelectionTo(JetRptParagraph source, int start, int end, JetRptParagraph target, int pos)
	{
		Vector elements = range(source, start, end);
		// Each copy is inserted at the same pos, so going from last to first leaves the copies in
		// their source order. As a side effect, the source runs are cut at start and end.
		for(int i = elements.size() - 1; i >= 0; i--)
			insertAt(target, pos, ((JetObject)elements.elementAt(i)).deepDup());
	}

	public void deleteParagraphElements(JetRptParagraph paragraph, int start, int end)
	{
		// The pieces cut off at start and end stay behind, holding the text outside the range.
		Vector elements = range(paragraph, start, end);
		for(int i = 0; i < elements.size(); i++)
			basicComponentLogic.remove((JetObject)elements.elementAt(i));
	}

	/**
	 * The text gets the styles of the run before pos (of the first run at the start).
	 */
	public void insertText(JetRptParagraph paragraph, int pos, String text)
	{
		int i = cut(paragraph, pos);
		Vector elements = elements(paragraph);
		JetRptTextField styleFrom = null;
		// Looks back from pos for a run to copy, then forward, so text at position 0 takes the
		// styles of the first run, such as the empty one that createParagraphObject adds.
		for(int j = i - 1; j >= 0 && styleFrom == null; j--)
			if(elements.elementAt(j) instanceof JetRptTextField)
				styleFrom = (JetRptTextField)elements.elementAt(j);
		for(int j = i; j < elements.size() && styleFrom == null; j++)
			if(elements.elementAt(j) instanceof JetRptTextField)
				styleFrom = (JetRptTextField)elements.elementAt(j);
		// The copy carries all of the neighbour's properties and only its text is replaced; the
		// new run is never joined with its neighbours.
		JetRptTextField run = styleFrom == null ? newRun(text) : (JetRptTextField)styleFrom.deepDup();
		run.text.set(text);
		insertChild(paragraph, run, i == 0 ? null : elements.elementAt(i - 1));
	}

	public void insertReplaceElement(JetRptParagraph paragraph, int pos, JetRptObject obj)
	{
		JetRptParaReplaceElement element = new JetRptParaReplaceElement();
		element.setEditable();
		// handleSpecialProperty resets obj only when obj's parent is a replace element, so obj is
		// added to the element before that call.
		basicComponentLogic.add(element, obj);
		handleSpecialProperty(obj);
		insertReplaceObjectAtPosition(paragraph, element, pos);
	}

	public void insertReplaceObjectAtPosition(JetRptParagraph paragraph, JetRptParaReplaceElement element, int pos)
	{
		insertAt(paragraph, pos, element);
		// The stored position is pos at the time of insertion, and later inserts before the
		// element do not update it; getReplaceElementPositionIn counts the position afresh.
		element.position.set(pos);
	}

	public int getReplaceElementPositionIn(JetRptParagraph paragraph, JetRptParaReplaceElement element)
	{
		Vector elements = elements(paragraph);
		int pos = 0;
		for(int i = 0; i < elements.size(); i++)
		{
			// Compares by identity: the element's position is the total size of the elements
			// before it, e.g. 2 after a run "ab". An element that is not among the paragraph's
			// elements gives -1.
			if(elements.elementAt(i) == element)
				return pos;
			pos += sizeOf(elements.elementAt(i));
		}
		return -1;
	}

	public void deleteParagraphReplaceElement(JetRptParagraph paragraph, JetRptParaReplaceElement element)
	{
		// Only a direct child is removed; otherwise nothing changes.
		if(paragraph.getChildren().contains(element))
			basicComponentLogic.remove(element);
	}

	public void mergeParagraph(JetRptParagraph first, JetRptParagraph second)
	{
		Vector elements = elements(second);
		for(int i = 0; i < elements.size(); i++)
		{
			JetObject element = (JetObject)elements.elementAt(i);
			// Each element is detached from second before being appended to first, so the elements
			// end up after first's existing children in their original order. second keeps its
			// other children and is not removed.
			basicComponentLogic.remove(element);
			basicComponentLogic.add(first, element);
		}
	}

	/**
	 * The paragraph keeps what is before pos; a new paragraph with the same properties gets what
	 * is after it.
	 */
	public JetRptParagraph[] splitParagraph(JetRptParagraph paragraph, int pos)
	{
		int i = cut(paragraph, pos);
		Vector elements = elements(paragraph);
		JetRptParagraph second = createParagraphObject();
		JetObject.copyProperties(second, paragraph);
		// The elements from the cut onward move to second in order. The run cut at pos leaves the
		// text before pos in paragraph, and children that are not elements stay there too. second
		// is not added to any parent.
		for(int j = i; j < elements.size(); j++)
		{
			JetObject element = (JetObject)elements.elementAt(j);
			basicComponentLogic.remove(element);
			basicComponentLogic.add(second, element);
		}
		return new JetRptParagraph[] {paragraph, second};
	}

	/**
	 * An object standing in the text of a paragraph takes its place from the text, so its own
	 * position is reset.
	 */
	public void handleSpecialProperty(JetRptObject obj)
	{
		// Both conditions are needed: an object that is not inside a replace element keeps its x
		// and y.
		if(obj instanceof JRObjectTemplate && obj.getParent() instanceof JetRptParaReplaceElement)
		{
			((JRObjectTemplate)obj).x.setUnitValue(0);
			((JRObjectTemplate)obj).y.setUnitValue(0);
		}
	}
}
