/*
 * Asking for a help topic only writes a trace line with the topic number through JRLog.
 */
package jet.util;

import com.mirevo.util.JRLog;

/**
 * Stand-in for the product's help viewer, which this program does not have: asking for a help
 * topic only traces its number.
 */
public class JHelp {
    public static void helpLink(int topic) {
        JRLog.trace(4, "help topic " + topic);
    }
}
