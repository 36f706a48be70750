/*
 * Holds field-value NLS managers keyed by strings that combine a user and a locale. load reads an
 * int length, parses that many bytes into a manager array, then reads an int count and that many
 * UTF keys, pairing key i with manager i. save writes a block length, the serialized managers, the
 * key count and the keys. getNLSManager rebuilds the length-prefixed key for its lookup.
 */
package jet.ie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.util.JFieldValueNLSManager;

public class RSDNlsManager implements RSDObject{
    private Hashtable table;
    
    public Object getSrc(){
        return table;
    }

    /**
     * Keys are matched to managers by position, and entries go into the existing table when there
     * is one.
     */
    public Object load(DataInput input) throws VersionException{
    	try {
	        int len = input.readInt();
	        byte[] buf = new byte[len];
	        input.readFully(buf);
			JFieldValueNLSManager[] managers = null; 
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			managers = JFieldValueNLSManager.readFieldValueNLSManager(bais);
			if(table == null)
			    table = new Hashtable();
			
			int size = input.readInt();
			String key;
			for(int i = 0; i < size; i++){
			    key = input.readUTF();
				table.put(key, managers[i]);
			}     
			return table;			
		} catch (Exception e) {
			throw new VersionException(e);
		}
    }
    
    public JFieldValueNLSManager getNLSManager(String users, String locale){
        JFieldValueNLSManager mng = null;
		if(table != null){
	        // For example, user "admin" and locale "en" give "5admin2en"; the result is null when
	        // the table is empty or was cleared.
	        String key = users.length() + users + locale.length() + locale;
	        mng = (JFieldValueNLSManager)table.get(key);
		}
		return mng;        
    }


    public boolean manage() throws VersionException {
        return false;
    }

    public void save(DataOutputStream output) throws VersionException {
    	try {
    	    Collection co = table.values();
    	    Object[] managers = null;
    	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	    managers = new JFieldValueNLSManager[co.size()];
			co.toArray((JFieldValueNLSManager[])managers);
			JFieldValueNLSManager.writeFieldValueNLSManager((JFieldValueNLSManager[])managers, baos);
			
	        // The length prefix lets load read the whole manager block with a single readFully
	        // before parsing it.
	        output.writeInt(baos.size());
	        output.write(baos.toByteArray());
		    Enumeration keys = table.keys();
		    //write hashmap as an array
		    output.writeInt(table.size());
			while(keys.hasMoreElements())
			    output.writeUTF((String)keys.nextElement());		       			
		} catch (Exception e) {
			throw new VersionException(e);
		}
    }

    public void setSrc(Object src) {
        this.table = (Hashtable)src;
    }
    
    public void clear(){
        if(table != null){
            table.clear();
            // After this, getNLSManager returns null until load runs again.
            table = null;
        }
    }
}
