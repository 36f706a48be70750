/*
 * Base box of the layout tree: bounds relative to the page, plus a singly linked list of parts
 * starting at head.
 */
package jet.textobj;

/**
 * A box of laid-out rich text at x, y (in the page) of width x height; its parts are linked from
 * head through next.
 */
public class Holder
{
	public int x;
	public int y;
	public int width;
	public int height;
	Holder head;
	Holder next;

	public Holder getHead()
	{
		return head;
	}

	public Holder getNext()
	{
		return next;
	}

	/** Adds part after the last part. */
	public void append( Holder part )
	{
		// Walks to the tail on every call; a part that already has a next brings that chain along
		// with it.
		if( head == null )
		{
			head = part;
			return;
		}
		Holder h = head;
		while( h.next != null )
			h = h.next;
		h.next = part;
	}
}
