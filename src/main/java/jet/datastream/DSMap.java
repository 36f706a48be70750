/*
 * Carries an image map's name, group value, picture-source flag, image type, zoom factors and
 * picture bytes in the stream. These come after the container's own properties, which hold the
 * areas. The picture is written as an int length followed by the raw bytes, and readProperties,
 * writeProperties and propLength must agree on that layout.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.DbBinary;

/**
 * The result of an image map (type 40): its picture, from the database or from the template,
 * and its areas (DSArea children). The name joins the map's name and its group value
 * (Map1_East); wZoom and hZoom scale the areas to the shown size of the picture.
 */
public class DSMap extends DSContainer
{
	protected String name;
	protected String value;
	protected boolean hasDataset = false;
	/**
	 * Stays -1 until setImageType is called.
	 */
	protected int imageType = -1;
	protected float wZoom = 1f;
	protected float hZoom = 1f;
	protected DbBinary imageValue;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/** Marks the picture as read from the database. */
	public void setHasDataset()
	{
		hasDataset = true;
	}

	public boolean hasDataset()
	{
		return hasDataset;
	}

	public DbBinary getImageValue()
	{
		return imageValue;
	}

	public void setImageValue(DbBinary imageValue)
	{
		this.imageValue = imageValue;
	}

	public int getImageType()
	{
		return imageType;
	}

	public void setImageType(int imageType)
	{
		this.imageType = imageType;
	}

	public float getWZoom()
	{
		return wZoom;
	}

	public void setWZoom(float wZoom)
	{
		this.wZoom = wZoom;
	}

	public float getHZoom()
	{
		return hZoom;
	}

	public void setHZoom(float hZoom)
	{
		this.hZoom = hZoom;
	}

	private byte[] imageBytes()
	{
		// A missing DbBinary and one holding SQL null both give null, which writeProperties writes
		// as length -1.
		return imageValue == null || imageValue.isNull() ? null : imageValue.get();
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		name = in.readBoolean() ? in.readUTF() : null;
		value = in.readBoolean() ? in.readUTF() : null;
		hasDataset = in.readBoolean();
		imageType = in.readInt();
		wZoom = in.readFloat();
		hZoom = in.readFloat();
		// -1 reads back as no DbBinary at all, so a picture that held SQL null returns as a null
		// imageValue; 0 gives an empty picture.
		int len = in.readInt();
		imageValue = null;
		if (len >= 0)
		{
			byte[] bytes = new byte[len];
			in.readFully(bytes);
			imageValue = new DbBinary();
			imageValue.set(bytes);
		}
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeBoolean(name != null);
		if (name != null)
			out.writeUTF(name);
		out.writeBoolean(value != null);
		if (value != null)
			out.writeUTF(value);
		out.writeBoolean(hasDataset);
		out.writeInt(imageType);
		out.writeFloat(wZoom);
		out.writeFloat(hZoom);
		byte[] bytes = imageBytes();
		out.writeInt(bytes == null ? -1 : bytes.length);
		if (bytes != null)
			out.write(bytes);
	}

	protected int propLength()
	{
		byte[] bytes = imageBytes();
		// Two flag bytes plus optional UTF strings, then 1 for hasDataset, four 4-byte values
		// (type, two floats, length) and the bytes. For example, name Map1, no value and a 10-byte
		// picture give 7 + 1 + 1 + 16 + 10 = 35.
		return super.propLength() + 1 + (name == null ? 0 : 2 + UTFLength(name)) + 1 + (value == null ? 0 : 2 + UTFLength(value))
			+ 1 + 4 + 4 + 4 + 4 + (bytes == null ? 0 : bytes.length);
	}

	public Object clone()
	{
		return dup(new DSMap());
	}

	public DSMap dup(DSMap target)
	{
		super.dup(target);
		target.name = name;
		target.value = value;
		target.hasDataset = hasDataset;
		target.imageType = imageType;
		target.wZoom = wZoom;
		target.hZoom = hZoom;
		// The copy shares the picture object.
		target.imageValue = imageValue;
		return target;
	}
}
