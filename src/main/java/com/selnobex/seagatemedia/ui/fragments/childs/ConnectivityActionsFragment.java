/*
 * Shows a list of connection actions and turns a tap on one into the matching step: a bus event or
 * command through dispatchUiEvent or dispatchCommand, a system settings screen, the connect-to
 * activity or the manual IP dialog. Subclasses choose which entries appear by calling setActions,
 * which refills the actions list and tells the adapter to redraw. The adapter is only built in
 * onViewCreated, so setActions must run after super.onViewCreated. Each row is tagged with its
 * ActionEntry, which is how getViewByActionItemType finds the row for an action, and every tap is
 * also logged as a custom analytics event.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents.UiCommand;
import com.selnobex.seagatemedia.BusEvents.UiEvent;
import com.selnobex.seagatemedia.SettingsStore;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.ShowcaseType;
import com.selnobex.seagatemedia.ui.activities.ConnectToActivity;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.ui.dialogs.AddManualIPDialog;
import com.selnobex.seagatemedia.ui.fragments.BaseFragment;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Base abstract fragment, that can handle specific predefined actions.
 */
public abstract class ConnectivityActionsFragment extends BaseFragment {

    /**
     * Created in onViewCreated and null before that, so a setActions call made earlier would fail
     * on notifyDataSetChanged.
     */
    private ActionsAdapter actionsAdapter;
    protected ListView actionsList;
    /**
     * Available actions for this type of fragment
     */
    private List<ActionEntry> actions = new ArrayList<ActionEntry>();
    /**
     * Set to true by the scan-for-devices and add-manual-IP actions; this class only stores the
     * flag, and others read it through getButtonConnectAction.
     */
    private boolean isButtonConnectAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_connectivity_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup goes through getView, so whatever layout a subclass inflates must also
        // contain a view with the actionsList id.
        actionsList = (ListView)getView().findViewById(R.id.actionsList);
        actionsAdapter = new ActionsAdapter(actions);
        actionsList.setAdapter(actionsAdapter);

        actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so it is the ActionEntry at that position in
                // the actions list.
                ActionEntry actionEntry = (ActionEntry)parent.getItemAtPosition(position);
                onConnectivityActionClicked(actionEntry.getAction());
            }
        });
    }

    /**
     * Handles all available actions.
     * @param action ConnectionAction
     */
    public void onConnectivityActionClicked(ConnectionAction action) {
        // Logged before the switch with the enum name as the attribute, so even an action with no
        // matching case is still recorded.
        Answers.getInstance().logCustom(
            new CustomEvent("User Interaction").putCustomAttribute("UI Connectivity Actions", action.name())
        );

        // One bundle is created up front and only some branches fill it; the rest pass null, and
        // CANCEL_CONNECTION passes it empty.
        Bundle bundle = new Bundle();

        switch (action) {
            case CONNECT_TO_INTERNET:
                // This case and CONNECT_TO_OTHER_WIFI both open the connect-to screen and start a
                // network scan; only this one also marks the connect-to-internet showcase step as
                // done.
                ConnectToActivity.show(getActivity());
                dispatchUiEvent(UiEvent.UI_START_SCANNING_NETWORKS, null);
                gsShowcase.complete(ShowcaseType.CONNECT_TO_INTERNET);
                break;
            case DISCONNECT_FROM_INTERNET:
                // Switch back to the device access point.
                dispatchUiEvent(UiEvent.UI_SWITCH_TO_AP, null);
                break;
            case CONNECT_TO_OTHER_WIFI:
                ConnectToActivity.show(getActivity());
                dispatchUiEvent(UiEvent.UI_START_SCANNING_NETWORKS, null);
                break;
            case GO_TO_DEVICE_SETTINGS:
                try {
                    // If the Wi-Fi picker cannot be started, for example because no activity
                    // handles the intent, the failure is logged as a warning and the tap has no
                    // other effect.
                    startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
                } catch (Exception e) {
                    AppLogger.getInstance().logWithException(Level.WARNING, "ACTION_PICK_WIFI_NETWORK failed", e);
                }

                break;
            case GO_TO_MOBILE_DATA_SETTINGS:
                try {
                    // Below Lollipop this branch opens nothing; from Lollipop on it opens the
                    // general settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                } catch (Exception  e) {
                    AppLogger.getInstance().logWithException(Level.WARNING, "ACTION_SETTINGS failed", e);
                }

                break;
            case MANAGE_REMOTE_ACCESS_ACCOUNT:
            // Both account actions send the same event, so managing accounts and logging in reach
            // the same handler.
            case LOGIN_WITH_REMOTE_ACCESS_ACCOUNT:
                dispatchUiEvent(UiEvent.UI_REMOTE_ACCESS_BTN_CLICKED, null);
                break;
            case USE_REMOTE_ACCESS_ACCOUNT:
                dispatchUiEvent(UiEvent.UI_USE_REMOTE_ACCESS_BTN_CLICKED, null);
                break;
            case BROWSE_LOCAL_CONTENT:
                // The drawer learns which section to open from the section's ordinal, stored under
                // the automatic-menu key.
                bundle.putInt(this.getString(R.string.param_template_automatic_menu), MainSection.LOCAL_CONTENT.ordinal());
                dispatchCommand(UiCommand.CMD_OPEN_LEFT_DRAWER, bundle);
                break;
            case BROWSE_VIDEOS:
                SettingsStore settingsStore = ServiceLocator.get(SettingsStore.class);
                // With telemetry enabled the bundle stays empty, so the drawer opens with no
                // section requested; with telemetry disabled it asks for the videos section.
                if(! settingsStore.getTelemetryEnabled()) {
                    bundle.putInt(this.getString(R.string.param_template_automatic_menu), MainSection.VIDEOS.ordinal());
                }
                dispatchCommand(UiCommand.CMD_OPEN_LEFT_DRAWER, bundle);
                gsShowcase.complete(ShowcaseType.BROWSE_CONTENT);
                break;
            case PING_UNREACHABLE_SERVER:
                dispatchUiEvent(UiEvent.UI_PING_BTN_CLICKED, null);
                break;
            case RETRY_AFTER_HEALTH_CHECK:
                dispatchUiEvent(UiEvent.UI_RETRY_AFTER_HEALTH_CHECK_BTN_CLICKED, null);
                break;
            case SCAN_FOR_DEVICES:
                setButtonConnectAction(true);
                dispatchUiEvent(UiEvent.UI_SCAN_FOR_DEVICES_BTN_CLICKED, null);
                break;
            case VIEW_ACTIVE_CONNECTION:
                // If there is no active device the tap is ignored; otherwise the device is sent
                // under its simple class name, the same key the server list uses for a selection.
                Device2 device = ServiceLocator.get(BusinessManager.class).listController.getActiveDevice();

                if (device != null) {
                    bundle.putSerializable(Device2.class.getSimpleName(), device);
                    dispatchUiEvent(UiEvent.UI_SERVER_SELECTED, bundle);
                }
                break;
            case MANUAL_SWITCH_DEVICE:
                // Works like viewing the active connection, but sends the device the network state
                // manager offers for switching, and again ignores the tap when there is none.
                device = ServiceLocator.get(BusinessManager.class).networkStateManager.getSwitchableDevice();

                if (device != null) {
                    bundle.putSerializable(Device2.class.getSimpleName(), device);
                    dispatchUiEvent(UiEvent.UI_SERVER_SELECTED, bundle);
                }
                break;
            case ADD_MANUAL_LAN_IP:
                setButtonConnectAction(true);

                // The dialog is attached to the hosting activity's fragment manager under its own
                // tag, with its title and button texts taken from string resources.
                AddManualIPDialog.newInstance(getString(R.string.manual_ip_title),
                    getString(R.string.manual_ip_add_button_lable), getString(R.string.cancel))
                    .show(getActivity().getSupportFragmentManager(), AddManualIPDialog.TAG);
                break;
            case CANCEL_CONNECTION:
                dispatchUiEvent(UiEvent.UI_CANCEL_CONNECTION, bundle);
                break;
        }
    }

    /**
     * Set UI Actions.
     * @param actions action entries
     */
    public void setActions(List<ActionEntry> actions) {
        // Clear followed by addAll keeps the same list object; an empty argument leaves the list
        // empty.
        this.actions.clear();
        this.actions.addAll(actions);
        actionsAdapter.notifyDataSetChanged();
    }

    /**
     * Get View by specific (unique) ConnectionAction.
     * @param action ConnectionAction
     * @return View
     */
    public View getViewByActionItemType(ConnectionAction action) {
        // Only rows currently attached to the ListView are searched, so an entry scrolled out of
        // view returns null, the same as an action that is not listed. The first row whose tagged
        // entry matches is returned.
        View view = null;
        if(actionsList != null) {
            for(int i = 0; i < actionsList.getChildCount(); i++) {
                view = actionsList.getChildAt(i);

                if((view != null) && ((ActionEntry)view.getTag()).getAction().equals(action)) {
                    break;
                } else {
                    // Resetting here makes the method return null when the loop ends without a
                    // match, rather than the last row it checked.
                    view = null;
                }
            }
        }

        return view;
    }


    public void setButtonConnectAction(boolean isButtonConnectAction) {
        this.isButtonConnectAction = isButtonConnectAction;
    }

    public boolean getButtonConnectAction() {
        return isButtonConnectAction;
    }

    /**
     * Inflates a fresh row for every position without reusing convertView, and tags it with its
     * entry for the lookup above.
     */
    private class ActionsAdapter extends ItemListAdapter<ActionEntry> {

        public ActionsAdapter(List<ActionEntry> items) {
            super(items);
        }

        @Override
        public View createViewFromResource(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ActionEntry actionEntry = getItem(position);

            View view = inflater.inflate(R.layout.connectivity_action_item, null);
            ((ImageView)view.findViewById(R.id.actionIcon)).setImageResource(actionEntry.getPriority());
            ((TextView)view.findViewById(R.id.actionName)).setText(actionEntry.getLabel());

            // The mobile data settings entry is the only one drawn with red text.
            if(actionEntry.getAction() == ConnectionAction.GO_TO_MOBILE_DATA_SETTINGS) {
                ((TextView)view.findViewById(R.id.actionName)).setTextColor(
                    parent.getContext().getResources().getColor(R.color.red)
                );
            }

            // getViewByActionItemType reads this tag back, so every row must carry its
            // ActionEntry.
            view.setTag(actionEntry);
            return view;
        }
    }
}
