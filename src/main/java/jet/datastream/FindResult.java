/*
 * Holds one search hit as three values fixed at construction. Nothing changes them afterwards, so
 * a hit can be handed around and kept.
 */
package jet.datastream;

/**
 * Where a search of a result found its text: the page number (from 1), the field that holds the
 * text, and the index of the text in the field's text.
 */
public class FindResult
{
	private int pageNum;
	private DSField field;
	private int index;

	public FindResult(int pageNum, DSField field, int index)
	{
		this.pageNum = pageNum;
		this.field = field;
		this.index = index;
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public DSField getField()
	{
		return field;
	}

	public int getIndex()
	{
		return index;
	}
}
