/*
 * Holds one laid-out run of a paragraph: the text placed on its line, where it sits, its text
 * height, whether it is a tab, and, for justified lines, the words with their offsets.
 * readProperties and writeProperties add these fields, in a fixed order, after the visible
 * result's own. propLength mirrors that order byte for byte. words and wordsPosition are parallel,
 * with one entry per word.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;

/**
 * A run of plain text in a paragraph: the part of it laid out on one line (text), at its place in
 * the object (textX, textY, in units) with the height of its text, and the whole text of the run (allText). A justified line
 * keeps its words and the offset of each word from textX, so that each can be placed on its own.
 */
public class DSParagraphText extends JRVisiableResult
{
	/**
	 * Never null: setText turns null into an empty string, so writeUTF always has a value.
	 */
	protected String text = "";
	/**
	 * Null means the run was not split; it is written as a false flag with no string.
	 */
	protected String allText;
	protected int textX;
	protected int textY;
	/**
	 * -1 means unset, and getTextHeight then falls back to getHeight. Example: with textHeight -1
	 * and a result height of 240, getTextHeight returns 240.
	 */
	protected int textHeight = -1;
	protected boolean isTab;
	protected Vector words = new Vector();
	protected int[] wordsPosition = new int[0];

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text == null ? "" : text;
	}

	/** The whole text of the run; the line's text when the run was not split. */
	public String getAllText()
	{
		return allText == null ? text : allText;
	}

	public void setAllText(String allText)
	{
		this.allText = allText;
	}

	public int getTextX()
	{
		return textX;
	}

	public int getTextY()
	{
		return textY;
	}

	/** True when the run is a tab (the gap up to a tab stop) rather than text. */
	public boolean getIsTab()
	{
		return isTab;
	}

	public void setIsTab(boolean isTab)
	{
		this.isTab = isTab;
	}

	/** The height of the text in units; the result's height when none was set. */
	public int getTextHeight()
	{
		return textHeight < 0 ? getHeight() : textHeight;
	}

	public void setTextHeight(int textHeight)
	{
		this.textHeight = textHeight;
	}

	public void setTextPosition(int x, int y)
	{
		textX = x;
		textY = y;
	}

	public Vector getWords()
	{
		return words;
	}

	public int[] getWordsPosition()
	{
		return wordsPosition;
	}

	/** Sets the words of a justified line with their offsets from textX; both have one entry a word. */
	public void setWords(Vector words, int[] positions)
	{
		// Null arguments become empty containers, so writeProperties and propLength never meet
		// null. positions must have at least as many entries as words, because writeProperties
		// indexes it by each word's position in the vector.
		this.words = words == null ? new Vector() : words;
		this.wordsPosition = positions == null ? new int[0] : positions;
	}

	public String toString()
	{
		return text;
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		text = in.readUTF();
		allText = in.readBoolean() ? in.readUTF() : null;
		textX = in.readInt();
		textY = in.readInt();
		textHeight = in.readInt();
		isTab = in.readBoolean();
		// A negative count is rejected before any array is allocated.
		int count = in.readInt();
		if (count < 0)
			throw new IOException("Invalid count " + count);
		words = new Vector(count);
		wordsPosition = new int[count];
		for (int i = 0; i < count; i++) {
			// Each word and its offset are stored interleaved, in the same pairing that
			// writeProperties uses.
			words.addElement(in.readUTF());
			wordsPosition[i] = in.readInt();
		}
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeUTF(text);
		out.writeBoolean(allText != null);
		if (allText != null)
			out.writeUTF(allText);
		out.writeInt(textX);
		out.writeInt(textY);
		out.writeInt(textHeight);
		out.writeBoolean(isTab);
		out.writeInt(words.size());
		for (int i = 0; i < words.size(); i++) {
			// Every element of words must be a String, or this cast fails while writing.
			out.writeUTF((String)words.elementAt(i));
			out.writeInt(wordsPosition[i]);
		}
	}

	protected int propLength()
	{
		// Counts 2 + UTFLength for text, 1 for the allText flag, 2 + UTFLength for allText when
		// present, and 17 for textX, textY and textHeight (12), isTab (1) and the word count (4).
		// Each word adds 2 + UTFLength + 4. Example: no allText and no words gives 2 +
		// UTFLength(text) + 1 + 17 beyond the base result.
		int len = super.propLength() + 2 + UTFLength(text) + 1 + (allText == null ? 0 : 2 + UTFLength(allText)) + 17;
		for (int i = 0; i < words.size(); i++)
			len += 2 + UTFLength((String)words.elementAt(i)) + 4;
		return len;
	}

	public Object clone()
	{
		return dup(new DSParagraphText());
	}

	public DSParagraphText dup(DSParagraphText target)
	{
		super.dup(target);
		target.text = text;
		target.allText = allText;
		target.textX = textX;
		target.textY = textY;
		target.textHeight = textHeight;
		target.isTab = isTab;
		// The words vector and the positions array are shared with the clone, not copied.
		target.words = words;
		target.wordsPosition = wordsPosition;
		return target;
	}
}
