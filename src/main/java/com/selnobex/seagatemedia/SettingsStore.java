/*
 * Keeps an in-memory copy of thirteen values read from the AppPreferences instance that
 * ServiceLocator supplies once in the constructor. Each getter returns its cached copy, and each
 * setter first persists through the matching AppPreferences call and then updates the copy, so
 * reads never touch storage after construction. The boolean setters take no argument and can only
 * turn a flag on; the class offers no way to clear one, and only the sort order accepts an
 * arbitrary value.
 */
package com.selnobex.seagatemedia;

import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class SettingsStore {

    /**
     * The cached fields below mirror this source only as of construction, so values that other
     * code writes to it later are not seen here.
     */
    private AppPreferences settings;
    private boolean pushEnabled;
    private boolean wifiOnly;
    private boolean autoSyncEnabled;
    private boolean cloudSyncEnabled;
    private boolean mobileDataAllowed;
    private boolean notificationsEnabled;
    private boolean scanOnStart;
    private boolean telemetryEnabled;
    private boolean tutorialShown;
    private boolean rated;
    private int sortOrder;
    private boolean gridView;
    private boolean showHidden;

    /**
     * Each boolean is loaded from the is...Completed query paired with it below, and the sort
     * order comes from getIntroSlideItem(); ServiceLocator must already hold an AppPreferences
     * instance when this runs.
     */
    public SettingsStore() {
        settings = ServiceLocator.get(AppPreferences.class);
        pushEnabled = settings.isIntroSlidesCompleted();
        wifiOnly = settings.isCastSlidesCompleted();
        autoSyncEnabled = settings.isAutoUploadSlidesCompleted();
        cloudSyncEnabled = settings.isNotificationPresentationCompleted();
        mobileDataAllowed = settings.isFirstStartCompleted();
        notificationsEnabled = settings.isBrowseContentCompleted();
        scanOnStart = settings.isConnectToInternetCompleted();
        telemetryEnabled = settings.isDemoPlayVideoCompleted();
        tutorialShown = settings.isAutoUploadCompleted();
        rated = settings.isRemoteAccessCompleted();
        sortOrder = settings.getIntroSlideItem();
        gridView = settings.isOnboardingFileBrowserCompleted();
        showHidden = settings.isOnboardingPrivateFolderCompleted();
    }

    public boolean getPushEnabled() {
        return pushEnabled;
    }

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public boolean getAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    public boolean getCloudSyncEnabled() {
        return cloudSyncEnabled;
    }

    public boolean getMobileDataAllowed() {
        return mobileDataAllowed;
    }

    public boolean getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean getScanOnStart() {
        return scanOnStart;
    }

    public boolean getTelemetryEnabled() {
        return telemetryEnabled;
    }

    public boolean getTutorialShown() {
        return tutorialShown;
    }

    public boolean getRated() {
        return rated;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * The value is persisted before it is cached, so if the mark call throws, the cached flag
     * stays false and stays in step with storage; every setter here uses the same order.
     */
    public void setPushEnabled() {
        settings.markIntroSlidesCompleted();
        pushEnabled = true;
    }

    public void setWifiOnly() {
        settings.markCastSlidesCompleted();
        wifiOnly = true;
    }

    public void setAutoSyncEnabled() {
        settings.markAutoUploadSlidesCompleted();
        autoSyncEnabled = true;
    }

    public void setCloudSyncEnabled() {
        settings.markNotificationPresentationCompleted();
        cloudSyncEnabled = true;
    }

    public void setMobileDataAllowed() {
        settings.markFirstStartCompleted();
        mobileDataAllowed = true;
    }

    public void setNotificationsEnabled() {
        settings.markBrowseContentCompleted();
        notificationsEnabled = true;
    }

    public void setScanOnStart() {
        settings.markConnectToInternetCompleted();
        scanOnStart = true;
    }

    public void setTelemetryEnabled() {
        settings.markDemoPlayVideoCompleted();
        telemetryEnabled = true;
    }

    public void setTutorialShown() {
        settings.markAutoUploadCompleted();
        tutorialShown = true;
    }

    public void setRated() {
        settings.markRemoteAccessCompleted();
        rated = true;
    }

    /**
     * There is no range check: any int is written through setIntroSlideItem() and cached as given.
     */
    public void setSortOrder(int sortOrder) {
        settings.setIntroSlideItem(sortOrder);
        this.sortOrder = sortOrder;
    }

    public boolean getGridView() {
        return gridView;
    }

    /**
     * Like the other flag setters, this can only set gridView to true.
     */
    public void setGridView() {
        settings.markOnboardingFileBrowserCompleted();
        gridView = true;
    }

    public boolean getShowHidden() {
        return showHidden;
    }

    public void setShowHidden() {
        settings.markOnboardingPrivateFolderCompleted();
        showHidden = true;
    }
}
