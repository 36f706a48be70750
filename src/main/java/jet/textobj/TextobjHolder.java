/*
 * Bundles the owning AWT component with one PageHolder, plus the caretX field. The page is made
 * here and never replaced, so every Crack on this holder sees the same page.
 */
package jet.textobj;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Plain stand-in for the editor host of a rich text object: the component it is shown in, the
 * visible part of it and the laid-out page. caretX is the x the caret keeps when it moves up or
 * down a line.
 */
public class TextobjHolder
{
	public int caretX;
	private final Component owner;
	private final PageHolder page = new PageHolder();

	public TextobjHolder( Component owner )
	{
		this.owner = owner;
	}

	public Component getOwner()
	{
		return owner;
	}

	public PageHolder getPage()
	{
		return page;
	}

	/** The visible part of the owner: all of it. */
	public Rectangle validRect()
	{
		// Without an owner the visible area is an empty rectangle.
		return owner == null ? new Rectangle() : new Rectangle( 0, 0, owner.getWidth(), owner.getHeight() );
	}
}
