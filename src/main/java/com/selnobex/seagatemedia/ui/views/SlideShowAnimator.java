/*
 * Drives slideshow transitions by putting an ImageSwitcher over a gallery. init binds both views
 * and makes this class the switcher's view factory, so it must run before any other call.
 * startAnimation sets up in and out animations for the chosen TransitionType. It then loads the
 * image for the current position from ConnectorImageCache, using a blank ARGB_4444 bitmap the size
 * of the gallery on a cache miss, and shows the switcher in place of the gallery. The shared
 * animation listener dispatches event 81 when an animation starts. When it ends, the listener
 * dispatches 82, returns to the gallery and clears the images of inactive children. Touching the
 * switcher also returns to the gallery.
 */
package com.selnobex.seagatemedia.ui.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.animation.FlipAnimation;
import com.selnobex.seagatemedia.ui.enums.TransitionType;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.logging.Level;

public class SlideShowAnimator implements ViewSwitcher.ViewFactory {

    /**
     * Each transition lasts 1000 ms; the CUBE in-animation starts 1000 / 6 = 166 ms late because
     * of integer division.
     */
    private final int ANIMATION_DURATION = 1000;
    private CustomFragmentGallery gallery;
    private ImageSwitcher imageSwitcher;
    private AnimStopTouchListener animStopTouchListener = new AnimStopTouchListener();
    private volatile int currentItemPosition = 0;

    public SlideShowAnimator() {
    }

    public void init(CustomFragmentGallery gallery, ImageSwitcher imageSwitcher) {
        this.gallery = gallery;
        this.imageSwitcher = imageSwitcher;
        // setFactory calls makeView right away to create the switcher's children, and makeView
        // reads gallery, so gallery must be assigned first.
        this.imageSwitcher.setFactory(this);
        this.imageSwitcher.setOnTouchListener(animStopTouchListener);
    }

    public synchronized int startAnimation(TransitionType transitionType, int pos) {
        // The position is stored before the null check, so an uninitialised animator still returns
        // the requested position.
        updateCurrentItemPosition(pos);
        if (gallery == null || imageSwitcher == null) {
            return currentItemPosition;
        }
        Animation in, out;

        switch (transitionType) {
            case WIPE:
                //new image slides in from the right, old image is pushed out to the left
                in = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                in.setDuration(ANIMATION_DURATION);
                in.setFillAfter(true);

                out = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                out.setDuration(ANIMATION_DURATION);
                out.setFillAfter(true);

                imageSwitcher.setInAnimation(null);
                imageSwitcher.setOutAnimation(null);

                imageSwitcher.setInAnimation(in);
                imageSwitcher.setOutAnimation(out);

                // animate reads currentItemPosition, so the position must already be stored at
                // this point.
                animate(transitionType);
                break;
            case SLIDE:
                //animate from right to left
                in = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                in.setDuration(ANIMATION_DURATION);
                in.setFillAfter(true);
                out = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                out.setDuration(ANIMATION_DURATION);
                out.setFillAfter(true);

                imageSwitcher.setInAnimation(null);
                imageSwitcher.setOutAnimation(null);
                imageSwitcher.setAnimation(null);

                // SLIDE animates the whole switcher through setAnimation instead of its in/out
                // slots. The listener is attached to that animation so its end still returns to
                // the gallery.
                imageSwitcher.setAnimation(in);
                imageSwitcher.getAnimation().setAnimationListener(animationListener);

                // Wraps a past-the-end position to 0; for example, with 5 items position 5 becomes
                // 0 and 3 stays 3. The wrapped value is stored so it is what gets returned.
                int nextPosition = resetCurrentPositionOnLastItem(pos);
                nextPosition = resetCurrentPositionOnLastItem(nextPosition);
                updateCurrentItemPosition(nextPosition);
                String resizeUrl = gallery.getAdapter().getItemAt(nextPosition).getResizeUrl();
                ConnectorImageCache cache = ServiceLocator.get(ConnectorImageCache.class);
                Bitmap bitmap = cache.getBitmap(resizeUrl);
                // A cache miss is replaced by a blank bitmap the size of the gallery, so the
                // switcher always has something to show.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444);
                }
                try {
                    imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
                } catch (OutOfMemoryError e) {
                    AppLogger.getInstance().logWithDetail(Level.WARNING,"SlideShowAnimator", "Animate() Failed to set Bitmap for ImageSwitcher for Cube transition" + e);
                    System.gc();
                    bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444);
                    imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
                }
                showImageSwitcher();


                break;
            case CUBE:
                in = new FlipAnimation(270.f, 180.f);
                in.setDuration(ANIMATION_DURATION);
                in.setStartOffset(ANIMATION_DURATION / 6);
                in.setFillAfter(false);

                out = new FlipAnimation(180.f, 90.f);
                out.setDuration(ANIMATION_DURATION);
                out.setFillAfter(false);
                imageSwitcher.setAnimation(null);
                imageSwitcher.setInAnimation(in);
                imageSwitcher.setOutAnimation(out);

                animate(transitionType);

                break;
            case DISSOLVE:
                in = new AlphaAnimation(0.f, 1.f);
                in.setDuration(ANIMATION_DURATION);

                out = new AlphaAnimation(1.f, 0.f);
                out.setDuration(ANIMATION_DURATION);

                imageSwitcher.setInAnimation(in);
                imageSwitcher.setOutAnimation(out);

