/*
 * Immutable pair of an object and an offset in it; Crack.moveTo takes one to find the line that
 * shows it.
 */
package jet.textobj;

/**
 * A place in rich text: before the objPos-th character of obj.
 */
public class CharPoint
{
	private Obj obj;
	private int objPos;

	public CharPoint( Obj obj, int objPos )
	{
		this.obj = obj;
		this.objPos = objPos;
	}

	public Obj getObj()
	{
		return obj;
	}

	public int getObjPos()
	{
		return objPos;
	}
}
