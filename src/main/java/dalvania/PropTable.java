/*
 * Reads key=value property entries for one dialog and serves them as text and rectangles. load
 * keeps only the lines that start with the dialog name plus '_', strips that prefix to form the
 * key, then closes the stream. getString expands \t and \n escapes, and getRectangle parses four
 * comma-separated ints. Both return defaults for missing keys, logging only at debug level.
 */
package dalvania;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import jet.JResource;
import jet.Resource;
import jet.log.JRLogger;

class PropTable {
    private static JRLogger logger = JRLogger.getLogger(PropTable.class.getName());

    /**
     * Returns null when no line matches the prefix, which JGUIReader treats as failure.
     */
    static Hashtable load(String ln, InputStream pin) {
        Hashtable ret = null;
        try {
            StringBuffer str = new StringBuffer();
            str.append(ln);str.append('_');
            Hashtable table = readEntries(str.toString(), pin);
            ret = table.size() > 0 ? table : null;
            pin.close();
        }
        catch(java.io.IOException e) {
            // Only the message of the IOException is kept in the GUIError.
            throw new GUIError(e.getMessage());
        }
        return ret;
    }

    private static Hashtable readEntries(String prefix, InputStream pin)
    throws IOException {
        boolean loadCorrect = false;
        String strline = null;
        final int preflen = prefix.length();
        Hashtable table = new Hashtable();
        // The JDK no longer has Runtime.getLocalizedInputStream; the decoding is done by the
        // reader below, so the stream is used as it is and only a distinct wrapper is closed.
        InputStream lin = pin;
        BufferedReader bin = new BufferedReader(new InputStreamReader(lin, Resource.ENCONDING));
        // the entries with the prefix are read as one contiguous block
        while( (strline=bin.readLine()) != null)
            if(strline.startsWith(prefix)) {
                loadCorrect = true;
                // Each matching line must contain '='; without it indexOf gives -1 and substring
                // throws.
                int eqIdx = strline.indexOf('=');
                table.put(strline.substring( preflen, eqIdx),
                          strline.substring( eqIdx+1 ));//key, value
            }
            else
                if(loadCorrect) break;
        if(!lin.equals(pin))
            lin.close();
        return table;
    }

    static String getString(String key, Hashtable table) {
        String str = (String)table.get(key);
		if (logger.isDebugEnabled() && str == null)
			logger.error(JResource.getDebug(2090005, key));
        // A missing key yields "" so callers never receive null.
        if(str==null)
            str = "";
        else
            if(str.indexOf("\\t") != -1 || str.indexOf("\\n") != -1)
                str = unescape(str);
        return str;
    }

    /**
     * Walks each backslash in turn. Backslash-n becomes newline and backslash-t becomes tab; any
     * other backslash is kept, and the character after it is copied unchanged. Trace for a,
     * backslash, t, b: idx 1, "a" appended, 't' gives a tab, begIdx 3, "b" appended, giving
     * "a<TAB>b". A trailing backslash switches on 0 and is kept.
     */
    static String unescape(String str) {
        int begIdx = 0, idx, i1;
        StringBuffer o_s = new StringBuffer();
        while ( (idx = str.indexOf('\\', begIdx)) != -1) {
            o_s.append(str.substring(begIdx, idx));
            begIdx = ++idx;
            switch (idx < str.length() ? str.charAt(idx) : 0) {
                case 'n':
                    i1 = (int) '\n';
                    break;
                case 't':
                    i1 = (int) '\t';
                    break;
                default:
                    o_s.append('\\');
                    continue;
            }
            o_s.append((char) i1);
            begIdx++;
        }
        o_s.append(str.substring(begIdx));

        return o_s.toString();
    }

    /**
     * Parses "x,y,width,height". For example, "10,20,300,40" gives Rectangle(10,20,300,40). A
     * missing key gives an all-zero Rectangle. An unparsable token leaves 0 in its slot, fewer
     * than four tokens leave trailing zeros, and tokens past the fourth are ignored.
     */
    static Rectangle getRectangle(String key, Hashtable table) {
        String str =  (String)table.get(key);
        if (str == null) {
			if (logger.isDebugEnabled() && str == null)
				logger.error(JResource.getDebug(2090005, key));
            return new Rectangle();
        }
        StringTokenizer st = new StringTokenizer(str, ",");
        int nums[] = new int[] { 0, 0, 0, 0 };
        boolean parsed = true;
        int i = 0;
        while (st.hasMoreTokens() && i < 4) {
            try {
                //Integer.parseInt cannot handle long numbers.
                nums[i] = Integer.parseInt(st.nextToken());
            }
            catch (NumberFormatException e) {
                parsed = false;
            }
            i++;
        }
        // i counts tokens consumed, including unparsable ones, so only a short list fails this
        // check.
        if (i != 4)
            parsed = false;
        if (logger.isDebugEnabled() && !parsed)
            logger.error(JResource.getDebug(2090006, key));

        return new Rectangle(nums[0], nums[1], nums[2], nums[3]);
    }
}
