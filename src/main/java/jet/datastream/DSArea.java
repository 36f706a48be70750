/*
 * Holds an image-map area's drawing and link settings and carries them through the binary result
 * stream. readProperties, writeProperties and propLength must agree field by field after the
 * container's own part: three optional strings, six ints, then the polygon's point count and its
 * points. clone copies every field onto a new area through dup, after the container part has
 * copied the children.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * An area of an image map (a DSMap child): its shape (1 rectangle, 2 circle, 3 polygon, whose
 * points are relative to the area's bounds), its colours and boundary, the link and tip it shows,
 * and the page and anchor of the table-of-contents entry it leads to. Its children are the
 * fields shown for it.
 */
public class DSArea extends DSContainer
{
	protected String name;
	protected String alt;
	protected String link;
	/**
	 * -1 until a page is set.
	 */
	protected int pageNum = -1;
	protected int fillColor;
	protected int boundaryColor;
	protected int boundaryStyle;
	protected int boundaryWidth;
	protected int shapeType;
	/**
	 * Each entry is an x and y pair; null when the area has no polygon.
	 */
	protected int[][] polygon;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAlt()
	{
		return alt;
	}

	public void setAlt(String alt)
	{
		this.alt = alt;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public void setPageNum(int pageNum)
	{
		this.pageNum = pageNum;
	}

	public int getFillColor()
	{
		return fillColor;
	}

	public void setFillColor(int fillColor)
	{
		this.fillColor = fillColor;
	}

	public int getBoundaryColor()
	{
		return boundaryColor;
	}

	public void setBoundaryColor(int boundaryColor)
	{
		this.boundaryColor = boundaryColor;
	}

	public int getBoundaryStyle()
	{
		return boundaryStyle;
	}

	public void setBoundaryStyle(int boundaryStyle)
	{
		this.boundaryStyle = boundaryStyle;
	}

	public int getBoundaryWidth()
	{
		return boundaryWidth;
	}

	public void setBoundaryWidth(int boundaryWidth)
	{
		this.boundaryWidth = boundaryWidth;
	}

	public int getShapeType()
	{
		return shapeType;
	}

	public void setShapeType(int shapeType)
	{
		this.shapeType = shapeType;
	}

	public int[][] getPolygon()
	{
		return polygon;
	}

	public void setPolygon(int[][] polygon)
	{
		this.polygon = polygon;
	}

	private static String readString(DataInput in) throws IOException
	{
		// A flag byte says whether a string follows, so null survives the round trip.
		return in.readBoolean() ? in.readUTF() : null;
	}

	private static void writeString(DataOutput out, String s) throws IOException
	{
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	private static int stringLength(String s)
	{
		// One byte for the flag, and for a string two more for writeUTF's length prefix plus
		// UTFLength(s).
		return 1 + (s == null ? 0 : 2 + UTFLength(s));
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		name = readString(in);
		alt = readString(in);
		link = readString(in);
		pageNum = in.readInt();
		fillColor = in.readInt();
		boundaryColor = in.readInt();
		boundaryStyle = in.readInt();
		boundaryWidth = in.readInt();
		shapeType = in.readInt();
		// A count of -1 marks a null polygon, while 0 gives an empty array, which is kept apart
		// from null.
		int n = in.readInt();
		polygon = null;
		if (n >= 0)
		{
			polygon = new int[n][2];
			for (int i = 0; i < n; i++)
			{
				polygon[i][0] = in.readInt();
				polygon[i][1] = in.readInt();
			}
		}
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		writeString(out, name);
		writeString(out, alt);
		writeString(out, link);
		out.writeInt(pageNum);
		out.writeInt(fillColor);
		out.writeInt(boundaryColor);
		out.writeInt(boundaryStyle);
		out.writeInt(boundaryWidth);
		out.writeInt(shapeType);
		out.writeInt(polygon == null ? -1 : polygon.length);
		for (int i = 0; polygon != null && i < polygon.length; i++)
		{
			out.writeInt(polygon[i][0]);
			out.writeInt(polygon[i][1]);
		}
	}

	protected int propLength()
	{
		// 6 * 4 covers the six ints from pageNum to shapeType, 4 covers the point count, and each
		// point adds 8. A three-point polygon therefore adds 4 + 24 = 28 bytes.
		return super.propLength() + stringLength(name) + stringLength(alt) + stringLength(link) + 6 * 4
			+ 4 + (polygon == null ? 0 : polygon.length * 8);
	}

	public Object clone()
	{
		return dup(new DSArea());
	}

	public DSArea dup(DSArea target)
	{
		super.dup(target);
		target.name = name;
		target.alt = alt;
		target.link = link;
		target.pageNum = pageNum;
		target.fillColor = fillColor;
		target.boundaryColor = boundaryColor;
		target.boundaryStyle = boundaryStyle;
		target.boundaryWidth = boundaryWidth;
		target.shapeType = shapeType;
		// The copy shares the polygon array itself; the array is not copied.
		target.polygon = polygon;
		return target;
	}
}
