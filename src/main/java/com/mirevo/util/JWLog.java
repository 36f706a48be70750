/*
 * Passes checks and messages straight to JRLog, so both logs share the same logger, levels and
 * indent prefix.
 */
package com.mirevo.util;

/**
 * The log of the common (driver) settings; it writes through JRLog at the same levels.
 */
public class JWLog {
    public static boolean isTrace(int level) {
        return JRLog.isTrace(level);
    }

    public static void trace(int level, Object message) {
        JRLog.trace(level, message);
    }
}
