/*
 * Both lookups are keyed by user name; the filters come as an untyped Vector whose elements are
 * SecurityFilterInfo.
 */
package com.mirevo.interfaces.query;

import java.util.Vector;

/**
 * The record-level security of a data set: which users see every record, and for the others the
 * filters (SecurityFilterInfo) their records must pass.
 */
public interface RecordSecurity {

    boolean isAdmin(String user);

    /** The SecurityFilterInfo filters of the user, or null when there are none. */
    Vector getSecuByUser(String user);
}
