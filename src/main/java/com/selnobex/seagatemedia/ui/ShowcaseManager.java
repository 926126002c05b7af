/*
 * Shows first-use hint overlays ("showcases") and remembers which have been completed. Only one
 * showcase is tracked at a time, together with its type and the simple class name of the activity
 * that showed it. For each type a SettingsStore getter serves as the "already completed" flag, and
 * a matching setter stores it. When the user closes the overlay, the dismiss listener clears the
 * reference and calls complete. hideForActivity closes it without storing the flag, so the same
 * hint can appear again.
 */
package com.selnobex.seagatemedia.ui;

import android.app.Activity;
import android.view.View;

import com.alnero.resources.ShowcaseView;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SettingsStore;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.uicommon.ShowcaseHelper;

public class ShowcaseManager {

    /**
     * The single live overlay, or null when none is shown.
     */
    private ShowcaseView showcase;
    private SettingsStore settings;
    private ShowcaseType currentType;
    /**
     * Owner used by dismissForName and hideForName. When null, a request from any activity name
     * matches.
     */
    private String currentActivityName;

    public ShowcaseManager() {
        settings = ServiceLocator.get(SettingsStore.class);
    }

    /**
     * Anchored form: it needs both an activity and an anchor view, and passes buttonType 0.
     */
    public void show(Activity activity, ShowcaseType type, View anchor) {
        if (anchor != null && activity != null) {
            display(activity, type, anchor, 0);
        }
    }

    /**
     * Button form: it needs a non-zero buttonType, and it does nothing while any showcase
     * reference is still held, even a hidden one.
     */
    public void show(Activity activity, ShowcaseType type, int buttonType) {
        if (buttonType != 0 && activity != null && showcase == null) {
            display(activity, type, null, buttonType);
        }
    }

    private void display(Activity activity, ShowcaseType type, View anchor, int buttonType) {

        // A visible overlay blocks any new one, whatever its type.
        if (showcase != null && showcase.isShown()) {
            return;
        }

        boolean isShown = false;

        // DEVICE_SECURITY and SETUP_CLOUDS have no flag here, so isShown stays false and they are
        // shown on every call. complete also stores nothing for them.
        switch (type) {
            case BROWSE_CONTENT:
                isShown = settings.getNotificationsEnabled();
                break;
            case CONNECT_TO_INTERNET:
                isShown = settings.getScanOnStart();
                break;
            case PLAY_DEMO_VIDEO:
                isShown = settings.getTelemetryEnabled();
                break;
            case NOTIFICATIONS:
                isShown = settings.getCloudSyncEnabled();
                break;
            case GETTING_STARTED_AUTO_UPLOAD:
                isShown = settings.getTutorialShown();
                break;
            case SETUP_REMOTE_ACCESS:
                isShown = settings.getRated();
                break;
            default:
                break;
        }

        if (!isShown) {
            // The previous owner's showcase is dismissed before currentType and the owner name
            // change. Up to that point the earlier overlay is still recorded under its own type.
            dismissForName(currentActivityName);
            currentType = type;
            currentActivityName = activity.getClass().getSimpleName();

            switch (type) {
                case BROWSE_CONTENT:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.showcase_title_browse_content,
                            R.string.showcase_message_browse_content, true);
                    break;
                case CONNECT_TO_INTERNET:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.connectivity_notification_title,
                            R.string.showcase_message_conn_to_internet, true);
                    break;
                case PLAY_DEMO_VIDEO:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.showcase_title_play_video,
                            R.string.showcase_message_play_video, true);
                    break;
                // Only NOTIFICATIONS is positioned by buttonType through showShowcaseAt. Every
                // other type is placed against the anchor view.
                case NOTIFICATIONS:
                    showcase = ShowcaseHelper.showShowcaseAt(activity,
                            new ShowcaseDismissListener(), buttonType,
                            R.string.showcase_title_notifications,
                            R.string.showcase_message_notification);
                    break;
                case GETTING_STARTED_AUTO_UPLOAD:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.auto_upload_notification_title,
                            R.string.showcase_message_gs_clouds, true);
                    break;
                case SETUP_REMOTE_ACCESS:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.remote_access_notification_title,
                            R.string.showcase_message_gs_clouds, true);
                    break;
                case DEVICE_SECURITY:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.showcase_title_gs_security,
                            R.string.showcase_message_gs_clouds, true);
                    break;
                case SETUP_CLOUDS:
                    showcase = ShowcaseHelper.showShowcase(activity,
                            new ShowcaseDismissListener(),
                            anchor,
                            R.string.cloud_notification_title,
                            R.string.showcase_message_gs_clouds, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only when type matches the tracked type. For example, complete(PLAY_DEMO_VIDEO) while
     * BROWSE_CONTENT is current changes nothing. On a match it dismisses the overlay for the
     * current owner and then sets that type's SettingsStore flag.
     */
    public void complete(ShowcaseType type) {
        if (type.equals(currentType)) {
            dismissForName(currentActivityName);
            switch (type) {
                case BROWSE_CONTENT:
                    settings.setNotificationsEnabled();
                    break;
                case CONNECT_TO_INTERNET:
                    settings.setScanOnStart();
                    break;
                case PLAY_DEMO_VIDEO:
                    settings.setTelemetryEnabled();
                    break;
                case NOTIFICATIONS:
                    settings.setCloudSyncEnabled();
                    break;
                case GETTING_STARTED_AUTO_UPLOAD:
                    settings.setTutorialShown();
                    break;
                case SETUP_REMOTE_ACCESS:
                    settings.setRated();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The reference is cleared before complete runs. The dismissForName call inside complete then
     * finds nothing and does not call hide() on the showcase that is already closing.
     */
    private class ShowcaseDismissListener implements ShowcaseView.OnShowcaseEventListener {

        @Override
        public void onShowcaseViewHide(ShowcaseView source) {
            ShowcaseHelper.removeShowcase(source);
            showcase = null;
            complete(currentType);
        }
    }

    /**
     * Matches by simple class name, so two activity classes with the same simple name count as the
     * same owner.
     */
    public boolean dismissForActivity(Activity activity) {

        if (activity != null) {
            return dismissForName(activity.getClass().getSimpleName());
        }
        return false;
    }

    private boolean dismissForName(String activityName) {

        // An overlay is dismissed when one is held and either no owner is recorded or the names
        // are equal. For example, owner "MainActivity" with name "TasksActivity" returns false.
        if (showcase != null
                && (currentActivityName == null || currentActivityName.equals(activityName))) {
            showcase.hide();
            ShowcaseHelper.removeShowcase(showcase);
            currentActivityName = null;
            showcase = null;
            return true;
        }
        return false;
    }

    public boolean hideForActivity(Activity activity) {
        // A null activity returns false without touching any state.
        if (activity != null) {
            return hideForName(activity.getClass().getSimpleName());
        }
        return false;
    }

    /**
     * Same owner matching and cleanup as dismissForName, but calls hideWithoutNotifying() instead of hide(). No
     * completion flag is stored, so the type can be shown again.
     */
    private boolean hideForName(String activityName) {
        if (showcase != null
                && (currentActivityName == null || currentActivityName.equals(activityName))) {
            showcase.hideWithoutNotifying();
            ShowcaseHelper.removeShowcase(showcase);
            currentActivityName = null;
            showcase = null;
            return true;
        }
        return false;
    }

    /**
     * Exposes the SettingsStore that holds the completion flags, so callers read the same store.
     */
    public SettingsStore getSettings() {
        return settings;
    }
}
