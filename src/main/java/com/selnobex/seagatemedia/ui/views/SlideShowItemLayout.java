/*
 * One slide show page that first shows a small preview and then the full image, both loaded
 * through ConnectorImageCache, with this view as the cache's ImageLoadListener. loadImages stores
 * the URLs and listeners and starts the small load. A small image or a small-image error then
 * starts the large load. The large result replaces the preview, fires LargeImageLoadedCallback and
 * is rotated by the stored orientation. canSetImage gates every callback, so results that arrive
 * after unloadImages are dropped. The horizontal progress bar appears only if the large load is
 * still reporting progress DELAY ms after it started.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.library.imagezoom.ImageViewTouch;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selnobex.cache.callback.ImageLoadListener;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

public class SlideShowItemLayout extends RelativeLayout implements ImageLoadListener {

    /**
     * Milliseconds the large load must run before the horizontal bar appears, so quick loads never
     * show it.
     */
    private static final long DELAY = 500;

    private ImageViewTouch largeImage;

    private ImageView smallImage;

    private ProgressBar progressBar;

    private ProgressBar progressBarHorizontal;

    private ImageView playButton;

    private boolean isVideoItem;

    /**
     * loadImages sets it true and unloadImages sets it false; setImage, onError and
     * onProgressUpdate ignore callbacks while it is false.
     */
    public boolean canSetImage;

    private String mLargeImageUrl;

    private String mSmallImageUrl;

    private boolean isLocalItem;

    private String orientation;

    /**
     * Read only in onFinishInflate, so it has effect only if set before inflation finishes.
     */
    private boolean shouldDisplayProgressBar;

    private LargeImageLoadedCallback imageLoadedCallback;

    public interface LargeImageLoadedCallback {
        public void onLargeImageLoaded();
    }

    public SlideShowItemLayout(Context context) {
        super(context);
    }

    public SlideShowItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child views are found in onFinishInflate, so this must be called after inflation.
     * Calling unloadImages and then this rebinds the page to new URLs.
     */
    public void loadImages(String smallImageUrl, String largeImageUrl, boolean isLocalItem,
            ImageViewTouch.ZoomListener zoomListener, ImageViewTouch.OnImageViewTouchSingleTapListener tapListener,
            SlideShowContentLayout.PauseTouchListener touchListener, boolean isVideoItem,
            LargeImageLoadedCallback onLargeImageLoaded, String orientation) {
        canSetImage = true;
        this.isLocalItem = isLocalItem;
        mSmallImageUrl = smallImageUrl;
        mLargeImageUrl = largeImageUrl;
        largeImage.setZoomListener(zoomListener);
        largeImage.setSingleTapListener(tapListener);
        largeImage.setOnTouchListener(touchListener);
        smallImage.setOnTouchListener(touchListener);

        this.isVideoItem = isVideoItem;
        imageLoadedCallback = onLargeImageLoaded;
        this.orientation = orientation;

        loadSmallImage();
    }

    /**
     * Returns the page to its loading state. The horizontal bar becomes INVISIBLE, not GONE, which
     * re-enables the large-image branch in setImage.
     */
    public void unloadImages() {
        canSetImage = false;

        smallImage.setImageBitmap(null);
        smallImage.setVisibility(VISIBLE);
        largeImage.setImageBitmap(null);
        progressBar.setVisibility(VISIBLE);
        progressBarHorizontal.setVisibility(INVISIBLE);
    }

    public void setShouldDisplayProgressBar(boolean shouldDisplayProgressBar) {
        this.shouldDisplayProgressBar = shouldDisplayProgressBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            smallImage = (ImageView) findViewById(R.id.small_image);
            largeImage = (ImageViewTouch) findViewById(R.id.large_image);
            progressBar = (ProgressBar) findViewById(R.id.loading_progress);
            if(shouldDisplayProgressBar) {
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
            progressBarHorizontal = (ProgressBar) findViewById(R.id.loading_progress_horizontal);
            playButton = (ImageView) findViewById(R.id.play_button);
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isVideoItem) {
                        ServiceLocator
                                .get(EventDispatcher.class)
                                .dispatch(98);
                    }

                }
            });
        }
    }

    @Override
    public void setImage(Bitmap image, boolean isLarge) {
        if (!canSetImage) {
            return;
        }

        // A large image is accepted only while the horizontal bar is not GONE. After the first
        // large image the bar is GONE, so repeat deliveries are ignored until unloadImages.
        // imageLoadedCallback must be non-null here.
        if (isLarge && progressBarHorizontal.getVisibility() != GONE) {
            if (progressBar.getVisibility() != GONE) {
                progressBar.setVisibility(GONE);
            }
            progressBarHorizontal.setVisibility(GONE);

            smallImage.setVisibility(GONE);
            smallImage.setImageBitmap(null);
            imageLoadedCallback.onLargeImageLoaded();
            largeImage.setVisibility(VISIBLE);
            largeImage.setImageBitmap(ThumbnailResources.applyOrientation(image, orientation));
        } else if (!isLarge) {
            smallImage.setImageBitmap(image);
            smallImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            progressBar.setVisibility(GONE);
            loadLargeImage();
        }
    }

    /**
     * Start time of the large load; it stays zero until loadLargeImage runs, so earlier progress
     * updates are ignored.
     */
    private long timestamp;

    @Override
    public void onProgressUpdate(int progress) {
        if (!isVideoItem && canSetImage) {
            if (timestamp > 0) {
                // Example: the large load starts at t=10000. An update at t=10300 only sets
                // progress on the hidden bar, and the first update after t=10500 resets the bar to
                // 0 and shows it.
                if (progressBarHorizontal.getVisibility() != VISIBLE
                        && System.currentTimeMillis() > timestamp + DELAY) {
                    progressBarHorizontal.setProgress(0);
                    progressBarHorizontal.setVisibility(VISIBLE);
                }

                progressBarHorizontal.setProgress(progress);
            }
        }
    }

    @Override
    public void onError(Object object, boolean isLarge) {
        if (!canSetImage) {
            return;
        }

        // A failed small image falls back to loading the large image directly; a failed large
        // image leaves the view as it is.
        if (!isLarge) {
            loadLargeImage();
        }
    }

    private void loadSmallImage() {
        // A video with no preview URL gets a coloured background and no spinner, but the cache
        // load below is still called.
        if (mSmallImageUrl == null && isVideoItem) {
            smallImage.setBackgroundResource(R.color.seagate_magenta);
            progressBar.setVisibility(GONE);
        }

        if (isVideoItem) {
            playButton.setBackgroundResource(R.drawable.overlay_play_button);
            playButton.setVisibility(VISIBLE);
        } else {
            playButton.setVisibility(GONE);
        }

        ConnectorImageCache imageCache = ServiceLocator
                .get(ConnectorImageCache.class);
        // Results and errors come back to this view through setImage and onError.
        imageCache.loadImage(mSmallImageUrl, smallImage, this, false, false,true);
    }

    private void loadLargeImage() {
        // Stamped before the request so onProgressUpdate can measure DELAY from the start of the
        // large load.
        timestamp = System.currentTimeMillis();

        ConnectorImageCache imageCache = ServiceLocator
                .get(ConnectorImageCache.class);
        imageCache.loadImage(mLargeImageUrl, largeImage, this, true, false, false);
    }

}
