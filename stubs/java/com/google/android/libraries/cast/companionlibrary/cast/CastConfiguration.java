// Stand-in for the Cast Companion Library's CastConfiguration (not served): what the app configured the cast manager with;
// each call of its Builder records one option.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.support.v7.app.MediaRouteDialogFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CastConfiguration {
    String applicationId;
    final List<String> namespaces = new ArrayList<>();
    boolean debug, lockScreen, notification, castControllerImmersive, autoLaunch, relaunchIfRunning;
    Locale locale;
    int nextPrevPolicy, forwardStep;
    final List<Integer> notificationActions = new ArrayList<>();
    MediaRouteDialogFactory dialogFactory;

    public String getApplicationId() { return applicationId; }
    public List<String> getNamespaces() { return namespaces; }
    public Locale getLocale() { return locale; }
    public MediaRouteDialogFactory getMediaRouteDialogFactory() { return dialogFactory; }

    public static class Builder {
        private final CastConfiguration c = new CastConfiguration();

        public Builder(String applicationId) { c.applicationId = applicationId; }

        public Builder enableDebug() { c.debug = true; return this; }
        public Builder enableLockScreen() { c.lockScreen = true; return this; }
        public Builder addNamespace(String namespace) { c.namespaces.add(namespace); return this; }
        public Builder enableNotification() { c.notification = true; return this; }
        public Builder setCastControllerImmersive(boolean immersive) { c.castControllerImmersive = immersive; return this; }
        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) { c.relaunchIfRunning = relaunchIfRunning; c.locale = locale; return this; }
        public Builder setNextPrevVisibilityPolicy(int policy) { c.nextPrevPolicy = policy; return this; }
        public Builder addNotificationAction(int action, boolean showInCompact) { c.notificationActions.add(action); return this; }
        public Builder setForwardStep(int seconds) { c.forwardStep = seconds; return this; }
        public Builder setMediaRouteDialogFactory(MediaRouteDialogFactory factory) { c.dialogFactory = factory; return this; }
        public CastConfiguration build() { return c; }
    }
}