                animate(transitionType);
                break;
            default:
                break;
        }
        return currentItemPosition;
    }

    private void animate(TransitionType transitionType) {

        // The listener goes on the out-animation, so the end of the outgoing image brings back the
        // gallery; every caller of animate sets an out-animation first.
        imageSwitcher.getOutAnimation().setAnimationListener(animationListener);
        // Wraps past-the-end positions to 0 for this lookup only; currentItemPosition itself is
        // left unchanged.
        int position = resetCurrentPositionOnLastItem(currentItemPosition);

        String resizeUrl = gallery.getAdapter().getItemAt(position).getResizeUrl();
        // The adapter item at this position is cast to ImageFile, so it must be one for the file
        // GUID lookup.
        String fileGuid = ((ImageFile) gallery.getAdapter().getItemAt(position)).getFileGuid();
        ConnectorImageCache cache = ServiceLocator.get(ConnectorImageCache.class);
        Bitmap bitmap = cache.getBitmap(resizeUrl);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444);
        }
        // CUBE shows a horizontally mirrored copy made with preScale(-1, 1). Other transitions
        // pass the bitmap and file GUID to ThumbnailResources.applyOrientation.
        if (transitionType == TransitionType.CUBE) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            try {
                imageSwitcher.setImageDrawable(new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)));
            } catch (OutOfMemoryError e) {
                AppLogger.getInstance().logWithDetail(Level.WARNING,"SlideShowAnimator", "Animate() Failed to set Bitmap for ImageSwitcher for Cube transition" + e);
                System.gc();
                bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444);
                imageSwitcher.setImageDrawable(new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, 0, gallery.getWidth(), gallery.getHeight(),
                        matrix, false)));
            }
        } else {
            try {
                Bitmap bmp = ThumbnailResources.applyOrientation(bitmap, fileGuid);
                imageSwitcher.setImageDrawable(new BitmapDrawable(bmp));
            } catch (OutOfMemoryError e) {
                AppLogger.getInstance().logWithDetail(Level.WARNING,"SlideShowAnimator", "Animate() Failed to set Bitmap for ImageSwitcher for other transitions" + e);
                System.gc();
                imageSwitcher.setImageDrawable(new BitmapDrawable(Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444)));
            }
        }
        showImageSwitcher();

    }

    private void showGallery() {
        // Clears pending and running switcher animations before hiding it, so nothing keeps
        // drawing over the gallery.
        imageSwitcher.clearDisappearingChildren();
        imageSwitcher.clearAnimation();
        imageSwitcher.setVisibility(View.GONE);
        gallery.setVisibility(View.VISIBLE);
    }

    private void showImageSwitcher() {
        imageSwitcher.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the gallery laid out, so its width and height stay valid for sizing
        // blank bitmaps.
        gallery.setVisibility(View.INVISIBLE);

    }

    /**
     * Replaces the switcher's image with no animation, no visibility change and no wrap of
     * position, so the position must be in range.
     */
    public void silentUpdateImageSwitcher(int position) {
        String resizeUrl = gallery.getAdapter().getItemAt(position).getResizeUrl();
        ConnectorImageCache cache = ServiceLocator.get(ConnectorImageCache.class);
        Bitmap bitmap = cache.getBitmap(resizeUrl);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444);
        }
        try {
            imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
        } catch (OutOfMemoryError e) {
            AppLogger.getInstance().logWithDetail(Level.WARNING,"SlideShowAnimator", "Animate() Failed to set Bitmap for ImageSwitcher for Cube transition" + e);
            System.gc();
            bitmap = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_4444);
            imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
        }
    }

    @Override
    public View makeView() {
        ImageView i = new ImageView(gallery.getContext());
        // The opaque black background fills the space left around FIT_CENTER images.
        i.setBackgroundColor(0xFF000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
    }

    private int resetCurrentPositionOnLastItem(int position) {
        // Only overflow is handled; for example, with a count of 5, position 5 becomes 0 and 4
        // stays. Negative positions pass through unchanged.
        if ((position + 1) > gallery.getAdapter().getCount()) {
            position = 0;
        }
        return position;
    }

    /**
     * Shares the instance lock with startAnimation, so a position update waits for a transition
     * setup that is in progress.
     */
    public synchronized void updateCurrentItemPosition(int currentItemPosition) {
        this.currentItemPosition = currentItemPosition;
    }

    private class AnimStopTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the switcher returns to the gallery; returning false leaves the touch
            // unconsumed.
            showGallery();
            return false;
        }
    }

    /**
     * One listener instance serves every transition, whether it is attached to an out-animation or
     * to the SLIDE switcher animation.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            SlideShowAnimator.this.showGallery();

            // Signals through the EventDispatcher that a transition finished; onAnimationStart
            // dispatches 81 as its counterpart.
            ServiceLocator.get(EventDispatcher.class).dispatch(82);

            View activeView = imageSwitcher.getCurrentView();
            // When Animation ends release the images that are no longer shown
            for(int i = 0; i < imageSwitcher.getChildCount(); i++) {
                View child = imageSwitcher.getChildAt(i);
                if(child != activeView && child != null && child instanceof ImageView) {
                    // Clear reference to deprecated Bitmap
                    ((ImageView)child).setImageDrawable(null);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            ServiceLocator.get(EventDispatcher.class).dispatch(81);
        }
    };
}
