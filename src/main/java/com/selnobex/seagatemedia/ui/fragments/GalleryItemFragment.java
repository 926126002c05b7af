/*
 * Shows one full-screen gallery page and loads its images only while the page is visible to the
 * user, unloading them when it is hidden or its view is destroyed. setUserVisibleHint and the view
 * lifecycle can arrive in either order, so a visible hint that comes before the view exists sets
 * loadOnCreate and onViewCreated then performs the load. isDataLoaded keeps loadData from loading
 * twice and is cleared whenever images are unloaded. All item details come from the fragment's
 * arguments, and the touch listeners come from the host only when it is a SlideShowActivity.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.library.imagezoom.ImageViewTouch;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.ui.views.SlideShowItemLayout;

/**
 * The Class GalleryItemFragment is fragment responsible for display of one
 * full-screen view in GalleryFragment.
 */
public class GalleryItemFragment extends Fragment {

    /** The slide show item layout. */
    private SlideShowItemLayout mLayout;

    /** Whether the images are loaded. */
    private boolean isDataLoaded;

    /** Whether the data should be loaded once the view is created. */
    private boolean loadOnCreate;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slideshow, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayout = (SlideShowItemLayout) view.findViewById(R.id.slideShowItemLayout);
        if (getArguments() != null) {
            // Video items get no progress bar; the flag comes from the same "gallery_flag_video"
            // argument that loadData passes on to the layout.
            mLayout.setShouldDisplayProgressBar(!getArguments()
                    .getBoolean("gallery_flag_video"));
        }
        // Loads when a visible hint arrived before the view existed, or when the fragment is
        // rebuilt from saved state and nothing is loaded yet.
        if (loadOnCreate || (savedInstanceState != null && !isDataLoaded)) {
            loadData();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The images are unloaded and isDataLoaded is reset, so a later view for this fragment
        // loads them again instead of relying on a stale flag.
        mLayout.unloadImages();
        mLayout = null;
        isDataLoaded = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mLayout != null) {
                loadData();
            } else {
                loadOnCreate = true;
            }
        } else if (isDataLoaded && mLayout != null) {
            isDataLoaded = false;
            mLayout.unloadImages();
        }
    }

    /**
     * Load data to SlideShowItemLayout.
     */
    private synchronized void loadData() {
        // Guards against double loads, since a visible hint and onViewCreated can both reach here
        // for the same view.
        if (!isDataLoaded) {
            boolean isLocalItem = getArguments().getBoolean(
                    "gallery_local_item");
            String thumbLoadUrl = getArguments().getString(
                    "gallery_thumb_load_url");
            String fullLoadUrl = getArguments().getString(
                    "gallery_load_url");
            boolean isVideo = getArguments().getBoolean(
                    "gallery_flag_video");
            String orientation = getArguments().getString(
                    "gallery_orientation");

            // With no view there is nothing to fill, and isDataLoaded stays false so a later call
            // can still load.
            if (mLayout != null) {
                ImageViewTouch.OnImageViewTouchSingleTapListener singleTapListener = null;
                ImageViewTouch.ZoomListener zoomListener = null;
                SlideShowContentLayout.PauseTouchListener pauseTouchListener = null;
                SlideShowItemLayout.LargeImageLoadedCallback onCompleteCallback = null;
                // With any other host all four listeners stay null, so the page shows with no
                // zoom, tap, pause or load-complete callbacks.
                if (getActivity() != null && getActivity() instanceof SlideShowActivity) {
                    zoomListener = ((SlideShowActivity) getActivity())
                            .getZoomListener();
                    pauseTouchListener = ((SlideShowActivity) getActivity())
                            .getPauseTouchListener();
                    singleTapListener = ((SlideShowActivity) getActivity())
                            .getImageViewSingleTapListener();
                    onCompleteCallback = ((SlideShowActivity) getActivity())
                            .getLargeImageLoadedCallback();
                }
                // The flag is set before loadImages starts, so a call that arrives during loading
                // does not start a second load.
                isDataLoaded = true;

                mLayout.loadImages(thumbLoadUrl, fullLoadUrl, isLocalItem,
                        zoomListener, singleTapListener, pauseTouchListener,
                        isVideo, onCompleteCallback, orientation);

            }
        }

    }

}
