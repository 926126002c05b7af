/*
 * A RecyclerView holder that remembers the media item and view mode last bound to its row, and
 * exposes the row view. It also dims the row to half opacity while a touch gesture has it
 * selected, and restores full opacity when the gesture clears.
 */
package com.selnobex.seagatemedia.ui.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnobex.seagatemedia.ui.components.touch.ItemTouchViewHolder;
import com.selnobex.seagatemedia.uicommon.model.MediaItem;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class GenericViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{

    private MediaItem dataItem;
    private ViewMode displayType;

    public GenericViewHolder(View itemView) {
        super(itemView);
    }
    
    public View getHolderView() {
        return itemView;
    }

    public MediaItem getDataItem() {
        return dataItem;
    }

    public ViewMode getDisplayType() {
        return displayType;
    }

    /**
     * Only records the pair and changes nothing on screen, so the caller must fill the row view
     * itself.
     */
    public void setData(MediaItem aDataItem, ViewMode aDisplayType) {
        this.dataItem = aDataItem;
        this.displayType = aDisplayType;
    }

    @Override
    public void onItemSelected() {
        this.itemView.setAlpha(0.5f);
    }

    @Override
    public void onItemClear() {
        this.itemView.setAlpha(1f);
    }
}
