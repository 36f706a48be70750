/*
 * An SQLException for operations a driver here does not offer, with a fixed message unless a
 * reason is given.
 */
package com.mirevo.jdbc;

import java.sql.SQLException;

/**
 * Thrown by a driver of this package for an operation it does not offer.
 */
public class UnsupportedException extends SQLException {
    public UnsupportedException() {
        super("Unsupported operation");
    }

    public UnsupportedException(String reason) {
        super(reason);
    }
}
