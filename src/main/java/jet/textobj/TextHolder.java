/*
 * Layout box for a run of one object's characters. It maps between character offsets and x
 * positions by linear interpolation over its width, and places a caret on its line.
 */
package jet.textobj;

/**
 * A run of chrSize characters of obj from objPos, laid out on a line from the line's
 * lineCharPos-th character; the characters share the run's width equally.
 */
public class TextHolder extends Holder
{
	public Obj obj;
	public int objPos;
	public int chrSize;
	public int lineCharPos;

	public TextHolder( Obj obj, int objPos, int chrSize, int lineCharPos )
	{
		this.obj = obj;
		this.objPos = objPos;
		this.chrSize = chrSize;
		this.lineCharPos = lineCharPos;
	}

	/** The x in the page before the offset-th character of the run. */
	int xOf( int offset )
	{
		if( chrSize <= 0 )
			return x;
		// The offset is clamped to 0 to chrSize. Example: x 100, width 40 and 4 characters give
		// 110 for offset 1 and 140 for offset 9.
		return x + width * Math.max( 0, Math.min( chrSize, offset ) ) / chrSize;
	}

	/** The offset in the run of the character boundary nearest to px. */
	int offsetAt( int px )
	{
		if( width <= 0 || chrSize <= 0 )
			return 0;
		// Adding half the width rounds to the nearest boundary: with the run above, px 114 gives
		// (14*4+20)/40 = 1, and px 116 gives 2.
		int offset = ((px - x) * chrSize + width / 2) / width;
		return Math.max( 0, Math.min( chrSize, offset ) );
	}

	/** Puts the caret, whose crack lies in this run, on the line at its character. */
	public void locateCaret( Caret caret )
	{
		LineHolder line = caret.getLine();
		// The caret's charPos counts from the start of the line, so lineCharPos is taken off to
		// get the offset in this run.
		int cx = xOf( caret.charPos - lineCharPos );
		// The caret is a vertical bar covering the full height of the line.
		caret.setPos( cx, line.y, cx, line.y + line.height );
	}
}
