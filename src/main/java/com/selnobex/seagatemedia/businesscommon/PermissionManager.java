/*
 * Tracks whether the storage, phone and microphone runtime permission groups are granted, keeping
 * the answers in static volatile flags that static getters read and notifying weakly held
 * listeners each time a flag is re-set. A screen calls requestPermissions, which re-reads the
 * flags, sorts the missing groups by shouldAskForPermission and schedules a one-second timer that
 * shows a snackbar. The snackbar button either calls ActivityCompat.requestPermissions or opens
 * the app settings page. The activity must forward its result to onRequestPermissionsResult, which
 * updates the flags and shows a granted toast or a not-granted snackbar. Below Android M every
 * check reports granted and requests return early.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.selnobex.autoupload.util.Logger;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.activities.ShareTargetActivity;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.dialogs.MicrophonePermissionInfoDialog;
import com.selnobex.seagatemedia.ui.dialogs.PermissionsDetailsDialog;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Class for checking if required permissions
 * are granted.
 */
public class PermissionManager {
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    public static final int REQUEST_PERMISSION_CODE = 10;

    /**
     * Starts true below Android M, where permissions are granted at install; on M and later it
     * starts false until the constructor's refreshPermissions runs. It is static so static getters
     * work without an instance, and every PermissionManager writes the same flag.
     */
    private static volatile boolean storageGranted = !isRuntimePermissionSupported();

    /**
     * Variable indicates whether phone permissions are granted.
     * Variable is thread safe.
     */
    private static volatile boolean phoneGranted = !isRuntimePermissionSupported();

    /**
     * Variable indicates with availability of telephony on device.
     */
    private static volatile boolean telephonyAvailable = true;

    /**
     * Variable indicates whether microphone permissions are granted.
     * Variable is thread safe.
     */
    private static volatile boolean microphoneGranted = !isRuntimePermissionSupported();

    /**
     * Used for checkSelfPermission, string lookups and toasts, so those need no activity.
     */
    private final Context appContext;

    /**
     * Listeners are held weakly so a registered object can be collected without unregistering;
     * cleared references are skipped during notification but stay in the vector.
     */
    private Vector<WeakReference<PermissionResultListener>> storageListeners = new Vector<>();

    /**
     * Holds the same WeakReference objects as storageListeners, because addListener adds each one
     * to all three lists.
     */
    private Vector<WeakReference<PermissionResultListener>> phoneListeners = new Vector<>();

    private Vector<WeakReference<PermissionResultListener>> microphoneListeners = new Vector<>();

    /**
     * Map that contains string resource ids of labels
     * for each permission group.
     */
    private HashMap<PermissionGroup, Integer> permissionLabels = new HashMap<>();

    /**
     * Pending ask snackbar for screens other than MainActivity, kept so the next
     * requestPermissions can dismiss it.
     */
    private Snackbar askSnackbar;

    /**
     * Last not-granted snackbar for non-main screens; showAskSnackbar treats a non-null value as a
     * sign the user was already told about denied groups.
     */
    private Snackbar notGrantedSnackbar;

    /**
     * Same role as askSnackbar for MainActivity, so the two kinds of screen never dismiss each
     * other's prompt.
     */
    private Snackbar mainAskSnackbar;

    private Snackbar mainNotGrantedSnackbar;

    /**
     * Pending delayed prompt, guarded by timerLock; null once it has fired or when none was
     * scheduled.
     */
    private Timer askTimer;

    /**
     * Labels must be mapped before getGroupNames runs, and telephonyAvailable must be set before
     * refreshPermissions, because hasPermission reports PHONE as granted on devices without
     * telephony.
     */
    public PermissionManager(Context appContext) {
        this.appContext = appContext;

        permissionLabels.put(PermissionGroup.STORAGE, R.string.permission_group_storage);
        permissionLabels.put(PermissionGroup.PHONE, R.string.permission_group_phone);
        permissionLabels.put(PermissionGroup.MICROPHONE, R.string.permission_group_microphone);

        telephonyAvailable = hasTelephony(appContext);

        // Runs while the listener lists are still empty, so it only seeds the shared static flags.
        refreshPermissions();
    }

