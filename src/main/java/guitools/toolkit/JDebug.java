/*
 * Formats a trace line and logs it through log4j at debug level.
 */
package guitools.toolkit;

import org.apache.log4j.Logger;

/**
 * Debug trace output, handed on to log4j at debug level.
 */
public class JDebug {

	private static final Logger LOG = Logger.getLogger(JDebug.class);

	/**
	 * Traces a message of a kind (such as "Trace info") from a source object at a level; the
	 * higher the level, the finer the detail.
	 */
	public static void OUTMSG(String kind, String source, String message, int level) {
		// Checks the level first, so the message is not built when debug output is off.
		if (LOG.isDebugEnabled()) {
			LOG.debug(kind + " [" + level + "] " + source + ": " + message);
		}
	}
}
