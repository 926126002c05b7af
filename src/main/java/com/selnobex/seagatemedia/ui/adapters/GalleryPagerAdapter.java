/*
 * Feeds a ViewPager with one GalleryItemFragment per FileEntry. Each fragment is built with an
 * argument bundle: the path and a local-path flag, plus a thumbnail URL and orientation for
 * images, or a preview URL and a video flag for videos. Errors while building the arguments are
 * logged, and the fragment is still returned.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.fragments.GalleryItemFragment;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

import java.util.List;
import java.util.logging.Level;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list reference is final. setItems therefore clears and refills this same list, which is
     * the instance given to the constructor, instead of replacing it.
     */
    protected final List<FileEntry> items;

    public GalleryPagerAdapter(FragmentManager fragmentManager, List<FileEntry> items) {
        super(fragmentManager);
        this.items = items;
    }

    public void setItems(List<FileEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        // Tells the pager that count and items changed after the refill.
        notifyDataSetChanged();
    }

    public FileEntry getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        GalleryItemFragment fragment = new GalleryItemFragment();
        try {
            FileEntry item = items.get(position);
            Bundle bundle = new Bundle();
            // Fixed keys that the fragment reads back. Items that are neither ImageFile nor
            // VideoItem get only the local flag and the load URL.
            bundle.putBoolean("gallery_local_item", item.isLocalPath());
            if (item instanceof ImageFile) {
                bundle.putString("gallery_thumb_load_url", ((ImageFile) item).getThumbnailUrl());
                bundle.putString("gallery_orientation", ((ImageFile) item).getOrientation());
            } else if (item instanceof VideoItem) {
                bundle.putString("gallery_thumb_load_url", ((VideoItem) item).getPreviewUrl());
                bundle.putBoolean("gallery_flag_video", true);
            }
            bundle.putString("gallery_load_url", item.getPath());
            fragment.setArguments(bundle);
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        } catch (OutOfMemoryError oom) {
            System.gc();
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, oom);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
