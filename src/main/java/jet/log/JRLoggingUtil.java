/*
 * Static wrappers over log4j's per-thread NDC stack and the root logger's appenders. setNDC leaves
 * at most one entry on the current thread's stack. configLog adds a file appender that appends to
 * the file instead of truncating it.
 */
package jet.log;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

import com.mirevo.util.JRPatternLayout;

/**
 * The nested diagnostic context (NDC) that tags the log output of one engine run, and the log
 * file setting.
 */
public class JRLoggingUtil {
    /** The context of the current thread, or null. */
    public static String getNDC() {
        return NDC.get();
    }

    /** Replaces the context of the current thread. */
    public static void setNDC(String ndc) {
        // Clearing first keeps the stack one entry deep, so getNDC then returns exactly ndc; a
        // null ndc leaves the stack empty.
        NDC.clear();
        if (ndc != null) {
            NDC.push(ndc);
        }
    }

    public static void removeNDC() {
        NDC.clear();
    }

    /** Writes all logging (also) to the given file; false if it can't be opened. */
    public static boolean configLog(String fileName) {
        try {
            // Each call adds a further appender, so calling it twice with the same file writes
            // every message twice.
            Logger.getRootLogger().addAppender(new FileAppender(new JRPatternLayout(), fileName, true));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
