/*
 * Base for playback handlers that can play entries at once or offer to queue them. Subclasses
 * implement playItem and playItems. queue and queueMultiple play nothing themselves; they open a
 * QueueDialog whose bundle carries either one item or a list with its start item and custom-list
 * flag. refreshData asks uiStateController to refresh, and subclasses call it before acting.
 */
package com.selnobex.seagatemedia.ui.playback.actions;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.ui.actions.ActionHandler;
import com.selnobex.seagatemedia.ui.dialogs.QueueDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public abstract class QueueAction<T extends FileEntry> extends ActionHandler<T> {

    public QueueAction(DataFragment fragment) {
        super(fragment);
    }

    public QueueAction(Activity activity) {
        super(activity);
    }

    public abstract void playItem(T item, PlaybackAction action);

    public abstract void playItems(List<T> items, T startItem, boolean isCheckedItem, PlaybackAction action);

    /**
     * Asks whether to play the item or add it to the queue.
     */
    public void queue(T item) {
        showQueueDialog(true, null, item, false);
    }

    /**
     * Asks whether to play the items, from startItem on, or add them to the queue.
     */
    public void queueMultiple(List<T> items, T startItem, boolean isCheckedItem) {
        showQueueDialog(false, items, startItem, isCheckedItem);
    }

    /**
     * isSingleItem picks the keys to fill: a single call stores startItem under key_item and
     * ignores items, while a list call stores null there plus a copy of the items, isCheckedItem
     * and startItem.
     */
    protected void showQueueDialog(boolean isSingleItem, List<T> items, T startItem,
                                   boolean isCheckedItem) {
        QueueDialog dialog = QueueDialog.newInstance(fragment, R.string.add_to_queue,
                R.string.play, R.string.play_or_add_to_queue);
        // Copying keeps the arguments that newInstance already set.
        Bundle args = new Bundle(dialog.getArguments());
        args.putSerializable("key_item", isSingleItem ? startItem : null);
        if (!isSingleItem) {
            // The ArrayList copy makes the list serializable into the bundle.
            args.putSerializable("key_items", new ArrayList<T>(items));
            args.putBoolean("key_is_custom_list", isCheckedItem);
            args.putSerializable("key_start_item", startItem);
        }
        dialog.setArguments(args);
        // The fragment must be attached to an activity to reach its fragment manager.
        dialog.show(fragment.getActivity().getSupportFragmentManager(), QueueDialog.TAG);
        TrackerHolder trackerInstance = ServiceLocator.get(TrackerHolder.class);
        // Every dialog sends this hit, with the fixed dimension value "Cast Receiver".
        trackerInstance.getPrimaryTracker().send(new HitBuilders.EventBuilder()
                .setCustomDimension(CustomDimension.CAST_DEVICE_NAME.getValue(), "Cast Receiver").build());

    }

    protected void refreshData() {
        ServiceLocator.get(BusinessManager.class).uiStateController.refresh();
    }
}
