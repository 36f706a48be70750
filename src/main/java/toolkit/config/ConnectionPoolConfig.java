/*
 * createConfig installs the properties and the shared defaults and empties the cache. getConfig
 * then builds each URL's settings once, from a copy of the defaults overlaid by every matching
 * Pool.N block, and caches them until the next createConfig or dispose.
 */
package toolkit.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The settings of the connection pool, read from ConnectionPoolConfig.properties: the keys of
 * {@link PoolConfig} give the settings of every URL; Pool.N.URL names a URL whose pool takes its
 * own settings from the keys Pool.N.MaxCount, Pool.N.Share and so on, the others coming from the
 * general ones.
 */
public class ConnectionPoolConfig {

	private PoolConfig defaults = new PoolConfig();

	private Properties props = new Properties();

	private final Hashtable configs = new Hashtable();

	public synchronized void createConfig(Properties props) {
		this.props = props;
		defaults = new PoolConfig();
		defaults.load(props, "");
		configs.clear();
	}

	/** The settings of the pool for url. */
	public synchronized PoolConfig getConfig(String url) {
		PoolConfig c = (PoolConfig) configs.get(url);
		if (c == null) {
			c = defaults.copy(url);
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key.startsWith("Pool.") && key.endsWith(".URL")
						&& url.equals(props.getProperty(key).trim())) {
					// Cutting "URL" off the key leaves the prefix, e.g. "Pool.2.URL" gives
					// "Pool.2.", so load reads "Pool.2.MaxCount"; when several blocks name the
					// same URL, enumeration order decides which value wins.
					c.load(props, key.substring(0, key.length() - 3));
				}
			}
			configs.put(url, c);
		}
		return c;
	}

	public synchronized void dispose() {
		configs.clear();
	}
}
