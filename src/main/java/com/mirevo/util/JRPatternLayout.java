package com.mirevo.util;

import org.apache.log4j.PatternLayout;

/**
 * The layout of the engine's log lines: time, level, NDC of the run, and the message.
 */
public class JRPatternLayout extends PatternLayout {
    /**
     * Fixes the pattern: ISO 8601 time, the level padded to five characters, the NDC in brackets,
     * then the message and a line break.
     */
    public JRPatternLayout() {
        super("%d{ISO8601} %-5p [%x] %m%n");
    }
}
