/*
 * Holds static settings for the resource readers. The encoding constant names ISO 8859-1, and the
 * thread flag, being static, applies to the whole process.
 */
package jet;

/**
 * Settings shared by the resource readers.
 */
public class Resource {
    /** The encoding of the resource text files (one byte a character, so offsets are bytes). */
    public static final String ENCONDING = "8859_1";

    private static boolean singleThread;

    /** Whether the engine runs in a single thread. */
    public static void setSingleThread(boolean flag) {
        singleThread = flag;
    }
}
