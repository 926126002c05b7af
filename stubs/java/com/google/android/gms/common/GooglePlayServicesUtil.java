// Stand-in for Google Play services' GooglePlayServicesUtil (not served). The services that the app
// uses are the stand-ins of this folder, which are present, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static void showErrorNotification(int errorCode, Context context) {
    }
}
