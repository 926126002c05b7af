/*
 * Shows one photo playlist row from an Album: setValue fills the check mark, label, item count and
 * thumbnail, and an ActionOverlay linked to the curtain view reflects the album's task holder.
 * While the view is attached to a window, its Handler is registered with the EventDispatcher for
 * event code 95, and each such message re-runs updateView on the Album bound last. onFinishInflate
 * must run before setValue, because it looks up the child views. setValue must run before an event
 * 95 arrives, because updateView reads the stored Album.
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
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

/**
 * Layout with CheckMark, thumbnail, playlist name and number of items
 */
public class PhotosPlaylistsItemLayout extends RelativeLayout implements Handler.Callback,
        Selectable {

    private ImageView mThumbnail;
    private TextView mItemName;
    private TextView mItemsCount;
    private ImageView checkMark;
    private Album mPhotoPlaylistItem;
    private View dropboxCurtain;
    private ActionOverlay actionOverlay;
    /**
     * Created with this view as its callback, so messages sent to it arrive in handleMessage. It
     * is bound to the Looper of the thread that constructs the view.
     */
    private Handler uiHandler = new Handler(this);

    public PhotosPlaylistsItemLayout(Context context) {
        super(context);
    }

    public PhotosPlaylistsItemLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PhotosPlaylistsItemLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            mThumbnail = (ImageView) findViewById(R.id.thumbnail);
            mItemName = (TextView) findViewById(R.id.itemName);
            mItemsCount = (TextView) findViewById(R.id.itemsCount);
            dropboxCurtain = findViewById(R.id.dropboxCurtain);
            checkMark = (ImageView) findViewById(R.id.checkmark);
            actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
            // Links the overlay to the curtain view. Both lookups sit inside the edit-mode check,
            // so in the layout editor these fields stay null.
            actionOverlay.setActionCurtain(dropboxCurtain);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach is matched by an unregister in onDetachedFromWindow, so the handler only
        // receives event 95 while the row is on screen.
        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    /**
     * set view value to this layout
     * 
     * @param itemValue the PhotoPlaylistItem
     */
    public void setValue(Album itemValue) {

        mPhotoPlaylistItem = itemValue;

        // INVISIBLE rather than GONE keeps the check mark's space in the layout, and it is the
        // exact state that selectItem compares against.
        checkMark.setVisibility(mPhotoPlaylistItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // Only the name and count views are null-checked here; the check mark and thumbnail are
        // assumed present.
        if (mItemName != null) {
            mItemName.setText(mPhotoPlaylistItem.getLabel());
        }
        if (mItemsCount != null) {
            // Example: a track count of 12 gives "12 " followed by the items_text string.
            mItemsCount.setText(mPhotoPlaylistItem.getTrackCount() + " "
                    + getResources().getString(R.string.items_text));
        }

        // The thumbnail address is read from the album's artist field and passed to the image
        // cache as the image URL.
        String thumbnailUrl = mPhotoPlaylistItem.getArtist();

        // Resetting to the placeholder first clears any image left by an earlier setValue, until
        // loadImage delivers the new one.
        mThumbnail.setImageResource(R.drawable.img_thumbnail_artwork_photo_view_playlists);

        ServiceLocator.get(ConnectorImageCache.class).loadImage(
                thumbnailUrl,
                mThumbnail, R.drawable.img_thumbnail_artwork_photo_view_playlists);
    }

    /**
     * update view
     */
    private void updateView() {
        // With no task holder the overlay is cleared and hidden. With one, only its value is set
        // here, and its visibility is left as it was.
        if (mPhotoPlaylistItem.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(View.GONE);
        } else {
            actionOverlay.setValue(mPhotoPlaylistItem.getTaskHolder());
        }
    }

    @Override
    public void selectItem() {
        // Toggles only the visible check mark. The Album's checked flag is not changed, so the
        // next setValue restores whatever isChecked returns.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
}
