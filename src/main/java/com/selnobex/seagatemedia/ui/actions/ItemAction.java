/*
 * Base class for file operations on one selected item: getItem takes the single entry from the
 * inherited selectedItems list, and subclasses read the target text from name. showToast builds a
 * message from a resource and two names, then posts a long toast to the current screen's UI
 * thread, so background work can call it.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.widget.Toast;

import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.display.FileOperationMessage;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

/**
 * Base class for actions on a single item.
 */
public abstract class ItemAction extends FileOperation {

    /**
     * Caches the last entry that getItem saw as the sole selection.
     */
    private FileEntry item;
    protected String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * With exactly one selected entry, the cache is refreshed from it; otherwise the previously
     * cached entry is returned, which is null until a single selection has been seen.
     */
    public FileEntry getItem() {
        if (selectedItems.size() == 1)
            item = selectedItems.get(0);
        return item;
    }

    public void showToast(final FileOperationMessage messageType, final String name1, final String name2) {

        // With no current screen the toast is dropped.
        final Activity activity = BaseActivity.getCurrentScreen();
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null names become empty strings so String.format doesn't insert the text
                    // "null".
                    String value1 = name1 != null ? name1 : "";
                    String value2 = name2 != null ? name2 : "";
                    String message = String.format(activity.getResources().getString(
                            messageType.getMessageResId()), value1, value2);
                    Toast.makeText(activity, message,
                                    Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    /**
     * Item actions declare themselves as background operations.
     */
    @Override
    public boolean runsInBackground() {
        return true;
    }
}
