/*
 * Turns UI commands posted on the default EventBus into actions on the screen. The constructor
 * registers the instance. Each DocumentRequest whose model is a BusEvents.UiCommand is handled on
 * the main thread, and its extras Bundle is passed to static BaseActivity helpers, dialogs,
 * activities or toasts. Many branches act on whatever BaseActivity.getCurrentScreen() returns at
 * that moment, so the result depends on which screen is in front when the event arrives. Resource
 * keys and toasts that need no activity use the application context taken at construction.
 */
package com.selnobex.seagatemedia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.ConnectToActivity;
import com.selnobex.seagatemedia.ui.activities.GettingStartedActivity;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.ui.activities.WebBrowserActivity;
import com.selnobex.seagatemedia.ui.dialogs.BrowserListDialog;
import com.selnobex.seagatemedia.ui.dialogs.ConnectionFailedDialog;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.util.ServiceLocator;

import de.greenrobot.event.EventBus;

public class BusEventHandler {

    /**
     * Application context fetched once from SMApplication. It is used to resolve the string
     * resources that serve as Bundle keys and to show toasts without an activity.
     */
    private Context context;

    public BusEventHandler() {
        SMApplication application = ServiceLocator.get(SMApplication.class);
        this.context = application.getApplicationContext();
        EventBus bus = EventBus.getDefault();
        // The isRegistered check keeps a second construction path from registering the same
        // instance twice on the default bus.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    /**
     * The EventBus naming convention delivers this handler on the main thread, so UI calls below
     * can run directly.
     */
    public void onEventMainThread(DocumentRequest request) {

        // A request whose model is any other type, or null, fails instanceof and is ignored.
        if (!(request.getModel() instanceof BusEvents.UiCommand)) {
            return;
        }
        BusEvents.UiCommand command = (BusEvents.UiCommand) request.getModel();
        switch (command) {
            case CMD_OPEN_LEFT_DRAWER:
                BaseActivity.openLeftDrawer(request.getExtras());
                break;
            case CMD_DISPLAY_REMOTE_ACCESS:
                BaseActivity.openRemoteAccess(request.getExtras());
                break;
            case CMD_DISPLAY_REPORT_A_PROBLEM:
                BaseActivity.openReportAProblem();
                break;
            case CMD_DISPLAY_ADVANCED_INFO:
                BaseActivity.openAdvancedInfoScreen();
                break;
            case CMD_DISPLAY_OPEN_SOURCE_LICENSES:
                WebBrowserActivity.showOpenLicenses(context);
                break;
            case CMD_SHOW_DIALOG:
                BaseActivity.showDialog(request.getExtras());
                break;
            // Received-data requests reuse the same dialog helper as CMD_SHOW_DIALOG, so only the
            // extras tell the two apart.
            case CMD_DISPLAY_RECEIVED_DATA:
                BaseActivity.showDialog(request.getExtras());
                break;
            case CMD_UPDATE_NOTIFICATIONS:
                BaseActivity.setUiNotifications(request.getExtras());
                break;
            case CMD_RATE_APP:
                BaseActivity.openPlayStore();
                break;
            case CMD_OPEN_FILE_IN_BROWSER:
                openLocalFileInBrowser(request.getExtras());
                break;
            case CMD_SHOW_SYNC_IN_PROGRESS:
                showSyncInProgressToast();
                break;
            case CMD_SHOW_PARTIAL_FILE:
                showPartialFileToast();
                break;
            case CMD_SHOW_DOWNLOAD:
                startDownload(request.getExtras());
                break;
            // Hiding goes through hideForActivity, which closes the hint without recording it as
            // completed. Nothing happens when no screen is current.
            case CMD_HIDE_GS_SHOWCASE: {
                BaseActivity act = BaseActivity.getCurrentScreen();
                if (act != null) {
                    ShowcaseManager showcase = ServiceLocator.get(ShowcaseManager.class);
                    showcase.hideForActivity(act);
                }
                break;
            }
            case CMD_HIDE_GS_SLIDE: {
                BaseActivity act = BaseActivity.getCurrentScreen();
                // Only a GettingStartedActivity has slides to hide; for any other screen, or none,
                // the command is dropped.
                if (act != null && act instanceof GettingStartedActivity) {
                    GettingStartedActivity gsAct = (GettingStartedActivity) act;
                    gsAct.hideGsSlides();
                }
                break;
            }
            // The toast uses the application context so it shows even with no screen. Only a
            // ConnectToActivity in front is finished, and a null screen fails instanceof.
            case CMD_DISPLAY_TOAST_UNABLE_JOIN_NETWORK:
                Toast.makeText(context,
                        R.string.network_conn_failed, Toast.LENGTH_LONG).show();
                BaseActivity screen = BaseActivity.getCurrentScreen();
                if (screen instanceof ConnectToActivity) {
                    screen.finish();
                }
                break;
            case CMD_DISPLAY_TOAST: {
                // The message resource id is read under this fixed key, and Bundle.getInt yields 0
                // when the key is absent.
                int message_id = request.getExtras().getInt(
                        "eventbus_rename_files_folders");
                BaseActivity baseActivity = BaseActivity.getCurrentScreen();
                if (baseActivity != null) {
                    Toast.makeText(baseActivity, message_id, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case CMD_TEMPLATE_UPDATE:
                updateTemplateTags(request.getExtras());
                break;
            // The dialog opens only while the connect-to-network preference is set. The flag is
            // cleared first, so a repeated event does nothing until something sets it again.
            case CMD_CONCURENT_WRONG_PASSWORD:
                BaseActivity baseActivity = BaseActivity.getCurrentScreen();
                AppPreferences preferenceStore = ServiceLocator.get(AppPreferences.class);
                if (baseActivity != null
                        && preferenceStore.isConnectToNetwork()) {
                    preferenceStore.setConnectToNetwork(false);
                    ConnectionFailedDialog.showOn(baseActivity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when both the clicked-item key and the item-list key are present and the list
     * holds at least one item. It then dispatches UI_ITEMS_SELECTED with the DOWNLOAD action's
     * ordinal and the list to the current screen, and starts TasksActivity from that same screen.
     */
    private void startDownload(Bundle extras) {
        if(extras.containsKey(context.getString(R.string.param_clicked_item))
                && extras.containsKey(context.getString(R.string.param_clicked_item_list))) {
            extras.getString(context.getString(R.string.param_clicked_item));
            DocumentLists itemList = (DocumentLists) extras.getSerializable(context.getString(R.string.param_clicked_item_list));
            if(itemList != null && itemList.getItems() != null && itemList.getItems().size() > 0) {
                Bundle extra = new Bundle();
                extra.putInt(context.getString(R.string.param_selected_action_for_items), ItemAction.DOWNLOAD.ordinal());
                extra.putSerializable(context.getString(R.string.param_selected_items_for_action), itemList);

                BaseActivity.getCurrentScreen().dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, extra);

                BaseActivity.getCurrentScreen().startActivity(new Intent(BaseActivity.getCurrentScreen(),
                        TasksActivity.class));
            }
        }
    }

    /**
     * Opens a browser-choice dialog for the local file URI string in the extras. Without that key
     * nothing is shown.
     */
    private void openLocalFileInBrowser(Bundle extras) {
        if(extras.containsKey(context.getString(R.string.param_local_file_uri))){
            BrowserListDialog dialog = BrowserListDialog.newInstance(BaseActivity.getCurrentScreen(), extras.getString(context.getString(R.string.param_local_file_uri)));
            dialog.show(BaseActivity.getCurrentScreen().getSupportFragmentManager(), BrowserListDialog.TAG);
        }
    }

    private void updateTemplateTags(Bundle extras) {
        BaseActivity.setUiTemplateTags(extras);
    }

    /**
     * Both toast helpers look up the application through ServiceLocator instead of using the
     * stored context field.
     */
    public void showSyncInProgressToast() {
        Toast.makeText(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                R.string.syncing_in_progress, Toast.LENGTH_LONG).show();
    }

    public void showPartialFileToast() {
        Toast.makeText(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                R.string.cirrus_partial_file_message, Toast.LENGTH_SHORT).show();
    }
}
