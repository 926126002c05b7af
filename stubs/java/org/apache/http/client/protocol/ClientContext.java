// Stand-in for httpclient's legacy ClientContext constants, whose REDIRECT_LOCATIONS key the served
// httpclient 4.5.14 no longer has. Only the constant that the code reads.
package org.apache.http.client.protocol;

public interface ClientContext {

    String REDIRECT_LOCATIONS = "http.protocol.redirect-locations";
}
