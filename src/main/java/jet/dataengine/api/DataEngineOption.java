/*
 * A mutable bean of the options a data engine is built with. Both fields start empty, with a null
 * drivers config and cacheZip false, until their setters run.
 */
package jet.dataengine.api;

import com.mirevo.common.api.JdbcDriversConfig;

/**
 * How a data engine is made: the JDBC drivers its queries connect through, and whether its
 * cache files are zipped.
 */
public class DataEngineOption {
    private JdbcDriversConfig jdbcDriversConfig;
    /**
     * Stays false unless setCacheZip(true) is called.
     */
    private boolean cacheZip;

    public JdbcDriversConfig getJdbcDriversConfig() {
        return jdbcDriversConfig;
    }

    public void setJdbcDriversConfig(JdbcDriversConfig jdbcDriversConfig) {
        this.jdbcDriversConfig = jdbcDriversConfig;
    }

    public boolean isCacheZip() {
        return cacheZip;
    }

    public void setCacheZip(boolean cacheZip) {
        this.cacheZip = cacheZip;
    }
}
