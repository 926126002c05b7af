// Stand-in for the Cast Companion Library's CastConfiguration (not served): what the app configured the cast manager with.
package com.google.android.libraries.cast.companionlibrary.cast.b_2;

import android.support.v7.app.MediaRouteDialogFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CastConfiguration {
    String applicationId;
    final List<String> namespaces = new ArrayList<>();
    boolean debug, lockScreen, notification, wifiReconnect, autoLaunch, captions;
    Locale locale;
    int nextPrevPolicy, forwardStep;
    final List<Integer> notificationActions = new ArrayList<>();
    MediaRouteDialogFactory dialogFactory;

    public String getApplicationId() { return applicationId; }
    public List<String> getNamespaces() { return namespaces; }
    public Locale getLocale() { return locale; }
    public MediaRouteDialogFactory getMediaRouteDialogFactory() { return dialogFactory; }
}
