/*
 * RandomAccessFile that also serves as RandomInputable; the file class already supplies the
 * interface's other methods.
 */
package jet.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A random access file that can be read as RandomInputable.
 */
public class RAFile extends RandomAccessFile implements RandomInputable {
    public RAFile(String name, String mode) throws FileNotFoundException {
        super(name, mode);
    }

    public RAFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public long getPosition() throws IOException {
        // The position is the file pointer, which reads and seek move.
        return getFilePointer();
    }
}
