package com.mirevo.common.api;

/**
 * What a JDBC driver (by name and version) can do, as the driver settings tell.
 */
public interface JdbcDriversConfig {
    /** The fetch size to set on statements, 0 for the driver's own. */
    int getFetchSize(String driver, String version);

    /** Whether a maximum query duration can be pushed down to the driver. */
    boolean isSupportMaxDuration(String driver, String version);

    /** Whether a maximum row count can be pushed down to the driver. */
    boolean isSupportMaxRows(String driver, String version);

    /** Whether a running statement can be cancelled through the driver. */
    boolean isSupportCancelQueryStatement(String driver, String version);
}
