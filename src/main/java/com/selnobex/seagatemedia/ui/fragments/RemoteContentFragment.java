/*
 * Lets the user browse folders and files on remote storage inside one data view. Folders open in
 * this same fragment: the current folder and its scroll position go on a parent stack, and the new
 * folder loads through a UI bus event that carries a bundle built by getPayload. Back navigation
 * pops that stack. Files go to the single-click play handling together with visible items of the
 * same media type. In advanced search mode the fragment instead holds search criteria, a server
 * content type and an optional folder URL, and it resubmits that search on load and on refresh.
 * onSaveInstanceState copies the stack into savedPathStack, and onViewCreated restores fields from
 * the saved bundle before anything else reads them.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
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
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.GenericDataView;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.ListItem;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.util.LayoutPositionUtils;
import com.selnobex.seagatemedia.util.MediaTypeResolver;
import com.selnobex.seagatemedia.util.ScrollPosition;
import com.selnobex.seagatemedia.util.SearchMetaUtils;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Contains data view and all the functionality to browse remote content data:
 * folders and files.
 * File items are given to the child to display details on them - f.e. show media
 * player fragment.
 * Folder items are sent to the same class by getting pushed on the path stack.
 * <p/>
 * This class also handles partitions changes in the header, different search
 * scopes in the search and data types in the search view - f.e.
 * response of the search query.
 */
