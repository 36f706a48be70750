/*
 * Holds the sub report set entries of a result data file as a Vector of RSDRptInfo and writes or
 * reads them as one section. Each name and id may be null and goes out as a flag before the
 * string, while manage prepares nothing. writeText and readText carry that flag-then-string form
 * for other classes of the package.
 */
package jet.ie;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The index section of a result data file: the RSDRptInfo of each sub report set, by which
 * RSDLoadControler.getIndex finds the report set a sub report maps to. Layout: an int count (-1
 * for no list), then per entry the parent index, report name, view name, id and set index.
 */
public class RSDIndexInfo implements RSDObject
{
	private Vector infos;

	public Object getSrc()
	{
		return infos;
	}

	public void setSrc(Object src)
	{
		infos = (Vector) src;
	}

	public boolean manage() throws VersionException
	{
		return false;
	}

	public void save(DataOutputStream out) throws VersionException
	{
		try
		{
			if( infos == null )
			{
				// -1 lets load tell a missing list, read back as null, from an empty one.
				out.writeInt( -1 );
				return;
			}
			out.writeInt( infos.size() );
			for( int i = 0; i < infos.size(); i++ )
			{
				RSDRptInfo info = (RSDRptInfo) infos.get( i );
				out.writeInt( info.getPIndex() );
				writeText( out, info.getRptName() );
				writeText( out, info.getViewName() );
				writeText( out, info.getId() );
				out.writeInt( info.getSIndex() );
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
			int count = in.readInt();
			if( count < 0 )
			{
				infos = null;
				return null;
			}
			infos = new Vector( count );
			for( int i = 0; i < count; i++ )
			{
				int pIndex = in.readInt();
				String rptName = readText( in );
				String viewName = readText( in );
				String id = readText( in );
				// The set index is read last, matching its place in save, after the parent index,
				// names and id.
				infos.add( new RSDRptInfo( pIndex, rptName, viewName, id, in.readInt() ) );
			}
			return infos;
		}
		catch( Exception e )
		{
			throw new VersionException( e );
		}
	}

	static void writeText(DataOutputStream out, String s) throws java.io.IOException
	{
		// A null string writes only a false flag; anything else writes true and the UTF text.
		out.writeBoolean( s != null );
		if( s != null )
			out.writeUTF( s );
	}

	static String readText(DataInput in) throws java.io.IOException
	{
		return in.readBoolean() ? in.readUTF() : null;
	}
}
