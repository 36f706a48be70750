/*
 * One shared appender, created by getMemoryAppender, keeps a Vector of error events for each
 * registered NDC. append keeps an event of level ERROR or above under its NDC, cut at the run
 * separator. An event whose NDC is not registered is dropped. Registering, reading and releasing
 * by the same NDC string decide how long the errors are kept.
 */
package jet.log;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import jet.rptengine.JEngineInitializer;

/**
 * Keeps the errors logged by each registered engine in memory, by the engine's NDC, until the
 * engine is released; the engine reads them back for its status.
 */
public class JRMemoryAppender extends AppenderSkeleton {
    private static JRMemoryAppender memoryAppender;
    private final Hashtable errors = new Hashtable();

    public static synchronized JRMemoryAppender getMemoryAppender() {
        // Lazy creation under the class lock, so concurrent callers all get the same instance.
        if (memoryAppender == null) {
            memoryAppender = new JRMemoryAppender();
        }
        return memoryAppender;
    }

    /** Starts keeping the errors logged under the given NDC. */
    public void registerEngine(String ndc) {
        // Registering again keeps the errors already gathered instead of starting a new list.
        if (ndc != null && !errors.containsKey(ndc)) {
            errors.put(ndc, new Vector());
        }
    }

    /** Drops the errors kept under the given NDC. */
    public void releaseEngine(String ndc) {
        if (ndc != null) {
            errors.remove(ndc);
        }
    }

    /** The JRLoggingEvents kept under the given NDC, or null if it is not registered. */
    public Vector getErrorsByID(String ndc) {
        return ndc == null ? null : (Vector) errors.get(ndc);
    }

    protected void append(LoggingEvent event) {
        // Events below ERROR, such as warnings, are never kept.
        if (!event.getLevel().isGreaterOrEqual(Level.ERROR)) {
            return;
        }
        String ndc = event.getNDC();
        // a run tags its log "engine*run" (JEngineInitializer): its errors are the engine's
        if (ndc != null && ndc.indexOf(JEngineInitializer.IDSeperator) != -1) {
            // Example: an NDC made of "E", the separator and "R" is kept under "E", so every run
            // of an engine reports to the engine's list.
            ndc = ndc.substring(0, ndc.indexOf(JEngineInitializer.IDSeperator));
        }
        Vector v = ndc == null ? null : (Vector) errors.get(ndc);
        if (v != null) {
            // Each event is stored as a JRLoggingEvent copy.
            v.addElement(new JRLoggingEvent(event));
        }
    }

    public void close() {
        // Drops the registrations too, so after close errors are dropped until an engine registers
        // again.
        errors.clear();
    }

    public boolean requiresLayout() {
        return false;
    }
}
