/*
 * Holds the embedded images of a result data file and writes or reads them as one section, zipping
 * each image on its own when the file is compressed. manage builds from the images the table that
 * is actually written; save writes that table, running manage first when it was never run or
 * setSrc reset it. load unzips as it reads, so getSrc then gives plain image bytes.
 */
package jet.ie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The image section of a result data file: the embedded images of the report sets, image bytes
 * by picture instance name. In a compressed file manage() zips each image before save, and load
 * unzips it. Layout: an int count, then per image the UTF name, an int length and the bytes.
 */
public class RSDImages implements RSDObject
{
	/**
	 * Writer and reader must agree on this flag, as load unzips only when it is set.
	 */
	private final boolean compressed;
	private final int version;
	private Hashtable images;
	/** The images as they go to the file (zipped in a compressed file), set by manage. */
	private Hashtable stored;

	public RSDImages(boolean compressed, int version)
	{
		this.compressed = compressed;
		this.version = version;
	}

	public Object getSrc()
	{
		return images;
	}

	public void setSrc(Object src)
	{
		images = (Hashtable) src;
		// Resetting stored makes the next save build it again from the new images.
		stored = null;
	}

	public boolean manage() throws VersionException
	{
		// stored is set even with no images, so save then writes a count of 0.
		stored = new Hashtable();
		if( images == null )
			return false;
		try
		{
			for( Enumeration keys = images.keys(); keys.hasMoreElements(); )
			{
				Object key = keys.nextElement();
				byte[] bytes = (byte[]) images.get( key );
				if( compressed )
				{
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream gz = new GZIPOutputStream( zipped );
					gz.write( bytes );
					gz.close();
					bytes = zipped.toByteArray();
				}
				stored.put( key, bytes );
			}
		}
		catch( Exception e )
		{
			throw new VersionException( e );
		}
		// True whenever the file is compressed, even for an empty table; false when there are no
		// images.
		return compressed;
	}

	public void save(DataOutputStream out) throws VersionException
	{
		if( stored == null )
			manage();
		try
		{
			out.writeInt( stored.size() );
			for( Enumeration keys = stored.keys(); keys.hasMoreElements(); )
			{
				String key = (String) keys.nextElement();
				byte[] bytes = (byte[]) stored.get( key );
				out.writeUTF( key );
				// The length is that of the bytes as stored, zipped ones in a compressed file.
				out.writeInt( bytes.length );
				out.write( bytes );
			}
		}
		catch( Exception e )
		{
			throw new VersionException( e );
		}
	}

	public Object load(DataInput in) throws VersionException
	{
		try
		{
			// A load replaces any images set earlier instead of adding to them.
			images = new Hashtable();
			int count = in.readInt();
			for( int i = 0; i < count; i++ )
			{
				String key = in.readUTF();
				byte[] bytes = new byte[in.readInt()];
				in.readFully( bytes );
				if( compressed )
					bytes = new GZIPInputStream( new ByteArrayInputStream( bytes ) ).readAllBytes();
				images.put( key, bytes );
			}
			return images;
		}
		catch( Exception e )
		{
			throw new VersionException( e );
		}
	}
}
