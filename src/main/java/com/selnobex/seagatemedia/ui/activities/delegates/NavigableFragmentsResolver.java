/*
 * Picks the fragment to open when an item is tapped, based on the item's runtime type and the
 * fragment it was tapped in, and builds that fragment with its arguments. prepareNavFragment calls
 * the private group builders in a fixed order: video, photo, music, document, device partitions,
 * then search folder. Each builder returns null when it does not match, and the first non-null
 * result wins. A builder creates the target fragment and fills a ContentArguments subclass. It
 * stores that object in a Bundle under a key read from the activity's string resources and sets
 * the Bundle as the fragment's arguments. Two public methods build the "show all" fragments for
 * search results and moments, and the activity is the only state shared by all methods.
 */
package com.selnobex.seagatemedia.ui.activities.delegates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.DevicePartitionsFragment;
import com.selnobex.seagatemedia.ui.fragments.DocumentAlbumDocumentsFragment;
import com.selnobex.seagatemedia.ui.fragments.MomentsDetailsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoAlbumPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoDateTakenPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoPlaylistPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoAlbumVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoGenreVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoYearVideosFragment;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.MusicArtistGenreArgument;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.RemoteContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.model.ListItem;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;
import com.selnobex.seagatemedia.util.MediaTypeResolver;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.SearchMetaUtils;

/**
 * Decide which fragment should be open according to current Fragment and
 * Selected Item
 *
 */
public class NavigableFragmentsResolver {

    /**
     * Host activity; it supplies every Bundle key through getString, is checked for MainActivity
     * in the Cumulus branch, and provides the application context passed to MediaUtils2.
     */
    private AppCompatActivity appCompatActivity;

    /**
     * The activity is kept for the resolver's lifetime, and every builder calls getString on it,
     * so it must not be null.
     */
    public NavigableFragmentsResolver(AppCompatActivity appCompatActivity) {

        this.appCompatActivity = appCompatActivity;
    }

    /**
     * Returns the first non-null builder result, or null when no builder matches. If an item would
     * match more than one group, it goes to the earliest one, so the order of these calls decides
     * the routing.
     */
    public Fragment prepareNavFragment(DataFragment dataFragment, FileEntry item) {

        Fragment detailsFragment;

        // VIDEO Data - prepare Video groups
        detailsFragment = prepareVideoGroupsDetailsFragment(dataFragment, item);

        // PHOTO Data - prepare Photo groups
        if (detailsFragment == null) {
            detailsFragment = preparePhotoGroupsDetailsFragment(dataFragment,
                    item);
        }

        // MUSIC Data - prepare Music groups
        if (detailsFragment == null) {
            detailsFragment = prepareMusicGroupsDetailsFragment(dataFragment,
                    item);
        }

        // DOCUMENT Data - prepare Document groups
        if (detailsFragment == null) {
            detailsFragment = prepareDocumentGroupsDetailsFragment(
                    dataFragment, item);
        }

        // DEVICE (Partitions) Data - prepare DEVICE (Partitions)
        // folders/files
        if (detailsFragment == null) {
            // The Cumulus builder is used only when the firmware check passes and the host is
            // MainActivity. Any other host still gets the standard builder, which disables the
            // cache and forwards a pending item action.
            if (FirmwareManager.isCumulus()
                    && appCompatActivity instanceof MainActivity) {
                detailsFragment = prepareDevicePartitionsDetailsForCumulusFragment(
                        dataFragment, item);
            } else {
                detailsFragment = prepareDevicePartitionsDetailsFragment(
                        dataFragment, item);
            }
        }

        if (detailsFragment == null) {
            // Last resort for folder taps inside an advanced search; when it also returns null,
            // the caller receives null.
            detailsFragment = prepareSearchFolderClickFragment(dataFragment,
                    item);
        }
        return detailsFragment;
    }

