/*
 * Binds a TrackItem to a video genre cell, using its album as the genre name, its track number as
 * the item count and its artist as the thumbnail URL. setValue fills the views, then updateView
 * shows or hides the action overlay. While attached to a window, the cell's Handler is registered
 * for message 95 so handleMessage can rerun updateView. selectItem flips only the check mark's
 * visibility.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class VideoGenreItemLayout extends RelativeLayout
        implements Handler.Callback, Selectable{

    private TrackItem mVideoGenresItem;
    private TextView itemName;
    private TextView itemsCount;
    private ImageView checkMark;
    private ImageView thumbnail;
    private ActionOverlay actionOverlay;
    /**
     * The Handler is created with this view as its callback, so dispatched messages arrive in
     * handleMessage.
     */
    private Handler uiHandler = new Handler(this);

    public VideoGenreItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoGenreItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoGenreItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!this.isInEditMode()) {
            checkMark = (ImageView) findViewById(R.id.checkmark);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            itemName = (TextView) findViewById(R.id.itemName);
            itemsCount = (TextView) findViewById(R.id.itemsCount);
            // Unlike the album cell, no curtain view is handed to the overlay here.
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
        }
    }

    // message 95 asks the item views to refresh their action overlay
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ServiceLocator.get(EventDispatcher.class).register(
                95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with the register in onAttachedToWindow, so a detached cell
        // stops receiving message 95.
        ServiceLocator.get(EventDispatcher.class).unregister(
                95, uiHandler);
    }

    public void setValue(TrackItem item) {
        mVideoGenresItem = item;

        checkMark.setVisibility(mVideoGenresItem.isChecked() ? VISIBLE : INVISIBLE);

        // A layout with a separate count view gets the name and count apart. Without one, the
        // count is folded into the name: album Drama with track number 12 becomes "Drama (12 "
        // followed by items_text and a closing parenthesis.
        if (itemsCount != null) {
            itemName.setText(item.getAlbum());
            itemsCount.setText(item.getTrackNumber() + " " + getResources().getString(R.string.items_text));
        } else {
            String albumName = item.getAlbum() + " (" + item.getTrackNumber() + " "
                    + getResources().getString(R.string.items_text) + ")";
            itemName.setText(albumName);
        }

        String url = item.getArtist();

        // The placeholder is set first, and the same drawable is passed to loadImage, with
        // getArtist as the image key.
        thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_video_view_genres);
        ConnectorImageCache connectorImageCache = ServiceLocator.get(ConnectorImageCache.class);

        connectorImageCache.loadImage(url, thumbnail, R.drawable.img_thumbnail_artwork_video_view_genres);

        updateView();
    }

    @Override
    public void selectItem() {
        // Toggles only the visible check mark; the item's checked flag is not changed here.
        if (checkMark.getVisibility() == INVISIBLE) {
            checkMark.setVisibility(VISIBLE);
        } else {
            checkMark.setVisibility(INVISIBLE);
        }
    }

    private void updateView() {
        // With no action item the overlay is cleared and hidden; otherwise it receives the item,
        // and its visibility is left as it is here.
        if (mVideoGenresItem.getActionItem() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(GONE);
        } else {
            actionOverlay.setValue(mVideoGenresItem.getActionItem());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 95) {
            updateView();
        }
        // Returning false leaves the message to the Handler's own handleMessage as well.
        return false;
    }

}
