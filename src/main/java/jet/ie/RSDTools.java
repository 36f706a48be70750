/*
 * Writes and reads the typed sections of a result data file over DataOutput and DataInput, most of
 * them as a length-prefixed block: an int byte count, then the bytes, GZIP-zipped when compression
 * is on. Serialized values, report model objects and cached row sets all go through writeBlock and
 * readBlock; names, bind infos and precisions are plain ints, flags and UTF strings. Compression
 * must be set the same way when reading as when writing, since readBlock unzips only when it is
 * on. Each load method must be called where its write method began.
 */
package jet.ie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.ie.io.PJFDataInput;
import jet.jetc.JetCReader;
import jet.jetc.JetCWriter;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.util.RandomInputable;

/**
 * Writes the sections of a result data (RSD) file and reads them back. Objects of the report
 * model (the catalog, the report sets) are kept in the report file format (JetCWriter and
 * JetCReader); result sets as the rows the JDK's cached row set holds; tables of names and
 * values as ints and UTF strings; the report and data set infos and the parameters by Java
 * serialization. In a compressed file each object block is zipped. Result files of the version
 * 7 layout (panel records and the CQRS address table) are not read: their members say so.
 */
public class RSDTools
{
	/**
	 * May be null or name no folder; both fall back to the system's default temporary folder.
	 */
	private final String dir;
	private boolean compressed;
	/**
	 * Buffer of the zip streams; setCompression keeps it when handed zero or a negative size.
	 */
	private int bufferSize = 4096;

	/** dir: the folder of the result file, where temporary files go (null for the default one). */
	public RSDTools(String dir)
	{
		this.dir = dir;
	}

	/** The key of the entry name of report index ("2@Sales" for report 2, name Sales). */
	public static String getKey(int index, String name)
	{
		return index + "@" + name;
	}

	/** Whether object blocks are zipped, and the buffer the zip streams use. */
	public void setCompression(boolean compressed, int bufferSize)
	{
		this.compressed = compressed;
		if( bufferSize > 0 )
			this.bufferSize = bufferSize;
	}

	/** A new, empty temporary file in the folder of the result file. */
	public String createTempFileName() throws IOException
	{
		File folder = dir == null ? null : new File( dir );
		if( folder != null && !folder.isDirectory() )
			folder = null;
		// createTempFile makes the file itself, so the returned name is unique and an empty file
		// already exists under it.
		return File.createTempFile( "rsd", ".tmp", folder ).getPath();
	}

	// ---------------------------------------------------------------- blocks

	private void writeBlock(DataOutput out, byte[] bytes) throws IOException
	{
		if( compressed )
		{
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream( zipped, bufferSize );
			gz.write( bytes );
			gz.close();
			bytes = zipped.toByteArray();
		}
		// The count written is that of the bytes as stored, zipped or not.
		out.writeInt( bytes.length );
		out.write( bytes );
	}

	private DataInputStream readBlock(DataInput in) throws IOException
	{
		// The whole block is read first, so the input is past it even if the caller reads only
		// part of its contents.
		byte[] bytes = new byte[in.readInt()];
		in.readFully( bytes );
		return new DataInputStream( compressed
			? new GZIPInputStream( new ByteArrayInputStream( bytes ), bufferSize )
			: new ByteArrayInputStream( bytes ) );
	}