    /**
     * Builds a RemoteContentFragment in advanced-search, show-all mode for the tapped item's
     * source type. It carries the optional search string and, for a real search child, the folder
     * path to search in.
     */
    public Fragment prepareNavSearchShowAllFragment(DataFragment dataFragment,
            FileEntry item, String argument, boolean isRealSearchChild,
            String realSearchFolderPath) {

        Bundle arguments = new Bundle();

        // When the source has no search type mapping, searchMode is null and the data-type entry
        // is left out of the Bundle rather than written with a default.
        ContentListType searchMode = MediaTypeResolver.toSearchType(item
                .getSource());
        if (searchMode != null) {
            // Stored as the enum ordinal, so the reader must index ContentListType the same way,
            // and reordering that enum's constants would change what stored values mean.
            arguments.putInt(
                    appCompatActivity
                            .getString(R.string.param_current_data_type),
                    searchMode.ordinal());
        }
        ContentArguments.StringArgument dataFragmentArguments = new ContentArguments.StringArgument();
        // A null or empty argument leaves stringArgument at its default.
        if (!TextUtils.isEmpty(argument)) {
            dataFragmentArguments.stringArgument = argument;
        }
        // The folder URL is set only for a real search child with a non-empty path; for example,
        // isRealSearchChild=true with an empty path adds nothing.
        if (isRealSearchChild && !TextUtils.isEmpty(realSearchFolderPath)) {
            dataFragmentArguments.folderSearchUrl = realSearchFolderPath;
        }
        dataFragmentArguments.isShowAllSearch = true;
        arguments.putSerializable(
                appCompatActivity
                        .getString(R.string.param_data_fragment_argument),
                dataFragmentArguments);

        RemoteContentFragment fragment = RemoteContentFragment
                .newInstance(arguments);
        // These modes are set through setters on the created instance rather than through the
        // argument Bundle.
        fragment.setIsAdvanceSearchMode(true);
        fragment.setIsSearchShowAllMode(true);
        fragment.setRootUsedAsChildFragment(true);
        // searchMode may still be null here; it is passed on together with the same child flag and
        // path that went into the arguments.
        fragment.changeAdvanceSearchType(SearchMetaUtils.getMediaType(
                searchMode), isRealSearchChild,
                realSearchFolderPath);
        return fragment;
    }

