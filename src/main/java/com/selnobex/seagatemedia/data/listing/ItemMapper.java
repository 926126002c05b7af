/*
 * Runs a search across all media, or within one folder when a folder URL is given, and turns each
 * mixed search result into the matching FileEntry subtype. The constructor puts the presenter in
 * search mode and stores a query that searches everywhere, and loadPage always pages through
 * AdvancedSearchRequest2. convertGeneric picks a per-type converter from the result's runtime type
 * or file type, builds it on a throwaway presenter, and copies the search-header fields onto the
 * converted entry through applyHeader.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.DocumentAlbum;
import com.selnobex.seagatemedia.data.beans.json.ServerAlbum;
import com.selnobex.seagatemedia.data.beans.json.ServerArtist;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.beans.json.ServerGenre;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.beans.json.ServerPhotoAlbum;
import com.selnobex.seagatemedia.data.beans.json.ServerPhotoPlaylist;
import com.selnobex.seagatemedia.data.beans.json.ServerPhotosDateTaken;
import com.selnobex.seagatemedia.data.beans.json.ServerPlaylist;
import com.selnobex.seagatemedia.data.beans.json.VideoAlbum;
import com.selnobex.seagatemedia.data.beans.json.VideoGenre;
import com.selnobex.seagatemedia.data.beans.json.VideoYear;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.AdvancedSearchRequest2;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaTypeResolver;

public class ItemMapper extends BaseConverter {
    public ItemMapper(ItemListPresenter listPresenter, ContentArguments.StringArgument contentArguments) {
        super(listPresenter);
        ((ItemListPresenter) getHost()).setArguments(contentArguments);
        ((ItemListPresenter) getHost()).setSearchMode(true);
        ((ItemListPresenter) getHost()).setSortable(false);
        MediaKey mediaKey = new MediaKey(ContentSection.Media, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        LoadParams request = new LoadParams(mediaKey, sortSpec);
        request.setEverywhere(true);
        // Both null arguments and a null argument string fall back to an empty search text.
        request.setText(contentArguments != null && contentArguments.getStringArgument() != null ? contentArguments.getStringArgument() : "");
        // An empty folder URL means a global search, so the search type becomes the Media meta
        // type. A folder URL such as "/share/x" switches the search type to FILE_SYSTEM.
        String path = contentArguments != null && !TextUtils.isEmpty(contentArguments.getFolderSearchUrl()) ? contentArguments.getFolderSearchUrl() : "";
        request.setUrl(path);
        request.setSearchType(MediaTypeResolver.toMetaType(TextUtils.isEmpty(path) ? ContentSection.Media : ContentSection.FILE_SYSTEM));

        ((ItemListPresenter) getHost()).setJumpTarget(5);

        ((ItemListPresenter) getHost()).setRequest(request);
    }

    @Override
    public ApiRequest loadPage(LoadParams request, int increment, int step) {
        return new AdvancedSearchRequest2(request, increment, step);
    }

    @Override
    public FileEntry convertGeneric(ServerItem item) {
        // Files are routed by their type field. Each recognized type gets its own converter,
        // UNRECOGNIZED and a null type both use FileListLoader, and any other type value carries
        // on to the instanceof checks below.
        if (item instanceof ServerFile) {
            ServerFile file = (ServerFile) item;
            ItemListPresenter presenter = new ItemListPresenter();
            if (file.getType() != null) {
                switch (file.getType()) {
                    case VIDEO:
                        presenter.setRefreshing(true);
                        return applyHeader(new VideoListAdapter(presenter).convert(file), item);
                    case MUSIC:
                        // Music, document and unrecognized files get a fresh presenter; no flag is
                        // set on it here.
                        return applyHeader(new MusicListAdapter(new ItemListPresenter()).convert(file), item);
                    case PHOTO:
                        // The refreshing flag is raised before the converter is built, because
                        // PhotoFileMapper.convert reads it to choose the title over the file name.
                        // No loadPage call happens on this path to set it.
                        presenter.setRefreshing(true);
                        return applyHeader(new PhotoFileMapper(presenter).convert(file), item);
                    case DOC:
                        return applyHeader(new DocumentFileMapper(new ItemListPresenter()).convert(file), item);
                    case UNRECOGNIZED:
                        return applyHeader(new FileListLoader(new ItemListPresenter()).convert(file), item);
                    default:
                        // fall through
                }
            } else {
                return applyHeader(new FileListLoader(new ItemListPresenter()).convert(file), item);
            }
        }
        // Non-file results are matched in this order, and the first instanceof that holds picks
        // the converter. A type that extends one listed earlier would therefore be converted by
        // the earlier converter.
        if (item instanceof VideoGenre) {
            return applyHeader(new VideoGenreLoader(new ItemListPresenter()).convert((VideoGenre) item), item);
        } else if (item instanceof VideoYear) {
            return applyHeader(new VideoYearMapper(new ItemListPresenter()).convert((VideoYear) item), item);
        } else if (item instanceof VideoAlbum) {
            return applyHeader(new VideoAlbumLoader(new ItemListPresenter()).convert((VideoAlbum) item), item);
        } else if (item instanceof ServerPhotosDateTaken) {
            return applyHeader(new PhotoDateTakenDataSource(new ItemListPresenter()).convert((ServerPhotosDateTaken) item), item);
        } else if (item instanceof ServerPhotoAlbum) {
            return applyHeader(new PhotoAlbumDataSource(new ItemListPresenter()).convert((ServerPhotoAlbum) item), item);
        } else if (item instanceof ServerPhotoPlaylist) {
            return applyHeader(new PhotoPlaylistDataSource(new ItemListPresenter()).convert((ServerPhotoPlaylist) item), item);
        } else if (item instanceof ServerPlaylist) {
            return applyHeader(new PlaylistConverter(new ItemListPresenter()).convert((ServerPlaylist) item), item);
        } else if (item instanceof ServerGenre) {
            return applyHeader(new GenreConverter(new ItemListPresenter()).convert((ServerGenre) item), item);
        } else if (item instanceof ServerArtist) {
            return applyHeader(new ArtistConverter(new ItemListPresenter()).convert((ServerArtist) item), item);
        } else if (item instanceof ServerAlbum) {
            return applyHeader(new AlbumConverter(new ItemListPresenter()).convert((ServerAlbum) item), item);
        } else if (item instanceof DocumentAlbum) {
            return applyHeader(new DocumentAlbumConverter(new ItemListPresenter()).convert((DocumentAlbum) item), item);
        }

        // Items that match none of the checks become an entry with empty strings that reports a
        // non-local path, rather than null.
        return new FileEntry("", "") {
            @Override
            public boolean isLocalPath() {
                return false;
            }
        };
    }

    /**
     * Copies the search-header marker, header title resource, item count and header type from the
     * server item onto the converted entry. Grouped search results therefore keep their headers
     * whichever converter built the entry. Returns the same entry object it was given.
     */
    private FileEntry applyHeader(FileEntry entry, ServerItem item) {
        entry.setSectionHeader(item.isSearchHeader());
        entry.setHeaderTitleRes(item.getHeaderResId());
        entry.setItemCount(item.getHeaderCount());
        entry.setHeaderType(item.getHeaderType());

        return entry;
    }
}
