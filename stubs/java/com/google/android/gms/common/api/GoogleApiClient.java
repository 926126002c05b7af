// Stand-in for Google Play services' GoogleApiClient (not served). There is no Google sign-in
// service here: the client never connects, so isConnected() stays false and i() does nothing.
// i() is what the app calls on a connected client before it asks to sign in; the use does not
// show its real name (connect, reconnect or clearDefaultAccountAndReconnect).
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public boolean isConnected() {
        return false;
    }

    public void i() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
