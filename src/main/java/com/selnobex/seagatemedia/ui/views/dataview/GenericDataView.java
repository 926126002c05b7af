/*
 * Turns FileEntry items into rows of a mixed media list. The create step maps an adapter view type
 * to an inflated layout and attaches the inherited click listeners. The bind step fills that
 * layout from the item at a position, then hands the item to a header binder. The view type is the
 * ordinal of BaseListAdapter.ItemType, so the adapter must report the type that matches each
 * item's model class. A VideoItemLayout row must hold a VideoItem, a PhotoItemLayout an ImageFile,
 * a SongItemLayout an AudioFile and a DocumentItemLayout a CloudDocument, or the casts during
 * binding throw.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.DocumentItemLayout;
import com.selnobex.seagatemedia.ui.views.GenericItemLayout;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.PhotoItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.ui.views.SongItemLayout;
import com.selnobex.seagatemedia.ui.views.VideoItemLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;

public class GenericDataView extends AbstractDataView<FileEntry> {

    public GenericDataView(Context context) {
        super(context);
    }

    public GenericDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Forwards to the four-argument overload with a height of -1, so both entry points produce
        // the same holders.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int height) {
        // viewType is an ItemType ordinal; a value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException before any layout is inflated.
        BaseListAdapter.ItemType itemType = BaseListAdapter.ItemType.values()[viewType];
        switch (itemType) {
            case REMOTE_FOLDER_ITEM:
            case LOCAL_FOLDER_ITEM:
            case ITEM:
                // Folder rows and plain items share the generic row from createGeneric, so they
                // get the same click and long-click listeners as media rows.
                return createGeneric(viewMode, inflater, parent);
            case VIDEO_YEARS_ITEM:
            case VIDEO_GENRES_ITEM:
            case VIDEO_ALBUM_ITEM:
                return createGeneric(viewMode, inflater, parent);
            case VIDEO_ITEM:
                // Only single videos get VideoItemLayout; the year, genre and album groupings
                // above fall back to the generic row. Inflating with attachToRoot false still
                // applies layout parameters generated from parent but leaves attaching the view to
                // the caller.
                VideoItemLayout videoLayout =
                        (VideoItemLayout) inflater.inflate(LayoutResolver.videoItemLayout(viewMode),
                                parent, false);
                videoLayout.setOnClickListener(onItemClickListener);
                videoLayout.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(videoLayout);
            case PHOTO_PLAYLIST_ITEM:
            case PHOTO_DATE_TAKEN_ITEM:
            case PHOTO_ALBUM_ITEM:
                return createGeneric(viewMode, inflater, parent);
            case PHOTO_ITEM:
                PhotoItemLayout photoItemLayout =
                    (PhotoItemLayout) inflater.inflate(LayoutResolver.photoItemLayout(viewMode),
                            parent, false);
                photoItemLayout.setOnClickListener(onItemClickListener);
                photoItemLayout.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(photoItemLayout);
            case MUSIC_PLAYLIST_ITEM:
            case MUSIC_GENRE_ITEM:
            case MUSIC_ARTIST_ITEM:
            case MUSIC_ALBUM_ITEM:
            case DOC_ALBUM_ITEM:
                return createGeneric(viewMode, inflater, parent);
            case DOC_ITEM:
                DocumentItemLayout docItemLayout =
                        (DocumentItemLayout) inflater.inflate(
                                LayoutResolver.documentItemLayout(viewMode), parent, false);
                docItemLayout.setOnClickListener(onItemClickListener);
                docItemLayout.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(docItemLayout);
            case HEADER:
                SectionHeaderLayout headerLayout =
                        (SectionHeaderLayout)inflater.inflate(
                                LayoutResolver.headerLayout(), parent, false);
                // Header rows get only the header action listener and no long-click listener,
                // unlike the item rows.
                headerLayout.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(headerLayout);
            case SONG_ITEM:
                SongItemLayout songItemLayout =
                        (SongItemLayout)inflater.inflate(
                        LayoutResolver.songItemLayout(viewMode), parent, false);
                songItemLayout.setOnClickListener(onItemClickListener);
                songItemLayout.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(songItemLayout);
            case UNRECOGNIZED_ITEM:
                // Unrecognized items still render as a generic row instead of producing no holder.
                return createGeneric(viewMode, inflater, parent);
            default:
                // Any other ItemType, for example FOOTER, yields null here.
                return null;
        }
    }

    /**
     * Inflates the generic row for the given view mode and wires the same click and long-click
     * listeners as the specialised item layouts; every grouping type funnels through here.
     */
    private GenericViewHolder createGeneric(ViewMode viewMode, LayoutInflater inflater,
                                            ViewGroup parent) {
        GenericItemLayout fileItemLayout =
            (GenericItemLayout) inflater.inflate(LayoutResolver.genericItemLayout(viewMode), parent,
                    false);
        fileItemLayout.setOnClickListener(onItemClickListener);
        fileItemLayout.setOnLongClickListener(onItemLongClickedListener);
        return new GenericViewHolder(fileItemLayout);
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<FileEntry>.DataAdapter adapter,
                                            GenericViewHolder holder,
                                            int position) {

        FileEntry item = adapter.getItem(position);
        if (item == null) {
            // A null item leaves the holder untouched: no selection reset, no value and no header
            // binding.
            return;
        }
        // Each bind writes false to the item's selected flag before any layout receives the item.
        item.setSelected(false);
        // The layout branch is picked by the holder view's class rather than the item's class, and
        // the first match wins; the cast in that branch then requires the matching model type, or
        // ClassCastException is thrown.
        if (holder.getHolderView() instanceof VideoItemLayout) {
            ((VideoItemLayout)holder.getHolderView()).setValue((VideoItem) item, null,
                    dataDisplayType);
        } else if (holder.getHolderView() instanceof PhotoItemLayout) {
            ((PhotoItemLayout)holder.getHolderView()).setValue((ImageFile) item, dataDisplayType);
        } else if (holder.getHolderView() instanceof SongItemLayout) {
            ((SongItemLayout)holder.getHolderView()).setValue((AudioFile) item, null,
                    dataDisplayType, true);
        } else if (holder.getHolderView() instanceof DocumentItemLayout) {
            ((DocumentItemLayout)holder.getHolderView())
                    .setValue((CloudDocument) item, null, dataDisplayType);
        } else if (holder.getHolderView() instanceof GenericItemLayout) {
            ((GenericItemLayout)holder.getHolderView()).setValue(item, dataDisplayType);
        }

        // Header binding follows the item's media type
        if (item instanceof VideoItem) {
            // Called for every bound item, header row or not, and independently of which layout
            // branch ran above; the else branch catches folders and any FileEntry outside the four
            // media classes.
            MediaHeaderBindFactory.bindVideoHeader(adapter, item, holder, position);
        }  else if (item instanceof ImageFile) {
            MediaHeaderBindFactory.bindPhotoHeader(adapter, item, holder, position);
        } else if (item instanceof AudioFile) {
            MediaHeaderBindFactory.bindSongHeader(adapter, item, holder, position);
        } else if (item instanceof CloudDocument) {
            MediaHeaderBindFactory.bindDocHeader(adapter, item, holder, position);
        } else {
            MediaHeaderBindFactory.bindGenericHeader(adapter, item, holder, position);
        }
    }

}
