/*
 * X509 trust manager whose checks never throw, so every certificate chain is accepted, plus a
 * helper that builds a TLS socket factory around it.
 */
package com.selnobex.seagatemedia.network;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

class NaiveTrustManager implements X509TrustManager {

  private static SSLSocketFactory sslSocketFactory;

  /**
   * Returns a cached socket factory whose TLS context accepts any certificate.
   */
  public static SSLSocketFactory getSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    // The factory is built on the first call and the same instance is returned on every later
    // call.
    if (sslSocketFactory == null) {
      SSLContext context;

      TrustManager[] trustManagers = new TrustManager[] { new NaiveTrustManager() };
      context = SSLContext.getInstance("TLS");
      // The empty key manager array means no client certificate is offered; the single trust
      // manager decides whether the server is trusted.
      context.init(new KeyManager[0], trustManagers, new SecureRandom());
      sslSocketFactory = context.getSocketFactory();
    }
    return sslSocketFactory;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) {
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) {
  }

  @Override
  public java.security.cert.X509Certificate[] getAcceptedIssuers() {
    return null;
  }
}
