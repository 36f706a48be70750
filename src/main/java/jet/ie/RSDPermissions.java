/*
 * Keeps a table that maps integer permission ids to arrays of names, and reads or writes it in a
 * binary layout: an entry count, then for each entry the key, a name count and each name as
 * modified UTF-8. load fills the table already given by setSrc, so setSrc must come first.
 */
package jet.ie;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class RSDPermissions implements RSDObject
{
	private Hashtable permissionTable;
	
	public Object getSrc()
	{
		return permissionTable;
	}
	
	/**
	 * Any read error, including end of stream, is wrapped in VersionException, and entries read
	 * before it stay in the table.
	 */
	public Object load(DataInput in) throws VersionException
	{
		try
		{
			int key;
			int nameCount;
			int len = in.readInt();

			for(int i = 0; i < len; i++)
			{
				key = in.readInt();
				
				nameCount = in.readInt();
				String[] names = new String[nameCount];
				int j = 0;
						
				for(; j < nameCount; j++)
				{
					
					names[j] = in.readUTF();
					 
				}
			
				// A repeated key replaces the names stored earlier.
				permissionTable.put(new Integer(key),names);
			}
			
			return permissionTable;
		}
		catch (Exception exception)
		{
			throw new VersionException(exception);
		}
	}

	public boolean manage() throws VersionException
	{
		return false;
	}

	public void save(DataOutputStream out) throws VersionException
	{
		try
		{	
			Enumeration keys = permissionTable.keys();
	
			// The count goes first so load knows how many entries to read.
			out.writeInt(permissionTable.size());		
			
			while(keys.hasMoreElements())
			{
				Integer ikey = (Integer)keys.nextElement();
				int key = ikey.intValue();
				out.writeInt(key);
				String[] names = (String[])permissionTable.get(ikey);
				out.writeInt(names.length);
				
				for(int i = 0; i < names.length; i++)
				{
					out.writeUTF(names[i]);
				}
			}
		}
		catch (Exception exception)
		{
			throw new VersionException(exception);
		}
	}
	
	public void setSrc(Object src)
	{	
		permissionTable = (Hashtable)src;
	}
	
	public String[] getPermissionNames(int idPermission)
	{
		String[] output = null;
		
		if(permissionTable != null)
		{
			
			// Gives null when there is no table or the id is absent.
			output = (String[])permissionTable.get(new Integer(idPermission));
		}
		
		return output;
			
	}
	
	public void clear()
	{
		if(permissionTable != null)
		{
			permissionTable.clear();
			// After this, lookups return null until setSrc supplies a new table.
			permissionTable = null;
		}
	}
	

}
