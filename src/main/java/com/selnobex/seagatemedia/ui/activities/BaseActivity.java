/*
 * Common base for the app's activities: it connects each screen to the Chromecast and LG
 * ConnectSDK managers, the analytics trackers and the settings, showcase and permission services,
 * and applies the stored language on Android N and later. Static state, meaning sCurrentScreen
 * plus the shared uiTemplateTags and uiNotifications bundles, lets code without an activity push
 * template tags, notifications, dialogs and navigation to whichever activity was resumed last.
 * onResume sets that screen, registers cast listeners and replays the latest notifications;
 * onPause undoes the listener and UI-counter work, and finish clears the screen reference. UI
 * events and commands go out through the default EventBus as DocumentRequest messages.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.PairingDialog;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.SettingsStore;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.ShowcaseManager;
import com.selnobex.seagatemedia.ui.dialogs.CastDisconnectedAlertDialog;
import com.selnobex.seagatemedia.ui.dialogs.MobileDataDialog;
import com.selnobex.seagatemedia.ui.fragments.BaseFragment;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.LoginStatus;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.uicommon.display.MobileDataAccess;
import com.selnobex.seagatemedia.uicommon.cast.CastActionListener;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteActionProvider;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteButton;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManager;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.util.LocaleContextWrapper;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import cast.support.di.component.CastComponent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Implements the base class for all activities.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity implements CastActionListener {

    /**
     * Current screen is used to dispatch uiNotifications directly to the implementation
     */
    private static BaseActivity sCurrentScreen = null;
    /**
     * uiTemplateTags - the accumulated template tags received for the UI
     */
    public static Bundle uiTemplateTags = new Bundle();
    /**
     * uiNotifications - the latest notifications received for the UI
     */
    public static Bundle uiNotifications = new Bundle();
    /*
     cached application context
     */
    private static Context sApplicationContext = null;
    /**
     * gaTracker and gaRawTracker
     * Google analytics
     */
    protected Tracker gaTracker;
    /**
     * Filled in onCreate from TrackerHolder's secondary tracker, while gaTracker takes the primary
     * one.
     */
    protected Tracker gaRawTracker;
    // Flag to signal if the activity is currently in the foreground or not
    protected boolean activityVisible = false;
    protected SettingsStore gsManager;
    /*
     Application showcase manager
     */
    protected ShowcaseManager gsShowcase;
    /*
     Chromecast manager
     */
    public VideoCastManager videoCastManager;
    /*
    current fragment tag
     */
    @RuntimeMarker
    protected String lastAddedFragmentToBackStackTag;
    /**
     * Default EventBus captured in onCreate; dispatchUiEvent and dispatchCommand post through it,
     * so they cannot be used before onCreate has run.
     */
    private EventBus messageManager;
    /*LG ConnectSDK*/
    private AlertDialog pairingAlertDialog;
    /**
     * Obtained from CastLaunchManager in onCreate; onResume and onPause add and remove the LG
     * listeners on it and on its discovery manager, and the PIN pairing dialog reads its connected
     * device.
     */
    public ConnectSDKManager connectSDKManager;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup every subclass relies on: the cast managers, pairing dialog, event bus and
        // services fetched here must exist before onResume registers listeners and onPause calls
        // into videoCastManager.
        super.onCreate(savedInstanceState);

        // On Lollipop and later, outside unit tests, sets the label and colour of this task's
        // entry in the recent-apps screen; the null icon leaves the icon to the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SMApplication.isUnitTesting) {
            // Set the color of the header, the logo and the title information.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    getResources().getString(R.string.app_name),
                    null,
                    ContextCompat.getColor(this, R.color.seagate_navigation_blue));
            this.setTaskDescription(taskDesc);
        }

        CastComponent goFlexCastComponent = ServiceLocator.get(CastComponent.class);
        goFlexCastComponent.attachTo(this);
        // The Chromecast manager is obtained through CastLaunchManager before
        // VideoCastManager.getInstance() is read on the next line.
        CastLaunchManager.getInstance().getChromecastManager(this);
        videoCastManager = VideoCastManager.getInstance();
        connectSDKManager = CastLaunchManager.getInstance().getConnectSDKManager(this);
        pairingAlertDialog = connectSDKManager.getPairingDialog(this);

        messageManager = EventBus.getDefault();

        gaTracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
        gaRawTracker = ServiceLocator.get(TrackerHolder.class).getSecondaryTracker();
        gsManager = ServiceLocator.get(SettingsStore.class);
        gsShowcase = ServiceLocator.get(ShowcaseManager.class);

        final PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
        // Permissions are refreshed on every activity creation, so the shared manager sees changes
        // made in system settings while the app was away.
        permissionManager.refreshPermissions();
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        final PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
        // Hands each permission result, along with this activity, to the shared PermissionManager,
        // which owns the request codes.
        permissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Returns the context of the app.
     *
     * @return The application context.
     */
    private static synchronized Context getContext() {
        // Caches the application context from SMApplication on first use; synchronized so two
        // first callers cannot race. The static open methods use it so they work even when no
        // activity is current.
        if (null == sApplicationContext) {
            sApplicationContext = ServiceLocator.get(SMApplication.class).getApplicationContext();
        }

        return sApplicationContext;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so services come straight from ServiceLocator. On Android N and
        // later it picks a locale, with English as the default, and wraps the base context with
        // it; earlier versions get the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale userLocal = Locale.ENGLISH;
            String language;

            AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);

            if (appPreferences != null) {
                language = appPreferences.getLanguageCode();

                if (language != null) {
                    // Matching the first entry of the language_code array selects the language of
                    // the system's first configured locale, dropping its region.
                    if (language.equals(newBase.getResources().getStringArray(R.array.language_code)[0])) {
                        userLocal = new Locale(Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
                    } else if (language.equals("cs")) {
                        userLocal = Locale.SIMPLIFIED_CHINESE;
                    } else if (language.equals("ct")) {
                        userLocal = Locale.TRADITIONAL_CHINESE;
                    } else if (!language.isEmpty()) {
                        userLocal = new Locale(language);
                    }
                } else {
                    // With no stored code the device default language is used. A Simplified
                    // Chinese default keeps its region, and ct is mapped as above.
                    if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                        userLocal = Locale.SIMPLIFIED_CHINESE;
                    } else if (Locale.getDefault().getLanguage().equals("ct")) {
                        userLocal = Locale.TRADITIONAL_CHINESE;
                    } else {
                        // Other device defaults keep only their language, so en_GB becomes en.
                        userLocal = new Locale(Locale.getDefault().getLanguage());
                    }
                }
            } else {
                // Without preferences the English default chosen above stays in place.
                AppLogger.getInstance().logWithDetail(Level.INFO, BaseActivity.class.getSimpleName(), "persistedSession is null");
            }

            // The cast manager is given the same locale chosen for this activity.
            BaseCastManager.getCastManager().setLocale(userLocal);

            final Context context = LocaleContextWrapper.wrap(newBase, userLocal);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onResume() {
        // Paired with onPause: the UI-counter increment and listener registration here are undone
        // there, so the two must stay balanced.
        super.onResume();

        // get an updated instance for chromecastManager
        videoCastManager = CastLaunchManager.getInstance().getChromecastManager(this);
        videoCastManager.incrementUiCounter();

        this.registerCastListener();

        // The last resumed activity becomes the target of every static dispatcher below. Pausing
        // does not clear it; only finish does.
        sCurrentScreen = this;
        activityVisible = true;

        // Replays notifications stored while another screen was active, so the newly shown screen
        // starts with the latest set.
        populateWithReceivedNotifications(uiNotifications);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes this activity, the bundle and BaseActivity as the class to BundleUtils;
        // onRestoreInstanceState passes the same class back, so saving and restoring must use
        // matching arguments.
        BundleUtils.putAnnotatedFields(this, outState, BaseActivity.class);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseActivity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the showcase manager to hide what it shows for this activity as the screen goes
        // away.
        gsShowcase.hideForActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other configuration change also hides the showcase for this activity.
        gsShowcase.hideForActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decrements the counter raised in onResume, using the manager instance fetched there.
        activityVisible = false;
        videoCastManager.decrementUiCounter();
        this.unRegisterCastListener();
    }

    @Override
    public void finish() {
        super.finish();
        // Only finishing the main activity clears BaseFragment's record of active fragments.
        if (this instanceof MainActivity) {
            BaseFragment.clearActiveFragments();
        }
        // Drops the static screen reference, so the screen-targeted dispatchers do nothing until
        // the next onResume.
        sCurrentScreen = null;
    }

    /**
     * Adds the Chromecast consumer and both LG listeners. unRegisterCastListener removes the same
     * three field objects, so those fields must not be replaced between the two calls.
     */
    private void registerCastListener() {
        /*Register video cast*/
        videoCastManager.addVideoCastConsumer(castConsumer);
        /*Register LG Devices*/
        connectSDKManager.addManagerListener(lgsdkListener);
        connectSDKManager.getDiscoveryManager().addListener(lgsdkDiscoveryManagerListener);
    }

    private void unRegisterCastListener() {
        /*Unregister video cast*/
        videoCastManager.removeVideoCastConsumer(castConsumer);
        /*Unregister LG Devices*/
        connectSDKManager.removeManagerListener(lgsdkListener);
        connectSDKManager.getDiscoveryManager().removeListener(lgsdkDiscoveryManagerListener);
    }

    /**
     * Returns the last resumed activity, or null before any onResume or after a finish.
     */
    public static BaseActivity getCurrentScreen() {
        return sCurrentScreen;
    }

    public static Bundle getUiTemplateTags() {
        return uiTemplateTags;
    }

    /**
     * Merges the new tags into the shared bundle, overwriting equal keys and keeping the rest. The
     * current activity and the fragments are then notified with only the new tags, not the merged
     * set.
     */
    public static void setUiTemplateTags(Bundle newTags) {
        uiTemplateTags.putAll(newTags);
        // on template tag changes dispatch the changes directly to the current screen
        notifyTemplateChanged(newTags);
        BaseFragment.notifyTemplateChanged(newTags);
    }

    /**
     * Unlike template tags, notifications replace the shared bundle entirely before being pushed
     * to the current screen.
     */
    public static void setUiNotifications(Bundle newNotification) {
        uiNotifications.clear();
        uiNotifications.putAll(newNotification);
        populateWithReceivedNotifications(newNotification);
    }

    /**
     * Re-pushes the stored notifications without new data, so the current screen can be refreshed.
     */
    public static void populateWithReceivedNotifications() {
        populateWithReceivedNotifications(uiNotifications);
    }

    private static void populateWithReceivedNotifications(Bundle bundle) {
        // Nothing happens with no current screen, a missing entry or a null item list. The entry
        // under the notifications key must be a DocumentLists, or the cast below throws
        // ClassCastException.
        if (sCurrentScreen != null) {
            Serializable messages = bundle.getSerializable(sCurrentScreen.getString(R.string.param_notifications));
            if (messages != null) {
                DocumentLists documentLists = (DocumentLists) messages;
                if (documentLists.getItems() != null) {
                    // The activity and BaseFragment receive the same list.
                    updateNotifications(documentLists.getItems());
                    BaseFragment.updateNotifications(documentLists.getItems());
                }
            }
        }
    }

    private static void updateNotifications(List<Alert> notifications) {
        if (sCurrentScreen != null) {
            sCurrentScreen.onNotificationsUpdate(notifications);
        }
    }

    public static void openLeftDrawer(final Bundle bundle) {
        // Acts only when the current screen is MainActivity. The automatic-menu int is an index
        // into MainSection.values(), so 2 picks the third section; a null bundle, a missing key or
        // -1 passes null to the drawer.
        if (sCurrentScreen instanceof MainActivity) {
            MainSection exactMenu = null;
            if (bundle != null) {
                int exactMenuId = bundle.getInt(sCurrentScreen.getString(R.string.param_template_automatic_menu), -1);
                if (exactMenuId != -1) {
                    exactMenu = MainSection.values()[exactMenuId];
                }
            }
            ((MainActivity) sCurrentScreen).openMenuDrawerAndClickItem(exactMenu);
        }
    }

    /**
     * Starts RemoteAccessActivity from the application context with the caller's bundle copied in
     * as extras.
     */
    public static void openRemoteAccess(final Bundle bundle) {
        Context context = getContext();

        if (null != context) {
            final Intent intent = new Intent(context, RemoteAccessActivity.class);
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static void openReportAProblem() {
        final Context context = getContext();

        if (null != context) {
            // Delegates to ReportAProblemActivity's static starter with the application context.
            ReportAProblemActivity.showReportAProblemActivity(context);
        }
    }

    public static void openAdvancedInfoScreen() {

        final Context context = getContext();

        if (null != context) {
            final Intent intent = new Intent(context, AdvancedInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Builds a store URI from the app_namespace string and starts it only if some installed
     * activity can handle it. If none can, or if starting throws, a long toast reports failure.
     */
    public static void openPlayStore() {
        final Context context = getContext();

        if (null != context) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getString(R.string.app_namespace)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void showDialog(final Bundle bundle) {
        // A finishing screen is skipped. The dialog type int indexes MobileDataAccess.values(),
        // and a missing key reads as 0, the first constant. Only MobileDataPermission shows a
        // dialog; other types are ignored.
        if ((null != sCurrentScreen) && (!sCurrentScreen.isFinishing())) {
            int typeId = bundle.getInt(sCurrentScreen.getString(R.string.param_template_dialog_type));
            MobileDataAccess type = MobileDataAccess.values()[typeId];

            switch (type) {
                // Dialog request for showing mobile data dialog.
                case MobileDataPermission: {
                    MobileDataDialog.showOn(sCurrentScreen);
                    break;
                }
            }
        }
    }

    /**
     * Wraps the event and its params in a DocumentRequest for the EventBus. Unlinking a cloud
     * service is posted 50 ms later through a Handler bound to the calling thread's looper; every
     * other event is posted at once.
     */
    public void dispatchUiEvent(BusEvents.UiEvent ui, Bundle params) {
        final DocumentRequest message = new DocumentRequest(ui, params);

        //Post message is used for delaying the call
        if (ui == BusEvents.UiEvent.UI_UNLINK_CLOUD_SERVICE) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    messageManager.post(message);
                }
            }, 50);
        } else {
            messageManager.post(message);
        }
    }

    /**
     * Commands are wrapped the same way as UI events but always posted at once.
     */
    public void dispatchCommand(BusEvents.UiCommand cmd, Bundle params) {
        final DocumentRequest message = new DocumentRequest(cmd, params);

        messageManager.post(message);
    }

    private static void notifyTemplateChanged(Bundle newTags) {
        // Does nothing when no screen is current.
        if (sCurrentScreen != null) {
            sCurrentScreen.onTemplateChanged(newTags);
        }
    }

    protected void onTemplateChanged(Bundle newTags) {
        // Flags missing from the bundle read as false, so tags without them skip both checks.
        boolean cumulusRequireAction = newTags.getBoolean(this.getString(R.string.param_template_cumulus_require_action));
        boolean tappinRequireAction = newTags.getBoolean(this.getString(R.string.param_template_tappin_require_action));

        // Cumulus and Tappin are handled alike. When the flag is set and the status key is
        // present, the status int indexes LoginStatus.values(). SIGNED_OUT shows a short toast
        // naming the product and sends the matching processed event; every other status is
        // ignored.
        if (cumulusRequireAction) {
            //check if cumulus authentication has expired and require user action
            if (newTags.containsKey(this.getString(R.string.param_template_cumulus_credentails_status))) {
                int statusID = newTags.getInt(this.getString(R.string.param_template_cumulus_credentails_status));
                LoginStatus cumulusCredentialsStatus = LoginStatus.values()[statusID];

                switch (cumulusCredentialsStatus) {
                    case SIGNED_OUT:
                        if (getCurrentScreen() != null) {
                            //show toast to user to notify that credentials have expired
                            Toast.makeText(getCurrentScreen(), String.format(getString(R.string.cirrus_signed_out), getString(R.string.product_name_cumulus)), Toast.LENGTH_SHORT).show();

                            //dispatch event to reset cumulus data to prevent repeat processing of credentials status
                            dispatchUiEvent(BusEvents.UiEvent.UI_CUMULUS_RESPONSE_PROCESSED, null);
                        }
                        break;
                    default:
                        // do nothing
                }
            }
        }

        if (tappinRequireAction) {
            //check if cirrus authentication has expired and require user action
            if (newTags.containsKey(this.getString(R.string.param_template_tappin_credentails_status))) {
                int statusID = newTags.getInt(this.getString(R.string.param_template_tappin_credentails_status));
                LoginStatus tappinCredentialsStatus = LoginStatus.values()[statusID];

                switch (tappinCredentialsStatus) {
                    case SIGNED_OUT:
                        if (getCurrentScreen() != null) {
                            //show toast to user to notify that credentials have expired
                            Toast.makeText(getCurrentScreen(), String.format(getString(R.string.cirrus_signed_out), getString(R.string.product_name_cirrus)), Toast.LENGTH_SHORT).show();

                            //dispatch event to reset cirrus data to prevent repeat processing of credentials status
                            dispatchUiEvent(BusEvents.UiEvent.UI_TAPPIN_RESPONSE_PROCESSED, null);
                        }
                        break;
                    default:
                        // do nothing
                }
            }
        }
    }

    /*
    On API 17 (4.2) and below, makes the action bar Home spinner visible.
     */
    protected void showActionBarSpinner() {
        // The home view is looked up first by android.R.id.home and then by the abs__home id. From
        // it the code climbs two parents, or one more if the class name lacks ActionBarView, and
        // throws IllegalStateException if none matches. A missing or inaccessible mSpinner field
        // is only logged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Get the home (application spinner)
            View target = this.findViewById(android.R.id.home);

            if (target == null) {
                // getIdentifier returns 0 when this package has no such id, and then the fallback
                // lookup is skipped.
                int id = this.getResources().getIdentifier("abs__home", "id",
                        this.getPackageName());

                if (id != 0) {
                    target = this.findViewById(id);
                }
            }

            if (target != null) {
                // Traverse up
                ViewParent actionBarView = target.getParent().getParent();

                // Try the native class
                if (!(actionBarView.getClass().getName().contains("ActionBarView"))) {
                    String classNameBefore = actionBarView.getClass().getName();
                    ViewParent ancestor = actionBarView.getParent();
                    actionBarView = ancestor;
                    String classNameAfter = ancestor.getClass().getName();

                    // Couldn't find the native class, so complain
                    if (!(ancestor.getClass().getName().contains("ActionBarView"))) {
                        throw new IllegalStateException("Cannot find ActionBarView for Activity, instead found "
                                + classNameBefore + " and " + classNameAfter);
                    }
                }

                // Make the spinner visible
                Class<?> clazz = actionBarView.getClass();
                clazz.getSuperclass();

                try {
                    // getDeclaredField searches only the exact runtime class, not its
                    // superclasses, so the field must be declared on the class found above.
                    Field field = clazz.getDeclaredField("mSpinner");
                    field.setAccessible(true);
                    View spinner = (View) field.get(actionBarView);

                    if (spinner != null) {
                        spinner.setVisibility(View.VISIBLE);
                    }
                } catch (NoSuchFieldException e) {
                    Log.e("TAG", "Failed to find actionbar spinner", e);
                } catch (IllegalAccessException e) {
                    Log.e("TAG", "Failed to access actionbar spinner", e);
                }
            }
        }
    }

    protected void updateCastButtonIconIfConnected() {
        // Does nothing unless a subclass supplies a provider that has a button. The button must be
        // a CastRouteButton, or the cast throws ClassCastException. Its remote indicator is then
        // set to the connected drawable, loaded through the application context.
        CastRouteActionProvider mediaRouteProvider = getMediaRouteProvider();
        if (mediaRouteProvider != null) {
            CastRouteButton button = (CastRouteButton) mediaRouteProvider.getMediaRouteButton();
            if (button != null) {
                button.setRemoteIndicatorDrawable(ContextCompat.getDrawable(getContext(), com.connectsdk.R.drawable.ic_mr_button_connected_22_dark));
            }
        }
    }

    /**
     * Override this method in activitys as needed
     *
     * @return the media route provider, or null if there is none
     */
    @Override
    public CastRouteActionProvider getMediaRouteProvider() {
        // The base class has no cast button, which makes updateCastButtonIconIfConnected do
        // nothing unless a subclass overrides this.
        return null;
    }

    /**
     * Override this method in a subclass to get update on notifications
     *
     * @param notifications The updated notifications
     */
    protected void onNotificationsUpdate(List<Alert> notifications) {
    }

    //region Cast Actions Listener
    private BaseCastConsumerImpl castConsumer = new BaseCastConsumerImpl() {
        @Override
        public void onDisconnected() {
            //invalidate the options menu to reflect media route visibility.
            invalidateOptionsMenu();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // If Google Play services needs an update, the disconnect dialog is shown with true
            // even while the activity is finishing; any other failure shows it with false only
            // when the activity is not finishing.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                CastDisconnectedAlertDialog.newInstance(BaseActivity.this, true).show(getSupportFragmentManager(),
                        CastDisconnectedAlertDialog.TAG);
            } else if (!isFinishing()) {
                CastDisconnectedAlertDialog.newInstance(BaseActivity.this, false).show(getSupportFragmentManager(),
                        CastDisconnectedAlertDialog.TAG);
            }
        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDeviceSelected(CastDevice castDevice, MediaRouter.RouteInfo routeInfo) {

        }

        @Override
        public void onConnectionSuspended(int cause) {

        }

        @Override
        public void onDisconnectionReason(int reason) {

        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            //detect when media route are changed
            invalidateOptionsMenu();
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            //detect when media route are changed
            invalidateOptionsMenu();
        }

        @Override
        public void onRouteRemoved(MediaRouter.RouteInfo info) {

        }

        @Override
        public void onReconnectionStatusChanged(int status) {

        }

        @Override
        public void onConnectivityRecovered() {

        }

        @Override
        public void onUiVisibilityChanged(boolean visible) {

        }

        @Override
        public void onFailed(int resourceId, int statusCode) {

        }
    };

    /**
     * ConnectSDK callbacks for LG devices. The pairing dialog built in onCreate is closed once the
     * device becomes ready or disconnects.
     */
    private ConnectSDKManagerListener lgsdkListener = new ConnectSDKManagerListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // Dismisses the dialog only if it is showing, since the device can become ready
            // without any pairing step.
            if (pairingAlertDialog.isShowing()) {
                Log.d("2ndScreenAPP", "onPairingSuccess");
                pairingAlertDialog.dismiss();
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            if (pairingAlertDialog.isShowing()) {
                pairingAlertDialog.dismiss();
            }

            // Rebuilding the menu lets the cast item reflect the disconnected state.
            invalidateOptionsMenu();
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            // FIRST_SCREEN shows the prebuilt pairing dialog. PIN_CODE builds a fresh
            // PairingDialog each time for the manager's connected device rather than the device
            // passed in. Any other pairing type is ignored.
            switch (pairingType) {
                case FIRST_SCREEN:
                    Log.d("2ndScreenAPP", "First Screen");
                    pairingAlertDialog.show();
                    break;
                case PIN_CODE:
                    Log.d("2ndScreenAPP", "Pin Code");
                    PairingDialog pairing = new PairingDialog(BaseActivity.this, connectSDKManager.getConnectedDevice());
                    AlertDialog pairingCodeDialog = pairing.getPairingDialog("Enter Pairing Code on TV");
                    pairingCodeDialog.show();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void playerStateChanged(MediaControl.PlayStateStatus playState) {

        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }
    };

    /**
     * Adding or removing a device, or a failed discovery, rebuilds the options menu through the
     * support call; updates to a known device do not.
     */
    private DiscoveryManagerListener lgsdkDiscoveryManagerListener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            BaseActivity.this.supportInvalidateOptionsMenu();
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {

        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            BaseActivity.this.supportInvalidateOptionsMenu();
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            BaseActivity.this.supportInvalidateOptionsMenu();
        }
    };
    //endregion
}
