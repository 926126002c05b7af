package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.activities.delegates.NavigableFragmentsResolver;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.DevicePartitionsFragment;
import com.selnobex.seagatemedia.ui.fragments.FragmentNavigationListener;
import com.selnobex.seagatemedia.ui.fragments.MomentsDetailsFragment;
import com.selnobex.seagatemedia.ui.fragments.MomentsSectionsFragment;
import com.selnobex.seagatemedia.ui.fragments.NavigableFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.ui.views.NavigationView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.ListItem;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NavigationActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, DataFragment.ChildFragmentListener, FragmentNavigationListener {

    protected Fragment mCurrentFragment;
    @RuntimeMarker
    protected String mSectionName;
    @RuntimeMarker
    protected String mElementName;
    protected DataFragment mDataFragment;
    protected NavigableFragmentsResolver navigableFragmentsResolver;
    protected SearchView searchView;
    protected MenuItem searchMenuItem;
    protected ViewMode currentDisplayType = ViewMode.LIST;
    protected NavigationView mNavigationView;
    @RuntimeMarker
    protected CharSequence mTitle;
    @RuntimeMarker
    private CharSequence mRemoteContentSubfolderTitle;
    protected final String TITLE_BUNDLE_KEY = "mTitle";

    private boolean navigationViewVisible;
    private boolean shouldHandleBackStackChanged = true;
    private TitleStyle currentActionBarMode = null;
    private int navigationVisibility = View.VISIBLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        mNavigationView = new NavigationView(this);
        navigableFragmentsResolver = new NavigableFragmentsResolver(this);
        if (savedInstanceState != null) {
            // After recreation there is no attached fragment to pass in, so only the tagged back
            // stack fragment can be restored.
            restoreLastActiveFragmentInstance(null);
        }
    }

    // Keeps mTitle in sync with the title shown by the activity and the action bar
    @Override
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            // a null title is stored as an empty one
            title = "";
        }
        super.setTitle(title);
        mTitle = title;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The section and element names restored with the state are used to rebuild the two-level
        // navigation view.
        setupNavigationView(mSectionName, mElementName);
    }

    /**
     * Sets the visibility applied to the navigation view.
     *
     * @param visibility a {@link View} visibility constant
     */
    public void setNavigationVisibility(int visibility) {
        this.navigationVisibility = visibility;
    }

    protected boolean isOldSearchActive() {
        return mDataFragment != null &&
               mDataFragment.isInSearchMode() && this instanceof MainActivity &&
               searchMenuItem != null;
    }

    @Override
    public void onChildFragmentRequested(DataFragment requester, FileEntry item) {
        // An expanded old-style search is collapsed before a child fragment replaces the current
        // one.
        if (searchMenuItem != null && isOldSearchActive()) {
            searchMenuItem.collapseActionView();
        }

        Fragment newFragment = navigableFragmentsResolver.prepareNavFragment(requester, item);

        // bail out early if no fragment could be created
        if (newFragment == null) {
            return;
        }

        // when navigating from an advanced search, pass the show-all state on to the child fragment
        if ((newFragment instanceof DataFragment) && (requester != null && requester.isAdvanceSearchMode())) {
            DataFragment newDataFragment = (DataFragment) newFragment;
            newDataFragment.setSearchShowAllAsParent(requester.isSearchShowAllMode());
        } else if (FirmwareManager.isCumulus()) {
            if (newFragment instanceof DataFragment && requester instanceof DevicePartitionsFragment) {
                // a root fragment opened from the partitions list is used as a child fragment
                DataFragment rootFragment = (DataFragment) newFragment;
                rootFragment.setRootUsedAsChildFragment(true);
            }
        }

        setupNavigationView(requester, item);

        setContentFragment(newFragment);
    }

    @Override
    public void onSearchShowAllFragmentRequested(DataFragment requester, FileEntry searchFolderContext, String filterKind, boolean isArtistOrAlbumSearch, String searchTerm) {
        Fragment searchShowAllFragment = navigableFragmentsResolver.prepareNavSearchShowAllFragment(requester, searchFolderContext, filterKind, isArtistOrAlbumSearch, searchTerm);

        // bail out if for some reason we couldn't resolve the child fragment
        if (searchShowAllFragment == null) {
            return;
        }
        searchShowAllFragment.setRetainInstance(true);

        setupNavigationViewForShowAll(searchFolderContext);

        setContentFragment(searchShowAllFragment);
    }

    @Override
    public void onMomentsShowAllFragmentRequested(DataFragment requester, FileEntry content) {
        Fragment momentsShowAllFragment = navigableFragmentsResolver.prepareNavMomentsShowAllFragment(requester, content);

        // bail out if for some reason we couldn't resolve the child fragment
        if (momentsShowAllFragment == null) {
            return;
        }

        // dismiss any visible action mode before navigating away
        if (mDataFragment != null && mDataFragment.isActionModeDisplayed()) {
            mDataFragment.dismissActionModeOnNavigationEvent();
        }

        setupNavigationViewForShowAll(content);

        setContentFragment(momentsShowAllFragment);
    }

    /**
     * Set the navigation view mode on the actionbar so the user will have the path
     * displayed as navigation nodes.
     *
     * @param rootName        name of the root node
     * @param secondaryOption name of the second node
     */
    protected void setupNavigationView(final String rootName, final String secondaryOption) {

        // only set up the navigation view when no title is set and both names are present
        if (!TextUtils.isEmpty(mTitle) || (rootName == null || secondaryOption == null)) {
            return;
        }

        mSectionName = rootName;
        mElementName = secondaryOption;

        // recreate a new navigation view from scratch
        final NavigationView navigationView = new NavigationView(this);

        navigationView.addNavigationNode(new NavigationView.NavigationNode(mSectionName, true),
                                         new NavigationView.NavigationNode(mElementName));
        navigationView.setListener(new NavigationView.NavigationViewListener() {
            @Override
            public void onNavigationNodeSelected(NavigationView.NavigationNode clickedNode, int level) {
                // any selected node just pops the back stack
                NavigationActivity.this.getSupportFragmentManager().popBackStack();
            }
        });

        if (getSupportActionBar() != null) {
            setActionBarMode(TitleStyle.NAVIGATION_VIEW);
            getSupportActionBar().setCustomView(navigationView);
        }
    }

    /**
     * Sets up the navigation view data for the default two levels navigation views
     * eg. Categories -> ElementName, see
     * {@link NavigationView#addNavigationNode(NavigationView.NavigationNode, NavigationView.NavigationNode)}.
     * In advanced search mode a simple title is shown instead.
     */
    protected void setupNavigationView(DataFragment requester, FileEntry item) {

        boolean inSearchMode = (requester != null && requester.isAdvanceSearchMode());

        String elementName = null;
        String sectionName = null;

        if (item instanceof LinkItem) {
            LinkItem linkItem = (LinkItem) item;
            sectionName = getString(R.string.video_albums);
            elementName = linkItem.getNormalizedUrl();
        } else if (item instanceof TrackItem) {
            TrackItem trackItem = (TrackItem) item;
            sectionName = getString(R.string.video_genres);
            elementName = trackItem.getAlbum();
        } else if (item instanceof ListItem) {
            ListItem listItem = (ListItem) item;
            sectionName = getString(R.string.video_years);
            elementName = listItem.getYear();
        } else if (item instanceof Category) {
            Category category = (Category) item;
            sectionName = getString(R.string.photo_albums);
            elementName = category.getAlbumName();
        } else if (item instanceof Bucket) {
            // the date is shown in the device's date format when it can be parsed
            Bucket bucket = (Bucket) item;
            sectionName = getString(R.string.photo_date_taken);
            try {
                // The date text must match this pattern, including the literal " 0" at the end.
                // Anything else throws ParseException and is shown as-is.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd '0'");
                Date date = formatter.parse(bucket.getDateTaken());
                elementName = DateFormat.getDateFormat(this).format(date);
            } catch (ParseException e) {
                elementName = bucket.getDateTaken();
            }
        } else if (item instanceof Album) {
            Album album = (Album) item;
            sectionName = getString(R.string.photo_slideshown);
            elementName = album.getSlideshowName();
        } else if (item instanceof Track) {
            Track track = ((Track) item);
            sectionName = getString(R.string.music_playlists);
            elementName = track.getPlaylistName();
        } else if (item instanceof Photo) {
            Photo photo = ((Photo) item);
            sectionName = getString(R.string.music_albums);
            elementName = photo.getAlbumName();
        } else if (item instanceof Thumbnail) {
            Thumbnail thumbnail = ((Thumbnail) item);
            sectionName = getString(R.string.music_artists);
            elementName = thumbnail.getArtistName();
        } else if (item instanceof Document2) {
            Document2 document2 = ((Document2) item);
            sectionName = getString(R.string.music_genres);
            elementName = document2.getGenreName();
        } else if (item instanceof FolderEntry) {
            FolderEntry folder = (FolderEntry) item;
            sectionName = getString(R.string.document_albums);
            elementName = folder.getDisplayName();
        } else if (item instanceof LocalFile2) {
            // Partition folder list.
            LocalFile2 localFile = (LocalFile2) item;

            if (FirmwareManager.isCumulus()) {
                // show the partition name itself as the title
                mRemoteContentSubfolderTitle = localFile.getMimeType();
                // The partition name is kept so that onFragmentNavigationChanged can show it again
                // at the partition's home level.
                setTitle(localFile.getMimeType());
            } else {
                String partitionTitle = this.getString(R.string.menufrag_partition) + " " + localFile.getMimeType();
                setTitle(partitionTitle);
            }
            setActionBarMode(TitleStyle.SIMPLE_TITLE);
        } else if (requester instanceof RemoteContentFragment && inSearchMode && item instanceof Folder) {
            Folder folder = (Folder) item;
            if (folder.isDirectory()) {
                elementName = folder.getName();
            }
        }

        // in search mode the element name is shown as a simple title
        if (inSearchMode) {
            setTitle(elementName);
            setActionBarMode(TitleStyle.SIMPLE_TITLE);
        } else {
            setupNavigationView(sectionName, elementName);
        }
    }

    /**
     * Setup the navigation view for show all case
     *
     * @param content the FileEntry which holds the show all info.
     */
    protected void setupNavigationViewForShowAll(FileEntry content) {

        // A string resource takes priority over literal text. With neither, the title stays
        // unchanged but the mode still switches.
        if ((content != null) && content.hasShowAllTitleRes()) {
            // title given as a string resource
            setTitle(getString(content.getShowAllTitleRes()));
        } else if ((content != null) && content.hasShowAllTitle()) {
            // title given as text
            setTitle(content.getShowAllTitle());
        }

        setActionBarMode(TitleStyle.SIMPLE_TITLE);
    }

    @Override
    public void onFragmentNavigationChanged(final NavigableFragment navigableFragment) {

        // if the user stated a new search mode just collapse the old one
        if (isOldSearchActive() && searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        List<String> ns = navigableFragment.getNodeStack();
        // A one-entry node stack is the home folder, so a plain title is shown instead of the
        // breadcrumb.
        if (ns.size() == 1) {
            //we are in the home folder for the current Data Type
            //set the title to the Data Base Fragment type
            if (FirmwareManager.isCumulus()
                    && mDataFragment instanceof RemoteContentFragment
                    && !TextUtils.isEmpty(mRemoteContentSubfolderTitle)) {
                setTitle(mRemoteContentSubfolderTitle);
            } else {
                setTitle(mTitle);
            }
            setActionBarMode(TitleStyle.SIMPLE_TITLE);
        } else {
            // Without storage permission the breadcrumb nodes are built but the action bar stays
            // in simple title mode.
            if (PermissionManager.isStorageGranted()) {
                setActionBarMode(TitleStyle.NAVIGATION_VIEW);
            } else {
                setActionBarMode(TitleStyle.SIMPLE_TITLE);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setCustomView(mNavigationView);
            }
            // A visibility set through setNavigationVisibility takes effect here, on the next
            // navigation change.
            mNavigationView.setVisibility(navigationVisibility);
            for (int i = 0; i < ns.size(); i++) {
                // Only the last path segment is shown: "a/b/Music" gives "Music". A path without
                // "/" gives lastIndexOf -1 + 1 = 0, so the whole string is used.
                String title = ns.get(i).substring(ns.get(i).lastIndexOf("/") + 1);
                if (navigableFragment.shouldDecodePaths()) {
                    title = MediaUtils2.decodeUrlComponent(title);
                }
                // use the activity title as the name of the root node
                if (i == 0) {
                    // The first node is labelled with the activity title instead of its path
                    // segment. mTitle must be non-null here.
                    title = mTitle.toString();
                }

                NavigationView.NavigationNode node =
                    new NavigationView.NavigationNode(title, ns.get(i));
                node.setRootNode(i == 0);
                mNavigationView.addNavigationNode(node);
            }
            mNavigationView.setListener(new NavigationView.NavigationViewListener() {
                @Override
                public void onNavigationNodeSelected(NavigationView.NavigationNode clickedNode,
                                                     int level) {
                    navigableFragment.navigateToUrl(clickedNode.getUrl());
                    if (level == 0) {
                        NavigationActivity.this.setTitle(mTitle);
                        NavigationActivity.this.setActionBarMode(TitleStyle.SIMPLE_TITLE);
                    }
                }
            });
        }
    }

    protected void hideNavigationViewIfAvailable() {
        if (navigationViewVisible) {
            // These are called only while the navigation view mode is active, and they only toggle
            // whether the custom view is shown.
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    protected void showNavigationViewIfAvailable() {
        if (navigationViewVisible) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    public boolean isNavigationViewVisible() {
        return navigationViewVisible;
    }

    protected void toggleListGrid() {
        if (mDataFragment != null && mDataFragment.getView() != null) {
            // The mode is read from the fragment before it is toggled, so currentDisplayType holds
            // the mode that was active before the switch.
            currentDisplayType = mDataFragment.getCurrentDisplayType();
            if (currentDisplayType == ViewMode.LIST) {
                mDataFragment.changeDisplayType(ViewMode.GRID);
            } else {
                mDataFragment.changeDisplayType(ViewMode.LIST);
            }
            // In search mode the options menu is left as it is.
            if (!mDataFragment.isInSearchMode()) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    protected void setDataViewFocusable(boolean focusable) {
        // The recycler view exists only while the fragment has a view.
        if (mDataFragment != null && mDataFragment.getView() != null) {
            mDataFragment.getDataView().getRecyclerView().setFocusable(focusable);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This runs for every attached fragment, including ones re-attached by the framework after
        // recreation.
        restoreLastActiveFragmentInstance(fragment);
    }

    private void restoreLastActiveFragmentInstance(Fragment fragment) {

        // prefer the fragment last added to the back stack, if it is still present
        Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(lastAddedFragmentToBackStackTag);
        if (tempFragment != null) {
            fragment = tempFragment;
        }

        // advanced search fragments are only restored when in show-all mode
        boolean searchShowAll = (fragment instanceof DataFragment)
                                    && ((DataFragment) fragment).isAdvanceSearchMode()
                                    && ((DataFragment) fragment).isSearchShowAllMode();

        // Fragments in advanced search mode become the current data fragment only in show-all
        // mode. Other search fragments keep the previous one.
        if ((fragment instanceof DataFragment) && (!((DataFragment) fragment).isAdvanceSearchMode() || searchShowAll)) {
            // save our current data fragment so the child implementation can easily get it
            mDataFragment = (DataFragment) fragment;
            mCurrentFragment = mDataFragment;

            // invalidate the menu so the items defined by the fragment can be restored
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Get top fragment from "fragmentContainer" container
     *
     * @return the fragment currently in the container, or null
     */
    protected Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    public void onBackStackChanged() {

        // ignore back stack changes made while resetting the back stack
        if (!shouldHandleBackStackChanged) {
            return;
        }

        // update references to the last added item
        mCurrentFragment = getTopFragment();

        if (mCurrentFragment instanceof DataFragment) {
            mDataFragment = (DataFragment) mCurrentFragment;
            // Moments screens always use a simple title, even when they are parent fragments.
            if (mDataFragment instanceof MomentsSectionsFragment
                || mDataFragment instanceof MomentsDetailsFragment) {
                setActionBarMode(TitleStyle.SIMPLE_TITLE);
            } else
            // in case of home fragment show the spinner mode
            if (mDataFragment.isParentFragment() && !mDataFragment.isAdvanceSearchMode()) {
                setActionBarMode(TitleStyle.TWO_LINES_SPINNER);
                supportInvalidateOptionsMenu();
            }
        }
    }


    public void setContentFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // save our current fragment so we can get information at a later time
        mCurrentFragment = fragment;
        // on every new fragment pushed, reset the fragment TAG
        lastAddedFragmentToBackStackTag = null;
        boolean saveToBackStack = false;
        if ((mCurrentFragment instanceof DataFragment)) {
            DataFragment df = (DataFragment) mCurrentFragment;
            // if it's the root home fragment, don't add to back stack
            if (!df.isRootFragment()) {
                saveToBackStack = true;
                lastAddedFragmentToBackStackTag = df.getFragmentTAG();
                // save the state of our container
                fragmentTransaction.addToBackStack(lastAddedFragmentToBackStackTag);
            } else {
                // start from a clean back stack / reset data
                mDataFragment = null;
                shouldHandleBackStackChanged = false;
                // only if we have a pre-existing backstack history found reset it
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            // Both branches end with mDataFragment set to the new fragment. Clearing it above only
            // covers the pop in between.
            mDataFragment = (DataFragment) mCurrentFragment;
            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                                .putCustomAttribute("Navigation Screen", mDataFragment.getDataType().name()));
        } else {
            // start from a clean back stack / reset data
            mDataFragment = null;
            // This is the same guard as for a root fragment. A fragment that is not a DataFragment
            // always starts from an empty back stack.
            shouldHandleBackStackChanged = false;
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        if (mCurrentFragment != null) {
            // The flag is set back only when a fragment is actually committed. With a null
            // fragment it keeps the value it was given above.
            shouldHandleBackStackChanged = true;
            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                                .putCustomAttribute("Navigation Screen", MediaUtils2.truncateText(mCurrentFragment.getClass().getSimpleName())));
            if (saveToBackStack) {
                // The same tag is used for the back stack entry and for the fragment, so
                // findFragmentByTag(lastAddedFragmentToBackStackTag) finds this fragment after
                // recreation.
                fragmentTransaction.replace(R.id.fragmentContainer, mCurrentFragment, lastAddedFragmentToBackStackTag).commit();
            } else {
                fragmentTransaction.replace(R.id.fragmentContainer, mCurrentFragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment consumes the back press, no other back handling runs.
        if (mDataFragment != null) {
            // let the current fragment handle the back button first
            if (mDataFragment.handleBackButton()) {
                return;
            }
        }

        // going back from a partition of a device with multiple partitions returns to the partition list
        if ((mDataFragment instanceof RemoteContentFragment) &&
            (!mDataFragment.isRootFragment())) {
            RemoteContentFragment remoteFragment = (RemoteContentFragment) mDataFragment;
            // With several partitions, back returns to the partition list. A fragment that is not
            // a DataFragment clears the whole back stack in setContentFragment.
            if (remoteFragment.hasMultiplePartitions()) {
                // when returning to the partition select page,
                // set appropriate title
                this.setTitle(R.string.menufrag_remote_content);
                setActionBarMode(TitleStyle.SIMPLE_TITLE);

                DevicePartitionsFragment fragment = new DevicePartitionsFragment();
                fragment.setArguments(mDataFragment.getPayload());
                setContentFragment(fragment);
                boolean destinationSelected =
                        (FirmwareManager.isCumulus() && (this instanceof MainActivity));
                // On Cumulus in MainActivity no toast is shown. Everywhere else the user is asked
                // to pick a destination.
                if (!destinationSelected) {
                    Toast.makeText(this, R.string.select_destination, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Tries to set the ActionBar mode.
     * If the mode is the same as the current one nothing happens.
     */
    protected void setActionBarMode(TitleStyle titleType) {

        // skip any change in case we already are on the desired mode
        if (titleType.equals(currentActionBarMode)) {
            return;
        }
        currentActionBarMode = titleType;
        switch (titleType) {
            case SIMPLE_TITLE:
                navigationViewVisible = false;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }
                break;

            case TWO_LINES_SPINNER:
                // clear the title so only the spinner is shown
                setTitle(null);
                navigationViewVisible = false;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    showActionBarSpinner();
                }
                break;

            case NAVIGATION_VIEW:
                // The flag follows the chosen mode even when there is no action bar.
                // hide/showNavigationViewIfAvailable rely on it.
                navigationViewVisible = true;
                // the custom navigation view replaces the title
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(null);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowCustomEnabled(true);
                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }
                break;
        }
        // force the options menu to be recreated for the new mode
        if (getSupportActionBar() != null) {
            // The options menu is rebuilt so its items match the new mode.
            getSupportActionBar().invalidateOptionsMenu();
        }
    }

    @Override
    protected void onTemplateChanged(Bundle message) {
        // Template changes are handled only while the activity is visible.
        if (activityVisible) {
            super.onTemplateChanged(message);

            if (mDataFragment != null) {
                // a refresh of any content was requested
                if (message.containsKey("RefreshAny")) {
                    // The flag is cleared before refreshing, so the same request is not handled
                    // twice.
                    ServiceLocator.get(BusinessManager.class).uiStateController.removeKeyAndUpdate("RefreshAny");
                    mDataFragment.refreshData();
                }

                // a refresh of local content only was requested
                if (message.containsKey("RefreshOnlyLocal")
                    && mDataFragment.getDataType() == ContentListType.LOCAL_CONTENT) {
                    ServiceLocator.get(BusinessManager.class).uiStateController.removeKeyAndUpdate("RefreshOnlyLocal");
                    mDataFragment.refreshData();
                }
            }
        }
    }
}
