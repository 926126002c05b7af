/*
 * Rebuilds each list handed to setGeneralList. Every pinned, favourite or grouped item gets a
 * sticky deep copy placed before it; any other item that has a footer gets an archived copy placed
 * after it. The raw input is kept as the media list, and the copies are also collected into the
 * header and footer lists, whose emptiness sets the base flags that block long-press dragging.
 * View types are ItemType ordinals, picked first by the header and footer markers and then by
 * entry class. Creating and binding view holders is left to subclasses, which receive the current
 * view mode.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.model.ListItem;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.uicommon.model.MediaItem;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.model.ShareItem;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic adapter class, that realizes headers/footers creation form appropriate items.
 */
public abstract class HeaderFooterAdapter<D extends FileEntry>
        extends BaseListAdapter<D, GenericViewHolder> {

    /**
     * Indices, within the built list, of every inserted copy, headers and footers alike; it is
     * replaced on each rebuild and is null before the first setGeneralList.
     */
    private List<Integer> headerPositions;

    private List<D> buildHeaders(List<D> items) {
        // The three side lists are cleared first because the resolve step only appends to the
        // header and footer lists, and leftovers from an earlier list would remain otherwise.
        getMediaList().clear();
        getHeadersList().clear();
        getFootersList().clear();
        getMediaList().addAll(items);
        headerPositions = new ArrayList<>();
        List<D> builtItems = resolveHeadersAndFooters(items);
        setHasHeaders(getHeadersList().size() > 0);
        setHasFooters(getFootersList().size() > 0);
        return builtItems;
    }

    /**
     * Example: [a pinned, b with footer, c] becomes [a', a, b, b', c] with headerPositions [0, 3],
     * where a' and b' are the copies.
     */
    private List<D> resolveHeadersAndFooters(List<D> items) {
        // Raw list: header and footer copies are not of type D
        List ret = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            FileEntry item = items.get(i);
            MediaItem hItem = null;
            MediaItem fItem = null;

            // The header check wins, so an item that is pinned and also has a footer gets only a
            // header copy.
            if (item.isPinned() || item.isFavorite() || item.isGrouped()) {
                hItem = item.deepCopy();
                // If deepCopy returns null, no copy is added to any list and the item appears
                // alone.
                if (hItem != null) {
                    hItem.setSticky(true);
                    // Copies always start unchecked, whatever the original's checked state.
                    hItem.setChecked(false);
                    ((List) getHeadersList()).add(hItem);
                }
            } else {
                if (item.hasFooter()) {
                    fItem = item.deepCopy();
                    if (fItem != null) {
                        fItem.setArchived(true);
                        fItem.setChecked(false);
                        ((List) getFootersList()).add(fItem);
                    }
                }
            }

            if (hItem != null) {
                ret.add(hItem);
                headerPositions.add(ret.size() - 1);
            }

            // The original item is always kept, between its optional header copy and its optional
            // footer copy.
            ret.add(item);

            if (fItem != null) {
                ret.add(fItem);
                headerPositions.add(ret.size() - 1);
            }
        }
        return ret;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return onCreateAppropriateViewHolder(parent, viewType, getDisplayType());
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        onBindAppropriateViewHolder(holder, position);
    }

    @Override
    public D getItem(int position) {
        // Any exception, such as an out-of-range position, is swallowed, and null is returned.
        D ret = null;
        try {
            ret = getGeneralList().get(position);
        } catch(Exception e) {
            // do nothing.
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // The header and footer markers are checked before any class test, so copies get the
        // HEADER or FOOTER type whatever their class. The class tests run in order, and the first
        // match wins for an entry that is an instance of several of them.
        FileEntry entry = (FileEntry) getGeneralList().get(position);
        if(entry.isHeader()) {
            return ItemType.HEADER.ordinal();
        }
        if(entry.isFooter()) {
            return ItemType.FOOTER.ordinal();
        }
        if (entry instanceof VideoItem) {
            return ItemType.VIDEO_ITEM.ordinal();
        }
        if (entry instanceof ImageFile) {
            return ItemType.PHOTO_ITEM.ordinal();
        }
        if (entry instanceof AudioFile) {
            return ItemType.SONG_ITEM.ordinal();
        }
        if (entry instanceof CloudDocument) {
            return ItemType.DOC_ITEM.ordinal();
        }
        if (entry instanceof HtmlItem) {
            return ItemType.UNRECOGNIZED_ITEM.ordinal();
        }
        if (entry instanceof ListItem) {
            return ItemType.VIDEO_YEARS_ITEM.ordinal();
        }
        if (entry instanceof TrackItem) {
            return ItemType.VIDEO_GENRES_ITEM.ordinal();
        }
        if (entry instanceof LinkItem) {
            return ItemType.VIDEO_ALBUM_ITEM.ordinal();
        }
        if (entry instanceof Album) {
            return ItemType.PHOTO_PLAYLIST_ITEM.ordinal();
        }
        if (entry instanceof Bucket) {
            return ItemType.PHOTO_DATE_TAKEN_ITEM.ordinal();
        }
        if (entry instanceof Category) {
            return ItemType.PHOTO_ALBUM_ITEM.ordinal();
        }
        if (entry instanceof Track) {
            return ItemType.MUSIC_PLAYLIST_ITEM.ordinal();
        }
        if (entry instanceof Document2) {
            return ItemType.MUSIC_GENRE_ITEM.ordinal();
        }
        if (entry instanceof Thumbnail) {
            return ItemType.MUSIC_ARTIST_ITEM.ordinal();
        }
        if (entry instanceof Photo) {
            return ItemType.MUSIC_ALBUM_ITEM.ordinal();
        }
        if (entry instanceof FolderEntry) {
            return ItemType.DOC_ALBUM_ITEM.ordinal();
        }
        if (entry instanceof LocalFile2) {
            return ItemType.DEVICE_PARTITION_ITEM.ordinal();
        }
        if (entry instanceof ShareItem) {
            return ItemType.LOCAL_FOLDER_ITEM.ordinal();
        }
        if (entry instanceof Folder) {
            return ItemType.REMOTE_FOLDER_ITEM.ordinal();
        }
        return ItemType.ITEM.ordinal();
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder viewHolder, int position, final Canvas c) {
    }

    @Override
    public void setGeneralList(List<D> list) {
        // The argument itself is not stored; the base class gets the newly built list containing
        // the copies.
        super.setGeneralList(buildHeaders(list));
    }

    public List<Integer> getHeaderPostions() {
        return headerPositions;
    }

    /**
     * viewType is one of the ordinals from getItemViewType, and viewMode is the display type
     * current when the holder is created.
     */
    protected abstract GenericViewHolder onCreateAppropriateViewHolder(
            final ViewGroup parent, final int viewType, final ViewMode viewMode);

    protected abstract void onBindAppropriateViewHolder(final GenericViewHolder holder, int position);
}
