/*
 * Replacement for com.sun.net.ssl.TrustManager, which the JDK no longer has: the marker type of
 * the objects that decide whether to trust the certificates of a peer. Own code, written from the
 * project's callers.
 */
package com.sun.net.ssl;

public interface TrustManager {
}