    /**
     * @return - true if device has telephony, false otherwise.
     */
    synchronized public boolean hasTelephony(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        } else {
            return false;
        }
    }

    synchronized public String getGroupLabel(PermissionGroup permissionGroup, Context context) {
        // Only the three groups mapped in the constructor have labels; for any other group get
        // returns null and the unboxing to int throws.
        int labelId = permissionLabels.get(permissionGroup);
        return context.getResources().getString(labelId);
    }

    /**
     * Refresh information about all permissions.
     * All listeners will be notified about changes of permissions.
     */
    public void refreshPermissions() {
        // Each setter notifies listeners even when the value did not change; listeners get both
        // the old and new value and can compare them.
        setStorageGranted(hasPermission(PermissionGroup.STORAGE));
        setPhoneGranted(hasPermission(PermissionGroup.PHONE));
        setMicrophoneGranted(hasPermission(PermissionGroup.MICROPHONE));
    }

    /**
     * Re-reads only the microphone group, leaving storage and phone flags and their listeners
     * untouched.
     */
    public void refreshMicrophone() {
        setMicrophoneGranted(hasPermission(PermissionGroup.MICROPHONE));
    }

    /**
     * Returns the raw flag. Below Android M the flag starts true and hasPermission always returns
     * true, so the result matches canUseMicrophone there.
     */
    public static boolean isMicrophoneGranted() {
        return microphoneGranted;
    }

    /**
     * Update storage state and notify listeners about changes.
     */
    private void setStorageGranted(boolean _storageGranted) {
        // The old value is read and listeners are called before the write, so a listener that
        // calls isStorageGranted inside its callback still sees the old value on Android M and
        // later.
        notifyStorageListeners(storageGranted, _storageGranted);
        storageGranted = _storageGranted;
    }

    /**
     * Update phone state and notify listeners about changes.
     */
    private void setPhoneGranted(boolean _phoneGranted) {
        notifyPhoneListeners(phoneGranted, _phoneGranted);
        phoneGranted = _phoneGranted;
    }

    /**
     * Update microphone state and notify listeners about changes.
     */
    private void setMicrophoneGranted(boolean _muicrophoneGranted) {
        notifyMicrophoneListeners(microphoneGranted, _muicrophoneGranted);
        microphoneGranted = _muicrophoneGranted;
    }

    public static boolean isStorageGranted() {
        // Below Android M this is true whatever the flag holds.
        return !isRuntimePermissionSupported() || storageGranted;
    }

    /*
     * Callers ask the same questions under these names.
     */
    public static boolean hasStoragePermission() {
        return isStorageGranted();
    }

    /**
     * Storage is the one permission the app can't work without.
     */
    public static boolean hasMandatoryPermissions() {
        return isStorageGranted();
    }

    /**
     * The music visualizer records audio, so it needs the microphone permission.
     */
    public static boolean hasVisualizerPermission() {
        return canUseMicrophone();
    }

    /**
     * Asks for one group from the given screen, with the snackbar over its content.
     */
    public static void askForPermission(android.app.Activity activity, PermissionGroup group) {
        // Screens that are not an AppCompatActivity are silently ignored, because
        // requestPermissions needs one; the snackbar is anchored on the activity's root content
        // view, and the registered instance from ServiceLocator does the work.
        if (activity instanceof AppCompatActivity) {
            ServiceLocator.get(PermissionManager.class).requestPermissions((AppCompatActivity) activity,
                    Arrays.asList(group), activity.findViewById(android.R.id.content));
        }
    }

    public static void requestPermission(AppCompatActivity activity, PermissionGroup group) {
        askForPermission(activity, group);
    }

    private AppLogger logger;

    /**
     * The field keeps a strong reference to the logger, which keeps its weakly held listener entry
     * from being collected.
     */
    public void setLogger(AppLogger logger) {
        this.logger = logger;
        addListener(logger);
    }

    public static boolean isPhoneGranted() {
        return !isRuntimePermissionSupported() || phoneGranted;
    }

    public static boolean canUseMicrophone() {
        return !isRuntimePermissionSupported() || microphoneGranted;
    }

    /**
     * Synchronized on the same monitor as addListener, so no entry is added while this loop walks
     * the vector.
     */
    synchronized private void notifyStorageListeners(boolean oldvalue, boolean newValue) {
        for (WeakReference<PermissionResultListener> ref : storageListeners) {
            PermissionResultListener listener = ref.get();
            if (listener != null) {
                listener.onPermissionResult(PermissionGroup.STORAGE, oldvalue, newValue);
            }
        }
    }

    synchronized private void notifyPhoneListeners(boolean oldvalue, boolean newValue) {
        for (WeakReference<PermissionResultListener> ref : phoneListeners) {
            PermissionResultListener listener = ref.get();
            if (listener != null) {
                listener.onPermissionResult(PermissionGroup.PHONE, oldvalue, newValue);
            }
        }
    }

    synchronized private void notifyMicrophoneListeners(boolean oldvalue, boolean newValue) {
        for (WeakReference<PermissionResultListener> ref : microphoneListeners) {
            PermissionResultListener listener = ref.get();
            if (listener != null) {
                listener.onPermissionResult(PermissionGroup.MICROPHONE, oldvalue, newValue);
            }
        }
    }

    /**
     * Below Android M the flags never change, so no listener is recorded. The duplicate check
     * looks only at storageListeners because all three lists always receive the same entries
     * together.
     */
    synchronized public void addListener(PermissionResultListener listener) {
        if (!isRuntimePermissionSupported()) {
            return;
        }

        WeakReference<PermissionResultListener> weakRef = new WeakReference<>(listener);
        // WeakReference has no value equality, so compare the referents.
        for (WeakReference<PermissionResultListener> ref : storageListeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        // One WeakReference instance is shared by all three lists, so a listener hears about every
        // group and tells them apart by the group argument.
        storageListeners.add(weakRef);
        phoneListeners.add(weakRef);
        microphoneListeners.add(weakRef);
    }

    /**
     * Used by onRequestPermissionsResult to write one group's flag and notify its listeners.
     */
    synchronized private void updateGroupState(PermissionGroup group, boolean granted) {
        switch (group) {
            case STORAGE:
                setStorageGranted(granted);
                break;
            case PHONE:
                setPhoneGranted(granted);
                break;
            case MICROPHONE:
                setMicrophoneGranted(granted);
                break;
        }
    }

    /**
     * Method that do all required checking about a status
     * of permissions. It will initiate a new request if need.
     *
     * @param activity  - parent activity
     * @param groups    - permission groups that we need
     * @param container container that we need to show/highlight a dialog
     */
    @SuppressLint("NewApi")
    public void requestPermissions(final AppCompatActivity activity, List<PermissionGroup> groups, View container) {
        // Re-reads the real state first, for example after the user returns from the settings
        // page, so the hasPermission checks below and the listeners agree.
        refreshPermissions();

        if (!isRuntimePermissionSupported()) {
            // Nothing to do.
            return;
        }

        List<PermissionGroup> askLaterGroups = new ArrayList<>();
        List<PermissionGroup> askNowGroups = new ArrayList<>();

        // Dismisses the previous ask prompt of the same kind of screen before deciding again, so a
        // repeated call does not stack snackbars.
        if (activity instanceof MainActivity) {
            if (mainAskSnackbar != null) {
                mainAskSnackbar.dismiss();
            }
        } else {
            if (askSnackbar != null) {
                askSnackbar.dismiss();
            }
        }

        // Already granted groups are only logged. For each missing group, shouldAskForPermission
        // true puts it in askNowGroups and false puts it in askLaterGroups.
        for (PermissionGroup group : groups) {
            if (!hasPermission(group)) {
                if (shouldAskForPermission(activity, group)) {
                    askNowGroups.add(group);
                } else {
                    askLaterGroups.add(group);
                }
            } else {
                AppLogger.getInstance()
                        .logInfoToFile("SGPermissionManager: Skip asking permission for: " + group + ", we already accepted!");
            }
        }

        // No prompt is scheduled for a missing or finishing screen.
        if (activity == null || activity.isFinishing()) {
            // Nothing to do.
            return;
        }

        // If any group goes to askNowGroups, all missing groups are merged and scheduled with
        // rationale true, so one snackbar covers them all and its button opens app settings.
        // Example: storage in askNow and phone in askLater gives one snackbar naming both with the
        // settings button. Only askLater groups get rationale false, whose button requests them
        // directly.
        if (askNowGroups.size() > 0) {
            if (askLaterGroups.size() > 0) {
                askNowGroups.addAll(askLaterGroups);
            }
            scheduleAskTimer(activity, askNowGroups, true, container);
        } else if (askLaterGroups.size() > 0) {
            // We should explain user that we need permissions
            // and ask for it.
            scheduleAskTimer(activity, askLaterGroups, false, container);
        }
    }

    /**
     * The activity must forward its own onRequestPermissionsResult here; calls below Android M or
     * with another request code return at once.
     */
    synchronized public void onRequestPermissionsResult(final AppCompatActivity activity, int requestCode,
                                                        String[] permissions, int[] grantResults) {
        if (!isRuntimePermissionSupported() || requestCode != REQUEST_PERMISSION_CODE) {
            return;
        }

        Set<PermissionGroup> granted = new HashSet<>();
        Set<PermissionGroup> denied = new HashSet<>();
        AppLogger.getInstance()
                .logInfoToFile("SGPermissionManager: onRequestPermissionResult. Permissions: " + Arrays.toString(permissions) +
                        ", results: " + Arrays.toString(grantResults));
        // Each permission string is mapped to its group. If one group's permissions come back
        // mixed, it lands in both sets: the granted loop runs first and the denied loop then sets
        // it false, and the closing refreshPermissions finally re-checks only the group's first
        // permission.
        for (int i = 0; i < permissions.length; i++) {
            PermissionGroup group = PermissionGroup.fromPermission(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(group);
            } else {
                denied.add(group);
            }
        }

        // The granted toast uses the application context, so it shows even if the activity is
        // closing.
        if (!granted.isEmpty()) {
            for (PermissionGroup group : granted) {
                updateGroupState(group, true);
            }
            showGrantedToast(new ArrayList<>(granted));
        }

        // The not-granted snackbar needs the activity and its focused view; showNotGrantedSnackbar
        // returns without showing it otherwise.
        if (!denied.isEmpty()) {
            for (PermissionGroup group : denied) {
                updateGroupState(group, false);
            }
            showNotGrantedSnackbar(activity, new ArrayList<>(denied));
        }

        // Re-reads every group from the system and notifies listeners again, so flags end up
        // matching checkSelfPermission whatever the result arrays said.
        refreshPermissions();
    }

    /**
     * Flattens every permission of every group into one system request; a group with two
     * permissions contributes both. The answer returns through onRequestPermissionsResult with
     * REQUEST_PERMISSION_CODE.
     */
    synchronized private void askForPermissions(final AppCompatActivity activity, List<PermissionGroup> groups) {
        final List<String> permissionsList = new ArrayList<>();

        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).getPermissions().length; j++) {
                permissionsList.add(groups.get(i).getPermissions()[j]);
            }
        }

        if (activity != null && !activity.isFinishing()) {
            AppLogger.getInstance().logInfoToFile("SGPermissionManager: Asking for permissions: " + permissionsList.toString());
            ActivityCompat.requestPermissions(
                    activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_PERMISSION_CODE
            );

            // Mark all permissions as requested for the first time.
            ServiceLocator.get(AppPreferences.class).markFirstTimePermissionsRequested();
        }
    }

    /**
     * Opens this package's app details page in system settings, where the user can switch
     * permissions on by hand. The permission array, built from each group's first permission, only
     * feeds the log line.
     */
    synchronized public void openAppSettings(final AppCompatActivity activity, List<PermissionGroup> groups) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            // Assuming permissions in the same group
            // have samae status.
            String[] permissions = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                permissions[i] = groups.get(i).getPermissions()[0];
            }
            AppLogger.getInstance().logInfoToFile("SGPermissionManager: Redirect to Settings for permissions: " + Arrays.toString(permissions));
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception ex) {
            AppLogger.getInstance().logSevereToFile(ex.getMessage());
        }
    }

    @SuppressLint("NewApi")
    synchronized public boolean hasPermission(PermissionGroup group) {
        // Without telephony the phone group counts as granted, so it never enters the ask lists or
        // a not-granted message.
        if (group == PermissionGroup.PHONE && !telephonyAvailable) {
            // If we do not have telephony then we always have permissions.
            return true;
        }

        // Only the first permission of the group is checked, taking all permissions in a group to
        // share one status.
        return !isRuntimePermissionSupported() ||
                ContextCompat.checkSelfPermission(appContext, group.getPermissions()[0]) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    synchronized public boolean shouldAskForPermission(final AppCompatActivity activity, PermissionGroup group) {
        // True only on Android M and later when the group's first permission is currently denied.
        boolean needed = isRuntimePermissionSupported() && ContextCompat.checkSelfPermission(appContext, group.getPermissions()[0]) ==
                PackageManager.PERMISSION_DENIED;

        if (group == PermissionGroup.PHONE && !telephonyAvailable) {
            // If we do not have telephony then permission is not needed.
            needed = false;
        }

        // The system's rationale hint; when it is true, this method returns false and the group
        // goes to askLaterGroups.
        boolean shouldShow = isRuntimePermissionSupported() && ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                group.getPermissions()[0]
        );

        boolean firstTimeRequest = ServiceLocator.get(AppPreferences.class).isFirstTimePermissionsRequested();

        // Once needed is true and the rationale hint is false, the preference decides for
        // MainActivity, SlideShowActivity and ShareTargetActivity: true only after
        // markFirstTimePermissionsRequested has run. Any other screen gets true either way.
        // Example: a denied group on SlideShowActivity before any request was sent returns false.
        boolean need = needed && !shouldShow &&
                (!(activity instanceof MainActivity) &&
                        ((activity instanceof SlideShowActivity || activity instanceof ShareTargetActivity) && firstTimeRequest ||
                                !(activity instanceof SlideShowActivity) && !(activity instanceof ShareTargetActivity)) || firstTimeRequest);
        return need;
    }

    /**
     * Runtime permissions began with API 23, Android M.
     */
    public static final boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Guards askTimer between the calling thread and each timer's own thread.
     */
    private final Object timerLock = new Object();

    private void scheduleAskTimer(final AppCompatActivity activity, final List<PermissionGroup> groups,
                                  final boolean rationale, final View container) {
        // Scheduling cancels any pending prompt, so several requests within a second show only the
        // newest one.
        synchronized (timerLock) {
            if (askTimer != null) {
                Logger.log("INFO", "SGPermissionManager: ", "scheduleAskForPermissionTimer", "canceling old timer");
                askTimer.cancel();
            }

            final Timer timer = new Timer();
            askTimer = timer;
            // Fires once after 1000 ms on the Timer's background thread, not the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showAskSnackbar(activity, groups, rationale, container);
                    // Clears askTimer, then cancel ends this Timer's thread, since the task never
                    // repeats.
                    onAskTimerEnded();
                    timer.cancel();
                }
            }, 1000);
            Logger.log("INFO", "SGPermissionManager: ", "scheduleAskForPermissionTimer", "scheduled");
        }
    }

    private void onAskTimerEnded() {
        synchronized (timerLock) {
            Logger.log("INFO", "SGPermissionManager: ", "askForPermissionTimerEnded", "ended");
            // A null field lets the next scheduleAskTimer skip cancelling a timer that has already
            // fired.
            askTimer = null; // Warning: mark this as finished timer
        }
    }

    /**
     * Shows snackbar with explanations about what groups need
     * and promt user with 'OK' button to accept.
     *
     * @param activity   - parent activity
     * @param groups    - groups that need to be granted
     * @param rationale - indicate that the button should redirect to app settings.
     * @param view      - container for drawing snackbar.
     */
    private void showAskSnackbar(final AppCompatActivity activity, final List<PermissionGroup> groups,
                                 final boolean rationale, final View view) {
        final String groupNames = getGroupNames(groups);
        // Picks the single or plural format string by the number of groups, each taking the joined
        // label list as its argument.
        final String permission = groups.size() == 1 ?
                String.format(appContext.getString(R.string.permission_action_snackbar_ask_single), groupNames) :
                String.format(appContext.getString(R.string.permission_action_snackbar_ask), groupNames);

        // With rationale true the button reads Settings and opens app settings; otherwise it reads
        // OK and requests the groups directly.
        int buttonMessage = rationale ?
                R.string.settings :
                R.string.ok;

        // Strings are built before this check, so an unusable screen just drops the prompt.
        if (activity == null || activity.isFinishing() || view == null) {
            // Nothing to do.
            return;
        }

        // A shown not granted snackbar means the user was already told about denied groups.
        boolean isMain = activity instanceof MainActivity;
        // Picks the not-granted slot that matches this kind of screen.
        Snackbar snackbar = isMain ? mainNotGrantedSnackbar : notGrantedSnackbar;
        // Holds only when the joined labels equal the microphone label, meaning the list is the
        // microphone alone; the system request then goes out at once with no snackbar, even when
        // rationale is true.
        if (groupNames.equals(activity.getResources().getString(R.string.permission_group_microphone))) {
            askForPermissions(activity, groups);
            return;
        }
        // With no not-granted snackbar recorded, a new indefinite ask snackbar is built.
        if (snackbar == null) {
            snackbar = Snackbar.make(view, permission, Snackbar.LENGTH_INDEFINITE)
                    .setAction(buttonMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Before opening settings, the click resets the phone-permission
                            // request-once preference belonging to the slideshow or now-playing
                            // screen.
                            if (rationale) {
                                if (activity instanceof SlideShowActivity) {
                                    ServiceLocator.get(AppPreferences.class).setPhonePermissionForSlideshowMusicRequestOnce(false);
                                }

                                if (activity instanceof NowPlayingActivity) {
                                    ServiceLocator.get(AppPreferences.class).setPhonePermissionForMusicRequestOnce(false);
                                }
                                openAppSettings(activity, groups);
                            } else {
                                askForPermissions(activity, groups);
                            }
                        }
                    });
            // Stored so the next requestPermissions for the same kind of screen can dismiss it.
            if (isMain) {
                mainAskSnackbar = snackbar;
            } else {
                askSnackbar = snackbar;
            }
            snackbar.show();
        } else {
            // A not-granted snackbar was recorded, so the slot is cleared and the not-granted
            // snackbar is shown again for these groups instead of an ask prompt.
            if (isMain) {
                mainNotGrantedSnackbar = null;
            } else {
                notGrantedSnackbar = null;
            }
            showNotGrantedSnackbar(activity, groups);
        }
    }

    private void showGrantedToast(List<PermissionGroup> groups) {
        // Picks the single or plural format by group count and shows the result as a long toast.
        final int messageId = groups.size() == 1 ? R.string.permission_action_snackbar_granted_single :
                R.string.permission_action_snackbar_granted;
        final String groupNames = getGroupNames(groups);
        String permission = String.format(appContext.getString(messageId), groupNames);
        Toast.makeText(appContext, permission, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows snackbar with information about not granted
     * permissions and suggest user to "know more"
     * about not granted permissions.
     *
     * @param activity - parent activity
     * @param groups   groups that were denied
     */
    private void showNotGrantedSnackbar(final AppCompatActivity activity, final List<PermissionGroup> groups) {
        final int messageId = groups.size() == 1 ? R.string.permission_action_snackbar_not_granted_single :
                R.string.permission_action_snackbar_not_granted;
        final String groupNames = getGroupNames(groups);
        String permission = String.format(appContext.getString(messageId), groupNames);

        final boolean isMain = activity instanceof MainActivity;
        // The previous not-granted snackbar for this kind of screen is dismissed before the screen
        // checks, so it goes even when no new one can be shown.
        Snackbar prevSnackbar = isMain ? mainNotGrantedSnackbar : notGrantedSnackbar;

        if (prevSnackbar != null) {
            // Dismiss previous snackbar if it were shown.
            prevSnackbar.dismiss();
        }

        // The snackbar is anchored on the focused view; with no focused view nothing is shown.
        if (activity == null || activity.isFinishing() || activity.getCurrentFocus() == null) {
            // Nothing to do.
            return;
        }

        Snackbar snackbar = Snackbar.make(activity.getCurrentFocus(), permission, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_action_snackbar_not_granted_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking clears the stored slot, so a later showAskSnackbar builds a
                        // normal ask prompt rather than repeating this message.
                        if (isMain) {
                            if (mainNotGrantedSnackbar != null) {
                                mainNotGrantedSnackbar.dismiss();
                                mainNotGrantedSnackbar = null;
                            }
                        } else {
                            if (notGrantedSnackbar != null) {
                                notGrantedSnackbar.dismiss();
                                notGrantedSnackbar = null;
                            }
                        }
                        if (activity instanceof SlideShowActivity) {
                            ServiceLocator.get(AppPreferences.class).setPhonePermissionForSlideshowMusicRequestOnce(false);
                        }

                        if (activity instanceof NowPlayingActivity) {
                            ServiceLocator.get(AppPreferences.class).setPhonePermissionForMusicRequestOnce(false);
                        }

                        // The dialog is chosen by exact match of the joined labels: the microphone
                        // alone gets its info dialog, phone alone or storage alone gets a dialog
                        // with only that message, and anything else, such as storage plus phone,
                        // gets the combined dialog with both messages.
                        if (groupNames.equals(activity.getResources().getString(R.string.permission_group_microphone))) {
                            MicrophonePermissionInfoDialog dialog = MicrophonePermissionInfoDialog.newInstance(
                                    activity.getResources().getString(R.string.permission_details_dialog_title_single),
                                    activity.getResources().getString(R.string.permission_details_dialog_header_single),
                                    activity.getResources().getString(R.string.permission_details_dialog_microphone_msg));
                            dialog.show(activity.getSupportFragmentManager(), MicrophonePermissionInfoDialog.TAG);
                        } else if (groupNames.equals(activity.getResources().getString(R.string.permission_group_phone)) && groups.size() == 1) {
                            PermissionsDetailsDialog dialog = PermissionsDetailsDialog.newInstance(
                                    activity.getResources().getString(R.string.permission_details_dialog_title_single),
                                    activity.getResources().getString(R.string.permission_details_dialog_header_single),
                                    "",
                                    activity.getResources().getString(R.string.permission_details_dialog_phone_msg),
                                    activity.getString(R.string.ok));
                            dialog.show(activity.getSupportFragmentManager(), PermissionsDetailsDialog.TAG);
                        } else if (groupNames.equals(activity.getResources().getString(R.string.permission_group_storage)) && groups.size() == 1) {
                            PermissionsDetailsDialog dialog = PermissionsDetailsDialog.newInstance(
                                    activity.getResources().getString(R.string.permission_details_dialog_title_single),
                                    activity.getResources().getString(R.string.permission_details_dialog_header_single),
                                    activity.getResources().getString(R.string.permission_details_dialog_storage_msg),
                                    "",
                                    activity.getString(R.string.ok));
                            dialog.show(activity.getSupportFragmentManager(), PermissionsDetailsDialog.TAG);
                        } else {
                            PermissionsDetailsDialog dialog = PermissionsDetailsDialog.newInstance(
                                    activity.getResources().getString(R.string.permission_details_dialog_title),
                                    activity.getResources().getString(R.string.permission_details_dialog_header),
                                    activity.getResources().getString(R.string.permission_details_dialog_storage_msg),
                                    activity.getResources().getString(R.string.permission_details_dialog_phone_msg),
                                    activity.getString(R.string.ok));
                            dialog.show(activity.getSupportFragmentManager(), PermissionsDetailsDialog.TAG);
                        }
                    }
                });
        // Recorded in the slot for this kind of screen, which showAskSnackbar and the next
        // showNotGrantedSnackbar consult.
        if (isMain) {
            mainNotGrantedSnackbar = snackbar;
        } else {
            notGrantedSnackbar = snackbar;
        }
        snackbar.show();
    }

    /**
     * Shows toast with message about not granted permission
     * when user try to do something that required a permission.
     *
     * @param group   - group of permissions that was not granted
     */
    public static void showNotGrantedToast(Context context, PermissionGroup group) {
        // A null context shows nothing.
        if (context == null) {
            // Nothing to do
            return;
        }

        // Labels come from the instance registered in ServiceLocator, so one must be registered
        // before this static call.
        String groupName = ServiceLocator.get(PermissionManager.class).getGroupLabel(group, context);
        String message = String.format(
                context.getString(R.string.permission_not_granted_detection_msg_single),
                groupName);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Return localized names of groups separated by comma.
     *
     * @return String with groups names
     */
    private String getGroupNames(List<PermissionGroup> groups) {
        // Joins localized labels with a comma and space, for example STORAGE and PHONE give the
        // storage label, ", " and the phone label; an empty list gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            stringBuilder.append(getGroupLabel(groups.get(i), appContext));
            if (i < groups.size() - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }
}
