/*
 * Thin wrapper over a log4j Logger that adds keyed messages and an indentation prefix. Every level
 * method funnels into one of two private log methods. These check the level before building the
 * text, so a message is built only when it will be written, and they prepend the current prefix.
 * indent and deIndent keep a tag stack in step with the prefix, two spaces per open tag. The stack
 * and prefix belong to each instance, and getDSLog makes a new instance on every call, so nesting
 * is not shared between callers that ask for the same name.
 */
package jet.dataengine.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.mirevo.util.JRLog;

/**
 * The log of the data engine. Each DSLog hands on to the log4j logger of its name. Messages
 * named by a numeric key are written as "DSE" and the key, followed by their arguments;
 * indent/deIndent nest the debug output of a dump under a tag.
 */
public class DSLog {
    private final Logger logger;
    private final List indents = new ArrayList();
    /**
     * Always two spaces per entry in indents; prepended to every message.
     */
    private String prefix = "";

    protected DSLog(String name) {
        logger = Logger.getLogger(name);
    }

    /**
     * Returns a fresh instance each time; log4j hands back the same Logger for the same name, but
     * the indentation state is not shared.
     */
    public static DSLog getDSLog(String name) {
        return new DSLog(name);
    }

    /** Whether the ad hoc dump output is on; the product log (JRLog) decides. */
    public static boolean isAdhoc() {
        return JRLog.isAd();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return logger.isEnabledFor(Level.WARN);
    }

    public boolean isErrorEnabled() {
        return logger.isEnabledFor(Level.ERROR);
    }

    /** Writes a keyed message: its key and its arguments. */
    public static String message(int key, Object[] args) {
        // Example: key 12 with args {"a", 3} gives "DSE12: a, 3"; null or empty args give just
        // "DSE12".
        StringBuffer sb = new StringBuffer("DSE").append(key);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(args[i]);
            }
        }
        return sb.toString();
    }

    private void log(Level level, Object message, Throwable t) {
        // Checked before concatenation, so disabled levels cost no string building.
        if (logger.isEnabledFor(level)) {
            logger.log(level, prefix + message, t);
        }
    }

    private void log(Level level, int key, Object[] args, Throwable t) {
        if (logger.isEnabledFor(level)) {
            logger.log(level, prefix + message(key, args), t);
        }
    }

    public void error(int key) { log(Level.ERROR, key, null, null); }
    public void error(int key, Object[] args) { log(Level.ERROR, key, args, null); }
    public void error(int key, Throwable t) { log(Level.ERROR, key, null, t); }
    public void error(int key, Object[] args, Throwable t) { log(Level.ERROR, key, args, t); }
    public void error(Object message) { log(Level.ERROR, message, null); }
    public void error(Object message, Throwable t) { log(Level.ERROR, message, t); }

    public void warn(int key) { log(Level.WARN, key, null, null); }
    public void warn(int key, Object[] args) { log(Level.WARN, key, args, null); }
    public void warn(int key, Throwable t) { log(Level.WARN, key, null, t); }
    public void warn(int key, Object[] args, Throwable t) { log(Level.WARN, key, args, t); }
    public void warn(Object message) { log(Level.WARN, message, null); }
    public void warn(Object message, Throwable t) { log(Level.WARN, message, t); }

    public void info(int key) { log(Level.INFO, key, null, null); }
    public void info(int key, Object[] args) { log(Level.INFO, key, args, null); }
    public void info(int key, Throwable t) { log(Level.INFO, key, null, t); }
    public void info(int key, Object[] args, Throwable t) { log(Level.INFO, key, args, t); }
    public void info(Object message) { log(Level.INFO, message, null); }
    public void info(Object message, Throwable t) { log(Level.INFO, message, t); }

    /** A keyed summary line (timings and the like), written at info level. */
    public void outline(int key) { log(Level.INFO, key, null, null); }
    public void outline(int key, Object[] args) { log(Level.INFO, key, args, null); }

    public void debug(Object message) { log(Level.DEBUG, message, null); }
    public void debug(Object message, Throwable t) { log(Level.DEBUG, message, t); }
    public void debug(int key, Object[] args) { log(Level.DEBUG, key, args, null); }

    /** Keyed debug output meant for readers outside the engine. */
    public void externalDebug(int key) { log(Level.DEBUG, key, null, null); }
    public void externalDebug(int key, Object[] args) { log(Level.DEBUG, key, args, null); }
    public void externalDebug(int key, Object[] args, Throwable t) { log(Level.DEBUG, key, args, t); }

    /** Starts a nested block of output under the tag. */
    public synchronized void indent(String tag) {
        indents.add(tag);
        // Synchronized with deIndent so the tag stack and the prefix change together.
        prefix = prefix + "  ";
    }

    /** Ends the innermost block opened under the tag (and any opened inside it). */
    public synchronized void deIndent(String tag) {
        // lastIndexOf picks the innermost open block with this tag; an unknown tag changes
        // nothing.
        int i = indents.lastIndexOf(tag);
        if (i < 0) {
            return;
        }
        // Pops the tag and every tag opened after it; e.g. tags [a,b,c] closed at b leave [a].
        while (indents.size() > i) {
            indents.remove(indents.size() - 1);
        }
        // Cuts the prefix back to two spaces per remaining tag; Math.min keeps the substring end
        // within the string.
        prefix = prefix.substring(0, Math.min(prefix.length(), 2 * indents.size()));
    }
}
