/*
 * Backs a RecyclerView with one displayed list (the general list) plus separate media, header and
 * footer lists, and routes drag and swipe gestures into changes of that displayed list. The
 * constructor wires an ItemTouchCallback to an ItemTouchHelper, so gesture callbacks come back
 * through onItemMove and onItemSwiped, which reorder or remove entries and send the matching
 * notify call. Only the general list drives getItemCount. The header and footer flags gate
 * long-press dragging. The stored view mode reaches a LayoutChangedListener only when
 * changeCurrentLayout is called.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.components.touch.ItemTouchAdapter;
import com.selnobex.seagatemedia.ui.components.touch.ItemTouchCallback;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base list adapter class with header/footer lists and drag/swipe support.
 * 
 * @param <T> object type, that adapter holds.
 * @param <VH> view holder type for object type.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH>
        implements ItemTouchAdapter {

    /**
     * Set by setLayoutChanged; while null, changeCurrentLayout does nothing.
     */
    private LayoutChangedListener layoutChangedListener;

    private ItemTouchHelper touchHelper;

    private ItemTouchCallback itemTouchCallback;

    protected ViewMode displayType = ViewMode.LIST;

    private int customWidth;

    private List<T> generalList = new ArrayList<>();

    private List<T> mediaList = new ArrayList<>();

    private List<T> headersList = new ArrayList<>();

    private List<T> footersList = new ArrayList<>();

    private boolean hasFooters;

    private boolean hasHeaders;

    public BaseListAdapter() {
        super();
        // The callback gets this adapter, so its gesture events land in onItemMove and
        // onItemSwiped; the helper has no effect until the caller attaches it to a RecyclerView
        // through getItemTouchHelper.
        itemTouchCallback = new ItemTouchCallback(this);
        touchHelper = new ItemTouchHelper(itemTouchCallback);
    }

    /**
     * @return Helper, that allow to move items in RecyclerView.
     */
    public ItemTouchHelper getItemTouchHelper() {
        return touchHelper;
    }

    @Override
    public int getItemCount() {
        // Counts only the displayed list; the media, header and footer lists add nothing to the
        // number of rows.
        return generalList != null ? generalList.size() : 0;
    }

    public int getMediaItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    public int getHeadersItemCount() {
        return headersList != null ? headersList.size() : 0;
    }

    public int getFootersItemCount() {
        return footersList != null ? footersList.size() : 0;
    }

    public List<T> getGeneralList() {
        return generalList;
    }

    /**
     * A null argument becomes a new empty list, so later calls never see null; a non-null list is
     * stored by reference, not copied, and no notify call is made.
     */
    public void setGeneralList(List<T> generalList) {
        if (generalList == null) {
            this.generalList = new ArrayList<>();
        } else {
            this.generalList = generalList;
        }
    }

    public List<T> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<T> mediaList) {
        if (mediaList == null) {
            this.mediaList = new ArrayList<>();
        } else {
            this.mediaList = mediaList;
        }
    }

    public boolean isEmpty() {
        return generalList.isEmpty();
    }

    public abstract T getItem(int position);

    public List<T> getHeadersList() {
        return headersList;
    }

    public void setHeadersList(List<T> headersList) {
        if (headersList == null) {
            this.headersList = new ArrayList<>();
        } else {
            this.headersList = headersList;
        }
    }

    public List<T> getFootersList() {
        return footersList;
    }

    public void setFootersList(List<T> footersList) {
        if (footersList == null) {
            this.footersList = new ArrayList<>();
        } else {
            this.footersList = footersList;
        }
    }

    public void addItemsInFront(List<T> items) {
        // New rows take positions 0 to items.size()-1, and every existing row shifts down by that
        // count.
        generalList.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
    }

    public void addItems(List<T> items) {
        // The old size is taken before addAll so the notified range starts at the first appended
        // row; e.g. 5 rows plus 3 new gives notifyItemRangeInserted(5, 3).
        int start = generalList.size();
        generalList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void moveItem(int fromPos, int toPos) {
        // Adjacent swaps act as a remove-then-insert, which is what notifyItemMoved reports; e.g.
        // [a,b,c,d] moving 1 to 3 swaps (1,2) then (2,3), giving [a,c,d,b]; equal positions swap
        // nothing.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(generalList, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(generalList, i, i - 1);
            }
        }
        notifyItemMoved(fromPos, toPos);
    }

    public void deleteItem(T item) {
        // Only the first element equal to the item is removed; if none matches, the list and the
        // view are left unchanged.
        int pos = -1;
        for (int i = 0; i < generalList.size(); i++) {
            if (generalList.get(i).equals(item)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            generalList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public void onItemSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
        // Both getAdapterPosition calls return the same index because no notify has been issued
        // between them; the swipe direction argument is not used.
        generalList.remove(viewHolder.getAdapterPosition());
        notifyItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        moveItem(fromPos, toPos);
        // Returning true tells the touch callback the move was applied.
        return true;
    }

    public void setLayoutChanged(LayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    /**
     * HeaderFooterAdapter.getItemViewType returns these constants' ordinals as view-type ids, so
     * reordering or inserting constants changes the ids that subclasses receive.
     */
    public enum ItemType {
        ITEM, HEADER, FOOTER, VIDEO_ITEM,
        PHOTO_ITEM, SONG_ITEM, DOC_ITEM, UNRECOGNIZED_ITEM,
        VIDEO_YEARS_ITEM, VIDEO_GENRES_ITEM, VIDEO_ALBUM_ITEM,
        PHOTO_PLAYLIST_ITEM, PHOTO_DATE_TAKEN_ITEM, PHOTO_ALBUM_ITEM,
        MUSIC_PLAYLIST_ITEM, MUSIC_GENRE_ITEM, MUSIC_ARTIST_ITEM, MUSIC_ALBUM_ITEM,
        DOC_ALBUM_ITEM, DEVICE_PARTITION_ITEM, LOCAL_FOLDER_ITEM, REMOTE_FOLDER_ITEM,
        FILTER_CATEGORY, FILTER_ITEM
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    public ViewMode getDisplayType() {
        return displayType;
    }

    public void setDisplayType(ViewMode displayType) {
        // A null mode or an unchanged mode is ignored, and the listener is not told of the change;
        // changeCurrentLayout must be called for that.
        if (displayType == null || this.displayType == displayType) {
            return;
        }
        this.displayType = displayType;
    }

    public void changeCurrentLayout() {
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayoutChanged(getDisplayType());
        }
    }

    public int getCustomWidth() {
        return customWidth;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public void setLongPressDragEnabled(boolean isEnabled) {
        // This call is ignored while headers or footers exist. If the flags are set later, the
        // callback keeps its earlier value, and only isLongPressDragEnabled masks it.
        if (!hasHeaders && !hasFooters) {
            itemTouchCallback.setLongPressDragEnabled(isEnabled);
        }
    }

    public void setSwipeEnable(boolean isEnabled) {
        itemTouchCallback.setItemViewSwipeEnabled(isEnabled);
    }

    public void setDeleteOnlySwipeEnable(boolean isEnabled) {
        // Turns on item swiping and the callback's drag flag together; isDeleteOnlySwipeEnabled
        // reads that same drag flag back.
        setSwipeEnable(isEnabled);
        itemTouchCallback.setDragEnabled(isEnabled);
    }

    public boolean isLongPressDragEnabled()
    {
        return itemTouchCallback.isLongPressDragEnabled() && !hasHeaders && !hasFooters;
    }

    public boolean isItemViewSwipeEnabled()
    {
        return itemTouchCallback.isItemViewSwipeEnabled();
    }

    public boolean isDeleteOnlySwipeEnabled()
    {
        return itemTouchCallback.isDragEnabled();
    }

    public boolean isHasHeaders() {
        return hasHeaders;
    }

    /**
     * Only stores the flag; HeaderFooterAdapter sets it after each list rebuild, and it also
     * blocks setLongPressDragEnabled.
     */
    public void setHasHeaders(boolean hasHeaders) {
        this.hasHeaders = hasHeaders;
    }

    public boolean isHasFooters() {
        return hasFooters;
    }

    public void setHasFooters(boolean hasFooters) {
        this.hasFooters = hasFooters;
    }

    /**
     * The changed layout listener.
     */
    public interface LayoutChangedListener {

        void onLayoutChanged(ViewMode type);
    }
}
