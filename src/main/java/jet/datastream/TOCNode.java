/*
 * Keeps one table-of-contents entry as a node of a tree, with what it shows, where it links and
 * where its report object sits. Positions are moved after layout in two steps: setTempXY records a
 * container's offset on a node (and setRemoveDSObjs the results dropped from the layout), then
 * update on that node pushes both down the tree. A node is moved by the sum of the offsets
 * recorded on all its ancestors below the update root, not by its own, and update clears what it
 * used, so each offset is applied once.
 */
package jet.datastream;

import java.util.List;

import util.Node;

/**
 * An entry of a result's table of contents: the anchor it links to (a path: each level adds its
 * own anchor to its parent's), the value and the text it shows (the value when no display value
 * was set), the group-by name and icon of a group entry, the type of the report object it stands
 * for, and the page and position (in units) where that object was placed.
 */
public class TOCNode extends Node
{
	private String anchor;
	private String value;
	private String nodeDisplayValue;
	private String name;
	private String img;
	private int objType;
	private int page;
	private int x;
	private int y;
	private boolean tocAnchor;
	/** The offset of the container this node's entries are placed in; added by update. */
	private int tempX;
	private int tempY;
	/** The result this entry stands for, and the results taken out of the layout since. */
	private transient Object dsObj;
	private transient List removeDSObjs;

	public String getAnchor()
	{
		return anchor;
	}

	public void setAnchor(String anchor)
	{
		this.anchor = anchor;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getNodeDisplayValue()
	{
		return nodeDisplayValue != null ? nodeDisplayValue : value;
	}

	public void setNodeDisplayValue(String value)
	{
		nodeDisplayValue = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public int getObjType()
	{
		return objType;
	}

	public void setObjType(int type)
	{
		objType = type;
	}

	/**
	 * The type as its decimal text.
	 */
	public void setObjType(String type)
	{
		// Text that is not a decimal integer, or null, throws NumberFormatException and leaves the
		// type unchanged.
		objType = Integer.parseInt(type);
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public void setXY(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public boolean isTocAnchor()
	{
		return tocAnchor;
	}

	public void setTocAnchor(boolean tocAnchor)
	{
		this.tocAnchor = tocAnchor;
	}

	public Object getDSObject()
	{
		return dsObj;
	}

	public void setDSObject(Object dsObj)
	{
		this.dsObj = dsObj;
	}

	/** Keeps the offset of the container the entries below this node were placed in. */
	public void setTempXY(int x, int y)
	{
		tempX = x;
		tempY = y;
	}

	/** The results that were taken out of the layout; update drops their entries' anchors. */
	public void setRemoveDSObjs(List removed)
	{
		removeDSObjs = removed;
	}

	/**
	 * Brings the entries below this node up to date: each takes the offsets of the containers
	 * above it (the offsets are then spent), and an entry whose result was taken out of the
	 * layout is no longer an anchor.
	 */
	public void update()
	{
		// The node update is called on is not moved itself; only the nodes below it are.
		update(0, 0, removeDSObjs);
		// The list of removed results is used once; a later update leaves anchors alone unless it
		// is set again.
		removeDSObjs = null;
	}

	private void update(int dx, int dy, List removed)
	{
		// Adds this node's own offset to the ones inherited. Example: root tempX 10, its child
		// tempX 5: the child moves by 10 and the grandchild by 15.
		dx += tempX;
		dy += tempY;
		// Reset before the children are visited, so a second update does not move anything again.
		tempX = 0;
		tempY = 0;
		for (int i = 0; i < getNodeCount(); i++) {
			TOCNode child = (TOCNode)getNode(i);
			if (dx != 0 || dy != 0)
				child.setXY(child.getX() + dx, child.getY() + dy);
			// An entry with no result attached never loses its anchor this way.
			if (removed != null && child.dsObj != null && removed.contains(child.dsObj))
				child.setTocAnchor(false);
			// Children get the accumulated offset, so the offsets keep adding up at each level.
			child.update(dx, dy, removed);
		}
	}
}
