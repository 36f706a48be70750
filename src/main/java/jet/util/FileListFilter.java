/*
 * Filters names for directory listings by prefix and extension, case-sensitively. Either test is
 * skipped when its part is null.
 */
package jet.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names start with a prefix and end with an extension.
 */
public class FileListFilter implements FilenameFilter {
    private final String prefix;
    private final String extension;

    public FileListFilter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public boolean accept(File dir, String name) {
        // The dot is added here, so pass "txt" rather than ".txt". With "txt", "a.txt" matches and
        // "atxt" does not.
        return (prefix == null || name.startsWith(prefix))
                && (extension == null || name.endsWith("." + extension));
    }
}
