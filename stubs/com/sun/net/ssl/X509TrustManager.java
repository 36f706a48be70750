/*
 * Replacement for com.sun.net.ssl.X509TrustManager, which the JDK no longer has: decides whether
 * an X.509 certificate chain is trusted, answering true or false. Own code, written from the
 * project's callers.
 */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {

	boolean isClientTrusted(X509Certificate[] chain);

	boolean isServerTrusted(X509Certificate[] chain);

	X509Certificate[] getAcceptedIssuers();
}
