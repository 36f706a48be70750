/*
 * Wraps the ordered copies of a pasted flowing selection. A null list becomes an empty Vector, so
 * getObjectCopies never returns null.
 */
package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * A flowing selection to be pasted: the copies of the paragraphs and other objects it holds, in
 * order. A leading paragraph joins the text at the insert point, a trailing one becomes a
 * paragraph of its own.
 */
public class ParagraphInfo
{
    private Vector objectCopies;

    public ParagraphInfo(Vector objectCopies)
    {
        this.objectCopies = objectCopies == null ? new Vector() : objectCopies;
    }

    public Vector getObjectCopies()
    {
        return objectCopies;
    }
}
