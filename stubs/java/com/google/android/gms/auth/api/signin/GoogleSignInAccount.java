// Stand-in for Google Play services' GoogleSignInAccount (not served); i() = the id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    public GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String i() {
        return idToken;
    }
}
