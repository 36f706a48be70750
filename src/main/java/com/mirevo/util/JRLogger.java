/*
 * A log4j Logger subclass made through its own LoggerFactory, so a name first requested through
 * getLogger here gets a JRLogger. Its trace(message, level) turns a JRLog trace level into the
 * matching log4j Level before writing.
 */
package com.mirevo.util;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * A named log4j logger that traces at JRLog's trace levels (used for the server's event log).
 */
public class JRLogger extends Logger {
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
    public static Logger getLogger(String name) {
        Logger logger = Logger.getLogger(name, factory);
        if (logger instanceof JRLogger) {
            return logger;
        }
        // The name already belongs to a plain Logger, so a new, unregistered JRLogger is built on
        // each call, with that logger as parent and sharing its repository; its own level is
        // unset, so its effective level and appenders come from that logger.
        JRLogger proxy = new JRLogger(name);
        proxy.parent = logger;
        proxy.repository = logger.getLoggerRepository();
        return proxy;
    }

    /** Writes the message at the log4j level of the given JRLog trace level. */
    public void trace(Object message, int level) {
        if (isEnabledFor(JRLog.traceLevel(level))) {
            log(JRLog.traceLevel(level), message, null);
        }
    }
}
