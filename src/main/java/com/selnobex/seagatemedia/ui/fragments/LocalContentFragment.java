/*
 * Browses folders on local storage as a navigable list. Opening a folder pushes the current
 * FolderItem onto pathStack and asks the business layer, through a UI event, to load the new
 * folder, and back or breadcrumb navigation pops it again. Every load goes through getPayload,
 * which writes the requested folder into the fragment's own arguments, so those arguments follow
 * currentPath. The host FragmentNavigationListener is told after folders are opened or left with
 * the back button. Clicking a file either offers casting or plays it along with the other files of
 * its type, and each FolderItem keeps the scroll position that is restored when its folder is
 * shown again.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.util.LayoutPositionUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ScrollPosition;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.dialogs.LocalCastDialog;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.GenericDataView;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.LocalContentArguments;
import com.selnobex.seagatemedia.uicommon.data.items.FolderItem;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;

/**
 * Content fragment that displays files and folders retrieved from local storage. All initial
 * data load events are forwarded to business layer.
 * 
 */
public class LocalContentFragment extends DataFragment<FileEntry> implements
        NavigableFragment {

    /** The Constant TAG. */
    private static final String TAG = "LocalContentFragment";
    /** The folder only. */
    @RuntimeMarker
    private boolean folderOnly;
    /** The navigation listener. */
    private FragmentNavigationListener navigationListener;

    /** The path stack. */
    private Stack<FolderItem> pathStack = new Stack<FolderItem>();

    /** The handler. */
    private Handler handler = new Handler();
    
    /** The saved path stack. */
    @RuntimeMarker
    private List<FolderItem> savedPathStack = new ArrayList<>();

    /** The current path. */
    @RuntimeMarker
    private FolderItem currentPath = null;

    /**
     * Passed into every payload's LocalContentArguments and into the storage analytics events;
     * initByArgs sets it from the arguments.
     */
    @RuntimeMarker
    private boolean isExternalSdCard;    
    
    /** The current data item. */
    @RuntimeMarker
    private FileEntry currentDataItem;
    /**
     * Instantiates a new local content fragment.
     */
    public LocalContentFragment() {
        // This list is shown without an alpha bar.
        alphaBarMode = AlphaBarMode.NONE;
    }

    /**
     * Creates new instance of fragment.
     *
     * @param params
     *            the params
     * @return the local content fragment
     */
    public static LocalContentFragment newInstance(Bundle params) {
        // Stores params as the fragment's arguments, which the framework keeps across recreation;
        // initByArgs reads the LocalContentArguments from them.
        LocalContentFragment f = new LocalContentFragment();
        f.setArguments(params);
        return f;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Takes a snapshot of the folder history before super.onSaveInstanceState runs.
        // savedPathStack is a marked field, and onViewCreated refills pathStack from it after
        // restoring marked fields.
        savedPathStack = new ArrayList<>(pathStack);
        super.onSaveInstanceState(outState);
    }

    /*
     * Is called when the content view is created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Marked fields such as savedPathStack, currentDataItem and folderOnly are restored first,
        // then initByArgs overwrites currentPath, folderOnly and the SD-card flag from the
        // arguments.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseFragment.class);
        // getPayload stores every requested folder in the arguments bundle, so this reads back the
        // folder last requested. currentPath must be set before anything calls getPayload, which
        // dereferences it.
        initByArgs(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        if (navigationListener != null && pathStack != null) {
            // On recreation the saved history replaces the stack's contents; on first creation the
            // stack is left as it is.
            if (savedInstanceState != null) {
                pathStack.clear();
                pathStack.addAll(savedPathStack);
            }
            // The host is told on first creation as well, so it can read the current node and
            // stack depth from the start.
            navigationListener.onFragmentNavigationChanged(this);
        }
        if (savedInstanceState == null) {
            // Storage analytics are sent only on first creation, not when the fragment is rebuilt
            // from saved state.
            AnalyticsTracker.sendStorageEvent(isExternalSdCard());
            EventTracker.sendStorageAccessed(isExternalSdCard());
        } else {
            // After recreation the options menu is rebuilt for the restored folder.
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }
    
    /**
     * Inits the by args.
     *
     * @param savedInstanceState the saved instance state
     */
    private void initByArgs(Bundle savedInstanceState) {
            // Without the argument key, currentPath, folderOnly and the SD-card flag keep the
            // values they already had.
            if (getArguments() != null
                    && getArguments().containsKey(
                            getString(R.string.param_data_fragment_argument))) {
                LocalContentArguments args = (LocalContentArguments) getArguments()
                        .getSerializable(getString(R.string.param_data_fragment_argument));
                AppLogger.getInstance().logWithTag(TAG, Level.INFO,
                        "folder content path = " + args.path);
                currentPath = new FolderItem(args.path);
                folderOnly = args.foldersOnly;
                setExternalSdCard(args.isExternalSdCard());
            }

    }

    /*
     * Is called when the fragment is attached to activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentNavigationListener) {
            // The listener is stored only for hosts that implement the interface, and the options
            // menu is then rebuilt.
            navigationListener = (FragmentNavigationListener) activity;

            ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.selnobex.seagatemedia.ui.fragments.DataFragment#getPayload()
     */
    @Override
    public Bundle getPayload() {
        // Loads always use the current folder, so currentPath must be non-null here.
        return getPayload(currentPath.getPath());
    }

    /**
     * Gets the payload.
     *
     * @param folderPath
     *            the folder path
     * @return the payload
     */
    private Bundle getPayload(String folderPath) {
        // The cache argument is the fixed string "disable_data_cache_arg" for every load from this
        // fragment.
        LocalContentArguments args = resolveArgumentParams(new LocalContentArguments(), 
                        folderPath, folderOnly, "disable_data_cache_arg", isExternalSdCard());

        Bundle bundle;
        // The fragment's own arguments bundle is reused and changed, so after a load it holds the
        // data type, sort order and arguments of the folder just requested. A new Bundle is used
        // only when the fragment has no arguments.
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }
        // Enum ordinals are stored rather than the enum values, so the receiver must read them
        // with the same enum order.
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putInt(getString(R.string.param_current_sorting), getCurrentSortType().ordinal());
        bundle.putSerializable(getString(R.string.param_data_fragment_argument), args);
        return bundle;
    }
    
    /**
     * Resolve argument params.
     *
     * @param contentArgs the content args
     * @param folderPath the folder path
     * @param foldersOnly the folders only
     * @param cacheArgument the cache argument
     * @param extSdCard whether the content is on an external SD card
     * @return the local content arguments
     */
    public static LocalContentArguments resolveArgumentParams(LocalContentArguments contentArgs, String folderPath,
            boolean foldersOnly, String cacheArgument, boolean extSdCard) {
        // Fills and returns the very object passed in, so callers can chain the call or keep their
        // own reference.
        contentArgs.path = folderPath;
        contentArgs.foldersOnly = foldersOnly;
        contentArgs.setStringCacheArgument(cacheArgument);
        contentArgs.setExternalSdCard(extSdCard);
        return contentArgs;
    }    

    /**
     * Check the is goflex media folders.
     *
     * @return is isInsideGoFlexMediaFolders
     */
    public boolean isInsideGoFlexMediaFolders() {
        // Example: with a storage dir of /storage/X and a writable current path /storage/X/Photos
        // the result is true, while for /storage/X itself it is false, because the check needs the
        // trailing slash. If either the storage dir or the current path is not writable, the
        // result is false.
        String storageDir = MediaUtils2.getStorageDir();
        if (!SecondaryStorageDetector.isWritableDirectory(storageDir)
                || !SecondaryStorageDetector.isWritableDirectory(currentPath.getPath())) {
            return false;
        }
        return currentPath.getPath().contains(storageDir + "/");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.selnobex.seagatemedia.ui.fragments.DataFragment#getAppropriateDataView()
     */
    @Override
    public AbstractDataView<FileEntry> getAppropriateDataView() {
        // A new generic data view is created on every call.
        return new GenericDataView(getActivity());
    }


    @Override
    public ContentListType getDataType() {
        return ContentListType.LOCAL_CONTENT;
    }

    /**
     * Opens the clicked folder or plays the clicked file.
     *
     * @param item            the item
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    public void onItemClicked(FileEntry item) {
        super.onItemClicked(item);
        if (item.isDirectory()) {
            // Before the folder being left goes onto the stack, its scroll position is saved on
            // its FolderItem; onReadyToRemoveProgressView applies it when back navigation shows
            // that folder again.
            currentPath.setScrollPosition(LayoutPositionUtils.captureScrollPosition(
                    dataView.getRecyclerViewLayoutManager(), 0, false));
            // The old folder is pushed before currentPath is replaced, so the stack holds every
            // ancestor and getNeededActionBarMode sees it as non-empty.
            pathStack.push(currentPath);
            currentPath = new FolderItem(item.getPath());
            loadData(currentPath.getPath());
            navigationListener.onFragmentNavigationChanged(this);
        } else {
            // Kept in a field because playFile reads the item from there rather than taking it as
            // a parameter.
            currentDataItem = item;
            // Casting is offered only for images, audio and video while a cast session is
            // connected; other files, and any file when nothing is connected, go to playFile.
            if (CastLaunchManager.getInstance().isConnected()
                    && (item instanceof ImageFile
                            || item instanceof AudioFile || item instanceof VideoItem)) {
                final LocalCastDialog castDialog = LocalCastDialog
                        .newInstance(getActivity());
                castDialog.show(getActivity().getSupportFragmentManager(),
                        LocalCastDialog.TAG);
            } else {
                playFile(false);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#getNeededActionBarMode()
     */
    @Override
    public TitleStyle getNeededActionBarMode() {
        // A non-empty stack means the user is below the starting folder and gets the
        // navigation-style title; the starting folder gets a simple title.
        return pathStack.size() > 0 ? TitleStyle.NAVIGATION_VIEW : TitleStyle.SIMPLE_TITLE;
    }

    /**
     * Sends event to business layer to load folder contents.
     *
     * @param path
     *            the path
     */
    private void loadData(String path) {
        // The loading indicator is shown before the request, and the business layer does the
        // loading; no result comes back here.
        initialLoading.setVisibility(View.VISIBLE);
        dispatchUiEvent(BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED, getPayload(path));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#handleBackButton()
     */
    @Override
    public boolean handleBackButton() {
        // Returns true when a parent folder was popped and loaded, so the caller treats the press
        // as consumed; at the starting folder it returns false and the caller handles the press.
        if (!pathStack.empty()) {
            currentPath = pathStack.pop();
            // Any selection mode is closed so it does not carry items of the folder being left.
            exitAnySupportedActionMode();
            loadData(currentPath.getPath());
            navigationListener.onFragmentNavigationChanged(this);
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#getActionModeOptions()
     */
    @Override
    public List<ItemAction> getActionModeOptions() {
        // Example: in a writable media folder outside the documents and other folders, with upload
        // available on firmware that is not a satellite, the list is PLAY, UPLOAD, SHARE_FILES,
        // DELETE, RENAME. Outside the media folders only SHARE_FILES remains, plus UPLOAD when it
        // is allowed.
        List<ItemAction> actions = new ArrayList<>();
        String root = MediaUtils2.getStorageDir();
        // The documents and other folders are excluded by checking their paths as prefixes of the
        // current path.
        if (isInsideGoFlexMediaFolders()
                && !currentPath.getPath().startsWith(
                        root + "/" + StorageFolder.FOLDER_DOCUMENTS.getFolderName())
                && !currentPath.getPath().startsWith(
                        root + "/" + StorageFolder.FOLDER_OTHER.getFolderName())) {
            actions.add(ItemAction.PLAY);
        }
        // UPLOAD needs a service named "upload" in the app state and firmware that is not a
        // satellite.
        if (ServiceLocator.get(BusinessManager.class)
                .appState.hasServiceNamed("upload")
                && !FirmwareManager.isSatellite()) {
            actions.add(ItemAction.UPLOAD);
        }
        actions.add(ItemAction.SHARE_FILES);
        if (isInsideGoFlexMediaFolders()) {
            actions.add(ItemAction.DELETE);
            actions.add(ItemAction.RENAME);
        }
        return actions;
    }
    
    @Override
    public boolean canSelectTheItem(FileEntry item) {
        // Only files can be selected; trying to select a folder shows a short toast and returns
        // false.
        boolean canSelect = !item.isDirectory();
        if (!canSelect) {
            Toast.makeText(getActivity(), R.string.cannot_select_folders_message,
                    Toast.LENGTH_SHORT).show();
        }
        return canSelect;
    }
    
    /*
     * Long item clicks are handled only inside MainActivity
     */
    @Override
    public boolean canHandleLongItemClick(FileEntry item) {
        return (getActivity() instanceof MainActivity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.selnobex.seagatemedia.ui.fragments.NavigableFragment#navigateToUrl(java.lang.String)
     */
    @Override
    public void navigateToUrl(String url) {
        // Pops entries until one matches url and loads that one; the match becomes currentPath and
        // is no longer on the stack. If no entry matches, the stack ends up empty and currentPath
        // is its bottom entry, with no load started.
        while (!pathStack.empty()) {
            currentPath = pathStack.pop();
            if (currentPath.getPath().equals(url)) {
                loadData(currentPath.getPath());
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.selnobex.seagatemedia.ui.fragments.NavigableFragment#getCurrentNode()
     */
    @Override
    public String getCurrentNode() {
        // Returns the last path segment: /a/b/c gives c, and a path with no slash is returned
        // whole, because lastIndexOf returns -1.
        return currentPath.getPath().substring(currentPath.getPath().lastIndexOf("/") + 1);
    }

    @Override
    public void onReadyToRemoveProgressView() {
        super.onReadyToRemoveProgressView();
        // Only a folder reached again through back navigation has a stored position, and it is
        // cleared so it is applied only once.
        final ScrollPosition position = currentPath.getScrollPosition();
        final RecyclerView recycleView = dataView.getRecyclerView();

        if (position != null && recycleView != null) {
            currentPath.setScrollPosition(null);
            // The list is hidden and the restore is posted to the handler, so it runs in a later
            // message after the current one; the list is shown again once the position is applied.
            recycleView.setVisibility(View.INVISIBLE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LayoutPositionUtils.restoreScrollPosition(
                            dataView.getRecyclerViewLayoutManager(),
                            position);
                    recycleView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    @Override
    public String getCurrentUrl() {
        // Null until a path has been set from the arguments.
        return currentPath != null ? currentPath.getPath() : null;
    }
    
    @Override
    public List<String> getNodeStack() {
        // Paths are added from the bottom of the stack up, then the current folder: with /a and
        // /a/b on the stack and /a/b/c current, the result is [/a, /a/b, /a/b/c]. A null or empty
        // current path is left out.
        List<String> retValue = new ArrayList<>();
        for (FolderItem fromStack : pathStack) {
            retValue.add(fromStack.getPath());
        }
        String currentUrl = getCurrentUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            retValue.add(currentUrl);
        }
        return retValue;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see
     * com.selnobex.seagatemedia.ui.fragments.DataFragment#onTemplateChanged(android.os.Bundle)
     */
    @Override
    protected void onTemplateChanged(Bundle arguments) {
        LoadInfo loadInfo;
        LocalContentArguments payload = null, template = null;
        // Template updates are passed on only when their batch source is LocalContentArguments
        // with the same path and foldersOnly flag as the current payload; updates for any other
        // folder are dropped.
        if (arguments.containsKey(getString(R.string.param_template_items_load_info))) {
            loadInfo = (LoadInfo) arguments.getSerializable(
                    getString(R.string.param_template_items_load_info));
            Object batchSource = loadInfo.getBatchSource();
            if (batchSource instanceof LocalContentArguments) {
                template = (LocalContentArguments) batchSource;
                // getPayload also rewrites the arguments bundle for the current folder.
                payload = (LocalContentArguments) getPayload().getSerializable(
                        getString(R.string.param_data_fragment_argument));
            }
        }
        if (template != null && payload != null && template.path.equals(payload.path)
                && Boolean.valueOf(template.foldersOnly)
                .equals(payload.foldersOnly)) {
            super.onTemplateChanged(arguments);
        }
    }

    @Override
    public boolean isMediaView() {
        // This answer and the next ones tell the shared DataFragment code what this view supports:
        // it is not a media view, it can be sorted in both directions, its paths are not decoded,
        // and it has no search.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#isSortAvailable()
     */
    @Override
    public boolean isSortAvailable() {
        return true;
    }   
    
    @Override
    public boolean shouldDecodePaths() {
        return false;
    }
    
    @Override
    public boolean supportsAscDescSorting() {
        return true;
    }
    
    @Override
    public boolean isSearchAvailable() {
        return false;
    }    

    public boolean isExternalSdCard() {
        return isExternalSdCard;
    }

    public void setExternalSdCard(boolean isExternalSdCard) {
        this.isExternalSdCard = isExternalSdCard;
    }
    
    public void playFile(boolean showDialog2Times) {
        // The play list is made of the items of the clicked item's type in the current view; a
        // FileEntry of none of the three types leaves it null.
        List allItems = null;
        if (currentDataItem instanceof ImageFile) {
            // The double cast through a raw Class lets ImageFile.class be passed where
            // getAllItemsOfType expects a Class of ContentSection.
            allItems = getDataView().getAllItemsOfType(
                    (Class<? extends ContentSection>) (Class) ImageFile.class);            
        } else if (currentDataItem instanceof AudioFile) {
            allItems = getDataView().getAllItemsOfType(
                    (Class<? extends ContentSection>) (Class) AudioFile.class);            
        } else if (currentDataItem instanceof VideoItem) {
            allItems = getDataView().getAllItemsOfType(
                    (Class<? extends ContentSection>) (Class) VideoItem.class);            
        }
        
        if (currentDataItem instanceof ImageFile || currentDataItem instanceof AudioFile
                || currentDataItem instanceof VideoItem) {
            // When the view returns no items of that type, the clicked media item alone is used.
            if (allItems == null) {
                allItems = new ArrayList<FileEntry>();
                allItems.add(currentDataItem);
            }
        }

        // The superclass decides whether playback goes ahead. The steps below run only when it
        // does, showDialog2Times is false and storage permission is granted.
        boolean proceedWithPlay = onSingleClickPlayHandling(currentDataItem, allItems);
        if (!showDialog2Times && proceedWithPlay && PermissionManager.isStorageGranted()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // For videos, the duration metadata is read from the local path. A failure is logged
            // as a warning and does not stop the method.
            if (currentDataItem instanceof VideoItem) {
                try {
                    mediaMetadataRetriever.setDataSource(currentDataItem.getPath());
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception ex) {
                    AppLogger.getInstance().logMessage(
                            Level.WARNING,
                            "Exception when play a file in LocalContentFragment " + ex);
                } finally {
                    try {
                        // The retriever is released in finally, whether or not reading succeeded.
                        mediaMetadataRetriever.release();
                    } catch (java.io.IOException ignored) {
                        // release() declares IOException on current platforms.
                    }
                }
            }
        }
    }

}
