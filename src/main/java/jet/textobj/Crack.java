/*
 * A place in the text, kept in two forms: the logical one (an object and an offset in it) and the
 * layout one (paragraph, line and character on the line) on the holder's page. moveTo and
 * moveToObj set the logical form, then refreshLine searches every TextHolder of the page to derive
 * the layout form. If no run covers the point, the old logical form is restored. After a new
 * layout, refreshLine alone brings the line numbers back in step.
 */
package jet.textobj;

/**
 * A place between two characters of the rich text of a TextobjHolder: before the objPos-th
 * character of obj, which is the charPos-th character of line line of paragraph para of the
 * holder's page.
 */
public class Crack
{
	protected TextobjHolder holder;
	protected Obj obj;
	protected int objPos;
	protected int charPos;
	protected int para;
	protected int line;

	/**
	 * Leaves every field empty; holder must be set before anything reads the page.
	 */
	protected Crack()
	{
	}

	public Crack( TextobjHolder holder )
	{
		this.holder = holder;
	}

	/**
	 * Copies every field, sharing the holder and the object rather than copying them.
	 */
	public Crack( Crack cr )
	{
		set( cr );
	}

	public void set( Crack cr )
	{
		holder = cr.holder;
		obj = cr.obj;
		objPos = cr.objPos;
		charPos = cr.charPos;
		para = cr.para;
		line = cr.line;
	}

	/** False, staying where it is, when the point is not on the page. */
	public boolean moveTo( CharPoint cp )
	{
		return moveToObj( cp.getObj(), cp.getObjPos() );
	}

	boolean moveToObj( Obj o, int offset )
	{
		Obj oldObj = obj;
		int oldPos = objPos;
		obj = o;
		objPos = offset;
		// The old place is kept so that a failed search leaves the crack unchanged; para, line and
		// charPos are written only on success.
		if( refreshLine() )
			return true;
		obj = oldObj;
		objPos = oldPos;
		return false;
	}

	PageHolder getPage()
	{
		return holder.getPage();
	}

	/**
	 * Null once para or line no longer exists on the page.
	 */
	LineHolder getLine()
	{
		return getPage().getLine( para, line );
	}

	boolean isFirstPara()
	{
		return para <= 0;
	}

	boolean isFirstLine()
	{
		return line <= 0;
	}

	boolean isLastPara()
	{
		// On an empty page the count minus one is -1, so every para counts as the last.
		return para >= getPage().getParaCount() - 1;
	}

	boolean isLastLine()
	{
		return line >= getPage().getLineCount( para ) - 1;
	}

	/** Whether the place is in the text of a field. */
	boolean insideField()
	{
		// Walks up the parent chain, so text nested at any depth inside a field counts.
		for( Obj o = obj; o != null; o = o.getParent() )
		{
			if( o instanceof Field )
				return true;
		}
		return false;
	}

	/** The point right of the place, or null when there is no object. */
	CharPoint getRightCharPointTemp()
	{
		return obj == null ? null : new CharPoint( obj, objPos );
	}

	/**
	 * Finds the line (after a new layout) that shows the place; false when none does.
	 */
	boolean refreshLine()
	{
		PageHolder page = getPage();
		for( int p = 0; p < page.getParaCount(); p++ )
		{
			for( int l = 0; l < page.getLineCount( p ); l++ )
			{
				for( Holder tab = page.getLine( p, l ).getHead(); tab != null; tab = tab.getNext() )
				{
					for( Holder h = tab.getHead(); h != null; h = h.getNext() )
					{
						// The parts of a tab piece must be TextHolders, or this cast fails.
						TextHolder text = (TextHolder) h;
						// Both ends are inclusive, so an offset on a run boundary matches the
						// earlier run first: with runs 0 to 5 and 5 to 9 of one object, offset 5
						// lands at the end of the first run.
						if( text.obj == obj && objPos >= text.objPos && objPos <= text.objPos + text.chrSize )
						{
							para = p;
							line = l;
							// Example: a run from objPos 4 that starts at lineCharPos 10, with
							// offset 6, gives charPos 10 + 6 - 4 = 12.
							charPos = text.lineCharPos + objPos - text.objPos;
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public String toString()
	{
		return "Crack[para=" + para + ",line=" + line + ",charPos=" + charPos + ",objPos=" + objPos + "]";
	}
}
