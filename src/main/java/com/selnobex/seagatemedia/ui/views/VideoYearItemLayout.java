/*
 * Binds one ListItem for a year group of videos. setValue sets the check mark, the name and item
 * count text, and the thumbnail, then calls updateView, which shows or hides the action overlay
 * from the item's task holder. While attached to a window, the layout's Handler is registered with
 * the EventDispatcher for event code 95. Each such message reruns updateView on the last bound
 * item, so setValue has to have run first.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.ListItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

/**
 * Video on the Year details layout
 */
public class VideoYearItemLayout  extends RelativeLayout implements Handler.Callback,Selectable {

    private TextView itemName;
    private TextView itemsCount;
    private ActionOverlay actionOverlay;
    private ImageView checkMark;
    private ImageView thumbnail;
    private Handler uiHandler = new Handler(this);
    private ListItem aVideoYearsItem;


    public VideoYearItemLayout(Context context) {
        super(context);
    }

    public VideoYearItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoYearItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode() == false) {
            checkMark = (ImageView) findViewById(R.id.checkmark);
            thumbnail = (ImageView)findViewById(R.id.thumbnail);
            itemName = (TextView)findViewById(R.id.itemName);
            itemsCount = (TextView)findViewById(R.id.itemsCount);
            actionOverlay = (ActionOverlay)findViewById(R.id.syncLayout);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    /**
     * Two layouts are handled. With an itemsCount view, the name loses its file extension and the
     * count gets its own view. Without it, name and count share one line, e.g. name 2015 and count
     * 12 give "2015 (12 <items_text>)".
     */
    public void setValue(ListItem value) {
        aVideoYearsItem = value;
        checkMark.setVisibility(value.isChecked() ? View.VISIBLE : View.INVISIBLE);
        if(itemsCount!=null) {
            itemsCount.setText(value.getItemsCount() + " " + getResources().getString(R.string.items_text));
            itemName.setText(MediaUtils2.removeFileExtension(value.getName(), true));
        } else {
            String itemDataText = value.getName() + " (" + value.getItemsCount() + " " + getResources().getString(R.string.items_text) + ")";
            itemName.setText(itemDataText);
        }
        String thumbnailURL =  value.getThumbnailUrl();
        // The placeholder is set first so the previous image does not linger, and loadImage gets
        // the same resource as its fallback.
        thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_video_view_years);
        ServiceLocator.get(ConnectorImageCache.class).loadImage(thumbnailURL, thumbnail, R.drawable.img_thumbnail_artwork_video_view_years);
        updateView();
    }

    /**
     * Toggles only the check mark view; the model's checked flag is not changed.
     */
    @Override
    public void selectItem() {
        if (checkMark.getVisibility()==View.INVISIBLE){
            checkMark.setVisibility(View.VISIBLE);
        }else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without a task holder the overlay is cleared and hidden; with one, the task is passed on and
     * visibility is left unchanged.
     */
    private void updateView() {

        if (aVideoYearsItem.getTaskHolder() == null){
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else{
            actionOverlay.setValue(aVideoYearsItem.getTaskHolder());
        }
    }

    /**
     * Handles only what == 95 and returns false, so the message is reported as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        return false;
    }
}
