/*
 * Builds the home menu list and rebuilds it whenever a template bundle changes connection status,
 * partitions or category counts. Each change goes through updateItemsByConnectionStatus, which
 * maps the NetworkStatus to an enabled flag and regenerates menuItems from getMenuContent.
 * getMenuContent emits a media library section with optional counts, then a files section. Its
 * remote entries take one of three shapes by partition count: none, one, or several. A
 * local-device entry and an optional SD card entry follow. User taps and autoSelectMenu both
 * report through MainMenuListener. autoSelectMenu posts a delayed notification on handler, which a
 * tap cancels. MainMenuAdapter picks a layout per MenuItem subclass.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.request2.MomentsSummaryRequest;
import com.selnobex.seagatemedia.uicommon.args.ApMode;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.adapters.ItemListAdapter;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing menu on the home.
 * 
 * @see BaseFragment
 */
@SuppressWarnings("unchecked")
public class MenuFragment extends BaseFragment {

    /**
     * Menu items.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Category counts.
     */
    private ApMode categoryCount;

    /**
     * The pending delayed notification from autoSelectMenu, or null when none is queued. The
     * runnable nulls it after it runs.
     */
    Runnable autoSelectMenuRunnable;

    /**
     * Wraps menuItems itself, so rebuilding that list and notifying this adapter updates the view.
     */
    private MainMenuAdapter menuAdapter;

    /**
     * Null if the host activity does not implement MainMenuListener. Both notification paths call
     * it without a check.
     */
    MainMenuListener listener;

    /**
     * Menu list.
     */
    private ListView menuListView;

    /**
     * Created at field initialization, so it binds to the looper of the thread that constructs the
     * fragment, and delayed runnables run there.
     */
    Handler handler = new Handler();

    /**
     * Null until the first bundle with a connection status arrives. updateItemsByConnectionStatus
     * switches on it, so a status must have arrived before partitions or counts trigger a rebuild.
     */
    private NetworkStatus connectionStatus;

    /**
     * Cleared and refilled in place. Its size decides which remote entries getMenuContent emits.
     */
    private List<PartitionInfo> partitions = new ArrayList<PartitionInfo>();

