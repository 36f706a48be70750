/*
 * Base of all tokens: text, line and position are fixed at construction, with no setters, and
 * toString returns the bare text, which is how the node classes print a condition.
 */
package jet.util.expression.node;

/**
 * A token of a condition: its text and where it starts (line and position, both from 1).
 */
public abstract class Token extends Node
{
	private String text;
	private int line;
	private int pos;

	protected Token(String text, int line, int pos)
	{
		this.text = text;
		this.line = line;
		this.pos = pos;
	}

	public String getText()
	{
		return this.text;
	}

	public int getLine()
	{
		return this.line;
	}

	public int getPos()
	{
		return this.pos;
	}

	public String toString()
	{
		return this.text;
	}
}
