/*
 * Keeps the column-level security infos of a result data file in one table and writes or reads it
 * as one section. save writes entries in the table's enumeration order, so their order in the file
 * is not fixed. load adds to the table already set rather than starting anew, and manage changes
 * nothing.
 */
package jet.ie;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The column-level security section of a result data file: a CLSInfo per report and data set,
 * keyed as RSDTools.getKey(report index, data set name) keys it. Layout: an int count, then per
 * entry the UTF key, the apply and deny-all flags and the denied column names (an int count, -1
 * for none, then the names).
 */
public class RSDCLSInfos implements RSDObject
{
	private Hashtable table;

	public Object getSrc()
	{
		return table;
	}

	public void setSrc(Object src)
	{
		table = (Hashtable) src;
	}

	public boolean manage() throws VersionException
	{
		return false;
	}

	public void save(DataOutputStream out) throws VersionException
	{
		try
		{
			if( table == null )
			{
				// A missing table is written as no entries, which load reads back as an empty
				// table.
				out.writeInt( 0 );
				return;
			}
			out.writeInt( table.size() );
			for( Enumeration keys = table.keys(); keys.hasMoreElements(); )
			{
				String key = (String) keys.nextElement();
				CLSInfo info = (CLSInfo) table.get( key );
				out.writeUTF( key );
				out.writeBoolean( info.isDoCls() );
				out.writeBoolean( info.isDenyAll() );
				String[] denied = info.getDeniedFld();
				// -1 keeps a null denied list apart from an empty one; load turns it back into
				// null.
				out.writeInt( denied == null ? -1 : denied.length );
				for( int i = 0; denied != null && i < denied.length; i++ )
					out.writeUTF( denied[i] );
			}
		}
		catch( Exception e )
		{
			// Every write failure reaches the caller as a VersionException.
			throw new VersionException( e );
		}
	}

	public Object load(DataInput in) throws VersionException
	{
		try
		{
			// An existing table is kept, so entries loaded here replace those with the same key
			// and leave others in place.
			if( table == null )
				table = new Hashtable();
			int count = in.readInt();
			for( int i = 0; i < count; i++ )
			{
				String key = in.readUTF();
				boolean doCls = in.readBoolean();
				boolean denyAll = in.readBoolean();
				int n = in.readInt();
				// For -1 the array stays null and the loop below runs zero times.
				String[] denied = n < 0 ? null : new String[n];
				for( int j = 0; j < n; j++ )
					denied[j] = in.readUTF();
				table.put( key, new CLSInfo( doCls, denyAll, denied ) );
			}
			return table;
		}
		catch( Exception e )
		{
			throw new VersionException( e );
		}
	}

	/** The info of the data set subRptName of report rptIndex, or null. */
	public CLSInfo getClsInfo(int rptIndex, String subRptName)
	{
		if( table == null )
			return null;
		// Found only when the index and name give exactly the key the entry was saved under.
		return (CLSInfo) table.get( RSDTools.getKey( rptIndex, subRptName ) );
	}

	public void clear()
	{
		if( table != null )
		{
			table.clear();
			// Dropping the table makes getClsInfo give null until setSrc or load, and load then
			// starts a new table.
			table = null;
		}
	}
}
