/*
 * Entry points for loading a dialog. Reader requires a binary layout stream and a property stream,
 * loads the property entries for a dialog name and passes both to Reader.readDialog. It throws
 * GUIError when any step produces nothing. speedUp scans a property file and indexes each name
 * prefix to the byte offset of the line where it starts.
 */
package dalvania;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import jet.JResource;
import jet.Resource;
import jet.log.JRLogger;

public class JGUIReader {
    private static JRLogger logger = JRLogger.getLogger(JGUIReader.class.getName());

    public static final String FILEEXT = ".jdl";
    public static final String DEF_FILEPATH = "resource/dialog/";

    /**
     * A name is the text before the first '_' on a non-empty, non-'#' line with '_' past position
     * 0. An entry is written only when the name differs from the previous line's name, so a name
     * that reappears later is overwritten with the later offset. For example, "# c" advances
     * position to 4 with a one-character separator, so a following "ab_x=1" records ab at 4.
     */
    public static Hashtable speedUp(URL url) {
        Hashtable ht = null;
        InputStream is = null;
        try {
            is = url.openStream();
            if (is != null) {
                ht = new Hashtable();
                BufferedReader dis = new BufferedReader(new InputStreamReader(is, Resource.ENCONDING));
                String line, name = "", lineSeparator = System.getProperty("line.separator");
                long position = 0;;
                while((line = dis.readLine()) != null) {
                    if (line.length() > 0 && line.charAt(0) != '#') {
                        int idx = line.indexOf('_');
                        if (idx > 0) {
                            String newName = line.substring(0, idx);
                            if (!newName.equals(name)) {
                                name = newName;
                                ht.put(name, new Long(position));
                            }
                        }
                    }
                    // Offsets count the platform line separator and the default charset's bytes
                    // for each line, including comment and blank lines.
                    position += (line.concat(lineSeparator).getBytes().length);
                }
            }
        } catch (IOException ie) {
            if (logger.isErrorEnabled()) {
                logger.error("", ie);
            }
            // A read error yields null rather than a partial index.
            ht = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ce) {
                }
            }
        }
        return ht;
    }

    public static JGUIReg Reader(InputStream ldf, InputStream pf, String ln,
                                 Container cont) {
        JGUIReg jgr = null;
        String resErr = null;
        if (ldf != null && pf != null) {
            Hashtable pt = PropTable.load(ln, pf);
            if (pt != null)
                jgr = Reader.readDialog(ldf, cont, pt);
            else
                resErr = JResource.getDebug(2090000, ln);
        }
        else {
            // If both streams are null, the property-stream message is used because it is assigned
            // last.
            if (ldf == null)
                resErr = JResource.getDebug(2090001);
            if (pf == null)
                resErr = JResource.getDebug(2090002);
        }
        // Also reached when readDialog returns null or the property table is empty.
        if (jgr == null)
           throw new GUIError(JResource.getDebug(2090003) +
                              (resErr != null ? resErr : JResource.getDebug(2090004)));
        return jgr;
    }
}