    /**
     * May be null, in which case the remote entry falls back to the generic remote-content title.
     */
    private Device2 activeDevice;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainMenuListener) {
            listener = (MainMenuListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_fragment, container, false);
    }

    @Override
    protected void onTemplateChanged(Bundle bundle) {
        super.onTemplateChanged(bundle);

        // Update connection status.
        if (bundle
                .containsKey(getString(R.string.param_template_connection_status))) {
            int status = bundle
                    .getInt(getString(R.string.param_template_connection_status));
            // The int is treated as an ordinal of NetworkStatus. A value outside
            // 0..values().length-1 throws ArrayIndexOutOfBoundsException.
            connectionStatus = NetworkStatus.values()[status];
            // The active device is read only alongside a status, so a bundle carrying partitions
            // alone keeps the previous device.
            activeDevice = (Device2) bundle.getSerializable(getResources()
                    .getString(R.string.param_template_active_device));
            updateItemsByConnectionStatus();
        }

        // Update partitions info.
        if (bundle
                .containsKey(getString(R.string.param_template_device_partitions))) {
            // The list is replaced in place. The menu is rebuilt even when the new partitions
            // match the old ones.
            partitions.clear();
            partitions.addAll(((DocumentLists<PartitionInfo>) bundle
                    .getSerializable(getString(R.string.param_template_device_partitions)))
                    .getItems());
            updateItemsByConnectionStatus();
        }

        // Update category counts.
        ApMode newCategoryCount = (ApMode) bundle
                .getSerializable(getString(R.string.param_template_category_count));
        // Counts that are new, non-null and unequal are stored and the menu is rebuilt. An equal
        // count keeps the stored categoryCount; an absent one clears it without a rebuild.
        if (newCategoryCount != null
                && !newCategoryCount.equals(categoryCount)) {
            categoryCount = newCategoryCount;
            updateItemsByConnectionStatus();
        } else if (newCategoryCount == null) {
            categoryCount = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuListView = (ListView) getView().findViewById(R.id.menuListView);
        // Single choice mode lets autoSelectMenu and selectNone mark one row as checked.
        menuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuAdapter = new MainMenuAdapter(menuItems);
        menuListView.setAdapter(menuAdapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MenuItem menuItem = (MenuItem) parent
                        .getItemAtPosition(position);
                // Section headers and the multi-partition header row do nothing on tap. Only
                // entries and individual partition rows notify the listener.
                if (!menuItem.isSection()
                        && !(menuItem instanceof RemoteMenuItemWithPartitions)) {
                    PartitionInfo partition = null;
                    // Plain entries such as media categories or local content keep a null
                    // partition.
                    if (menuItem instanceof RemoteMenuItem) {
                        partition = ((RemoteMenuItem) menuItem).getPartition();
                    }
                    if (menuItem instanceof RemotePartitionItem) {
                        partition = ((RemotePartitionItem) menuItem)
                                .getPartition();
                    }
                    // A manual tap cancels any queued auto-selection, so the listener is not
                    // called a second time for the earlier item.
                    if (autoSelectMenuRunnable != null) {
                        handler.removeCallbacks(autoSelectMenuRunnable);
                    }
                    // The index argument is -1 here and in autoSelectMenu.
                    listener.onMenuSelected(menuItem.getItem(), partition,
                            menuItem.getName(), -1);
                }
            }
        });
    }

    /**
     * Uncheck selected menu in menu list.
     */
    public void selectNone() {
        // Before onViewCreated there is no list, and the call does nothing.
        if (menuListView != null) {
            int index = menuListView.getCheckedItemPosition();
            // With no row checked, getCheckedItemPosition returns INVALID_POSITION and nothing is
            // changed.
            if (index != ListView.INVALID_POSITION) {
                menuListView.setItemChecked(index, false);
            }
        }
    }

    /**
     * Checks and scrolls to the enabled menu entries of the given item and
     * notifies the listener after a short delay.
     * 
     * @param selectedItem
     *            The selected menu item.
     */
    public void autoSelectMenu(MainSection selectedItem) {
        // The loop does not stop at the first match. With three partitions and REMOTE_CONTENT
        // selected, the device header and all three partition rows match: each match replaces the
        // pending runnable, so only the last one stays posted.
        for (int i = 0; i < menuItems.size(); i++) {
            // final so the runnable below captures this exact item.
            final MenuItem item = menuItems.get(i);
            // Sections, entries for other sections and disabled entries are skipped. For example,
            // when the status is OFF, nothing matches and no notification is posted.
            if (!item.isSection() && item.getItem().equals(selectedItem)
                    && item.isEnabled) {
                // Each match scrolls and checks its row. In single choice mode, the last match
                // ends up checked.
                menuListView.smoothScrollToPosition(i);
                menuListView.setItemChecked(i, true);
                if (autoSelectMenuRunnable != null) {
                    handler.removeCallbacks(autoSelectMenuRunnable);
                }
                autoSelectMenuRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // The partition is always null here, even when the matched row is a
                        // partition row. The tap path passes the row's partition instead.
                        listener.onMenuSelected(item.getItem(), null,
                                item.getName(), -1);
                        // Cleared so a later tap or auto-select does not try to remove a runnable
                        // that has already run.
                        autoSelectMenuRunnable = null;
                    }
                };
                // Notify the listener after a short delay.
                handler.postDelayed(autoSelectMenuRunnable, 700);
            }
        }
    }

    /**
     * Returns a fresh list each time. isEnabled applies to the media and remote entries, while the
     * local and SD entries use the four-argument constructor and are always enabled. Counts fall
     * back to -1 when categoryCount is null, which hides the counter.
     */
    private List<MenuItem> getMenuContent(boolean isEnabled) {
        final List<MenuItem> content = new ArrayList<MenuItem>();
        content.add(new MenuSection(
                getString(R.string.menufrag_media_library)));

        // Each media category takes its count from categoryCount, so clearing the counts and
        // rebuilding shows the menu without numbers.
        content.add(new MenuItem(R.drawable.ico_video,
                getString(R.string.menufrag_videos),
                categoryCount != null ? categoryCount.getVideosCount() : -1,
                MainSection.VIDEOS, isEnabled));

        content.add(new MenuItem(R.drawable.ico_photo,
                getString(R.string.menufrag_photos),
                categoryCount != null ? categoryCount.getPhotosCount() : -1,
                MainSection.PHOTOS, isEnabled));

        content.add(new MenuItem(R.drawable.ico_music,
                getString(R.string.menufrag_music),
                categoryCount != null ? categoryCount.getMusicCount() : -1,
                MainSection.MUSIC, isEnabled));

        content.add(new MenuItem(R.drawable.ico_documents,
                getString(R.string.menufrag_documents),
                categoryCount != null ? categoryCount.getDocumentsCount() : -1,
                MainSection.DOCUMENTS, isEnabled));

        // The recently viewed entry appears only when FirmwareManager reports at least the given
        // Phoenix and Cirrus first-generation firmware.
        if (FirmwareManager.isAtLeastGeneration(
                FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
                NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {

            content.add(new MenuItem(R.drawable.ico_recently_viewed,
                    getString(R.string.menufrag_recently),
                    categoryCount != null ? categoryCount.getRecentCount() : -1,
                    MainSection.RECENTLY, isEnabled));
        }

        // Moments (the photos and videos by day) where the drive serves them.
        if (ServiceLocator.get(BusinessManager.class).appState.isRequestSupported(MomentsSummaryRequest.class)) {
            // The moments count comes from categoryCount like the other media entries, and is -1
            // when it is absent.
            content.add(new MenuItem(R.drawable.ico_moments, getString(R.string.menufrag_moments),
                    categoryCount != null ? categoryCount.getMomentsCount() : -1, MainSection.MOMENTS, isEnabled));
        }

        content.add(new MenuSection(
                getString(R.string.menufrag_files_and_folders)));

        // With no partitions, the remote entry is a plain MenuItem without a partition, so a tap
        // passes a null partition.
        if (partitions.size() == 0) {
            // If there is no known partition, show only the remote content.
            content.add(new MenuItem(R.drawable.ico_drive,
                    getString(R.string.menufrag_remote_folders), -1,
                    MainSection.REMOTE_CONTENT, isEnabled));
        } else if (partitions.size() == 1) {
            // Uses the menufrag_on format with the device name when a device is known, otherwise
            // the plain remote-content title.
            String menuName = activeDevice != null ? String.format(
                    getString(R.string.menufrag_on),
                    activeDevice.getName())
                    : getString(R.string.menufrag_remote_content);

            // If a single partition is attached, we show only a single menu
            // item.
            content.add(new RemoteMenuItem(R.drawable.ico_drive, menuName,
                    MainSection.REMOTE_CONTENT,
                    partitions.get(0), isEnabled));
        } else {
            String menuName = activeDevice != null ? String.format(
                    getString(R.string.menufrag_on),
                    activeDevice.getName())
                    : getString(R.string.menufrag_remote_content);

            // If more than 1 partition is attached, we show the device name and
            // list the
            // partitions.
            content.add(new RemoteMenuItemWithPartitions(R.drawable.ico_drive,
                    menuName,
                    MainSection.REMOTE_CONTENT, isEnabled));
            // One row per partition follows the header, in list order. Each row carries its
            // PartitionInfo for the tap path.
            for (PartitionInfo partition : partitions) {
                content.add(new RemotePartitionItem(partition,
                        MainSection.REMOTE_CONTENT, isEnabled));
            }
        }

        // Show mobile content.
        content.add(new MenuItem(R.drawable.ico_mobile,
                String.format(getString(R.string.menufrag_on),
                        android.os.Build.MODEL), -1,
                MainSection.LOCAL_CONTENT));

        // The SD card entry is added only when a secondary storage is mounted.
        if (SecondaryStorageDetector.isSecondaryStorageMounted()) {
            content.add(new MenuItem(R.drawable.ico_micro_sd,
                    getString(R.string.menufrag_on_sd_card), -1,
                    MainSection.SDCARD_CONTENT));
        }

        // Section headers are included in the returned list, so list positions count them too.
        return content;
    }

    /**
     * Rebuilds every entry, not just their enabled state. The whole list is replaced and the
     * adapter is notified.
     */
    private void setMenuItemsVisibility(boolean isEnabled) {
        menuItems.clear();
        menuItems.addAll(getMenuContent(isEnabled));
        menuAdapter.notifyDataSetChanged();
    }

    private void updateItemsByConnectionStatus() {
        // Only AP_SINGLE, AP_CONCURRENT and CONNECTED_TO_MEDIA_SERVER enable the entries. Every
        // listed non-connected state, and any status not listed, rebuilds them disabled.
        switch (connectionStatus) {
            case OFF:
            case CONNECTING_TO_MEDIA_SERVER:
            case PINGING_UNREACHABLE_MEDIA_SERVER:
            case ZOMBIE_MEDIA_SERVER:
            case SERVER_POTENTIAL_HEALTH_CHECK:
            case UNREACHABLE_MEDIA_SERVER:
                setMenuItemsVisibility(false);
                break;
            case AP_SINGLE:
            case AP_CONCURRENT:
            case CONNECTED_TO_MEDIA_SERVER:
                setMenuItemsVisibility(true);
                break;
            default:
                setMenuItemsVisibility(false);
                break;
        }
    }

    /**
     * One menu row: icon resource, display name, optional count, the MainSection it opens and an
     * enabled flag.
     */
    class MenuItem {

        private MenuItem(MainSection item) {
            this.item = item;
        }

        /**
         * Entries built with this constructor are always enabled, which is why the local and SD
         * card entries ignore connection status.
         */
        private MenuItem(int resourceId, String name, int itemsCount,
                MainSection item) {
            super();
            this.resourceId = resourceId;
            this.name = name;
            this.itemsCount = itemsCount;
            this.item = item;
            this.isEnabled = true;
        }

        private MenuItem(int resourceId, String name, int itemsCount,
                MainSection item, boolean isEnabled) {
            super();
            this.resourceId = resourceId;
            this.name = name;
            this.itemsCount = itemsCount;
            this.item = item;
            this.isEnabled = isEnabled;
        }

        /**
         * Leaves item null and itemsCount 0 for subclasses to fill in. Their rows never show a
         * count.
         */
        protected MenuItem(int resourceId, String name) {
            super();
            this.resourceId = resourceId;
            this.name = name;
            this.isEnabled = true;
        }

        private int resourceId;

        private String name;

        /**
         * Protected so subclasses can set it directly after calling the name-only constructor.
         */
        protected boolean isEnabled;

        /**
         * Determines whether this item is a section header or not.
         * 
         * @return True if it is a section header, false otherwise.
         */
        public boolean isSection() {
            // MenuSection alone overrides this to return true.
            return false;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        /**
         * -1 hides the counter in the adapter. Any other value, including 0, is shown.
         */
        private int itemsCount;

        protected MainSection item;

        /**
         * Get the menu item.
         * 
         * @return the item.
         */
        final MainSection getItem() {
            // Compared with the requested section in autoSelectMenu and passed to the listener on
            // selection.
            return item;
        }

        private int getItemsCount() {
            return itemsCount;
        }

        private int getResourceId() {
            return resourceId;
        }

        private void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private class MenuSection extends MenuItem {

        private MenuSection(String name) {
            // A -1 icon and a false enabled flag make the adapter report the header as disabled,
            // and autoSelectMenu skips it as a section.
            super(-1, name);
            setEnabled(false);
        }

        @Override
        public boolean isSection() {
            return true;
        }
    }

    /**
     * The single-partition remote entry. The adapter reads its partition to decide whether to show
     * size details.
     */
    class RemoteMenuItem extends MenuItem {

        private RemoteMenuItem(int resourceId, String name,
                MainSection item, PartitionInfo partition,
                boolean isEnabled) {
            // Uses the name-only constructor and then sets item and isEnabled itself, so
            // itemsCount stays 0.
            super(resourceId, name);
            this.item = item;
            this.isEnabled = isEnabled;
            this.partition = partition;
        }

        /**
         * Passed to the listener when this entry is tapped.
         */
        private PartitionInfo partition;

        final PartitionInfo getPartition() {
            return partition;
        }
    }

    /**
     * Header row shown above the partition rows. The click handler ignores it and the adapter
     * always renders it non-clickable.
     */
    class RemoteMenuItemWithPartitions extends MenuItem {

        private RemoteMenuItemWithPartitions(int resourceId, String name,
                MainSection item, boolean isEnabled) {
            super(resourceId, name);
            this.item = item;
            this.isEnabled = isEnabled;
        }
    }

    class RemotePartitionItem extends MenuItem {

        private RemotePartitionItem(PartitionInfo partition,
                MainSection item, boolean isEnabled) {
            // The label is the partition string resource, a space, then partition.getPartition().
            // The adapter builds the same label again when it draws the row.
            super(-1,
                    getString(R.string.menufrag_partition) + " "
                            + partition.getPartition());
            this.item = item;
            this.isEnabled = isEnabled;
            this.partition = partition;
        }

        private PartitionInfo partition;

        final PartitionInfo getPartition() {
            return partition;
        }
    }

    /**
     * Public interface to communicate with the menu's parent activity.
     */
    public interface MainMenuListener {
        /**
         * title is the entry name. menuItemIndex is -1 in every call made here.
         */
        public void onMenuSelected(MainSection item,
                PartitionInfo partition, String title, int menuItemIndex);
    }

    /**
     * Inflates a new view for every row without reusing convertView. The layout is chosen by the
     * item's class.
     */
    private class MainMenuAdapter extends ItemListAdapter<MenuItem> {

        public MainMenuAdapter(List<MenuItem> items) {
            super(items);
        }

        @Override
        public View createViewFromResource(int position, View convertView,
                ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            MenuItem menuItem = getItem(position);
            View view;
            // MenuSection is tested first, and each remote subclass before the final branch. Plain
            // MenuItem rows fall through to the last branch.
            if (menuItem instanceof MenuSection) {
                view = inflater.inflate(R.layout.main_menu_section, null);
                ((TextView) view.findViewById(R.id.sectionName))
                        .setText(menuItem.getName());
            } else if (menuItem instanceof RemoteMenuItem) {
                RemoteMenuItem remote = (RemoteMenuItem) menuItem;
                PartitionInfo partition = remote.getPartition();
                // A partition with a non-zero total or free size gets the layout with a details line. When
                // both are 0, the plain item layout is used instead.
                boolean hasPartition = partition.getTotal() != 0
                        || partition.getFree() != 0 ? true : false;
                // With the sizes present, the details line formats free and total space through
                // MediaUtils2.
                if (hasPartition) {
                    view = inflater.inflate(
                            R.layout.main_menu_single_remote_partition, null);
                } else {
                    view = inflater.inflate(R.layout.main_menu_item, null);
                }
                ((ImageView) view.findViewById(R.id.menuIcon))
                        .setImageResource(menuItem.getResourceId());
                ((TextView) view.findViewById(R.id.menuName)).setText(menuItem
                        .getName());
                if (hasPartition) {
                    ((TextView) view.findViewById(R.id.partitionDetails))
                            .setText(String.format(
                                    getString(R.string.menufrag_partition_space),
                                    MediaUtils2.formatFileSizeWithSpace(partition.getFree()),
                                    MediaUtils2.formatFileSizeWithSpace(partition.getTotal())));
                }

                // Disabled rows are also made non-focusable and non-clickable, matching what
                // isEnabled reports to the list.
                if (!isEnabled(position)) {
                    view.setFocusable(false);
                    view.setClickable(false);
                    view.setEnabled(false);
                }
            } else if (menuItem instanceof RemoteMenuItemWithPartitions) {
                // The header is always disabled, whatever its enabled flag says, so it never looks
                // tappable.
                view = inflater.inflate(R.layout.main_menu_remote, null);
                ((ImageView) view.findViewById(R.id.menuIcon))
                        .setImageResource(menuItem.getResourceId());
                ((TextView) view.findViewById(R.id.menuName)).setText(menuItem
                        .getName());
                view.setClickable(false);
                view.setFocusable(false);
                view.setEnabled(false);
            } else if (menuItem instanceof RemotePartitionItem) {
                // Partition rows always show free and total space, even when both are 0, unlike
                // the single-partition entry.
                view = inflater.inflate(R.layout.main_menu_partition, null);
                PartitionInfo partition = ((RemotePartitionItem) menuItem)
                        .getPartition();
                ((TextView) view.findViewById(R.id.partitionName))
                        .setText(getString(R.string.menufrag_partition)
                                + " " + partition.getPartition());
                ((TextView) view.findViewById(R.id.partitionDetails))
                        .setText(String.format(
                                getString(R.string.menufrag_partition_space),
                                MediaUtils2.formatFileSizeWithSpace(partition.getFree()),
                                MediaUtils2.formatFileSizeWithSpace(partition.getTotal())));
                if (!isEnabled(position)) {
                    view.setFocusable(false);
                    view.setClickable(false);
                    view.setEnabled(false);
                }
            } else {
                // Covers media categories, the no-partition remote entry, and the local and SD
                // card entries.
                view = inflater.inflate(R.layout.main_menu_item, null);
                if (!isEnabled(position)) {
                    view.setFocusable(false);
                    view.setClickable(false);
                    view.setEnabled(false);
                }
                ((ImageView) view.findViewById(R.id.menuIcon))
                        .setImageResource(menuItem.getResourceId());
                ((TextView) view.findViewById(R.id.menuName)).setText(menuItem
                        .getName());
                // For example, when categoryCount is null every count is -1 and no counter is
                // shown. A count of 0 still shows "0".
                if (menuItem.getItemsCount() != -1) {
                    TextView counter = (TextView) view
                            .findViewById(R.id.itemsCount);
                    counter.setVisibility(View.VISIBLE);
                    counter.setText(String.valueOf(menuItem.getItemsCount()));
                }
                // Only rows from this branch carry their MainSection as a tag.
                view.setTag(menuItem.getItem());
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView consults this per position, so disabled rows and section headers receive no
            // item clicks.
            MenuItem menuItem = getItem(position);
            return menuItem.isEnabled();
        }
    }
}
