/*
 * Builds four TasksFragment instances up front, each with its own transfer type and all sharing
 * one list-change listener. getItem maps positions 0 to 3 to the download, upload, file-operation
 * and auto-upload pages. When TasksActivity reports that multiple tabs are not available, the
 * count is 1, so only the downloads page is shown.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.ui.fragments.TasksFragment;
import com.selnobex.seagatemedia.uicommon.display.TransferType;

public class TasksPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Created together with the adapter; getItem always hands out these same instances.
     */
    private TasksFragment downloadsFragment = new TasksFragment();

    private TasksFragment uploadsFragment = new TasksFragment();

    private TasksFragment fileOperationsFragment = new TasksFragment();

    private TasksFragment autoUploadFragment = new TasksFragment();

    /**
     * The one listener is given to all four fragments, so it hears changes from every page.
     */
    public TasksPagerAdapter(FragmentManager fm, TasksFragment.ListChangeListener listener) {
        super(fm);
        downloadsFragment.setFragmentType(TransferType.DOWNLOAD);
        uploadsFragment.setFragmentType(TransferType.UPLOAD);
        fileOperationsFragment.setFragmentType(TransferType.FILE_OPERATION);
        autoUploadFragment.setFragmentType(TransferType.AUTO_UPLOAD);
        downloadsFragment.setListChangeListener(listener);
        uploadsFragment.setListChangeListener(listener);
        fileOperationsFragment.setListChangeListener(listener);
        autoUploadFragment.setListChangeListener(listener);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return downloadsFragment;
            }
            case 1: {
                return uploadsFragment;
            }
            case 2: {
                return fileOperationsFragment;
            }
            case 3: {
                return autoUploadFragment;
            }
            // Any position outside 0 to 3 falls back to the downloads fragment.
            default: {
                return downloadsFragment;
            }
        }
    }

    @Override
    public int getCount() {
        // With a count of 1, the pager requests only position 0, the downloads fragment.
        return TasksActivity.isMultipleTabsAvailable() ? 4 : 1;
    }
}