public class RemoteContentFragment extends DataFragment<FileEntry> implements
        NavigableFragment {

    /**
     * Whether the advanced search is limited to one folder; when changeAdvanceSearchType sets it
     * false, folderSearchUrl is cleared to an empty string.
     */
    @RuntimeMarker
    protected boolean isFolderSearchMode;
    /**
     * The host activity, set in onAttach only if it implements the listener interface; it is told
     * each time the shown folder changes so it can redraw navigation.
     */
    private FragmentNavigationListener navigationListener;
    /**
     * Parents of currentPath, with the nearest parent on top; initFromArgs replaces this object
     * with the stack carried in the fragment arguments.
     */
    private Stack<Folder> pathStack = new Stack<>();
    /**
     * Created with the fragment, so posted work runs on that thread after the current message;
     * used to delay scroll restoring until the list has been laid out.
     */
    private Handler handler = new Handler();
    /**
     * Snapshot of pathStack taken in onSaveInstanceState and copied back into pathStack by
     * onViewCreated when the fragment is recreated.
     */
    @RuntimeMarker
    private List<Folder> savedPathStack = new ArrayList<>();
    /**
     * Folder currently shown; its name serves as its URL everywhere in this class (payload, node
     * stack, path comparisons).
     */
    @RuntimeMarker
    private Folder currentPath = null;
    /**
     * Search scope sent in every browse payload; it also picks the search hint and whether play
     * options appear in action mode.
     */
    @RuntimeMarker
    private SearchScope filterType = SearchScope.ALL;

    /**
     * Number of device partitions from the last template that carried them; more than one makes
     * hasMultiplePartitions true.
     */
    @RuntimeMarker
    private int partitionsCount = 0;
    @RuntimeMarker
    private boolean isFolderPickerMode;     //folder picker dialog shows only folders
                                            // and FABs are hidden
    @RuntimeMarker
    private boolean isPasteActionDisabled;  //paste action shold be disabled
                                            // if copying or
                                            // moving folder above destination
    private ItemAction selectedAction = null;
    /**
     * Items picked for a pending move or copy, read from the arguments; each destination folder is
     * checked against them to decide if paste is allowed.
     */
    private DocumentLists<FileEntry> selectedItems = null;
    /**
     * Server content type for advanced search; it may stay null, in which case getServerSearchType
     * substitutes ALL_TYPES_META.
     */
    @RuntimeMarker
    protected ContentType serverSearchType;
    /**
     * Folder that limits the advanced search; an empty string means no folder limit.
     */
    @RuntimeMarker
    protected String folderSearchUrl = "";

    /**
     * Creates new instance of RemoteContentFragment
     */
    public RemoteContentFragment() {
        // Remote folder listings show no alphabet bar.
        alphaBarMode = AlphaBarMode.NONE;
    }

    /**
     * Creates new instance of RemoteContentFragment.
     *
     * @param bundle contains serialized ContentArgument that carries data
     *               required to start browse data. In advance search mode
     *               StringArgument is used to carry search criteria - String
     *               to search for. Otherwise RemoteContentArgument is used.
     * @return initialized RemoteContentFragment
     */
    public static RemoteContentFragment newInstance(final Bundle bundle) {
        // The bundle becomes the fragment arguments, which initFromArgs reads and getPayload later
        // writes back into.
        RemoteContentFragment fragment = new RemoteContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        //Copy the path stack into the annotated list so it is saved with the state
        savedPathStack = new ArrayList<>(pathStack);
        // Called after the copy, so whatever the superclass writes from this fragment's fields
        // sees the current stack.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Fields are restored before initFromArgs and the superclass run, so both see restored
        // flags such as isAdvanceSearchMode; on first creation savedInstanceState is null.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState,
                BaseFragment.class);
        initFromArgs(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        // Show-all search titles the screen from the content type (-1 means no title resource) and
        // submits the query at once; plain advanced search only switches to list mode and drops
        // the progress view while it waits for input.
        if (isAdvanceSearchMode) {
            if (isSearchShowAllMode) {
                int searchTitleId = ContentType.getTitleRes(serverSearchType);
                if (searchTitleId != -1) {
                    getActivity().setTitle(getString(searchTitleId));
                }
                setSearchModeOn(true, false);
                onAdvanceSearchCriteriaSubmitted(searchCriteria, serverSearchType,
                        isFolderSearchMode, folderSearchUrl, false,
                        filterType);
            } else {
                displayType = ViewMode.LIST;
                setSearchModeOn(true, false);
                onReadyToRemoveProgressView();
            }
        } else if (navigationListener != null && pathStack != null) {
            if (savedInstanceState != null) {
                pathStack.clear();
                pathStack.addAll(savedPathStack);
            }
            navigationListener.onFragmentNavigationChanged(this);
        }
        // Analytics go out only on first creation, so rotation or restore does not count the
        // screen twice.
        if (savedInstanceState == null) {
            AnalyticsTracker.sendRemoteStorageEvent();
            EventTracker.sendEvent("remote_content");
        } else {
            //restored from a saved state: rebuild the options menu
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    /**
     * Search parameters are read from the arguments only on first creation, because afterwards
     * they come from restored fields; browse arguments are read on every call.
     */
    private void initFromArgs(final Bundle savedInstanceState) {
        //reads the fragment arguments
        if (isAdvanceSearchMode) { //get search parameters
            if (savedInstanceState == null) {//first creation
                if (getArguments() != null) { //initial creation from params
                    ContentArguments serializable = (ContentArguments) getArguments().
                            getSerializable(getString(
                                    R.string.param_data_fragment_argument));
                    if (serializable instanceof ContentArguments.StringArgument) {
                        ContentArguments.StringArgument stringArgument =
                                (ContentArguments.StringArgument) serializable;
                        searchCriteria = stringArgument != null
                                ? stringArgument.getStringArgument() : null;
                        folderSearchUrl = stringArgument != null
                                ? stringArgument.getFolderSearchUrl() : "";
                        String stringId = getString(R.string.param_current_data_type);
                        if (getArguments().containsKey(stringId)) {
                            int intValue = getArguments().getInt(stringId);
                            // The stored value is an enum ordinal, with -1 meaning no type: for
                            // example 2 becomes ContentListType.values()[2], while -1 leaves
                            // customDataType null.
                            customDataType = intValue != -1
                                    ? ContentListType.values()[intValue] : null;
                            serverSearchType = SearchMetaUtils.getMediaType(customDataType);
                        }
                    }
                } else {   //no arguments given
                    // With no arguments, a type that was already set is kept; only a missing one
                    // falls back to global search.
                    if (customDataType == null) {
                        //default to global search
                        customDataType = ContentListType.SEARCH_GLOBAL_META;
                    }
                    serverSearchType = SearchMetaUtils.getMediaType(customDataType);
                    folderSearchUrl = "";
                }
            }
        } else {
            if (getArguments() != null) {
                ContentArguments serializable = (ContentArguments) getArguments().
                        getSerializable(getString(R.string.param_data_fragment_argument));
                if (serializable instanceof ContentArguments.RemoteContentArguments) {
                    ContentArguments.RemoteContentArguments contentArgument =
                            (ContentArguments.RemoteContentArguments) serializable;
                    isFolderPickerMode = contentArgument.foldersOnly;
                    // pathUrl is passed as both of the first two constructor arguments, which
                    // matches how getName() is used as the URL throughout this class.
                    currentPath = new Folder(contentArgument.pathUrl, contentArgument.pathUrl,
                            contentArgument.id);
                    // The fragment now shares the stack object held by the argument, so later
                    // pushes and pops also change that object.
                    pathStack = contentArgument.pathStack;
                    if (getArguments().containsKey(getString(R.string.param_selected_action_for_items))) {
                        // The action is stored as an ordinal into ItemAction.values().
                        selectedAction = ItemAction.values()[getArguments().getInt(getString(R.string.param_selected_action_for_items))];
                    }
                    if (getArguments().containsKey(getString(R.string.param_selected_items_for_action))) {
                        selectedItems = (DocumentLists<FileEntry>) getArguments().getSerializable(getString(R.string.param_selected_items_for_action));
                    }
                }
            }
        }
    }

    @Override
    public void onReadyToLoadData(boolean hasWritePermission,
                                  boolean shouldJustLoadOffline) {
        // Advanced search submits only with permission; without permission the loading view is
        // hidden unless this is show-all mode, where nothing happens here.
        if (isAdvanceSearchMode) {
            if (hasWritePermission || isSearchShowAllMode()) {
                if (hasWritePermission) { //send request if we have permission
                    onAdvanceSearchCriteriaSubmitted(searchCriteria, serverSearchType,
                            isFolderSearchMode, folderSearchUrl, true,
                            filterType);
                }
            } else {
                //no permission and not in show all mode: hide the loading view
                initialLoading.setVisibility(View.GONE);
            }
        } else {
            super.onReadyToLoadData(hasWritePermission, shouldJustLoadOffline);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The menu is rebuilt once the listener is known so its items reflect the navigation
        // state.
        if (activity instanceof FragmentNavigationListener) {
            navigationListener = (FragmentNavigationListener) activity;
            ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

    @Override
    public AbstractDataView<FileEntry> getAppropriateDataView() {
        //since we have universal data view with details mode
        // for any folder we use GenericDataView
        return new GenericDataView(getActivity());
    }

    @Override
    public ContentListType getDataType() {
        // An explicit customDataType wins; otherwise folder picker mode asks for the folders-only
        // listing and normal browsing for the full one.
        return customDataType == null ? (isFolderPickerMode
                ? ContentListType.REMOTE_CONTENT_FOLDERS : ContentListType.REMOTE_CONTENT)
                : customDataType;
    }

    /**
     * @return mapping to ContentType used in search
     */
    public ContentType getServerSearchType() {
        // Stores the default into the field as well, so later direct reads of serverSearchType (as
        // in onViewCreated) see ALL_TYPES_META instead of null.
        this.serverSearchType = this.serverSearchType != null
                ? this.serverSearchType : ContentType.ALL_TYPES_META;
        return this.serverSearchType;
    }

    /**
     * @return url that specifies path in media share file structure in which
     * search is done
     */
    public String getFolderSearchUrl() {
        return folderSearchUrl;
    }

    /**
     * @return boolean value indicating search scope
     */
    public boolean isFolderSearchMode() {
        return isFolderSearchMode;
    }

    @Override
    public int getSearchHint() {
        if (isAdvanceSearchMode) {
            // Advanced search hints depend on the content type, plain search hints on the scope
            // filter.
            return ContentType.getSearchHintRes(getServerSearchType());
        } else {
            return SearchScope.getSearchHintResId(getFilterType());
        }
    }

    @Override
    public void onItemClicked(FileEntry item) {
        super.onItemClicked(item);
        if (item instanceof RemoteFile || item instanceof Folder) {
            // In search modes folders open as a child fragment; otherwise they open here.
            if (item instanceof Folder && item.isDirectory()) {
                if (isAdvanceSearchMode() || isSearchShowAllMode()) {
                    softHideKeyboard();
                    childFragmentListener.onChildFragmentRequested(this, item);
                } else {   //in other cases we show content of folder locally
                    // The current folder is pushed only when the stack is empty or the new folder
                    // sits at a different level; for a sibling (current "/a/b", clicked "/a/c") it
                    // is replaced without growing the stack. The scroll position is saved first so
                    // onReadyToRemoveProgressView can restore it on return.
                    if (currentPath != null && !hasTheSamePathLevel(item.getName())) {
                        //remember the scroll position so it can be restored
                        // when returning to this folder
                        currentPath.setScrollPosition(
                                LayoutPositionUtils.captureScrollPosition(
                                        dataView.getRecyclerViewLayoutManager(), 0,
                                        false));
                        pathStack.push(currentPath);
                    }
                    currentPath = (Folder) item;
                    loadData(currentPath);
                    navigationListener.onFragmentNavigationChanged(RemoteContentFragment.this);
                }
            } else {
                List<FileEntry> items = null;
                if (canPlayAllSameItemsOnSingleClick()) {
                    // Sibling lists are collected only outside advanced search, except for images,
                    // which always gather every image in the view.
                    if (!isAdvanceSearchMode() || item instanceof ImageFile) {
                        if (item instanceof VideoItem) {
                            items = getDataView().getAllItemsOfType(VideoItem.class);
                        } else if (item instanceof ImageFile) {
                            items = getDataView().getAllItemsOfType(ImageFile.class);
                        } else if (item instanceof AudioFile) {
                            items = getDataView().getAllItemsOfType(AudioFile.class);
                        }
                    }
                }
                // Media files that got no sibling list are played as a one-item list; other files
                // pass null.
                if (item instanceof VideoItem || item instanceof ImageFile || item instanceof AudioFile) {
                    if (items == null) {
                        items = new ArrayList<>();
                        items.add(item);
                    }
                }
                onSingleClickPlayHandling(item, items);
            }
        } else if (isAdvanceSearchMode() || isSearchShowAllMode()) {
            softHideKeyboard();
            childFragmentListener.onChildFragmentRequested(this, item);
        }
    }

    @Override
    public void onHeaderActionClicked(FileEntry item) {
        softHideKeyboard();
        // Header actions only mean something in advanced search, where they open the show-all view
        // for the same criteria and folder URL.
        if (isAdvanceSearchMode()) {
            childFragmentListener.onSearchShowAllFragmentRequested(this,
                    item, searchCriteria, false, folderSearchUrl);
        }
    }

    /**
     * Compares the parent parts of the current folder name and the given URL, cut at the last
     * slash: "/a/b" and "/a/c" both give "/a" and match, while "/a/b/c" gives "/a/b" and does not.
     * An empty stack always counts as a different level; callers make sure currentPath is not
     * null.
     */
    private boolean hasTheSamePathLevel(String pathUrl) {
        if (pathStack.size() == 0) {
            return false;
        }
        String currentPathUrl = currentPath.getName();
        return currentPathUrl.substring(0, currentPathUrl.lastIndexOf('/')).equals
                (pathUrl.substring(0, pathUrl.lastIndexOf('/')));
    }

    @Override
    public Bundle getPayload() {
        // Describes the folder currently shown.
        return getPayload(currentPath);
    }

    private Bundle getPayload(final Folder folder) {
        // Folder picker requests carry a cache-disabling string argument; normal browsing passes
        // null.
        String argumentCacheData = isFolderPickerMode
                ? "disable_data_cache_arg" : null;
        // The node list is sent only when there are parents; a root-level folder sends null.
        List<String> nodes = pathStack.size() > 0 ? getNodeStack() : null;
        // Writes go into the fragment's own arguments bundle when there is one, so the stored
        // arguments track the latest request and are what initFromArgs reads if the fragment is
        // recreated.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        ContentArguments.RemoteContentArguments contentArguments;
        if (isAdvanceSearchMode) {
            ContentArguments.StringArgument stringArgument
                    = new ContentArguments.StringArgument();
            stringArgument.stringArgument = searchCriteria;
            // An empty folder URL is not copied, leaving the argument's own default.
            if (!TextUtils.isEmpty(folderSearchUrl)) {
                stringArgument.folderSearchUrl = folderSearchUrl;
            }
            stringArgument.isShowAllSearch = isSearchShowAllMode;
            bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
            bundle.putInt(getString(R.string.param_current_sorting), getCurrentSortType().ordinal());
            bundle.putSerializable(
                    getString(R.string.param_data_fragment_argument), stringArgument);
        } else {
            // In browse mode the given folder supplies id and URL, and the stack and node list
            // describe where it sits.
            contentArguments = resolveArgumentParams(new ContentArguments.RemoteContentArguments(),
                    folder.getFolderId(), folder.getName(), filterType, isFolderPickerMode,
                    argumentCacheData, pathStack, nodes);

            // Both branches record the data type and sort order as ordinals next to the argument
            // object.
            bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
            bundle.putInt(getString(R.string.param_current_sorting), getCurrentSortType().ordinal());
            bundle.putSerializable(
                    getString(R.string.param_data_fragment_argument), contentArguments);
        }
        return bundle;
    }

    /**
     * Fills the given content arguments with the given values and adds the
     * folders of the path stack and the navigation nodes that are not there yet.
     *
     * @param contentArguments target content argument components
     * @param id               id of the folder
     * @param pathUrl          url of the folder
     * @param filterType       search scope applied if search is done
     * @param foldersOnly      indicates if this fragment displays just folders
     * @param argumentCacheData cache argument, may be null
     * @param currentPathStack current path stack
     * @param nodes            urls of the navigation nodes
     * @return resolved content arguments
     */
    public static ContentArguments.RemoteContentArguments resolveArgumentParams(ContentArguments.RemoteContentArguments contentArguments,
                                                                  String id, String pathUrl,
                                                                  SearchScope filterType, boolean foldersOnly,
                                                                  String argumentCacheData,
                                                                  Stack<Folder> currentPathStack,
                                                                  List<String> nodes) {
        contentArguments.id = id;
        contentArguments.pathUrl = pathUrl;
        contentArguments.filterType = filterType;
        contentArguments.foldersOnly = foldersOnly;
        contentArguments.setStringCacheArgument(argumentCacheData);
        // Merges rather than replaces: folders or node URLs already in the argument (by equals)
        // are skipped, so calling this repeatedly on a reused argument adds no duplicates and
        // keeps existing order.
        if (currentPathStack != null) {
            for (Folder item : currentPathStack) {
                if (!contentArguments.pathStack.contains(item)) {
                    contentArguments.pathStack.add(item);
                }
            }
        }
        if (nodes != null) {
            for (String nodeItem : nodes) {
                if (!contentArguments.navigationNodes.contains(nodeItem)) {
                    contentArguments.navigationNodes.add(nodeItem);
                }
            }
        }
        return contentArguments;
    }

    private void loadData(Folder path) {
        // The loading view is shown before the request, and paste permission is checked again for
        // the new destination.
        initialLoading.setVisibility(View.VISIBLE);
        dispatchUiEvent(BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED, getPayload(path));
        updatePasteActionVisibility(path);
    }

    private void updatePasteActionVisibility(Folder currentPath) {
        // Only a pending move or copy with a selected list is checked; for any other action the
        // flag keeps its last value.
        if (selectedAction != null && (selectedAction == ItemAction.MOVE ||
                selectedAction == ItemAction.COPY) && selectedItems != null &&
                selectedItems.getItems() != null) {
            boolean isCopyingToTheSameFolder = false;
            for (FileEntry file : selectedItems.getItems()) {
                // Path match on names: a destination "/a/b" or "/a/b/c" with a selected "/a/b"
                // disables paste, because that would move or copy a folder into itself or its own
                // subfolder. A sibling such as "/a/bc" does not match.
                String selectedName = file.getName();
                String destinationName = currentPath.getName();
                if (destinationName.equals(selectedName) || destinationName.startsWith(
                        selectedName.endsWith("/") ? selectedName : selectedName + "/")) {
                    isCopyingToTheSameFolder = true;
                    break;
                }
            }
            // Without an activity the flag is not updated, so it keeps the previous folder's
            // result.
            if (getActivity() != null) {
                this.isPasteActionDisabled = isCopyingToTheSameFolder;
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }
        }
    }

    @Override
    public void navigateToUrl(String url) {
        // Pops parents until one has the requested URL; that folder becomes current and loads, so
        // it leaves the stack. With no match the stack ends empty, currentPath is the bottom
        // folder and nothing loads.
        while (!pathStack.empty()) {
            currentPath = pathStack.pop();
            if (currentPath.getName().equals(url)) {
                loadData(currentPath);
                break;
            }
        }
    }

    @Override
    public String getCurrentNode() {
        // Returns the last path segment: "/a/b" gives "b", and a name with no slash is returned
        // whole because lastIndexOf gives -1 and the cut starts at 0.
        return currentPath.getName().substring(currentPath.getName().lastIndexOf("/") + 1);
    }

    @Override
    public void onReadyToRemoveProgressView() {
        super.onReadyToRemoveProgressView();
        if (currentPath != null) {
            final ScrollPosition position = currentPath.getScrollPosition();

            final RecyclerView recycleView = dataView.getRecyclerView();
            if (position != null && recycleView != null) {
                // The saved position is cleared so it is applied only once, on the first load
                // after returning to this folder.
                currentPath.setScrollPosition(null);
                // The list stays hidden until the posted restore runs, so the jump from top to the
                // saved position is not seen.
                recycleView.setVisibility(View.INVISIBLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutPositionUtils.restoreScrollPosition(dataView.getRecyclerViewLayoutManager(), position);
                        recycleView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public String getCurrentUrl() {
        return currentPath != null ? currentPath.getName() : null;
    }

    @Override
    public List<String> getNodeStack() {
        // Stack iteration runs from bottom to top, so with parents "/a", "/a/b" and current
        // "/a/b/c" the result is ["/a", "/a/b", "/a/b/c"]; an empty current URL is left out.
        List<String> result = new ArrayList<>();
        for (Folder path : pathStack) {
            result.add(path.getName());
        }
        String currentUrl = getCurrentUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            result.add(currentUrl);
        }
        return result;
    }

    @Override
    public TitleStyle getNeededActionBarMode() {
        // The navigation title style appears only once there is a parent to go back to.
        return pathStack.size() > 0 ? TitleStyle.NAVIGATION_VIEW : TitleStyle.SIMPLE_TITLE;
    }

    public void changeFilterType(final SearchScope filterType) {
        this.filterType = filterType;
        // A new scope reruns an active search with non-empty criteria; otherwise the current
        // folder is fetched again, and the payload carries the new scope.
        if (isInSearchMode() && !TextUtils.isEmpty(searchCriteria)) {   //re-run the current search
            onSearchCriteriaSubmitted(searchCriteria);
        } else {
            loadData(currentPath);
        }
    }

    public void changeAdvanceSearchType(final ContentType serverSearchType,
                                        boolean isFolderSearchMode,
                                        String folderUrl) {
        // Only the type, the list type mapped from it and the folder limit change; no search is
        // sent here, and shown results are cleared so results of the old type do not remain.
        this.serverSearchType = serverSearchType;
        customDataType = MediaTypeResolver.toSearchType(serverSearchType);
        this.isFolderSearchMode = isFolderSearchMode;
        this.folderSearchUrl = isFolderSearchMode ? folderUrl : "";
        if (dataView != null && dataView.hasDisplayableItems()) {
            dataView.updateData(new ArrayList<FileEntry>());
        }
    }

    @Override
    public Bundle tryGetSearchArguments() {
        Bundle searchArgs;
        if (isAdvanceSearchMode) {
            // getPayload() delegates to getPayload(currentPath), so both branches build the same
            // bundle.
            searchArgs = getPayload();
        } else {
            searchArgs = getPayload(currentPath);
        }
        Bundle parentBundle = super.tryGetSearchArguments();
        // Superclass entries overwrite any key with the same name in the payload.
        searchArgs.putAll(parentBundle);
        return searchArgs;
    }

    public SearchScope getFilterType() {
        return filterType;
    }

    @Override
    public boolean handleBackButton() {
        // Returns false when already at the top folder so the caller can handle back itself;
        // otherwise any action mode is closed before the parent loads.
        if (!pathStack.empty()) {
            currentPath = pathStack.pop();
            exitAnySupportedActionMode();
            loadData(currentPath);
            navigationListener.onFragmentNavigationChanged(this);
            return true;
        }
        return false;
    }

    @Override
    public void refreshData() {
        if (isAdvanceSearchMode()) {
            // Advanced search refreshes by resubmitting the stored query with the same scope and
            // folder limit.
            onAdvanceSearchCriteriaSubmitted(searchCriteria, serverSearchType,
                    isFolderSearchMode, folderSearchUrl, false, filterType);
        } else {
            super.refreshData();
        }
    }

    @Override
    public boolean isRootFragment() {
        // A folder picker is never reported as the root fragment.
        return !isFolderPickerMode && super.isRootFragment();
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting is offered only in plain browsing and only when the firmware check passes.
        return !isAdvanceSearchMode && !isSearchShowAllMode
                && FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Without ascending/descending support, browsing gets a fixed set of three orders and
        // search modes get an empty list.
        if (!supportsAscDescSorting()) {
            List<SortOrder> sortOrders = new ArrayList<>();
            if (!isAdvanceSearchMode && !isSearchShowAllMode) {
                sortOrders.add(SortOrder.TITLE_ASC);
                sortOrders.add(SortOrder.DATE_DESC);
                sortOrders.add(SortOrder.EXTENSION_ASC);
            }
            return sortOrders;
        } else {
            return super.getSortOptions();
        }
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> itemAction;
        // Only show-all advanced search takes options from the list type; the result is never
        // null.
        if (isAdvanceSearchMode && isSearchShowAllMode) {
            itemAction = SearchMetaUtils.getActionModeOptions(customDataType);
        } else {
            itemAction = getDefaultActionnModeOptions();
        }
        if (itemAction == null) {
            itemAction = new ArrayList<>();
        }
        return itemAction;
    }

    private List<ItemAction> getDefaultActionnModeOptions() {
        List<ItemAction> itemActions = new ArrayList<>();
        // Play and playlist options are only added for media scopes. For example, scope ALL with
        // the fourth firmware generation gives DOWNLOAD, MOVE, COPY, DELETE, RENAME, SHARE_URLS in
        // that order.
        if (filterType == null || filterType == SearchScope.ALL || filterType == SearchScope.DOCUMENTS) {
            //these filters get no play options
        } else {
            if (canPlayAllSameItemsOnSingleClick()) {
                itemActions.add(ItemAction.PLAY);
            }
            if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                    || FirmwareManager.isSeagateNas()) {
                itemActions.add(ItemAction.ADD_TO_PLAYLIST);
            }
        }
        itemActions.add(ItemAction.DOWNLOAD);
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            itemActions.add(ItemAction.MOVE);
            itemActions.add(ItemAction.COPY);
            itemActions.add(ItemAction.DELETE);
            itemActions.add(ItemAction.RENAME);
        }
        itemActions.add(ItemAction.SHARE_URLS);
        return itemActions;
    }

    @Override
    public boolean canSelectTheItem(final FileEntry item) {
        boolean result = false;
        // Folder picker mode and the blocked search cases select nothing. Folders need one of the
        // listed firmware families and show a toast otherwise, while files are always selectable.
        if (!isFolderPickerMode && !disabledSelectForAdvanceSearchShowAllMode(item)) {
            if (item.isDirectory()) {
                if ((FirmwareManager.isSpyglass() && FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW))
                        || FirmwareManager.isLacieFuel() || FirmwareManager.isGemini() || FirmwareManager.isSatellite()
                        || FirmwareManager.isCumulus()) {
                    result = true;
                } else {
                    Toast.makeText(getActivity(), R.string.cannot_select_folders_message,
                            Toast.LENGTH_SHORT).show();
                }
            } else {  //it is file
                result = true;
            }
        }
        return result;
    }

    private boolean disabledSelectForAdvanceSearchShowAllMode(FileEntry item) {
        // Plain advanced search blocks every item; show-all search blocks only track and list
        // items.
        boolean simpleSearchModeDisabled = isAdvanceSearchMode && !isSearchShowAllMode;
        boolean showAllDisabled = isAdvanceSearchMode && isSearchShowAllMode
                && (item instanceof TrackItem || item instanceof ListItem);
        return simpleSearchModeDisabled || showAllDisabled;
    }

    @Override
    public boolean canHandleLongItemClick(FileEntry item) {
        // Outside advanced search long clicks are always handled.
        return !isAdvanceSearchMode || !disabledSelectForAdvanceSearchShowAllMode(item);
    }

    @Override
    public boolean canHandleItemClick(FileEntry item) {
        return true;
    }

    @Override
    public boolean isMediaView() {
        return false;
    }

    @Override
    public boolean shouldDecodePaths() {
        return true;
    }

    @Override
    protected void onTemplateChanged(Bundle extras) {
        // Template items are accepted only if the batch that produced them matches the current
        // request. Browsing compares folder URL and folders-only flag; search compares criteria,
        // folder URL and the show-all flag. A mismatched batch, such as one from a folder the user
        // already left, is ignored.
        if (extras.containsKey(getString(R.string.param_template_items_load_info))) {
            boolean isValidTemplateItems = false;
            LoadInfo loadInfo = (LoadInfo) extras.getSerializable(getString(R.string.param_template_items_load_info));
            if (!isAdvanceSearchMode() && loadInfo.getBatchSource() instanceof ContentArguments.RemoteContentArguments) {
                ContentArguments.RemoteContentArguments batchSource = (ContentArguments.RemoteContentArguments) loadInfo.getBatchSource();
                // The current request is rebuilt from getPayload, so it reflects the folder shown
                // right now.
                ContentArguments.RemoteContentArguments currentSource = (ContentArguments.RemoteContentArguments) getPayload().getSerializable(getString(R.string.param_data_fragment_argument));
                if (batchSource != null && currentSource != null &&
                        TextUtils.equals(batchSource.pathUrl, currentSource.pathUrl) &&
                        Boolean.valueOf(batchSource.foldersOnly).equals(currentSource.foldersOnly)) {
                    isValidTemplateItems = true;
                }
            } else if (isAdvanceSearchMode() && loadInfo.getBatchSource() instanceof ContentArguments.StringArgument) {
                ContentArguments.StringArgument batchSource = (ContentArguments.StringArgument) loadInfo.getBatchSource();
                ContentArguments.StringArgument currentSource = (ContentArguments.StringArgument) getPayload().getSerializable(getString(R.string.param_data_fragment_argument));
                if (batchSource != null && currentSource != null &&
                        batchSource.getStringArgument() != null && currentSource.getStringArgument() != null &&
                        batchSource.getStringArgument().equals(currentSource.getStringArgument()) &&
                        batchSource.getFolderSearchUrl().equals(currentSource.getFolderSearchUrl()) &&
                        batchSource.isShowAllSearch() == currentSource.isShowAllSearch()) {
                    isValidTemplateItems = true;
                }
            }
            if (isValidTemplateItems) {
                super.onTemplateChanged(extras);
            }
        }
        // The partition count is updated independently of whether the template items were
        // accepted.
        if (extras.containsKey(getString(R.string.param_template_device_partitions))) {
            DocumentLists<FileEntry> partitions = (DocumentLists<FileEntry>) extras.getSerializable(getString(R.string.param_template_device_partitions));
            partitionsCount = partitions.getItems().size();
        }
    }

    public boolean hasMultiplePartitions() {
        // Cumulus devices count as having multiple partitions whatever the count.
        return partitionsCount > 1 || FirmwareManager.isCumulus();
    }

    public boolean isPasteActionDisabled() {
        // Reflects the last check done by updatePasteActionVisibility for the folder most recently
        // loaded.
        return isPasteActionDisabled;
    }
}
