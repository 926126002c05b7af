/*
 * Maps a list type, or a metadata filter, to the converter that loads and shapes that list, and
 * passes on the caller's arguments. Each call builds a new ItemListPresenter and hands it to the
 * chosen converter's constructor; the moments cases build their own presenter or FilterDataStore
 * instead. For the ALL lists and the two moments lists, the argument object decides between a
 * filtered and an unfiltered converter. Elsewhere it is cast to the argument subtype that the list
 * type expects, and its fields become constructor parameters. An enum constant with no case yields
 * null, so callers must handle a null result.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.browse.config.FilterDataStore;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.MediaCategory;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;
import com.selnobex.seagatemedia.util.SearchMetaUtils;

public class ListAdapterFactory {
    /**
     * Returns a new converter for listType, or null when listType has no case. The arguments must
     * be the subtype the chosen case casts to: StringArgument, MusicArtistGenreArgument,
     * RemoteContentArguments or LocalContentArguments. Any other subtype throws
     * ClassCastException, and null arguments make the field read throw NullPointerException. A
     * null listType throws NullPointerException at the switch.
     */
    public static BaseConverter createAdapter(ContentListType listType, ContentArguments arguments) {
        BaseConverter adapter = null;
        // Created fresh on each call and passed to whichever converter the switch picks, except in
        // the moments cases below.
        ItemListPresenter presenter = new ItemListPresenter();
        switch (listType) {
            case VIDEOS_ALL:
                // A filtered converter is chosen only when the arguments are FiltersArguments with
                // at least one filter category. A null or empty category list, or any other
                // argument type including null, falls back to the plain list. The same three-part
                // test recurs for photos, songs, documents and moments.
                if (arguments instanceof ContentArguments.FiltersArguments
                        && ((ContentArguments.FiltersArguments) arguments).getFilterCategories() != null
                        && !((ContentArguments.FiltersArguments) arguments).getFilterCategories().isEmpty()) {
                    adapter =  new VideoConverter(presenter, arguments);
                } else {
                    adapter = new VideoListAdapter(presenter);
                }
                break;
            case VIDEO_ALBUMS:
                adapter = new VideoAlbumLoader(presenter);
                break;
            case VIDEO_ALBUM_VIDEOS:
                // album is declared here but reused by later cases, because all cases share one
                // switch block scope; each case assigns it before reading it.
                String album = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new VideoListLoader(presenter, album);
                break;
            case VIDEO_YEARS:
                adapter = new VideoYearMapper(presenter);
                break;
            case VIDEO_YEAR_VIDEOS:
                String year = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new VideoFileMapper(presenter, year);
                break;
            case VIDEO_GENRES:
                adapter = new VideoGenreLoader(presenter);
                break;
            case VIDEO_GENRE_VIDEOS:
                String genre = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new DatedVideoLoader(presenter, genre);
                break;
            // This is the same converter type as the genre case, but it gets an explicit
            // descending order by date and time. The genre case uses the two-argument constructor.
            case VIDEO_HOME_VIDEOS:
                String titles = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter =
                        new DatedVideoLoader(presenter, titles, SortDirection.DESC,
                                SortField.DATETIME);
                break;
            case PHOTOS_ALL:
                if (arguments instanceof ContentArguments.FiltersArguments
                        && ((ContentArguments.FiltersArguments) arguments).getFilterCategories() != null
                        && !((ContentArguments.FiltersArguments) arguments).getFilterCategories().isEmpty()) {
                    adapter = new ImageConverter(presenter, arguments);
                } else {
                    adapter = new PhotoFileMapper(presenter);
                }
                break;
            case PHOTOS_ALBUMS:
                adapter = new PhotoAlbumDataSource(presenter);
                break;
            case PHOTO_ALBUM_PHOTOS:
                album = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new PhotoFileDataSource(presenter, album);
                break;
            case PHOTO_DATE_TAKEN:
                adapter = new PhotoDateTakenDataSource(presenter);
                break;
            case PHOTO_DATE_TAKEN_PHOTOS:
                // params, like album, is declared here and reassigned by the playlist and recently
                // cases.
                String params = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new FileDataSource(presenter, params);
                break;
            case PHOTO_PLAYLISTS:
                adapter = new PhotoPlaylistDataSource(presenter);
                break;
            case PHOTO_PLAYLISTS_PHOTOS:
                params = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new AllFileDataSource(presenter, params);
                break;
            case MUSIC_PLAYLISTS:
                adapter = new PlaylistConverter(presenter);
                break;
            case MUSIC_PLAYLIST_SONGS:
                final String playlistId = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new TrackWithDeleteFlagConverter(presenter, playlistId);
                break;
            case SONGS_ALL:
                if (arguments instanceof ContentArguments.FiltersArguments
                        && ((ContentArguments.FiltersArguments) arguments).getFilterCategories() != null
                        && !((ContentArguments.FiltersArguments) arguments).getFilterCategories().isEmpty()) {
                    adapter = new AudioConverter(presenter, arguments);
                } else {
                    adapter = new MusicListAdapter(presenter);
                }
                break;
            case MUSIC_ALBUMS:
                adapter = new AlbumConverter(presenter);
                break;
            case MUSIC_ALBUM_SONGS:
                album = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new MusicSource(presenter, album);
                break;
            case MUSIC_ARTISTS:
                adapter = new ArtistConverter(presenter);
                break;
            case MUSIC_ARTIST_SONGS:
                // Artist and genre song lists read both the string and a count, so their arguments
                // must be MusicArtistGenreArgument instances. An object of another argument class
                // throws ClassCastException here.
                album = ((ContentArguments.MusicArtistGenreArgument) arguments).stringArgument;
                adapter =
                        new MusicArtistSongsSource(presenter, album,
                                ((ContentArguments.MusicArtistGenreArgument) arguments).count);
                break;
            case MUSIC_GENRES:
                adapter = new GenreConverter(presenter);
                break;
            case MUSIC_GENRE_SONGS:
                album = ((ContentArguments.MusicArtistGenreArgument) arguments).stringArgument;
                adapter = new TrackConverter(presenter, album,
                        ((ContentArguments.MusicArtistGenreArgument) arguments).count);
                break;
            case DOCUMENTS_ALL:
                if (arguments instanceof ContentArguments.FiltersArguments
                        && ((ContentArguments.FiltersArguments) arguments).getFilterCategories() != null
                        && !((ContentArguments.FiltersArguments) arguments).getFilterCategories().isEmpty()) {
                    adapter = new FilteredDocumentConverter(presenter, arguments);
                } else {
                    adapter = new DocumentFileMapper(presenter);
                }
                break;
            case DOCUMENT_ALBUMS:
                adapter = new DocumentAlbumConverter(presenter);
                break;
            case DOCUMENT_ALBUM_DOCUMENTS:
                String category = ((ContentArguments.StringArgument) arguments).stringArgument;
                adapter = new AlbumDetailsConverter(presenter, category);
                break;
            case RECENTLY:
                params = ((ContentArguments.StringArgument) arguments).stringArgument;
                // valueOf needs the exact name of a MediaCategory constant, case included. An
                // unknown name throws IllegalArgumentException and a null string throws
                // NullPointerException.
                MediaCategory type = MediaCategory.valueOf(params);
                adapter = new MediaDataSource(presenter, type);
                break;
            case REMOTE_PARTITIONS:
                adapter = new PartitionConverter(presenter);
                break;
            // Both remote list types build the same FileListLoader. Whether only folders are
            // listed comes from remoteArgs.foldersOnly, not from which of the two types was
            // requested.
            case REMOTE_CONTENT:
            case REMOTE_CONTENT_FOLDERS:
                final ContentArguments.RemoteContentArguments remoteArgs =
                        (ContentArguments.RemoteContentArguments) arguments;
                // section stays null for any filterType other than the four mapped below, and that
                // null is passed on to FileListLoader. A null filterType throws
                // NullPointerException at the inner switch.
                ContentSection section = null;
                switch (remoteArgs.filterType) {
                    case VIDEOS:
                        section = ContentSection.VIDEO;
                        break;
                    case PHOTOS:
                        section = ContentSection.PHOTO;
                        break;
                    case MUSIC:
                        section = ContentSection.MUSIC;
                        break;
                    case DOCUMENTS:
                        section = ContentSection.DOC;
                        break;
                }
                // The whole RemoteContentArguments object is passed as well as the id, path URL
                // and folder flag read from it.
                adapter = new FileListLoader(presenter, remoteArgs.id, remoteArgs.pathUrl, section,
                        remoteArgs.foldersOnly, remoteArgs);
                break;
            case LOCAL_CONTENT:
                final ContentArguments.LocalContentArguments localArgs =
                        (ContentArguments.LocalContentArguments) arguments;
                adapter =
                        new LocalFileSource(presenter, localArgs.path, localArgs.foldersOnly,
                                localArgs);
                break;
            // Global search and file-system search both use ItemMapper with the StringArgument
            // exactly as given.
            case SEARCH_GLOBAL_META:
                ContentArguments.StringArgument globalSearchArgs =
                        (ContentArguments.StringArgument) arguments;
                adapter = new ItemMapper(presenter, globalSearchArgs);
                break;

            // All grouped search and show-all types share ItemListAdapter. The media category it
            // receives is derived from listType by SearchMetaUtils, so this converter can serve
            // every one of these types.
            case SEARCH_MOMENTS_META:
            case SEARCH_VIDEO_ALL_META:
            case SEARCH_PHOTO_ALL_META:
            case SEARCH_MUSIC_ALL_META:
            case SEARCH_DOC_ALL_META:

            case SEARCH_VIDEO_ALBUMS_META:
            case SEARCH_VIDEO_YEARS_META:
            case SEARCH_VIDEO_GENRES_META:

            case SEARCH_PHOTO_ALBUMS_META:
            case SEARCH_PHOTO_SLIDESHOW_META:

            case SEARCH_PHOTO_DATE_TAKEN_META:
            case SEARCH_MUSIC_ALBUMS_META:
            case SEARCH_MUSIC_PLAYLIST_META:

            case SEARCH_MUSIC_ARTISTS_META:
            case SEARCH_MUSIC_GENRES_META:

            case SEARCH_DOC_ALBUMS_META:
            case SEARCH_MOMENTS_VIDEOS_SHOW_ALL:

            case SEARCH_MOMENTS_PHOTOS_SHOW_ALL:
            case SEARCH_FOLDERS_SHOW_ALL:
            case SEARCH_FILES_SHOW_ALL:
            case SEARCH_DOC_SHOW_ALL:
            case SEARCH_SONGS_SHOW_ALL:
            case SEARCH_PHOTO_SHOW_ALL:
            case SEARCH_VIDEO_SHOW_ALL:
                ContentArguments.StringArgument groupedSearchArgument =
                        (ContentArguments.StringArgument) arguments;
                adapter =
                        new ItemListAdapter(presenter, SearchMetaUtils.getMediaCategory(listType),
                                groupedSearchArgument);
                break;
            case SEARCH_FILE_SYSTEM_META:
                ContentArguments.StringArgument searchArgument =
                        (ContentArguments.StringArgument) arguments;
                adapter = new ItemMapper(presenter, searchArgument);
                break;
            case MEDIA_MOMENT_DETAILS:
                if (arguments instanceof ContentArguments.FiltersArguments
                        && ((ContentArguments.FiltersArguments) arguments).getFilterCategories() != null
                        && !((ContentArguments.FiltersArguments) arguments).getFilterCategories().isEmpty()) {
                    // Moment details pass their own new ItemListPresenter rather than the
                    // presenter created at the top of the method.
                    adapter = new ServerFileSource(new ItemListPresenter(), arguments);
                } else {
                    ContentArguments.StringArgument mediaMomentDetails =
                            (ContentArguments.StringArgument) arguments;
                    final boolean isMomentsSectionPlay = mediaMomentDetails.isMomentsSectionPlay;
                    final String recordId = mediaMomentDetails.stringArgument;
                    // When the moments-section flag is true, the three-argument constructor
                    // receives it. When it is false the two-argument constructor is used, so the
                    // flag is never passed as false.
                    adapter =
                            isMomentsSectionPlay ? new ServerFileListSource(new ItemListPresenter(),
                                    recordId, isMomentsSectionPlay)
                                    : new ServerFileListSource(new ItemListPresenter(), recordId);
                }
                break;
            case MEDIA_MOMENTS:
                if (arguments instanceof ContentArguments.FiltersArguments
                        && ((ContentArguments.FiltersArguments) arguments).getFilterCategories() != null
                        && !((ContentArguments.FiltersArguments) arguments).getFilterCategories().isEmpty()) {
                    // Both moments converters take a new FilterDataStore in place of an
                    // ItemListPresenter, using the same filter-category test as the ALL lists.
                    adapter = new YesFilterFileSource(new FilterDataStore(), arguments);
                } else {
                    adapter = new YesFilterSource(new FilterDataStore());
                }
                break;
        }
        return adapter;
    }

    /**
     * Returns a converter for a metadata filter screen. The all-categories entry gets
     * FilterCategorySource, and every listed field filter gets FilterItemSource with the same
     * arguments. Any other constant returns null, and a null metadataFilter throws
     * NullPointerException at the switch.
     */
    public static BaseConverter createFilterAdapter(MetadataFilter metadataFilter,
                                                    ContentArguments arguments) {
        BaseConverter adapter = null;
        ItemListPresenter presenter = new ItemListPresenter();
        switch (metadataFilter) {
            case FILTER_CATEGORY_TYPE_ALL:
                adapter = new FilterCategorySource(presenter, arguments);
                break;
            case VIDEO_SEASON:
            case VIDEO_DATE_CREATED:
            case VIDEO_EPISODE:
            case VIDEO_TITLE:
            case VIDEO_GENRE:
            case VIDEO_YEAR:
            case VIDEO_URL:
            case VIDEO_CAMERA_MAKE:
            case VIDEO_CAMERA_MODEL:
            case VIDEO_CODEC:
            case VIDEO_EXTENSION:
            case MUSIC_TITLE:
            case MUSIC_ARTIST:
            case MUSIC_ALBUM:
            case MUSIC_TRACK_NO:
            case MUSIC_GENRE:
            case MUSIC_YEAR:
            case MUSIC_URL:
            case MUSIC_EXTENSION:
            case PHOTO_YEAR:
            case PHOTO_DATE_CREATED:
            case PHOTO_URL:
            case PHOTO_CAMERA_MAKE:
            case PHOTO_CAMERA_MODEL:
            case PHOTO_FOCAL_LENGTH:
            case PHOTO_F_NUMBER:
            case PHOTO_COMPRESSION:
            case PHOTO_ORIENTATION:
            case PHOTO_EXTENSION:
            case DOCUMENT_TITLE:
            case DOCUMENT_KEYWORDS:
            case DOCUMENT_DATE_CREATED:
            case DOCUMENT_DATE_MODIFIED:
            case DOCUMENT_URL:
            case DOCUMENT_EXTENSION:
            case MOMENTS_CAMERA_MAKE:
            case MOMENTS_CAMERA_MODEL:
            case MOMENTS_DATE_CREATED:
            case MOMENTS_EXTENSION:
            case MOMENTS_TYPE:
                adapter = new FilterItemSource(presenter, arguments);
                break;

        }
        return adapter;
    }
}
