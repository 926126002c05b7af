/*
 * Selects which kind of RSA key RsaSigner.loadKey reads from a file.
 */
package com.selnobex.seagatemedia.business.service.signing;

public enum KeyType {
    PUBLIC,
    PRIVATE
}
