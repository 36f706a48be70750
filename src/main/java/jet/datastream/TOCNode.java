package jet.datastream;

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
}
