/*
 * Turns a shape's attach properties into a java.awt.Rectangle. The region is measured either from
 * the shape's container or, when it is built with relative false, from the page.
 */
package jet.export.util;

import java.awt.Rectangle;

import jet.util.Containable;
import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;

/**
 * The region a shape covers on its page, in report units. Each end of the shape is given by its
 * attach position, measured from the object it is attached to (a sibling in the shape's
 * container, found by the attach index; -1 for none). The region runs from the top attach point
 * to the bottom one, so its width or height is negative for a shape drawn right to left or
 * upwards.
 */
public class DSShapeRegion
{
	/**
	 * Gives the region relative to the shape's container rather than to the page.
	 */
	public static final boolean RelativePosition = true;

	/**
	 * This field is read each time getShapeRegion is called.
	 */
	private DSShape shape;
	private boolean relative;

	public DSShapeRegion(DSShape shape, boolean relative)
	{
		this.shape = shape;
		this.relative = relative;
	}

	/**
	 * Null when the shape has no container.
	 */
	public Rectangle getShapeRegion()
	{
		Containable parent = shape.getParent();
		if (parent == null)
			return null;
		int x1, y1, x2, y2;
		// If any one of the four reads throws, all four positions become 0, including any already
		// read.
		try
		{
			x1 = CCUtil.getIntPropertyByName(shape, "TopAttachPosX");
			y1 = CCUtil.getIntPropertyByName(shape, "TopAttachPosY");
			x2 = CCUtil.getIntPropertyByName(shape, "BottomAttachPosX");
			y2 = CCUtil.getIntPropertyByName(shape, "BottomAttachPosY");
		}
		catch (RuntimeException e)
		{
			// Missing attach positions count as 0.
			x1 = y1 = x2 = y2 = 0;
		}
		// Attach indices point at siblings in the shape's container. If an index finds nothing,
		// the position is measured from the container's origin.
		JRVisiableResult top = getAttached(parent, shape.getTopAttachIndex());
		JRVisiableResult bottom = getAttached(parent, shape.getBottomAttachIndex());
		if (top != null)
		{
			x1 += top.getX();
			// A section continued from an earlier page is shifted up by its start. For example,
			// TopAttachPos (5,10) on a sibling at (50,200) with startYPos 120 gives x1 = 55 and y1
			// = 10 + 200 - 120 = 90.
			y1 += top.getY() - startY(top);
		}
		if (bottom != null)
		{
			x2 += bottom.getX();
			y2 += bottom.getY() - startY(bottom);
		}
		if (!relative)
		{
			// Adds the positions of the containers up to the page.
			Object o = parent;
			// The loop climbs the parent chain and stops at the page or at the first parent that
			// is not a visible result, so the page's own x and y are never added.
			while (o instanceof JRVisiableResult && !(o instanceof DSPage))
			{
				JRVisiableResult c = (JRVisiableResult) o;
				x1 += c.getX();
				x2 += c.getX();
				y1 += c.getY();
				y2 += c.getY();
				o = ((JRObjectResult) o).getParent();
			}
		}
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	private static int startY(JRVisiableResult o)
	{
		// Only sections with a start above 0 are shifted. Every other object counts as starting at
		// 0.
		return (o instanceof DSSection && ((DSSection) o).getStartYPos() > 0) ? ((DSSection) o).getStartYPos() : 0;
	}

	private static JRVisiableResult getAttached(Containable parent, int index)
	{
		if (index < 0 || !(parent instanceof DSContainer))
			return null;
		DSContainer c = (DSContainer) parent;
		// An index past the last child counts as no attachment, as does a child that is not
		// visible.
		if (index >= c.getChildren().size())
			return null;
		JRObjectResult o = c.getObject(index);
		return (o instanceof JRVisiableResult) ? (JRVisiableResult) o : null;
	}
}
