/*
 * Hostname verifier that accepts every hostname for any TLS session, shared through a lazily
 * created single instance.
 */
package com.selnobex.seagatemedia.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class NaiveHostnameVerifier implements HostnameVerifier {

    private static NaiveHostnameVerifier instance;

    public static NaiveHostnameVerifier getInstance() {
        if (instance == null) {
            instance = new NaiveHostnameVerifier();
        }
        return instance;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
