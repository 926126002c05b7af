// Stand-in for Google Play services' Auth (not served). There is no Google sign-in service here:
// e = the sign-in API, h = the sign-in client, which answers not signed in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> e = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInClient h = new SignInClient();

    public static final class SignInClient {
        /** The sign-in intent; no activity answers it here. */
        public Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /** Sign-out / revoke: nothing is signed in, so nothing succeeds. */
        public PendingResult<Status> b(GoogleApiClient client) {
            return new PendingResult<Status>(new Status(false));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null);
        }
    }
}
