/*
 * Replacement for com.sun.net.ssl.TrustManagerFactory, which the JDK no longer has: it hands on
 * to javax.net.ssl.TrustManagerFactory and gives its X.509 trust managers the true-or-false form
 * of com.sun.net.ssl.X509TrustManager. Own code, written from the project's callers.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TrustManagerFactory {

	private final javax.net.ssl.TrustManagerFactory factory;

	private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
		this.factory = factory;
	}

	public static TrustManagerFactory getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm,
				provider));
	}

	/** Takes the trusted certificates from the key store, or the JDK's default ones for null. */
	public void init(KeyStore keyStore) throws KeyStoreException {
		factory.init(keyStore);
	}

	public TrustManager[] getTrustManagers() {
		javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
		TrustManager[] result = new TrustManager[managers.length];
		for (int i = 0; i < managers.length; i++) {
			if (managers[i] instanceof javax.net.ssl.X509TrustManager) {
				result[i] = new X509(((javax.net.ssl.X509TrustManager) managers[i]));
			} else {
				result[i] = new TrustManager() {
				};
			}
		}
		return result;
	}

	/** An X.509 trust manager of javax.net.ssl, answering true or false. */
	private static class X509 implements X509TrustManager {

		private final javax.net.ssl.X509TrustManager manager;

		X509(javax.net.ssl.X509TrustManager manager) {
			this.manager = manager;
		}

		public boolean isClientTrusted(X509Certificate[] chain) {
			try {
				manager.checkClientTrusted(chain, authType(chain));
				return true;
			} catch (CertificateException | IllegalArgumentException e) {
				return false;
			}
		}

		public boolean isServerTrusted(X509Certificate[] chain) {
			try {
				manager.checkServerTrusted(chain, authType(chain));
				return true;
			} catch (CertificateException | IllegalArgumentException e) {
				return false;
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return manager.getAcceptedIssuers();
		}

		/** The key algorithm of the peer's certificate, such as RSA. */
		private static String authType(X509Certificate[] chain) {
			return chain == null || chain.length == 0 ? "UNKNOWN"
					: chain[0].getPublicKey().getAlgorithm();
		}
	}
}
