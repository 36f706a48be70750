/*
 * Keeps two kinds of value-to-text tables for one report run: the values the NLS bundle mapped,
 * filled by putSelfDefinedMapping, and the tables of data mapping files, each loaded on its first
 * lookup by getFieldBindNLSValue and then cached by file name. Both tables are guarded by the
 * manager's lock, which the writer also takes. writeFieldValueNLSManager and
 * readFieldValueNLSManager turn an array of managers into bytes and back in the same order, so a
 * reader must be given exactly what the writer produced.
 */
package jet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The national-language values of the fields of one report run: the values that the run's NLS
 * bundle mapped (self-defined mappings, recorded as the fields are made), and the values read
 * from the data mapping files that fields name (a properties file of value=text). Managers are
 * kept with a result file and read back with it.
 */
public class JFieldValueNLSManager {
    /**
     * Value to text as mapped by the NLS bundle; a later mapping of the same value replaces the
     * earlier one.
     */
    private final Hashtable selfDefined = new Hashtable();
    /** Mapping file name to its table (value to text). */
    private final Hashtable fileMappings = new Hashtable();

    /** Records a value mapped by the NLS bundle. */
    public synchronized void putSelfDefinedMapping(String value, String mapped) {
        // Hashtable takes no null key or value, so a pair with either one null is dropped instead
        // of throwing.
        if (value != null && mapped != null) {
            selfDefined.put(value, mapped);
        }
    }

    public boolean isContainSelfDefinedMapping() {
        return !selfDefined.isEmpty();
    }

    /**
     * The text of the value in the given data mapping file, or null if the file has none (or
     * can't be read). A file is read once.
     */
    public synchronized String getFieldBindNLSValue(String mappingFile, String value) {
        if (mappingFile == null || value == null) {
            return null;
        }
        Map table = (Map) fileMappings.get(mappingFile);
        // A file is read only on its first lookup, and its table is cached even when empty, so a
        // file that failed to load is not tried again while this manager lives.
        if (table == null) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(mappingFile)) {
                p.load(in);
            } catch (IOException e) {
                // an unreadable file maps nothing
            }
            // Copied into a plain Hashtable, so the cached table holds only the file's own entries
            // and is written and read back like any other table.
            table = new Hashtable(p);
            fileMappings.put(mappingFile, table);
        }
        return (String) table.get(value);
    }

    /**
     * Layout is the entry count as an int, then each key and value in modified UTF-8; writeUTF
     * throws if one string encodes to more than 65535 bytes.
     */
    private static void writeTable(Map table, DataOutputStream out) throws IOException {
        out.writeInt(table.size());
        for (Object o : table.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            out.writeUTF((String) e.getKey());
            out.writeUTF((String) e.getValue());
        }
    }

    /**
     * Reads what writeTable wrote, count first; a count of zero or less reads nothing. Entries go
     * into the given table, so callers pass a fresh one.
     */
    private static void readTable(Map table, DataInputStream in) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            table.put(key, in.readUTF());
        }
    }

    /** Writes the managers (their mappings) to the stream. */
    public static void writeFieldValueNLSManager(JFieldValueNLSManager[] managers, ByteArrayOutputStream baos)
            throws IOException {
        DataOutputStream out = new DataOutputStream(baos);
        // Stream layout is the number of managers, then for each its self-defined table, its
        // number of mapping files, and each file name followed by that file's table.
        out.writeInt(managers.length);
        for (int i = 0; i < managers.length; i++) {
            JFieldValueNLSManager m = managers[i];
            // Holding the manager's lock keeps putSelfDefinedMapping and getFieldBindNLSValue from
            // changing the tables mid-write, so each count written matches the entries after it.
            synchronized (m) {
                writeTable(m.selfDefined, out);
                out.writeInt(m.fileMappings.size());
                for (Enumeration e = m.fileMappings.keys(); e.hasMoreElements();) {
                    String file = (String) e.nextElement();
                    out.writeUTF(file);
                    writeTable((Map) m.fileMappings.get(file), out);
                }
            }
        }
        // Flushed but not closed, because baos stays with the caller.
        out.flush();
    }

    /** Reads managers written by writeFieldValueNLSManager. */
    public static JFieldValueNLSManager[] readFieldValueNLSManager(ByteArrayInputStream bais) throws IOException {
        DataInputStream in = new DataInputStream(bais);
        // The manager count comes first; the managers are rebuilt in the order they were written.
        JFieldValueNLSManager[] managers = new JFieldValueNLSManager[in.readInt()];
        for (int i = 0; i < managers.length; i++) {
            JFieldValueNLSManager m = new JFieldValueNLSManager();
            readTable(m.selfDefined, in);
            // Each file name becomes a cache key again with its table, so lookups on a read-back
            // manager don't go to disk for those files.
            for (int n = in.readInt(); n > 0; n--) {
                String file = in.readUTF();
                Hashtable table = new Hashtable();
                readTable(table, in);
                m.fileMappings.put(file, table);
            }
            managers[i] = m;
        }
        return managers;
    }
}
