/*
 * Plugs into log4j through a LoggerFactory, so that log4j creates a JRLogger for any name it does
 * not know yet. A name that already has a plain logger gets a proxy JRLogger whose parent is that
 * logger. The keyed methods turn a numeric key and its arguments into text with JRLog.message, but
 * only when the level is enabled. They then take the ordinary log4j log path, so levels and
 * appenders work as for any other logger.
 */
package jet.log;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

import com.mirevo.util.JRLog;

/**
 * A log4j logger with the engine's keyed messages: a message named by a numeric key is written
 * as the key followed by its arguments.
 */
public class JRLogger extends Logger {
    /**
     * Passed on every getLogger call, so whichever name reaches log4j first through this class is
     * created as a JRLogger.
     */
    private static final LoggerFactory factory = new LoggerFactory() {
        public Logger makeNewLoggerInstance(String name) {
            return new JRLogger(name);
        }
    };

    protected JRLogger(String name) {
        super(name);
    }

    /**
     * The logger of the name. When the name already has a plain log4j logger (one a log4j
     * configuration made first), a JRLogger that hands on to it is given.
     */
    public static JRLogger getLogger(String name) {
        // Returns the existing logger of the name, or asks the factory for a new one.
        Logger logger = Logger.getLogger(name, factory);
        if (logger instanceof JRLogger) {
            return (JRLogger) logger;
        }
        // The proxy is never put into the repository, and a new one is made on each call. With no
        // level or appenders of its own, it takes its effective level and its output from the
        // wrapped parent through log4j's parent walk.
        JRLogger proxy = new JRLogger(name);
        proxy.parent = logger;
        proxy.repository = logger.getLoggerRepository();
        return proxy;
    }

    public static JRLogger getLogger(Class cls) {
        return getLogger(cls.getName());
    }

    /**
     * Sets the level of all logging: 0 or less writes errors and warnings only, 1 to 6 the
     * trace levels of JRLog up to that one.
     */
    public static void setDebugLevel(int level) {
        // Example: a level of 0 or -1 sets WARN, so only warnings and more severe messages pass; a
        // level of 3 sets whatever JRLog.traceLevel(3) returns.
        getRootLogger().setLevel(level <= 0 ? Level.WARN : JRLog.traceLevel(level));
    }

    /** Whether the root logger writes to the console or to a file. */
    public static boolean hasConsoleOrFileAppender() {
        // Only the root logger's own appenders are checked; appenders on named loggers do not
        // count.
        for (Enumeration e = getRootLogger().getAllAppenders(); e.hasMoreElements();) {
            Appender a = (Appender) e.nextElement();
            if (a instanceof ConsoleAppender || a instanceof FileAppender) {
                return true;
            }
        }
        return false;
    }

    public boolean isErrorEnabled() {
        return isEnabledFor(Level.ERROR);
    }

    public boolean isFatalEnabled() {
        return isEnabledFor(Level.FATAL);
    }

    private void log(Level level, int key, Object[] args, Throwable t) {
        // The check comes first, so the message text is only built when it will be written.
        if (isEnabledFor(level)) {
            log(level, JRLog.message(key, args), t);
        }
    }

    /**
     * The short forms pass null arguments, and null for the throwable, to the shared log method.
     */
    public void error(int key) { log(Level.ERROR, key, null, null); }
    public void error(int key, Object[] args) { log(Level.ERROR, key, args, null); }
    public void error(int key, Object[] args, Throwable t) { log(Level.ERROR, key, args, t); }
    public void warn(int key) { log(Level.WARN, key, null, null); }
    public void warn(int key, Object[] args) { log(Level.WARN, key, args, null); }
    public void info(int key, Object[] args) { log(Level.INFO, key, args, null); }
    public void debug(int key, Object[] args) { log(Level.DEBUG, key, args, null); }
}
