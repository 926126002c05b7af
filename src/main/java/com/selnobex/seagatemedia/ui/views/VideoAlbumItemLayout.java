/*
 * Binds a LinkItem to a video album cell. setValue fills the check mark, item count, name and
 * thumbnail, then updateView shows or hides the action overlay. While attached to a window, the
 * cell registers its Handler with the EventDispatcher, and handleMessage reruns updateView on
 * message 95 so the overlay follows the item's current action item. selectItem flips only the
 * check mark's visibility.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class VideoAlbumItemLayout extends RelativeLayout
        implements Handler.Callback, Selectable {

    private LinkItem aVideoAlbumItem;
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
    private View dropboxCurtain;

    public VideoAlbumItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoAlbumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoAlbumItemLayout(Context context) {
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

            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // The dropbox curtain view is handed to the overlay through setActionCurtain once both
            // are found.
            actionOverlay.setActionCurtain(dropboxCurtain);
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

    public void setValue(LinkItem item, LinkItem upItem) {
        aVideoAlbumItem = item;

        checkMark.setVisibility(aVideoAlbumItem.isChecked() ? VISIBLE : INVISIBLE);

        // The count shown comes from getSortOrder, followed by the items_text string.
        itemsCount.setText(item.getSortOrder() + " " + getResources().getString(R.string.items_text));

        if (itemName != null) {
            // itemName may be absent from the layout; the name falls back to the normalized URL
            // when the tag is null or empty.
            itemName.setText(TextUtils.isEmpty(item.getTag()) ? item.getNormalizedUrl() : item.getTag());
        }

        String url = item.getDisplayName();

        // The placeholder is set first, and the same drawable is passed to loadImage, with
        // getDisplayName as the image key.
        thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_video_view_albums);
        ConnectorImageCache connectorImageCache = ServiceLocator.get(ConnectorImageCache.class);

        connectorImageCache.loadImage(url, thumbnail, R.drawable.img_thumbnail_artwork_video_view_albums);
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
        if (aVideoAlbumItem.getActionItem() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(GONE);
        } else {
            actionOverlay.setValue(aVideoAlbumItem.getActionItem());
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