    /**
     * Builds a MomentsDetailsFragment whose arguments MediaUtils2 resolves from the source
     * fragment and the tapped item.
     */
    public Fragment prepareNavMomentsShowAllFragment(DataFragment dataFragment,
            FileEntry item) {

        Bundle arguments = new Bundle();
        ContentArguments dataFragmentArguments = MediaUtils2
                .resolveFragmentData(dataFragment, item,
                        appCompatActivity.getApplicationContext());

        MomentsDetailsFragment fragment = new MomentsDetailsFragment();
        // When MediaUtils2 resolves nothing, the fragment is returned with no arguments set at
        // all.
        if (dataFragmentArguments != null) {
            arguments.putSerializable(
                    appCompatActivity
                            .getString(R.string.param_data_fragment_argument),
                    dataFragmentArguments);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * The instanceof checks are not exclusive: each is tested in turn, and a later match
     * overwrites the fragment and argument chosen earlier. For an item that is both a LinkItem and
     * a ListItem, the year fragment wins. Returns null when the item is none of the three types.
     */
    private Fragment prepareVideoGroupsDetailsFragment(DataFragment dataFragment,
            FileEntry item) {

        Fragment detailsFragment = null;
        StringArgument dataFragmentArguments = null;
        Bundle arguments = null;

        // -> VIDEO Data - Album
        if (item instanceof LinkItem) {
            LinkItem videoGenre = (LinkItem) item;

            detailsFragment = new VideoAlbumVideosFragment();
            dataFragmentArguments = new StringArgument();
            // A LinkItem opens the album fragment keyed by its source URL.
            dataFragmentArguments.stringArgument = videoGenre.getSourceUrl();
        }

        // -> VIDEO Data - Genre
        if (item instanceof TrackItem) {
            TrackItem videoAlbum = (TrackItem) item;

            detailsFragment = new VideoGenreVideosFragment();
            dataFragmentArguments = new StringArgument();
            // A TrackItem opens the genre fragment keyed by its album value.
            dataFragmentArguments.stringArgument = videoAlbum.getAlbum();
        }

        // -> VIDEO Data - Year
        if (item instanceof ListItem) {
            ListItem videoYear = (ListItem) item;

            detailsFragment = new VideoYearVideosFragment();
            dataFragmentArguments = new StringArgument();
            dataFragmentArguments.stringArgument = videoYear.getYear();
        }

        // Every branch sets both references together, so this check only separates "no type
        // matched" from a match; the Bundle is created only in the matched case.
        if (detailsFragment != null && dataFragmentArguments != null) {
            arguments = new Bundle();
            arguments
                    .putSerializable(
                            appCompatActivity
                                    .getString(R.string.param_data_fragment_argument),
                            dataFragmentArguments);
            detailsFragment.setArguments(arguments);
        }

        return detailsFragment;
    }

    /**
     * Uses the same overwrite-by-later-match pattern as the video builder. The Bundle is created
     * up front so the selection flag can be written before the argument object, but it is attached
     * only when a type matched.
     */
    private Fragment preparePhotoGroupsDetailsFragment(DataFragment dataFragment,
            FileEntry item) {

        Fragment detailsFragment = null;
        StringArgument dataFragmentArguments = null;
        Bundle arguments = new Bundle();

        // -> PHOTO Data - Album
        if (item instanceof Category) {
            Category photoCategory = (Category) item;

            detailsFragment = new PhotoAlbumPhotosFragment();

            // The flag is written only when the source fragment has it enabled; when it is off,
            // the key is absent rather than false.
            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            dataFragmentArguments = new StringArgument();
            dataFragmentArguments.stringArgument = photoCategory.getAlbumName();
        }

        // -> PHOTO Data - Date Taken
        if (item instanceof Bucket) {
            Bucket photoDateTaken = (Bucket) item;

            detailsFragment = new PhotoDateTakenPhotosFragment();

            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            dataFragmentArguments = new StringArgument();
            // A Bucket opens the date-taken fragment keyed by its date-taken string.
            dataFragmentArguments.stringArgument = photoDateTaken.getDateTaken();
        }

        // -> PHOTO Data - Playlist
        if (item instanceof Album) {
            Album photoAlbum = (Album) item;

            detailsFragment = new PhotoPlaylistPhotosFragment();

            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            // The playlist branch also passes the Album itself as folderNode and sets the
            // disable_data_cache_arg cache argument. The album and date-taken branches pass only a
            // string.
            dataFragmentArguments = new StringArgument();
            dataFragmentArguments.stringArgument = photoAlbum.getName();
            dataFragmentArguments.folderNode = photoAlbum;
            dataFragmentArguments
                    .setStringCacheArgument("disable_data_cache_arg");
        }

        if (detailsFragment != null && dataFragmentArguments != null) {
            arguments
                    .putSerializable(
                            appCompatActivity
                                    .getString(R.string.param_data_fragment_argument),
                            dataFragmentArguments);
            detailsFragment.setArguments(arguments);
        }

        return detailsFragment;
    }

    /**
     * The argument is typed as the ContentArguments base because the branches store either a
     * StringArgument (playlist, album) or a MusicArtistGenreArgument that also carries a song
     * count. As in the other builders, a later instanceof match overrides an earlier one, and the
     * selection flag is forwarded the same way.
     */
    private Fragment prepareMusicGroupsDetailsFragment(DataFragment dataFragment,
                                                       FileEntry item) {

        Fragment detailsFragment = null;
        ContentArguments dataFragmentArguments = null;
        Bundle arguments = new Bundle();

        // -> MUSIC Data - Playlist
        if (item instanceof Track) {
            Track musicPlaylist = (Track) item;

            detailsFragment = new MusicPlaylistSongsFragment();

            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            StringArgument playlistArgument = new StringArgument();
            playlistArgument.stringArgument = musicPlaylist.getName();
            // The playlist Track is passed as folderNode alongside its name, with caching disabled
            // as for photo playlists.
            playlistArgument.folderNode = musicPlaylist;
            playlistArgument
                    .setStringCacheArgument("disable_data_cache_arg");
            dataFragmentArguments = playlistArgument;
        }

        // -> MUSIC Data - Album
        if (item instanceof Photo) {
            Photo photo = (Photo) item;

            detailsFragment = new MusicAlbumSongsFragment();

            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            StringArgument albumArgument = new StringArgument();
            albumArgument.stringArgument = photo.getAlbumName();
            dataFragmentArguments = albumArgument;
        }

        // -> MUSIC Data - Artist
        if (item instanceof Thumbnail) {
            Thumbnail musicArtist = (Thumbnail) item;

            detailsFragment = new MusicArtistSongsFragment();

            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            MusicArtistGenreArgument artistArgument = new MusicArtistGenreArgument();
            artistArgument.stringArgument = musicArtist.getArtistName();
            // Artist and genre arguments copy the item's song count next to the name, so the
            // target receives both values.
            artistArgument.count = musicArtist.getSongCount();
            dataFragmentArguments = artistArgument;
        }

        // -> MUSIC Data - Genre
        if (item instanceof Document2) {
            Document2 albumAlt = (Document2) item;

            detailsFragment = new MusicGenreSongsFragment();

            if (dataFragment.isSelectionWithoutActionModeEnabled()) {
                arguments.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
            }

            MusicArtistGenreArgument musicGenreArgument = new MusicArtistGenreArgument();
            musicGenreArgument.stringArgument = albumAlt.getGenreName();
            musicGenreArgument.count = albumAlt.getSongCount();
            dataFragmentArguments = musicGenreArgument;
        }

        if (detailsFragment != null && dataFragmentArguments != null) {
            arguments
                    .putSerializable(
                            appCompatActivity
                                    .getString(R.string.param_data_fragment_argument),
                            dataFragmentArguments);
            detailsFragment.setArguments(arguments);
        }

        return detailsFragment;
    }

    /**
     * Only FolderEntry items match. The document fragment receives the folder path as its string
     * argument and no selection flag, unlike the photo and music builders.
     */
    private Fragment prepareDocumentGroupsDetailsFragment(DataFragment dataFragment,
            FileEntry item) {

        Fragment detailsFragment = null;
        StringArgument dataFragmentArguments = null;
        Bundle arguments = new Bundle();

        if (item instanceof FolderEntry) {
            FolderEntry documentAlbum = (FolderEntry) item;

            detailsFragment = new DocumentAlbumDocumentsFragment();

            dataFragmentArguments = new StringArgument();
            dataFragmentArguments.stringArgument = documentAlbum
                    .getFolderPath();
        }

        if (detailsFragment != null && dataFragmentArguments != null) {
            arguments
                    .putSerializable(
                            appCompatActivity
                                    .getString(R.string.param_data_fragment_argument),
                            dataFragmentArguments);
            detailsFragment.setArguments(arguments);
        }

        return detailsFragment;
    }

    /**
     * Matches on the source fragment type, not the item. Whenever dataFragment is a
     * DevicePartitionsFragment, the item is cast to LocalFile2 without a check, so the item must
     * be a LocalFile2 there.
     */
    private Fragment prepareDevicePartitionsDetailsFragment(DataFragment dataFragment,
            FileEntry item) {
        Fragment detailsFragment = null;

        if (dataFragment instanceof DevicePartitionsFragment) {
            LocalFile2 selectedNode = (LocalFile2) item;

            RemoteContentArguments remoteArguments = new RemoteContentArguments();
            // Arguments describe the node itself through its parent path and name. The call passes
            // SearchScope.ALL, true and the disable_data_cache_arg cache argument, and the two
            // trailing nulls are passed through.
            remoteArguments = RemoteContentFragment.resolveArgumentParams(
                    remoteArguments, selectedNode.getParentPath(),
                    selectedNode.getName(), SearchScope.ALL, true,
                    "disable_data_cache_arg", null, null);
            Bundle arguments = new Bundle();
            arguments
                    .putSerializable(
                            appCompatActivity
                                    .getString(R.string.param_data_fragment_argument),
                            remoteArguments);

            // A pending item action is forwarded only when the source fragment has arguments and
            // both the action and the selected items are present. If either is missing, neither is
            // copied.
            if (dataFragment.getArguments() != null) {
                ItemAction action = null;
                if (dataFragment
                        .getArguments()
                        .containsKey(
                                appCompatActivity
                                        .getString(R.string.param_selected_action_for_items))) {
                    // The stored int is used as an index into ItemAction.values(), so it must be a
                    // valid ordinal; any value outside 0 to values().length-1 throws
                    // ArrayIndexOutOfBoundsException.
                    action = ItemAction.values()[dataFragment
                            .getArguments()
                            .getInt(appCompatActivity
                                    .getString(R.string.param_selected_action_for_items))];
                }

                DocumentLists selectedItems = null;
                if (dataFragment
                        .getArguments()
                        .containsKey(
                                appCompatActivity
                                        .getString(R.string.param_selected_items_for_action))) {
                    selectedItems = (DocumentLists) dataFragment
                            .getArguments()
                            .getSerializable(appCompatActivity
                                    .getString(R.string.param_selected_items_for_action));
                }

                if (action != null && selectedItems != null) {
                    arguments
                            .putInt(appCompatActivity
                                    .getString(R.string.param_selected_action_for_items),
                                    action.ordinal());
                    arguments
                            .putSerializable(
                                    appCompatActivity
                                            .getString(R.string.param_selected_items_for_action),
                                    selectedItems);
                }
            }

            detailsFragment = RemoteContentFragment.newInstance(arguments);
        }

        return detailsFragment;
    }

    /**
     * Follows the same routing and LocalFile2 cast requirement as the standard partitions builder.
     * It passes false and no cache argument to resolveArgumentParams and forwards no pending item
     * action or selected items.
     */
    private Fragment prepareDevicePartitionsDetailsForCumulusFragment(
            DataFragment dataFragment, FileEntry item) {
        Fragment detailsFragment = null;

        if (dataFragment instanceof DevicePartitionsFragment) {
            LocalFile2 selectedNode = (LocalFile2) item;

            RemoteContentArguments remoteArguments = new RemoteContentArguments();
            remoteArguments = RemoteContentFragment.resolveArgumentParams(
                    remoteArguments, selectedNode.getParentPath(),
                    selectedNode.getName(), SearchScope.ALL, false, null, null, null);
            Bundle arguments = new Bundle();
            arguments
                    .putSerializable(
                            appCompatActivity
                                    .getString(R.string.param_data_fragment_argument),
                            remoteArguments);

            detailsFragment = RemoteContentFragment.newInstance(arguments);
        }

        return detailsFragment;
    }

    /**
     * Opens a tapped folder inside an advanced search as a new RemoteContentFragment. This applies
     * only when the source is a RemoteContentFragment in advance search mode and the item is a
     * Folder that reports itself as a directory; otherwise it returns null.
     */
    private Fragment prepareSearchFolderClickFragment(DataFragment dataFragment,
            FileEntry item) {
        if (dataFragment instanceof RemoteContentFragment
                && ((RemoteContentFragment) dataFragment).isAdvanceSearchMode()
                && item instanceof Folder && item.isDirectory()) {
            String parentPath = ((Folder) item).getParentPath();
            String name = item.getName();
            // Both parentPath and name must be non-empty; otherwise the method falls through and
            // returns null.
            if (!TextUtils.isEmpty(parentPath) && !TextUtils.isEmpty(name)) {
                RemoteContentArguments argumentsN = new RemoteContentArguments();
                argumentsN = RemoteContentFragment.resolveArgumentParams(
                        argumentsN, parentPath, name, SearchScope.ALL, false,
                        null, null, null);
                Bundle arguments = new Bundle();
                arguments
                        .putSerializable(
                                appCompatActivity
                                        .getString(R.string.param_data_fragment_argument),
                                argumentsN);
                RemoteContentFragment fragment = RemoteContentFragment
                        .newInstance(arguments);
                // The outer condition already required advance search mode, so this reduces to
                // isSearchShowAllMode(). The new fragment is marked as used as a child only when
                // the source search is showing all results.
                boolean isShowAll = ((RemoteContentFragment) dataFragment)
                        .isAdvanceSearchMode()
                        && ((RemoteContentFragment) dataFragment)
                                .isSearchShowAllMode();
                fragment.setRootUsedAsChildFragment(isShowAll);
                return fragment;
            }
        }
        return null;
    }
}
