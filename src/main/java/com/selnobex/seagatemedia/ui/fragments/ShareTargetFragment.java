/*
 * Lists items shared into the app and lets the user pick which ones to upload to the connected
 * drive. On each resume it sends a UI event with the activity id from the arguments to ask for the
 * item list. The list arrives in onTemplateChanged, which refills displayableItems and reapplies
 * the choices kept in selectedItemsHistory. An item's enabled flag serves as its selection, and
 * tapping a row flips that flag in both lists. The Cancel and Upload buttons go through
 * onOptionSelected, which drops or saves the share for that activity id, asks for storage
 * permission, or hands off to the main activity when no drive is connected.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.activities.ShareTargetActivity;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.ui.views.ShareTargetItemLayout;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * The adapter wraps this same list instance, so clearing it, refilling it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<TransferItem> displayableItems = new ArrayList<TransferItem>();
    /**
     * Filled by the first load that has items. Later loads copy each remembered enabled flag onto
     * the displayed item with the same id, so the user's choices survive a reload.
     */
    @RuntimeMarker
    private List<TransferItem> selectedItemsHistory = new ArrayList<TransferItem>();
    private ShareTargetAdapter adapter;
    private ListView shareList;
    private Button upload;
    private Button cancel;
    private TextView info;
    /**
     * 0 means no share; refreshContent asks for data only when the value is not 0.
     */
    private long activityID = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.share_target_fragment, container, false);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance and its lists, including the selection history, when the activity is
        // recreated.
        this.setRetainInstance(true);
        cancel = (Button) view.findViewById(R.id.action_cancel);
        upload = (Button) view.findViewById(R.id.action_upload);
        info = (TextView) view.findViewById(R.id.share_info);
        cancel.setOnClickListener(this);
        upload.setOnClickListener(this);
        shareList = (ListView) view.findViewById(R.id.shareList);
        adapter = new ShareTargetAdapter(displayableItems);
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    public void refreshContent() {
        String id = getResources().getString(R.string.activity_share_target_id);
        // Overwritten only when the arguments hold the key; otherwise the value from an earlier
        // call stays.
        if (getArguments() != null && getArguments().containsKey(id))
            activityID = getArguments().getLong(id, 0L);
        if (activityID != 0L) {
            Bundle bundle = new Bundle();
            bundle.putLong(id, activityID);
            dispatchUiEvent(BusEvents.UiEvent.UI_SHARE_TARGET_FRAGMENT_DATA_NEEDED, bundle);
        }
        if (cancel != null) {
            cancel.setText(R.string.cancel);
        }
    }

    private void onOptionSelected(int itemId) {
        switch (itemId) {
            case R.id.action_cancel:
                // Logs the number of checked items at the moment of cancelling.
                Answers.getInstance().logCustom(new CustomEvent("Share Target")
                        .putCustomAttribute("Cancel", getCheckedItemCount()));
                // Removes the pending share on a background thread; the activity finishes at once
                // without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.get(IncomingShareManager.class).removeIntent(activityID);
                    }
                }).start();
                getActivity().finish();
                break;
            case R.id.action_upload:
                PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
                // Refreshes the permissions first so that the static isStorageGranted check below
                // sees the current grant.
                permissionManager.refreshPermissions();
                boolean isConnected = ServiceLocator.get(BusinessManager.class).sourceHelper.isConnected();
                // Permission comes before the connection check. After a permission request the
                // screen stays open, and the user presses the button again.
                if (!PermissionManager.isStorageGranted()) {
                    permissionManager.requestPermissions((AppCompatActivity) getActivity(),
                            PermissionGroup.getStorageOnly(), getView());
                } else if (isConnected) {
                    if (getCheckedItemCount() > 0) {
                        Answers.getInstance().logCustom(new CustomEvent("Share Target")
                                .putCustomAttribute("Upload", getCheckedItemCount()));
                        // Only the activity id is passed; the selection travels in the enabled
                        // flags of the shared TransferItem objects.
                        ServiceLocator.get(IncomingShareManager.class).saveItems(activityID);
                        getActivity().finish();
                    } else
                        Toast.makeText(getActivity(), getString(R.string.share_target_no_items_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Not connected: the button reads Next (set in onTemplateChanged), and
                    // pressing it turns off the incoming-share state and opens the main activity
                    // instead of uploading.
                    ServiceLocator.get(BusinessManager.class).notificationCenter.setIncomingShareActive(false);
                    if (getActivity() instanceof ShareTargetActivity) ((ShareTargetActivity) getActivity()).startMainActivity();
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's list when the fragment is destroyed.
        displayableItems.clear();
    }

    @Override
    protected void onTemplateChanged(Bundle bundle) {
        super.onTemplateChanged(bundle);
        if (bundle.containsKey(getString(R.string.param_template_loaded_share_target_items))) {
            displayableItems.clear();
            DocumentLists temp = (DocumentLists) bundle.getSerializable(getString(R.string.param_template_loaded_share_target_items));
            if (temp != null && temp.getItems() != null) {
                displayableItems.addAll(temp.getItems());
                // First load with items: every item is remembered with the enabled flag it was
                // delivered with.
                if (selectedItemsHistory.size() == 0) {
                    selectedItemsHistory.addAll(temp.getItems());
                } else {
                    // Nested scan, so the cost is the history size times the displayed count.
                    // Every displayed item whose id matches takes the remembered flag.
                    for (TransferItem selectedItem : selectedItemsHistory) {
                        for (TransferItem displayedItem : displayableItems) {
                            if (displayedItem.getId() == selectedItem.getId()) {
                                displayedItem.setEnabled(selectedItem.isEnabled());
                            }
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Chooses between the remote-files message and the plain connected message.
            boolean containsRemoteContent = bundle.getBoolean(getString(R.string.param_template_loaded_share_target_has_remote_items), false);
            if (ServiceLocator.get(BusinessManager.class).sourceHelper.isConnected() && (info != null) && (upload != null)) {
                upload.setText(R.string.upload);
                // With no items, Upload is disabled and the no-content text is shown. Newer
                // firmware gets the not-supported message; otherwise Upload is enabled.
                if (displayableItems.size() == 0) {
                    upload.setEnabled(false);
                    info.setText(R.string.no_content_message);
                } else if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW))
                    showUploadNotSupported();
                else {
                    upload.setEnabled(true);
                    String drive = ServiceLocator.get(BusinessManager.class).appState.getConnectedDevice().getName();
                    String infoText = containsRemoteContent ?
                            info.getContext().getString(R.string.incoming_share_toast_remote_files) :
                            info.getContext().getString(R.string.incoming_share_notification_data_connected);
                    // The chosen text takes the drive name as its format argument.
                    info.setText(String.format(infoText, drive));
                }
            } else if ((info != null) && (upload != null)) {
                // Disconnected: the button becomes an enabled Next, which leads to the
                // main-activity branch in onOptionSelected.
                info.setText(R.string.incoming_share_notification_on_resume_disconnected);
                upload.setEnabled(true);
                upload.setText(R.string.next);
            }
        }
    }

    /**
     * Upload stays visible but disabled, and the info line names the connected drive.
     */
    private void showUploadNotSupported() {
        upload.setText(R.string.upload);
        upload.setEnabled(false);
        String temp = info.getContext().getString(R.string.incoming_share_notification_upload_not_supported);
        String drive = ServiceLocator.get(BusinessManager.class).appState.getConnectedDevice().getName();
        info.setText(String.format(temp, drive));
    }

    @Override
    public void onClick(View view) {
        onOptionSelected(view.getId());
    }

    /**
     * Walks the adapter in order and keeps the enabled items; for example, rows A(on), B(off) and
     * C(on) give [A, C].
     */
    public List<TransferItem> getSelectedItems() {
        List<TransferItem> items = new ArrayList<TransferItem>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isEnabled()) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    /**
     * Same walk as getSelectedItems, counting only. It feeds the analytics events and the check
     * that shows the nothing-selected toast.
     */
    public int getCheckedItemCount() {
        int res = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isEnabled())
                res++;
        }
        return res;
    }

    /**
     * A row view may be the Selectable itself, or a ViewGroup whose first child is one. Otherwise
     * it returns null, and the click is ignored.
     */
    private Selectable getSelectableItem(View view) {
        Selectable selectableView = null;
        if (view instanceof Selectable)
            selectableView = ((Selectable) view);
        else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                View child = viewGroup.getChildAt(0);
                if (child instanceof Selectable)
                    selectableView = ((Selectable) child);
            }
        }
        return selectableView;
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TransferItem item = adapter.getItem(position);
            Selectable chb = getSelectableItem(view);
            if (chb != null) {
                // Flips the item, updates the row's view, and mirrors the new flag into the
                // history entries with the same id so that the next reload keeps it.
                boolean check = !item.isEnabled();
                item.setEnabled(check);
                chb.selectItem();
                for (TransferItem temp : selectedItemsHistory) {
                    if (temp.getId() == item.getId())
                        temp.setEnabled(check);
                }
            }
        }
    }

    /**
     * Backed by displayableItems; each row is a ShareTargetItemLayout bound to one TransferItem.
     */
    private class ShareTargetAdapter extends ItemListAdapter<TransferItem> {

        public ShareTargetAdapter(List<TransferItem> items) {
            super(items);
        }

        @Override
        public View createViewFromResource(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ShareTargetItemLayout view = null;
            // A recycled view is reused and cast directly, which assumes that this list holds only
            // ShareTargetItemLayout rows.
            if (convertView != null)
                view = (ShareTargetItemLayout) convertView;
            else
                view = (ShareTargetItemLayout) inflater.inflate(R.layout.share_target_item, null);
            view.setValue(getItem(position));
            return view;
        }
    }
}
