package jet.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is a mapping tables of page and acl-lists.
 * It can load-and-save acl map file.
 */

public class PageACL {
    /**
     * Maps an acl name to the page ids it may see.
     */
    Hashtable<String, int[]> content = new Hashtable<String, int[]>();  
    
    public static final String ANONYMOUSE="$$Anonymouse$$";
    public static final char SID_TOKEN ='|';
    
    /**
     * Constructor for the PageACL object
     */
    public PageACL() {
    }
    
    /**
     * Puts a acl list to the mapping table
     *
     * @param key  a acl name.
     * @param acl  a id array of pages.
     */
    public void put(String key, int[] acl) {
        content.put(key, acl);
    }
    
    /**
     * Gets a page id array by acl name.
     * Falls back to the anonymous entry if the acl name does not exist or has no pages.
     *
     * @param key  a acl name.
     * @return    a page id array.
     */
    public int[] get(String key) {
        int[] acl = content.get(key);
        // An empty page list is treated like a missing one. The result is still null when there is
        // no anonymous entry.
        if(acl==null||acl.length==0){
            acl = content.get(ANONYMOUSE);
        }
        return acl;
    }
    
    /**
     * Gets first found a page id array by acl group.
     * Falls back to the anonymous entry if no group-name exists or the found one has no pages.
     *
     * @param groups  a array of acl name.
     * @return    first found a page id array.
     */
    public int[] get(String[] groups) {
        // The first group that has an entry wins, even when its array is empty. In that case the
        // anonymous entry is used and later groups are not tried. Example: a→{} and b→{3} with
        // groups {a,b} gives the anonymous entry.
        int[] acl=null;
        for (int i=0; i<groups.length; i++) {
            acl= content.get(groups[i]);
            if (acl!= null) {
                break;
            }
        }
        if(acl==null||acl.length==0){
            acl = content.get(ANONYMOUSE);
        }
        return acl;
    }
    
    public Enumeration keys() {
        return content.keys();
    }
    
    public boolean containsKey(String key) {
        return content.containsKey(key);
    }
    
    public boolean isEmpty() {
        return content.isEmpty();
    }
    
    public void remove(String key) {
        content.remove(key);
    }
    
    /**
     * Reads a acl map table from a io stream.
     *
     * @param in  a io stream
     * @exception IOException
     */
    public void read(InputStream in) throws IOException {
        // Existing entries are dropped first. A header other than 0 then 1 leaves the table empty.
        content.clear();
        int version = readInt(in);
        int portal_version = readInt(in);
        if (version == 0 && portal_version == 1) {
            String name = readString(in);
            // Entries continue until readString returns null, which happens when the length read
            // is -1.
            while (name != null) {
                int size = readInt(in);
                int[] acl=new int[size];
                for (int i=0; i<acl.length; i++) {
                    acl[i]= readInt(in);
                }
                
                content.put(name, acl);
                
                name = readString(in);
            }
        }
    }
    
    /**
     * Reads four bytes big-endian, mirroring writeInt.
     */
    int readInt(InputStream in) throws IOException {
        int c1 = in.read();
        int c2 = in.read();
        int c3 = in.read();
        int c4 = in.read();
        return ((c1 << 24) | (c2 << 16) | (c3 << 8) | c4);
    }
    
    char readChar(InputStream in) throws IOException {
        int c1 = in.read();
        int c2 = in.read();
        return (char) ((c1 << 8) | c2);
    }
    
    /**
     * The format is an int length followed by that many two-byte big-endian chars, mirroring
     * writeString.
     */
    String readString(InputStream in) throws IOException {
        int size = readInt(in);
        if (size==-1) {
            return null;
        }
        char[] chars = new char[size];
        for (int i=0; i<chars.length; i ++) {
            chars[i] = readChar(in);
        }
        
        return new String(chars);
    }
    
    /**
     * Writes a acl map table to a io stream
     *
     * @param out  a io stream
     * @exception IOException
     */
    public void write(OutputStream out) throws IOException {
        
        // This header pair is the only one read accepts.
        int version          = 0;
        int PORTAL_FILE_VERSION = 1;
        writeInt(out, version);
        writeInt(out, PORTAL_FILE_VERSION);
        
        String key;
        for(Enumeration iter=content.keys(); iter.hasMoreElements(); ){
            key = (String)iter.nextElement();
            writeString(out, key);
            
            int[] acl =  content.get(key);
            writeInt(out, acl.length);
            for (int i=0; i<acl.length; i++) {
                writeInt(out, acl[i]);
            }
            
        }
    }
    
    void writeInt(OutputStream out, int value) throws IOException {
        out.write((value>>>24) & 0xff);
        out.write((value>>>16) & 0xff);
        out.write((value>>>8) & 0xff);
        // OutputStream.write(int) keeps only the low eight bits, so this byte needs no mask.
        out.write(value);
    }
    
    void writeChar(OutputStream out, char value) throws IOException {
        out.write((value>>>8) & 0xff);
        out.write(value);
    }
    
    void writeString(OutputStream out, String value) throws IOException {
        char[] chars = value.toCharArray();
        writeInt(out, chars.length);
        for (int i=0; i<chars.length; i ++) {
            writeChar(out, chars[i]);
        }
    }
    
}
