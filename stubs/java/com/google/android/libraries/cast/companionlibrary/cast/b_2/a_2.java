// Stand-in for the Cast Companion Library's CastConfiguration.Builder under its obfuscated name b_2.a_2 (not served): each call records one option.
package com.google.android.libraries.cast.companionlibrary.cast.b_2;

import android.support.v7.app.MediaRouteDialogFactory;
import java.util.Locale;

public class a_2 {
    private final CastConfiguration c = new CastConfiguration();

    public a_2(String applicationId) { c.applicationId = applicationId; }

    /** enableDebug */
    public a_2 d() { c.debug = true; return this; }
    /** enableLockScreen */
    public a_2 b() { c.lockScreen = true; return this; }
    /** addNamespace */
    public a_2 a(String namespace) { c.namespaces.add(namespace); return this; }
    /** enableNotification */
    public a_2 c() { c.notification = true; return this; }
    /** enableWifiReconnection */
    public a_2 a(boolean enabled) { c.wifiReconnect = enabled; return this; }
    /** enableCaptionManagement with a locale */
    public a_2 a(boolean captions, Locale locale) { c.captions = captions; c.locale = locale; return this; }
    /** setNextPrevVisibilityPolicy */
    public a_2 a(int policy) { c.nextPrevPolicy = policy; return this; }
    /** addNotificationAction(action, showInCompact) */
    public a_2 a(int action, boolean compact) { c.notificationActions.add(action); return this; }
    /** setForwardStep */
    public a_2 b(int seconds) { c.forwardStep = seconds; return this; }
    /** setMediaRouteDialogFactory */
    public a_2 a(MediaRouteDialogFactory factory) { c.dialogFactory = factory; return this; }
    /** build */
    public CastConfiguration a() { return c; }
}
