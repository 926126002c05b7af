// Stand-in for Google Play services' GoogleApiClient (not served). There is no Google sign-in
// service here: the client never connects, so j() (isConnected) stays false and i() (connect)
// does nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public boolean j() {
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

        public GoogleApiClient b() {
            return new GoogleApiClient();
        }
    }
}