	private void writeSerialized(DataOutput out, Object o) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream( bytes );
		oos.writeObject( o );
		// Closing flushes the object stream before its bytes are taken.
		oos.close();
		writeBlock( out, bytes.toByteArray() );
	}

	private Object readSerialized(DataInput in) throws IOException
	{
		try
		{
			return new ObjectInputStream( readBlock( in ) ).readObject();
		}
		catch( ClassNotFoundException e )
		{
			throw new IOException( e.getMessage(), e );
		}
	}

	private void writeObject(DataOutput out, JetObject o) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			// The object is written under its instance name, or under its class name when it has
			// none.
			new JetCWriter().write( o, bytes, o.getInstName() == null ? o.getClass().getName() : o.getInstName() );
		}
		catch( Exception e )
		{
			throw new IOException( e.getMessage(), e );
		}
		writeBlock( out, bytes.toByteArray() );
	}

	private JetObject readObject(DataInput in, boolean editable) throws IOException
	{
		try
		{
			return new JetCReader( "rsd", editable ).read( readBlock( in ) );
		}
		catch( Exception e )
		{
			throw new IOException( e.getMessage(), e );
		}
	}

	private static void writeText(DataOutput out, String s) throws IOException
	{
		out.writeBoolean( s != null );
		if( s != null )
			out.writeUTF( s );
	}

	private static String readText(DataInput in) throws IOException
	{
		return in.readBoolean() ? in.readUTF() : null;
	}

	/** Entries of a table keyed by report index, each value serialized. */
	private void writeIndexed(DataOutput out, Hashtable table) throws IOException
	{
		// A null table is written as 0 entries and read back as an empty table, not null.
		out.writeInt( table == null ? 0 : table.size() );
		if( table == null )
			return;
		for( Enumeration keys = table.keys(); keys.hasMoreElements(); )
		{
			// Keys must be Integer and values serializable, or the cast or the serialization
			// fails.
			Integer key = (Integer) keys.nextElement();
			out.writeInt( key.intValue() );
			writeSerialized( out, table.get( key ) );
		}
	}

	private Hashtable readIndexed(DataInput in) throws IOException
	{
		int count = in.readInt();
		Hashtable table = new Hashtable();
		for( int i = 0; i < count; i++ )
		{
			Integer key = new Integer( in.readInt() );
			table.put( key, readSerialized( in ) );
		}
		return table;
	}

	// ---------------------------------------------------------------- sections

	public void writeReportNames(DataOutput out, String[] names) throws IOException
	{
		// Each name must be non-null and fit writeUTF's limit of 65535 encoded bytes.
		out.writeInt( names.length );
		for( int i = 0; i < names.length; i++ )
			out.writeUTF( names[i] );
	}

	public String[] loadReportNames(DataInput in) throws IOException
	{
		String[] names = new String[in.readInt()];
		for( int i = 0; i < names.length; i++ )
			names[i] = in.readUTF();
		return names;
	}

	/** The report infos (a Map each) by report index. */
	public void writeRptInfo(DataOutput out, Hashtable infos) throws IOException
	{
		writeIndexed( out, infos );
	}

	public Hashtable loadRptInfo(DataInput in) throws IOException
	{
		return readIndexed( in );
	}

	/** The data set names (a Vector each) by report index. */
	public void writeDataSetInfo(DataOutput out, Hashtable infos) throws IOException
	{
		writeIndexed( out, infos );
	}

	public Hashtable loadDataSetInfo(DataInput in) throws IOException
	{
		return readIndexed( in );
	}

	/** The bind infos (String[][], rows may be null, as may cells) by getKey key. */
	public void writeBindInfo(DataOutput out, Hashtable infos) throws IOException
	{
		out.writeInt( infos.size() );
		for( Enumeration keys = infos.keys(); keys.hasMoreElements(); )
		{
			String key = (String) keys.nextElement();
			String[][] rows = (String[][]) infos.get( key );
			out.writeUTF( key );
			// -1 marks a null table or a null row; null cells use the flag of writeText.
			out.writeInt( rows == null ? -1 : rows.length );
			for( int i = 0; rows != null && i < rows.length; i++ )
			{
				out.writeInt( rows[i] == null ? -1 : rows[i].length );
				for( int j = 0; rows[i] != null && j < rows[i].length; j++ )
					writeText( out, rows[i][j] );
			}
		}
	}

	public Hashtable loadBindInfo(DataInput in) throws IOException
	{
		int count = in.readInt();
		Hashtable infos = new Hashtable();
		for( int i = 0; i < count; i++ )
		{
			String key = in.readUTF();
			int n = in.readInt();
			String[][] rows = n < 0 ? null : new String[n][];
			for( int r = 0; r < n; r++ )
			{
				int m = in.readInt();
				rows[r] = m < 0 ? null : new String[m];
				for( int c = 0; c < m; c++ )
					rows[r][c] = readText( in );
			}
			// Keys whose table was null are left out, so after load they are missing rather than
			// null.
			if( rows != null )
				infos.put( key, rows );
		}
		return infos;
	}

	/** The parameter values by name. */
	public void writeParameter(DataOutput out, Map parameters) throws IOException
	{
		// Copied into a HashMap so the serialized form is always a HashMap, whatever Map was
		// given; loadparameter does not use its version.
		writeSerialized( out, new HashMap( parameters ) );
	}

	public Map loadparameter(DataInput in, int version) throws IOException
	{
		return (Map) readSerialized( in );
	}

	/** Whether the precision changed, by NLS key. */
	public void writePrecision(DataOutput out, Hashtable precisions) throws IOException
	{
		out.writeInt( precisions.size() );
		for( Enumeration keys = precisions.keys(); keys.hasMoreElements(); )
		{
			String key = (String) keys.nextElement();
			out.writeUTF( key );
			// Values must be Boolean; anything else fails the cast.
			out.writeBoolean( ((Boolean) precisions.get( key )).booleanValue() );
		}
	}

	public Hashtable readPrecision(DataInput in) throws IOException
	{
		int count = in.readInt();
		Hashtable precisions = new Hashtable();
		for( int i = 0; i < count; i++ )
		{
			String key = in.readUTF();
			precisions.put( key, Boolean.valueOf( in.readBoolean() ) );
		}
		return precisions;
	}

	public void writeUniverse(DataOutput out, JetUUniverse universe) throws IOException
	{
		writeObject( out, universe );
	}

	public Object loadUniverse(PJFDataInput in) throws IOException
	{
		// Read as not editable, unlike the report set.
		return readObject( in, false );
	}

	public void writeReportSet(DataOutput out, JetRptReportSet reportSet) throws IOException
	{
		writeObject( out, reportSet );
	}

	public Object loadRptReportSet(PJFDataInput in) throws IOException
	{
		// editable, as a report set file is loaded for a run
		return readObject( in, true );
	}

	/**
	 * The rows of the result set, read to its end, with its columns. DSException: a result set
	 * over a data service whose rows can't be had.
	 */
	public void writeResultSet(DataOutput out, ResultSet rs) throws SQLException, DSException, IOException
	{
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		// populate reads every row of rs into memory and leaves rs past its last row.
		rows.populate( rs );
		writeSerialized( out, rows );
	}

	/** A result set written by writeResultSet, positioned before its first row. */
	public Object loadResultSet(RandomInputable in, int version) throws IOException
	{
		// version is not used; the block must have been written with the same compression setting.
		CachedRowSet rows = (CachedRowSet) readSerialized( in );
		try
		{
			// Moves before the first row so the caller's first next() gives row 1.
			rows.beforeFirst();
		}
		catch( SQLException e )
		{
			throw new IOException( e.getMessage(), e );
		}
		return rows;
	}

	// ---------------------------------------------------------------- version 7 files

	private static IOException legacy()
	{
		// Only builds the exception; the members below throw it.
		return new IOException( "result files of the version 7 layout are not read" );
	}

	/** The CQRS address table of a version 7 file: not read. */
	public Hashtable readCQRsAddressTable(Hashtable offsets, String key, RandomInputable in) throws IOException
	{
		throw legacy();
	}

	/** The report set and catalog of panel record 0 of a version 7 file: not read. */
	public Vector loadSelfContainPanelToReportSet(PJFDataInput in) throws IOException
	{
		throw legacy();
	}

	/** The report set of a panel record of a version 7 file: not read. */
	public JetRptReportSet loadPanelToReportSet(PJFDataInput in) throws IOException
	{
		throw legacy();
	}
}
