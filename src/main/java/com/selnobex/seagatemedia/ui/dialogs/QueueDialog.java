/*
 * Asks whether a file or a list should be queued or played now, and starts the chosen playback
 * action. newInstance records the target fragment and stores the title, button labels and message
 * resource in the arguments. onStart reads the item, start item, item list and custom-list flag
 * from the arguments. It then sets up both buttons, which build a QueueAction through
 * ActionFactory for the shared dataFragment and close the dialog.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.ui.actions.ActionFactory;
import com.selnobex.seagatemedia.ui.playback.actions.QueueAction;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;

import java.util.ArrayList;

public class QueueDialog extends BaseDialogFragment {
    public final static String TAG = "QueueDialog";

    private static final String KEY_MESSAGE_RES_ID = "KEY_MESSAGE_RES_ID";

    private TextView messageView;
    /**
     * Static, so one fragment reference is shared by every QueueDialog instance, and the last
     * setFragment call decides which fragment all of them act on.
     */
    private static DataFragment dataFragment;

    /**
     * Create dialog.
     */
    public static QueueDialog newInstance(DataFragment aDataFragment, int dismissible, int affirmatively,
                                         int messageResId) {
        QueueDialog dialog = new QueueDialog();
        dialog.setFragment(aDataFragment);
        Bundle bundle = new Bundle();
        bundle.putString("key_dialog_title",
                aDataFragment.getString(R.string.play));
        // The affirmative label is taken from the resource id passed as dismissible, and the
        // dismissive label from affirmatively.
        bundle.putString("key_dialog_affirmative_action",
                aDataFragment.getString(dismissible));
        bundle.putString("key_dialog_dismissive_action",
                aDataFragment.getString(affirmatively));
        bundle.putInt(KEY_MESSAGE_RES_ID, messageResId);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        View view = super.onCreateView(inflater, container, savedBundle);
        View contentView = inflater.inflate(R.layout.dialog_content_text_view, null);

        this.messageView = (TextView) contentView.findViewById(R.id.dialog_content_text_view);

        this.contentView.addView(contentView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(true);
        Bundle bundle = getArguments();
        // newInstance does not set these keys, so they must already be in the arguments when
        // onStart runs. With no key_item, key_items must hold at least one entry, or get(0) in
        // either button throws.
        final RemoteFile file = (RemoteFile) bundle.getSerializable("key_item");
        final RemoteFile selectedItem = (RemoteFile) bundle.getSerializable("key_start_item");
        final ArrayList<FileEntry> fileEntries =
                (ArrayList<FileEntry>) bundle.getSerializable("key_items");
        final boolean isARadioItem = bundle.getBoolean("key_is_custom_list", false);

        this.messageView.setText(getString(bundle.getInt(KEY_MESSAGE_RES_ID)));
        affirmativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single item with the custom-list flag queues the whole list with that item as
                // the start; a plain item is queued alone.
                if (file != null) {
                    QueueAction action = ActionFactory.createPlayerAction(dataFragment, file);
                    if (isARadioItem) {
                        action.playItems(fileEntries, file, isARadioItem, PlaybackAction.ADD_PLAYLIST_TO_QUEUE);
                    } else {
                        action.playItem(file, PlaybackAction.ADD_TO_QUEUE);
                    }
                } else {
                    // Without a single item, the player action is built from the first entry and
                    // queues the list starting at the selected item.
                    ActionFactory.createPlayerAction(dataFragment, fileEntries.get(0)).
                            playItems(fileEntries, selectedItem, isARadioItem, PlaybackAction.ADD_PLAYLIST_TO_QUEUE);
                }
                dismiss();

            }
        });
        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file != null) {
                    QueueAction action = ActionFactory.createPlayerAction(dataFragment, file);
                    // Playing now goes through the list only for a custom list with more than one
                    // entry; otherwise the single file is played with TRY_TO_PLAY.
                    if (isARadioItem && fileEntries != null && fileEntries.size() > 1) {
                        action.playItems(fileEntries, file, isARadioItem, PlaybackAction.PLAY_PLAYLIST);
                    } else {
                        action.playItem(file, PlaybackAction.TRY_TO_PLAY);
                    }
                } else {
                    ActionFactory.createPlayerAction(dataFragment,
                            fileEntries.get(0))
                            .playItems(fileEntries, selectedItem, isARadioItem,
                                    PlaybackAction.PLAY_PLAYLIST);
                }
                dismiss();
            }
        });

    }

    /**
     * Writes the static field, which affects every existing instance as well.
     */
    public void setFragment(DataFragment fragment) {dataFragment = fragment;}
}
