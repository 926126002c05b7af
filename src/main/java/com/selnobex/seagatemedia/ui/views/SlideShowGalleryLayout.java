/*
 * Hosts the slide show's paging gallery and connects its click, page-change and touch events to
 * the app-wide EventDispatcher and the owning SlideShowActivity. Setup runs once inflation
 * finishes, is skipped in the layout editor, and requires the context to be a SlideShowActivity.
 * It finds the gallery, installs the listeners, sets spacing from the screen width, and hands the
 * gallery and the animation switcher to the shared SlideShowAnimator. Each page selection
 * publishes its index in a Bundle; during a slide show it also re-syncs the image switcher, and
 * otherwise it hides the controls from the second selection on. The public control helpers post
 * their work to the UI thread through the activity.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.support.v4.view.ViewPager;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

public class SlideShowGalleryLayout extends FrameLayout {
    /**
     * Bundle keys for event 85; KEY_COUNT holds the one-based page number and KEY_POSITION holds
     * the zero-based index.
     */
    static final String KEY_COUNT = "count_key";
    static final String KEY_POSITION = "position_key";

    public CustomFragmentGallery gallery;
    private SlideShowActivity mParentActivity;

    /**
     * Starts false, so the first page selection outside a slide show only sets it, and every later
     * selection hides the controls.
     */
    private boolean shouldHideControls;
    private ImageSwitcher imageSwitcher;

    public SlideShowGalleryLayout(Context context) {
        super(context);
    }

    public SlideShowGalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowGalleryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        // Fails at once, because the cast below and every runOnUiThread call depend on the context
        // being that activity.
        if (!(getContext() instanceof SlideShowActivity)) {
            throw new RuntimeException("Parent activity should be SlideShowActivity!");
        }

        mParentActivity = (SlideShowActivity) getContext();
        gallery = (CustomFragmentGallery) findViewById(R.id.gallery);

        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ServiceLocator
                        .get(EventDispatcher.class)
                        .dispatch(83);

                // The event 83 dispatch above happens on every click; the rest runs only while a
                // slide show is playing. The switcher is stopped and hidden only when the clicked
                // view itself is an ImageSwitcher.
                if (SlideShowContentLayout.isInSlideShow()) {
                    if (gallery != null) {
                        gallery.setVisibility(View.VISIBLE);
                        if (v instanceof ImageSwitcher) {
                            ImageSwitcher switcher = (ImageSwitcher) v;
                            switcher.clearDisappearingChildren();
                            switcher.clearAnimation();
                            switcher.setVisibility(View.GONE);
                        }
                    }
                    ServiceLocator.get(EventDispatcher.class)
                            .dispatch(91);
                }
            }

        });

        gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Bundle bundle = new Bundle();
                // Example: selecting the page at index 4 stores count 5 and position 4.
                bundle.putInt(KEY_COUNT, position + 1);
                bundle.putInt(KEY_POSITION, position);
                ServiceLocator.get(EventDispatcher.class)
                        .dispatchWithData(85, bundle);

                if (SlideShowContentLayout.isInSlideShow()) {
                    ServiceLocator.get(EventDispatcher.class)
                            .dispatch(91);
                    // The switcher is re-synced only while the gallery is showing; while it is
                    // hidden, the animator's own view is on screen.
                    if (gallery.getVisibility() == View.VISIBLE) {
                        silentUpdateImageSwitcher(position);
                    }
                } else {
                    // Example: the first selection after setup only sets the flag, and the second
                    // and every later selection call hideControls.
                    if (shouldHideControls) {
                        hideControls();
                    } else {
                        shouldHideControls = true;
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        gallery.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is reported. Returning false leaves the event to the
                // gallery, so paging and clicks still work.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mParentActivity.getContentLayout().onUserTouchStopEvent();
                }
                return false;
            }

        });

        // Must run after the gallery field is assigned, because updateSpacing writes to it.
        updateSpacing();
        imageSwitcher = (ImageSwitcher) findViewById(R.id.animation_switcher);
        SlideShowAnimator animator = ServiceLocator
                .get(SlideShowAnimator.class);
        // The animator receives both views here; silentUpdateImageSwitcher below relies on this
        // init having run.
        animator.init(gallery, imageSwitcher);
    }

    /**
     * synchronized only covers posting the Runnable; the animator update itself runs later on the
     * UI thread.
     */
    public synchronized void silentUpdateImageSwitcher(final int position) {
        if (mParentActivity != null) {
            mParentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SlideShowAnimator animator = ServiceLocator
                            .get(SlideShowAnimator.class);
                    animator.silentUpdateImageSwitcher(position);
                }

            });
        }
    }

    /**
     * Spacing is computed from the display width in pixels. Example: width 1080 gives (1080 - 640)
     * / 2 = 220, while any width of 640 or less gets a fixed 20.
     */
    public void updateSpacing() {
        Display display = ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int screenWidth = display.getWidth();
        if (screenWidth > 640) {
            gallery.setSpacing((screenWidth - 640) / 2);
        } else {
            gallery.setSpacing(20);
        }
    }

    /**
     * Posts to the UI thread so it is safe to call from any thread; it does nothing before init
     * has set the activity.
     */
    public synchronized void toggleControlsViewState() {
        if (mParentActivity != null) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParentActivity.toggleControlsViewState();
                }
            });
        }
    }

    public synchronized void hideControls() {
        if (mParentActivity != null) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParentActivity.hideControls(true);
                }
            });
        }
    }

}
