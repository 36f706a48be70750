package jet.util;

import java.io.File;

/**
 * The licence file of a report home.
 */
public class rpRW {
    /** The licence file, relative to the report home. */
    public static final String FILE_PATH = "bin" + File.separator + "jslc.dat";
}
