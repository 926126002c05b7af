/*
 * Binds a Bucket of photos grouped by date taken to a cell showing a check mark, a date label, a
 * file count, a thumbnail and an ActionOverlay. Views are found in onFinishInflate. The Handler
 * listens for event 95 only while the view is attached, and each event reruns updateView against
 * the bucket last given to setValue. setValue itself does not call updateView, so the overlay
 * reflects the bucket's task holder only once an event arrives.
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
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

public class PhotosDateTakenItemLayout extends RelativeLayout implements Handler.Callback, Selectable {

    private ImageView checkMark, thumbnail;
    private TextView itemName, itemsCount;
    private ActionOverlay actionOverlay;
    private View dropboxCurtain;

    /**
     * Bucket last bound, read by updateView on each refresh event.
     */
    private Bucket mPhotoDateTaken;

    private Handler uiHandler = new Handler(this);

    public PhotosDateTakenItemLayout(Context context) {
        super(context);
    }

    public PhotosDateTakenItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotosDateTakenItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        checkMark = (ImageView) findViewById(R.id.checkmark);
        actionOverlay = (ActionOverlay) findViewById(R.id.syncLayout);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        itemName = (TextView) findViewById(R.id.itemName);
        itemsCount = (TextView) findViewById(R.id.itemsCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // event 95 refreshes the overlay
        ServiceLocator.get(EventDispatcher.class).register(95, uiHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ServiceLocator.get(EventDispatcher.class).unregister(95, uiHandler);
    }

    public void setValue(Bucket photoDateTaken) {
        mPhotoDateTaken = photoDateTaken;
        // The check mark follows the bucket's checked flag at bind time.
        checkMark.setVisibility(mPhotoDateTaken.isChecked() ? View.VISIBLE : View.INVISIBLE);
        if (itemName != null) {
            // The date-taken string is the cell's title; the text views are null-checked because a
            // layout variant may lack them.
            itemName.setText(photoDateTaken.getDateTaken());
        }

        if (itemsCount != null) {
            // The file count is joined to items_text with a space, for example 30 followed by " "
            // and the text.
            itemsCount.setText(photoDateTaken.getFileCount() + " " + this.getResources().
                    getString(R.string.items_text));
        }

        // The bucket name is what gets passed to the image cache as the thumbnail address.
        String thumbUrl = photoDateTaken.getBucketName();
        // The placeholder is shown until the load finishes and is also the loader's fallback.
        thumbnail.setImageResource(R.drawable.img_thumbnail_artwork_photo_view_daytaken);
        final ConnectorImageCache imageCache = ServiceLocator.get(ConnectorImageCache.class);
        imageCache.loadImage(thumbUrl, thumbnail, R.drawable.img_thumbnail_artwork_photo_view_daytaken);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 95:
                updateView();
                break;
        }
        return false;
    }

    private void updateView() {
        // A null task holder clears and hides the overlay; otherwise the overlay receives the
        // holder.
        if (mPhotoDateTaken.getTaskHolder() == null) {
            actionOverlay.setValue(null);
            actionOverlay.setVisibility(GONE);
        } else {
            actionOverlay.setValue(mPhotoDateTaken.getTaskHolder());
        }

    }

    @Override
    public void selectItem() {

        // Toggles only the view's check mark; the bucket's checked flag is left unchanged.
        if (checkMark.getVisibility() == View.INVISIBLE) {
            checkMark.setVisibility(VISIBLE);
        } else {
            checkMark.setVisibility(INVISIBLE);
        }

    }

}
