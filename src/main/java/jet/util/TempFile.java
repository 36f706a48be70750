/*
 * Wraps File.createTempFile with a chosen folder, prefix and extension. createTempFolder builds on
 * createTempFile by swapping the new file for a folder of the same name.
 */
package jet.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Makes a new, empty file (or folder) of a unique name in a folder (the system's temporary folder when none
 * is given); the name starts with the prefix and ends with the extension (".tmp" by default).
 */
public class TempFile {
    private final String dir;
    private final String prefix;
    private final String extension;

    public TempFile(String dir, String prefix, String extension) {
        this.dir = dir;
        this.prefix = prefix;
        this.extension = extension;
    }

    public TempFile(String dir, String prefix) {
        this(dir, prefix, "tmp");
    }

    /** Makes the file; a folder that can't be written to fails with an UncheckedIOException. */
    public File createTempFile() {
        File folder = dir == null ? null : new File(dir);
        // Missing folders are made first; if that fails, File.createTempFile raises the error.
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        String p = prefix == null ? "" : prefix;
        // File.createTempFile rejects a prefix shorter than three characters, so "a" becomes
        // "a__".
        while (p.length() < 3) {
            p = p + "_";
        }
        // A null suffix makes File.createTempFile use ".tmp". A missing dot is added, so "xml"
        // becomes ".xml".
        String ext = extension == null || extension.length() == 0 ? null
                : extension.startsWith(".") ? extension : "." + extension;
        try {
            return File.createTempFile(p, ext, folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes a new, empty folder of a unique name the same way. */
    public File createTempFolder() throws IOException {
        File f = createTempFile();
        // The file is deleted and a folder is made under its name, so the name stays unique; if
        // either step fails, an exception is thrown.
        if (!f.delete() || !f.mkdir()) {
            throw new IOException("cannot make folder " + f);
        }
        return f;
    }
}
