/*
 * Caches, per field, the text formatted the first time a dirty field inside a paragraph is drawn.
 */
package jet.datastream;

import java.util.Hashtable;

/**
 * Keeps the text of the DB fields in paragraphs that were laid out before their value was known
 * (dirty fields of a pipe run): the first time such a field's text is asked for, it is formatted
 * from the value the field has then, and that text is given from then on, so the paragraph shows
 * it the same way each time it is drawn.
 */
public class DirtyFieldInParagraphManager
{
	private Hashtable texts = new Hashtable();

	public boolean isDirtyFInP(DSDBField field)
	{
		return field.isDirty() && field.getParent() instanceof DSParagraph;
	}

	/**
	 * Synchronized so two threads can't each format and store a different text for one field.
	 */
	public synchronized String getTrueText(DSDBField field)
	{
		String text = (String)texts.get(field);
		if (text == null)
		{
			text = DSDBField.formatValueToString(field, field.getValue());
			// A null text isn't stored, so the next call formats again.
			if (text == null)
				return null;
			texts.put(field, text);
		}
		return text;
	}
}
