/*
 * Shows the connectivity screen: an inner status fragment fills the upper zone, and an actions
 * zone shows one child screen chosen from the current NetworkStatus. Each template update that
 * carries a connection status also records the internet availability, updates the actions zone
 * through updateConnStatus, and forwards the same bundle to the navigation bar. The actions zone
 * is replaced only when the status has changed, the zone is empty, or the connect-button flag is
 * set. After a restore, the restored child is kept instead of a new one being created. A status
 * with no matching screen removes the last child shown.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.ui.fragments.childs.CancelConnectionFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ConnectedApFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ConnectedConcurrentFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ConnectedToMediaServerFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ConnectivityActionsFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.DiscoveredSmsFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.MobileConnectionFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.MobileRescanRemoteAccessFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.NoSmsDiscoveredFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.NoWifiConnectionFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ServerIsZombieFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ServerPotentialHealthCheckFragment;
import com.selnobex.seagatemedia.ui.fragments.childs.ServerUnreachableFragment;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.logging.Level;

public class ConnectivityFragment extends BaseFragment {

    /**
     * Last status handled by updateConnStatus, compared on the next call to detect a change. It is
     * null until the first call, so the first status always counts as a change.
     */
    private NetworkStatus lastConnectionStatus;

    /**
     * Updated only when a template bundle carries the availability key. Otherwise the previous
     * value stays, and before any update it is null, which gives NoSmsDiscoveredFragment
     * hasInternet=false.
     */
    private InternetAvailability internetAvailability;

    /**
     * Child last placed in or adopted from the actions zone. The removal branch needs this
     * reference because it removes this fragment, not whatever the zone holds.
     */
    private Fragment currentFragment;

    /**
     * True when the view was rebuilt from saved state. Both branches of the swap block clear it,
     * so it affects only the first status change after a restore.
     */
    private boolean restoreInProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.connectivity_main_fragment, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the transaction so that a template change arriving right after a restore
        // still sees the flag.
        restoreInProgress = savedInstanceState != null;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        // replace rather than add, so recreating the view never stacks a second status fragment in
        // the same zone.
        tr.replace(R.id.uiStateZone, new UIConnectivityFragment());
        tr.commit();
    }

    @Override
    protected void onTemplateChanged(Bundle changesBundle) {
        super.onTemplateChanged(changesBundle);

        // Bundles without a connection status are ignored entirely, including the navigation bar
        // update below.
        if (changesBundle.containsKey(getString(R.string.param_template_connection_status))) {
            int templateConnectionStatusId = changesBundle.getInt(getString(R.string.param_template_connection_status));
            // -1 marks the key as absent, which keeps the earlier availability instead of indexing
            // values() with -1.
            int connectivityInternetId = changesBundle.getInt(getString(R.string.param_template_network_internet_availability), -1);
            if (connectivityInternetId != -1) {
                this.internetAvailability = InternetAvailability.values()[connectivityInternetId];
            }
            // The id is an enum ordinal and must lie within NetworkStatus.values(), or indexing
            // throws.
            NetworkStatus templateConnectionStatus = NetworkStatus.values()[templateConnectionStatusId];
            updateConnStatus(templateConnectionStatus);

            // Sent after the actions zone update, with the unchanged bundle, so the navigation bar
            // gets the same status.
            dispatchCommand(BusEvents.UiCommand.CMD_UPDATE_NAV_CONNECTIVITY, changesBundle); //real time update of navigationBar
        }
    }

    /**
     * Builds the child screen for the status, then decides whether to commit it, adopt a restored
     * one, or clear the zone.
     */
    private void updateConnStatus(NetworkStatus connectionStatus) {
        Fragment actionsFr = getChildFragmentManager().findFragmentById(R.id.actionsZone);

        // An empty actions zone also counts as a change. After the zone has been cleared,
        // repeating the same status therefore still loads a screen.
        boolean connStatusHasChanged = lastConnectionStatus != connectionStatus || actionsFr == null;
        lastConnectionStatus = connectionStatus;

        //log custom event for crash analytics
        Answers.getInstance().logCustom(new CustomEvent("User Interaction").putCustomAttribute("UI Connection Status", connectionStatus.name()));

        Fragment f = null;
        // Any status without a case here leaves f null, which leads to the removal branch below.
        switch (connectionStatus) {
            case OFF:
                f = new NoWifiConnectionFragment();
                break;
            case CONNECTED_VIA_MOBILE:
                f = new MobileConnectionFragment();
                break;
            case MOBILE_REMOTE_ACCESS_NOT_AVAILABLE:
                f = new MobileRescanRemoteAccessFragment();
                break;
            case NO_SMS_DISCOVERED: {
                f = new NoSmsDiscoveredFragment();
                Bundle args = new Bundle();
                // Only INTERNET_AVAILABLE gives true. Any other value, or null before the first
                // update, gives false.
                args.putBoolean("hasInternet", internetAvailability == InternetAvailability.INTERNET_AVAILABLE);
                f.setArguments(args);
            }
            break;
            case AP_SINGLE:
                f = new ConnectedApFragment();
                break;
            case AP_CONCURRENT:
                f = new ConnectedConcurrentFragment();
                break;
            case ROUTER_OR_MOBILE_NETWORK_SCANNED:
                f = new DiscoveredSmsFragment();
                break;
            case CONNECTED_TO_MEDIA_SERVER:
                f = new ConnectedToMediaServerFragment();
                break;
            case UNREACHABLE_MEDIA_SERVER:
                f = new ServerUnreachableFragment();
                break;
            case ZOMBIE_MEDIA_SERVER:
                f = new ServerIsZombieFragment();
                break;
            case SERVER_POTENTIAL_HEALTH_CHECK:
                f = new ServerPotentialHealthCheckFragment();
                break;
            case CONNECTING_TO_MEDIA_SERVER:
            case PINGING_UNREACHABLE_MEDIA_SERVER:
                f = new CancelConnectionFragment();
                break;
        }

        if (f != null) {
            AppLogger.getInstance().logMessage(Level.INFO, "------- Connectivity Fragment to load is: " + f);

            // The connect flag is read from the current actions child and reset at once, so a
            // single press forces at most one reload.
            boolean buttonPressed = false;
            if (actionsFr instanceof ConnectivityActionsFragment) {
                buttonPressed = ((ConnectivityActionsFragment) actionsFr).getButtonConnectAction();
            }
            if (buttonPressed) {
                ((ConnectivityActionsFragment) actionsFr).setButtonConnectAction(false);
            }
            // Example: AP_SINGLE arriving twice with no press runs no transaction the second time,
            // and the existing child stays.
            if (connStatusHasChanged || buttonPressed) {
                // A new screen is committed unless this is the first change after a restore with a
                // restored child already present. In that case the child manager has restored it
                // and it is adopted. A button press overrides this and always reloads.
                FragmentManager fm = getChildFragmentManager();
                //while restoring state for connectivity fragment, dont create a new actionsFragment
                if (!restoreInProgress || buttonPressed || actionsFr == null) {
                    FragmentTransaction tr = fm.beginTransaction();
                    tr.replace(R.id.actionsZone, f);
                    // Allowing state loss lets template updates that arrive after the state has
                    // been saved still swap the zone; plain commit() would throw there.
                    tr.commitAllowingStateLoss();
                    currentFragment = f;
                    restoreInProgress = false;
                } else {
                    //restore state
                    restoreInProgress = false;
                    currentFragment = actionsFr;
                }

                //log custom event for crash analytics
                Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                        .putCustomAttribute("Navigation Screen", MediaUtils2.truncateText(f.getClass().getSimpleName())));
            }
        } else {
            // Clears the zone only if a child was recorded, then drops the reference, so the next
            // mapped status counts as a change.
            if (currentFragment != null) {
                getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                currentFragment = null;
            }
        }
    }

}
