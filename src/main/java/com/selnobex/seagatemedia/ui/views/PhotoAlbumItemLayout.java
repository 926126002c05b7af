/*
 * Binds a photo album (Category) to a cell showing a check mark, a title, an item count, a
 * thumbnail and an ActionOverlay for pending tasks. Views are found in onFinishInflate. The
 * Handler is registered for event 95 only while the view is attached, and each event reruns
 * updateView against the album last passed to setValue. updateView reads mPhotoAlbum, so setValue
 * has to run before the first event arrives.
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
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.item.Selectable;

public class PhotoAlbumItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ImageView checkMark, thumbnail;
    private TextView itemName, itemsCount;
    private ActionOverlay actionOverlay;
    private View dropboxCurtain;

    /**
     * Album last bound; it is read again by updateView on each event.
     */
    private Category mPhotoAlbum;

    /**
     * Receives dispatcher messages through handleMessage.
     */
    private Handler uiHandler = new Handler(this);

    public PhotoAlbumItemLayout(Context context) {
        super(context);
    }

    public PhotoAlbumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoAlbumItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        checkMark = (ImageView) findViewById(R.id.checkmark);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        itemName = (TextView) findViewById(R.id.itemName);
        itemsCount = (TextView) findViewById(R.id.itemsCount);
        dropboxCurtain = findViewById(R.id.dropboxCurtain);
        actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
        // The overlay is given the curtain view so it can control it together with its own state.
        actionOverlay.setActionCurtain(dropboxCurtain);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // event 95 refreshes the overlay
        (ServiceLocator.get(EventDispatcher.class)).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    public void setValue(Category photoAlbum) {
        mPhotoAlbum = photoAlbum;
        // The check mark comes from the model's checked flag, while selectItem later flips only
        // the view.
        checkMark.setVisibility(mPhotoAlbum.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // findViewById returns null when a layout variant lacks a view, so these text fields are
        // optional.
        if (itemName != null) {
            // TextUtils.isEmpty covers both null and "", so in either case the album name is shown
            // instead of the title.
            String albumTitle = (!TextUtils.isEmpty(mPhotoAlbum.getTitle())) ? mPhotoAlbum.getTitle() : mPhotoAlbum.getName();
            itemName.setText(albumTitle);
        }

        if (itemsCount != null) {
            // The count is joined to items_text with a space, for example 12 followed by " " and
            // the text.
            itemsCount.setText(mPhotoAlbum.getItemCount() + " " + this.getResources().
                    getString(R.string.items_text));
        }
        // The placeholder is set first so a reused cell does not show the previous album while
        // loading; the same drawable is the loader's fallback.
        thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_photo_view_albums);
        final ConnectorImageCache imageCache = ServiceLocator.get(ConnectorImageCache.class);
        imageCache.loadImage(mPhotoAlbum.getThumbnailUrl(), thumbnail, R.drawable.img_thumbnail_artwork_photo_view_albums);
        updateView();
    }

    @Override
    public void selectItem() {

        // Toggles only the check mark's visibility; the album's checked flag is not changed here.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(VISIBLE);
        } else {
            checkMark.setVisibility(INVISIBLE);
        }

    }

    private void updateView() {
        // A null task holder clears and hides the overlay; otherwise the overlay gets the holder
        // and manages its own display.
        if (mPhotoAlbum.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(GONE);
        } else {
            actionOverlay.setValue(mPhotoAlbum.getTaskHolder());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        // The message is never marked as consumed.
        return false;
    }

}
