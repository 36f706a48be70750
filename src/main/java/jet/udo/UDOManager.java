/*
 * Keeps one static table of UDODesc keyed by type name, filled by RegisterUDO and read by getUDO.
 * Both methods are synchronized on the class, so a lookup never sees a registration half done. A
 * later file that repeats a name replaces the earlier type.
 */
package jet.udo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The user defined object types the engine knows, read from a udo.ini file. Each line of the file
 * names one type: name = creator class, result class, render class.
 */
public class UDOManager {

	private static final Hashtable udos = new Hashtable();

	/**
	 * Reads the types of the file, adding them to (or replacing) those known. A line without three
	 * class names is skipped.
	 */
	public static synchronized void RegisterUDO(String iniFile) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(iniFile);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Splits on commas only, and StringTokenizer skips empty pieces, so "A,,B" gives two
			// tokens and that line is dropped, as is one with four class names.
			StringTokenizer st = new StringTokenizer(p.getProperty(name), ",");
			if (st.countTokens() != 3) {
				continue;
			}
			udos.put(name.trim(), new UDODesc(name.trim(), st.nextToken().trim(), st.nextToken().trim(),
					st.nextToken().trim()));
		}
	}

	/** The type of that name, or null when none is registered. */
	public static synchronized UDODesc getUDO(String name) {
		// The null check is needed because Hashtable.get throws on a null key.
		return name == null ? null : (UDODesc) udos.get(name);
	}
}
