/*
 * Holds one JDBC driver's settings exactly as they were passed to the constructor, with no checks
 * and no later changes. The three identity maps are stored by reference, not copied, so a caller
 * that later changes one of those maps also changes what the getters return. The fetch size and
 * the three support flags are read back unchanged.
 */
package com.mirevo.common.impl;

import java.util.HashMap;

/**
 * The settings of one JDBC driver: its name, vendor and version (each a map from the settings
 * key to its value) and what it supports.
 */
public class DriverInfo {
    private final HashMap driverName;
    private final HashMap vendor;
    private final HashMap version;
    /**
     * Stored as given. A zero or negative fetch size is not rejected here.
     */
    private final int fetchSize;
    private final boolean supportMaxDuration;
    private final boolean supportMaxRows;
    private final boolean supportCancelQueryStatement;

    /**
     * Arguments are assigned in order. None of them is checked for null or range.
     */
    public DriverInfo(HashMap driverName, HashMap vendor, HashMap version, int fetchSize,
            boolean supportMaxDuration, boolean supportMaxRows, boolean supportCancelQueryStatement) {
        this.driverName = driverName;
        this.vendor = vendor;
        this.version = version;
        this.fetchSize = fetchSize;
        this.supportMaxDuration = supportMaxDuration;
        this.supportMaxRows = supportMaxRows;
        this.supportCancelQueryStatement = supportCancelQueryStatement;
    }

    public HashMap getDriverName() {
        return driverName;
    }

    public HashMap getVersion() {
        return version;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public boolean isSupportMaxDuration() {
        return supportMaxDuration;
    }

    public boolean isSupportMaxRows() {
        return supportMaxRows;
    }

    public boolean isSupportCancelQueryStatement() {
        return supportCancelQueryStatement;
    }
}
