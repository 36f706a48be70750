/*
 * Stopwatch that is running while since >= 0: reset and start set since to the current time, and
 * pause adds the current run to elapsed and sets since to -1.
 */
package timer;

import org.apache.log4j.Logger;

/**
 * A stopwatch for tracing how long a step takes: reset() starts it from zero, pause() stops it,
 * start() runs it on, and output(label) traces the label and the time so far at debug level.
 */
public class Clocker {

	private static final Logger LOG = Logger.getLogger(Clocker.class);

	private long elapsed;

	private long since = -1;

	public Clocker() {
		reset();
	}

	public void reset() {
		elapsed = 0;
		since = System.currentTimeMillis();
	}

	public void start() {
		if (since < 0) {
			since = System.currentTimeMillis();
		}
	}

	public void pause() {
		if (since >= 0) {
			elapsed += System.currentTimeMillis() - since;
			since = -1;
		}
	}

	/** The time counted so far, in milliseconds. */
	private long getTime() {
		// Adds the current run when running; e.g. elapsed 300 with since 500 ms ago gives 800.
		return elapsed + (since < 0 ? 0 : System.currentTimeMillis() - since);
	}

	public void output(String label) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(label + " " + getTime() + " ms");
		}
	}
}
