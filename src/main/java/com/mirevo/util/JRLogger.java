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

    public static Logger getLogger(String name) {
        return Logger.getLogger(name, factory);
    }

    /** Writes the message at the log4j level of the given JRLog trace level. */
    public void trace(Object message, int level) {
        if (isEnabledFor(JRLog.traceLevel(level))) {
            log(JRLog.traceLevel(level), message, null);
        }
    }
}
