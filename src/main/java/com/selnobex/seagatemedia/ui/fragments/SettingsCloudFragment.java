/*
 * Lets the user choose which folders of one cloud service are synced: serviceID 0 means Dropbox,
 * any other value means Google Drive. The list shows a header row, a subheader row and one row per
 * folder. Binding the subheader while in LOAD_ITEMS asks the app for the folder list through a UI
 * event. onTemplateChanged receives the answer, fills cloudFolders and switches to POPULATE.
 * Clicks toggle ToggleItem objects that cloudFolders shares with the adapter. Each change
 * schedules a debounced message on mHandler, and handleMessage turns it into a
 * UI_SET_CLOUD_SYNC_FOLDERS event.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.CloudsSettingsActivity;
import com.selnobex.seagatemedia.ui.views.CloudFolderItemLayout;
import com.selnobex.seagatemedia.ui.views.CustomSettingsButton;
import com.selnobex.seagatemedia.uicommon.args.ToggleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SettingsCloudFragment extends BaseFragment implements Handler.Callback {

    /**
     * Number of fixed rows before the first folder: list position p shows cloudFolders[p - 2], so
     * position 3 is the second folder.
     */
    private static final int HEADER_OFFSET = 2;

    /**
     * Debounce window for saving the selection. triggerDelayedSave uses the 15000 ms value instead
     * while initialSelection is true.
     */
    private static final long SET_SYNC_FOLDERS_DELAY = 5000;
    private static final long SET_SYNC_FOLDERS_INITIAL_DELAY = 15000;

    private static final int MSG_SET_SYNC_FOLDERS = 0;

    private CloudListAdapter adapter;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment. Delayed
     * saves and posted folder updates run on that thread, and the save messages reach
     * handleMessage there.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Adapter source: RowType.HEADER, then RowType.SUBHEADER, then the folder ToggleItems.
     * initData rebuilds it in full.
     */
    private List<Object> cloudScreenElements = new ArrayList<>();

    /**
     * Holds the same ToggleItem instances as the adapter rows, so toggling one here changes what
     * its row draws after notifyDataSetChanged.
     */
    private List<ToggleItem> cloudFolders = new ArrayList<>();

    private CloudState cloudState;
    private boolean allFoldersSelected;
    private int serviceID = 0;

    private boolean initialSelection;

    private CloudsSettingsActivity.LogoutTriggerListener logoutListener;

    /**
     * Set once the folder request has been dispatched. Until then, onTemplateChanged ignores
     * folder results.
     */
    boolean dataRequested = false;

    /**
     * Must be set before the view is created, since the folder request, the save bundle and the
     * check on incoming folder lists all read it.
     */
    public void setCloudDetails(int serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * Called when a folder result comes back empty with id -2. It is called without a null check,
     * so it must be set before such a result can arrive.
     */
    public void setLogoutTriggerCallback(CloudsSettingsActivity.LogoutTriggerListener callback) {
        this.logoutListener = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_cloud_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView cloudList = (ListView) view.findViewById(R.id.listViewCloud);

        cloudList.setOnItemClickListener(new ItemClickListener());

        // The adapter must exist before initData, which pushes the two header markers into it.
        adapter = new CloudListAdapter();
        initData();

        cloudList.setAdapter(adapter);

        // Binding the subheader in this state shows the progress row and dispatches the folder
        // request.
        updateCloudState(CloudState.LOAD_ITEMS);
    }

    private void initData() {
        initData(null);
    }

    private void initData(List<ToggleItem> items) {
        cloudScreenElements.clear();

        cloudScreenElements.add(RowType.HEADER);
        cloudScreenElements.add(RowType.SUBHEADER);
        // With null, only the two fixed rows are shown, as while loading.
        if (items != null)
            cloudScreenElements.addAll(items);

        // setData copies the references into the adapter's own list, so later edits to
        // cloudScreenElements show only after another initData call.
        adapter.setData(cloudScreenElements);
        adapter.notifyDataSetChanged();
    }

    private void updateCloudState(CloudState newState) {
        cloudState = newState;
    }

    private void updateHeaderState(HeaderViewHolder holder) {
        holder.cloudIcon.setBackgroundResource(serviceID == 0 ? R.drawable.dropbox_folder_thumb : R.drawable.drive_folder_thumb);
        holder.info1.setText(serviceID == 0 ? R.string.dropbox_info1 : R.string.google_drive_info1);
        holder.info2.setText(R.string.generic_info2);
    }

    private void updateSubHeaderState(SubHeaderViewHolder holder) {
        // Only LOAD_ITEMS and POPULATE change the row. Any other state leaves the recycled view as
        // it was.
        switch(cloudState) {

            case LOAD_ITEMS:

                holder.allFoldersSwitch.setClickable(false);
                holder.allFoldersSwitch.setFocusable(false);
                holder.selectAll.setVisibility(View.GONE);
                holder.syncAllFolders.setVisibility(View.GONE);
                holder.selectFolders.setVisibility(View.GONE);
                holder.loadFoldersProgress.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                bundle.putInt(getString(R.string.param_selected_cloud), serviceID);

                // Sent on every bind of the subheader while still loading, so a redraw before the
                // answer arrives sends the request again.
                dispatchUiEvent(BusEvents.UiEvent.UI_GET_CLOUD_FOLDERS, bundle);
                dataRequested = true;

                break;

            case POPULATE:
                holder.selectAll.setVisibility(View.VISIBLE);
                holder.selectAll.setText(String.format(getString(R.string.sync_dropbox_account), getString(serviceID == 0 ? R.string.dropbox_title : R.string.google_drive_title)));
                holder.syncAllFolders.setVisibility(View.VISIBLE);
                holder.syncAllFolders.setMainText(String.format(getString(R.string.sync_all_dropbox_folders), getString(serviceID == 0 ? R.string.dropbox_title : R.string.google_drive_title)));
                holder.selectFolders.setVisibility(View.VISIBLE);
                holder.loadFoldersProgress.setVisibility(View.GONE);

                // The switch mirrors allFoldersSelected. The switch itself is not clickable; the
                // click on list position 1 drives it.
                holder.syncAllFolders.getSwitchOnOffButton().setChecked(allFoldersSelected);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true for an empty list, so a service with no folders counts as all selected.
     */
    private boolean areAllFoldersSelected(){
        for(ToggleItem item : cloudFolders){
            if(!item.isSelected())
                return false;
        }
        return true;
    }

    private void triggerDelayedSave(){
        long delay;
        if(initialSelection){
            delay = SET_SYNC_FOLDERS_INITIAL_DELAY;
        }
        else{
            delay = SET_SYNC_FOLDERS_DELAY;
        }

        AppLogger.getInstance().log(Level.INFO, "Triggering save with a " + delay + "ms delay..");

        final List<String> selectedFolders = new ArrayList<>();
        for(ToggleItem folder : cloudFolders){
            if(folder.isSelected())
                selectedFolders.add(folder.getLabel());
        }

        // Removing the pending message merges rapid changes into one save. With clicks at 0 s and
        // 3 s and a 5000 ms delay, one event is sent at 8 s, carrying the selection after the
        // second click.
        mHandler.removeMessages(MSG_SET_SYNC_FOLDERS);

        Bundle bundle = new Bundle();
        // The bundle is a snapshot of the selected labels taken now, not when the message fires.
        bundle.putStringArray(getString(R.string.param_cloud_folders_to_sync), selectedFolders.toArray(new String[selectedFolders.size()]));
        bundle.putInt(getString(R.string.param_selected_cloud), serviceID);

        Message msg = mHandler.obtainMessage(MSG_SET_SYNC_FOLDERS);
        msg.setData(bundle);

        mHandler.sendMessageDelayed(msg, delay);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            // Position 0 is the static header. All clicks are ignored until the folder list is
            // populated.
            if(position > 0 && cloudState == CloudState.POPULATE) {
                if (position == 1) {
                    // Position 1 is the sync-all row: it flips the flag and sets every folder to
                    // match it.
                    allFoldersSelected = !allFoldersSelected;
                    for (ToggleItem item : cloudFolders) {
                        item.setSelected(allFoldersSelected);
                    }
                } else {
                    ToggleItem item = cloudFolders.get(position - HEADER_OFFSET);
                    item.toggle();
                    allFoldersSelected = areAllFoldersSelected();
                }
                initialSelection = false;
                adapter.notifyDataSetChanged();
                triggerDelayedSave();
            }
        }
    }

    private class CloudListAdapter  extends BaseAdapter {

        List<Object> dataList = new ArrayList<>();

        public void setData(List<Object> list) {
            dataList.clear();
            dataList.addAll(list);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 map to view types 0 (header) and 1 (subheader). Every later
            // position is a folder row of type 2, which matches the three types declared above.
            if(position >= HEADER_OFFSET)
                return 2;
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // ListView recycles views per view type, so a non-null convertView here carries the
            // holder tag of the same branch.
            if (type == 0) {
                HeaderViewHolder holder;
                if (convertView == null) {
                    holder = new HeaderViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_header_layout,
                            parent, false);

                    holder.cloudIcon = (ImageView)convertView.findViewById(R.id.cloudIcon);
                    holder.info1 = (TextView) convertView.findViewById(R.id.info1);
                    holder.info2 = (TextView) convertView.findViewById(R.id.info2);

                    convertView.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) convertView.getTag();
                }
                updateHeaderState(holder);
            }
            else if (type == 1){
                SubHeaderViewHolder holder;
                if (convertView == null) {
                    holder = new SubHeaderViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropbox_subheader_layout,
                            parent, false);

                    holder.selectAll = (TextView)convertView.findViewById(R.id.selectAll);
                    holder.syncAllFolders = (CustomSettingsButton)convertView.findViewById(R.id.syncAllFolders);
                    holder.loadFoldersProgress = (LinearLayout)convertView.findViewById(R.id.loadFoldersProgress);
                    holder.selectFolders = (TextView)convertView.findViewById(R.id.selectFolders);

                    // The inner switch is made inert so that the row click, not the switch,
                    // changes the selection.
                    holder.allFoldersSwitch = holder.syncAllFolders.getSwitchOnOffButton();
                    holder.allFoldersSwitch.setClickable(false);
                    holder.allFoldersSwitch.setFocusable(false);

                    convertView.setTag(holder);
                } else {
                    holder = (SubHeaderViewHolder) convertView.getTag();
                }
                updateSubHeaderState(holder);
            }
            // Represents a cloud folder item
            else if(type == 2) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_item_layout,
                            parent, false);
                }
                ((CloudFolderItemLayout)convertView).setValue((ToggleItem)getItem(position), allFoldersSelected);
            }

            return convertView;
        }
    }

    /**
     * Only LOAD_ITEMS and POPULATE are acted on in this fragment.
     */
    private enum CloudState {
        INIT,
        STATUS,
        RESET,
        RETRY,
        SIGNIN,
        SYNC,
        LOAD_ITEMS,
        POPULATE
    }

    /**
     * Placeholders for the first two adapter positions. The adapter chooses views by position, not
     * by these values.
     */
    private enum RowType {
        HEADER,
        SUBHEADER
    }

    static class SubHeaderViewHolder {
        TextView selectAll;
        CustomSettingsButton syncAllFolders;
        LinearLayout loadFoldersProgress;
        TextView selectFolders;
        Switch allFoldersSwitch;
    }

    static class HeaderViewHolder {
        ImageView cloudIcon;
        TextView info1;
        TextView info2;
    }

    @Override
    protected void onTemplateChanged(Bundle template) {
        super.onTemplateChanged(template);
        if (template.containsKey(getString(R.string.param_cloud_folders))){

            if(dataRequested){
                final DocumentLists lists = (DocumentLists)template.getSerializable(getString(R.string.param_cloud_folders));

                // The id is -1 when missing. A value of -2 together with no list means access was
                // denied.
                long folderServiceId = template.getLong(getString(R.string.param_cloud_folders_id), -1);

                if(lists == null || lists.getItems() == null){

                    if(folderServiceId == -2){

                        // Here serviceID 1 gives the Google Drive title and any other value the
                        // Dropbox title.
                        Toast.makeText(getContext(), "Access to " + getString(serviceID == 1 ? R.string.google_drive_title : R.string.dropbox_title) + " is denied", Toast.LENGTH_LONG).show();

                        logoutListener.onLogoutNeeded();
                    }

                    return;
                }

                // Results for another service id are dropped. The int serviceID is widened to long
                // for the comparison.
                if(serviceID == folderServiceId) {
                    // Runs as a posted task on mHandler's thread. It replaces the folders,
                    // recomputes the all-selected flag and rebuilds the rows, and only then allows
                    // clicks by switching to POPULATE.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cloudFolders.clear();
                            cloudFolders.addAll(lists.getItems());
                            allFoldersSelected = areAllFoldersSelected();

                            initData(cloudFolders);

                            updateCloudState(CloudState.POPULATE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            case MSG_SET_SYNC_FOLDERS:
                if(AppLogger.isLoggingBlocked()){
                    AppLogger.getInstance().log(Level.INFO, (initialSelection ? SET_SYNC_FOLDERS_INITIAL_DELAY : SET_SYNC_FOLDERS_DELAY) + " ms have passed, calling the API");
                }
                // The bundle built in triggerDelayedSave carries the selected folder labels and
                // the service id.
                dispatchUiEvent(BusEvents.UiEvent.UI_SET_CLOUD_SYNC_FOLDERS, msg.getData());
                return true;

        }
        // Unknown messages return false, so the Handler falls back to its own handleMessage.
        return false;
    }
}
