/*
 * One pool's settings, starting from the field defaults and overlaid by load once for each
 * property prefix. copy clones the whole set and stamps the URL, so each URL gets its own
 * independent object.
 */
package toolkit.config;

import java.util.Properties;

/**
 * The pool settings for one database URL. Times are in milliseconds.
 * <ul>
 * <li>MaxCount: most connections open at once, 0 for no limit;</li>
 * <li>Share: most users holding one connection at once, 0 to share every connection freely;</li>
 * <li>IdleExpire: a connection given back and unused this long is closed;</li>
 * <li>Expire: a connection open this long is closed, 0 for never;</li>
 * <li>Attempt: rounds of trying to get a connection before giving up;</li>
 * <li>Interval: the wait between two rounds.</li>
 * </ul>
 */
public class PoolConfig implements Cloneable {

	private String url;

	private int maxCount = 0;

	/**
	 * Starts at 1, so without settings a connection serves one user at a time.
	 */
	private int share = 1;

	private int idleExpire = 600000;

	private int expire = 0;

	private int attempt = 3;

	private int interval = 1000;

	/**
	 * Takes the settings that props holds under prefix + name, and keeps the others.
	 */
	void load(Properties props, String prefix) {
		// A key that is absent or blank keeps the current value, so successive loads layer: the
		// general keys first, then a pool's own.
		maxCount = intOf(props, prefix + "MaxCount", maxCount);
		share = intOf(props, prefix + "Share", share);
		idleExpire = intOf(props, prefix + "IdleExpire", idleExpire);
		expire = intOf(props, prefix + "Expire", expire);
		attempt = intOf(props, prefix + "Attempt", attempt);
		interval = intOf(props, prefix + "Interval", interval);
	}

	private static int intOf(Properties props, String key, int value) {
		String s = props.getProperty(key);
		// A value that is not a whole number makes Integer.parseInt throw NumberFormatException
		// out of load.
		return s == null || s.trim().length() == 0 ? value : Integer.parseInt(s.trim());
	}

	PoolConfig copy(String url) {
		try {
			PoolConfig c = (PoolConfig) clone();
			c.url = url;
			return c;
		} catch (CloneNotSupportedException e) {
			// Can not occur, since the class implements Cloneable; all fields are primitives or a
			// String, so the shallow clone shares nothing mutable.
			throw new InternalError(e.toString());
		}
	}

	public String getURL() {
		return url;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getShare() {
		return share;
	}

	public int getIdleExpire() {
		return idleExpire;
	}

	public int getExpire() {
		return expire;
	}

	public int getAttempt() {
		return attempt;
	}

	public int getInterval() {
		return interval;
	}
}
