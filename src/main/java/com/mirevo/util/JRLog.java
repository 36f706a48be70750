/*
 * A static front over one log4j logger: every public trace, error and print call maps its numeric
 * level to a log4j Level. Each call then goes through one of two private log methods, which check
 * that the level is on before building any text. Messages get a prefix of two spaces per open
 * indent block, kept with the tag list in static state shared by every thread. A Throwable passed
 * where the message or arguments go is moved to the exception slot.
 */
package com.mirevo.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The engine's static log. It hands on to the log4j logger "com.mirevo.util.JRLog".
 * <p>
 * Error levels: 1 fatal, 2 error, 3 warning. Trace levels 1 to 6 grow finer: 1 and 2 are
 * written at INFO, 3 and 4 at DEBUG, 5 and 6 at TRACE. A message named by a numeric code is
 * written as the code followed by its arguments. indent/deIndent nest the output under a tag;
 * print writes the ad hoc (TRACE level) dump lines.
 */
public class JRLog {
    private static final Logger logger = Logger.getLogger(JRLog.class.getName());
    private static final List indents = new ArrayList();
    private static String prefix = "";

    /** The log4j level that a trace level is written at. */
    public static Level traceLevel(int level) {
        // Levels 0 and below also map to INFO and anything above 6 to TRACE, so out-of-range
        // numbers never fail.
        if (level <= 2) {
            return Level.INFO;
        }
        return level <= 4 ? Level.DEBUG : Level.TRACE;
    }

    /** The log4j level that an error level is written at. */
    public static Level errorLevel(int level) {
        // Level 0 or less counts as fatal, and anything from 3 up as a warning.
        if (level <= 1) {
            return Level.FATAL;
        }
        return level == 2 ? Level.ERROR : Level.WARN;
    }

    public static boolean isTrace(int level) {
        return logger.isEnabledFor(traceLevel(level));
    }

    public static boolean isError(int level) {
        return logger.isEnabledFor(errorLevel(level));
    }

    /** Whether the ad hoc dump output (print) is on: the log is at TRACE level or finer. */
    public static boolean isAd() {
        return logger.isEnabledFor(Level.TRACE);
    }

    /** A coded message: the code, then its arguments (an Object[] gives one each). */
    public static String message(int code, Object args) {
        // Code 1201 with {"emp", 3} gives "1201: emp, 3", a single "x" gives "1201: x", and null
        // or an empty array gives just "1201".
        StringBuffer sb = new StringBuffer().append(code);
        if (args instanceof Object[]) {
            Object[] a = (Object[]) args;
            for (int i = 0; i < a.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(a[i]);
            }
        } else if (args != null) {
            sb.append(": ").append(args);
        }
        return sb.toString();
    }

    private static void log(Level level, Object message, Throwable t) {
        if (logger.isEnabledFor(level)) {
            // A lone Throwable given as the message is logged with its stack trace, with its
            // toString as the text.
            if (t == null && message instanceof Throwable) {
                t = (Throwable) message;
                message = t.toString();
            } else if (message instanceof Object[]) {
                // An array message is shown through Arrays.asList, so its elements print as a list
                // instead of an array identity.
                message = java.util.Arrays.asList((Object[]) message);
            }
            // The indent prefix becomes part of the message text, so it appears after whatever
            // fields the layout writes first.
            logger.log(level, prefix + message, t);
        }
    }

    private static void log(Level level, int code, Object args, Throwable t) {
        if (logger.isEnabledFor(level)) {
            // A Throwable given as the arguments becomes the logged exception, and the message
            // keeps only the code.
            if (t == null && args instanceof Throwable) {
                t = (Throwable) args;
                args = null;
            }
            logger.log(level, prefix + message(code, args), t);
        }
    }

    public static void trace(int level, Object message) { log(traceLevel(level), message, null); }
    public static void trace(int level, Object message, Throwable t) { log(traceLevel(level), message, t); }
    public static void trace(int level, int code) { log(traceLevel(level), code, null, null); }
    public static void trace(int level, int code, Object args) { log(traceLevel(level), code, args, null); }
    public static void trace(int level, int code, Object args, Throwable t) { log(traceLevel(level), code, args, t); }

    public static void error(int level, Object message) { log(errorLevel(level), message, null); }
    public static void error(int level, Object message, Throwable t) { log(errorLevel(level), message, t); }
    public static void error(int level, int code) { log(errorLevel(level), code, null, null); }
    public static void error(int level, int code, Object args) { log(errorLevel(level), code, args, null); }
    public static void error(int level, int code, Object args, Throwable t) { log(errorLevel(level), code, args, t); }

    /** Writes an ad hoc dump line. */
    public static void print(Object message) { log(Level.TRACE, message, null); }

    /** Starts a nested block of output under the tag. */
    public static synchronized void indent(String tag) {
        indents.add(tag);
        // Each open block adds two spaces, and the tag list records which tag opened each level.
        prefix = prefix + "  ";
    }

    /** Ends the innermost block opened under the tag (and any opened inside it). */
    public static synchronized void deIndent(String tag) {
        // Searching from the end finds the innermost block with this tag; an unknown tag changes
        // nothing.
        int i = indents.lastIndexOf(tag);
        if (i < 0) {
            return;
        }
        // Drops that block and every block opened after it, so with tags a, b, c open,
        // deIndent("b") leaves only a.
        while (indents.size() > i) {
            indents.remove(indents.size() - 1);
        }
        // The prefix is cut back to two spaces per remaining block; in that example, from six
        // spaces to two.
        prefix = prefix.substring(0, Math.min(prefix.length(), 2 * indents.size()));
    }
}
