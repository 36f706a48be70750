/*
 * Filters names by suffix regardless of case, optionally only in one given folder.
 */
package jet.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files of a folder whose names end with a suffix (case ignored).
 */
public class Filter implements FilenameFilter {
    private final File dir;
    private final String suffix;

    public Filter(File dir, String suffix) {
        this.dir = dir;
        // The suffix is lower-cased once here, so a null suffix throws. A null folder accepts
        // names from any folder.
        this.suffix = suffix.toLowerCase();
    }

    public boolean accept(File d, String name) {
        return (dir == null || dir.equals(d)) && name.toLowerCase().endsWith(suffix);
    }
}
