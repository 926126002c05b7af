/*
 * Asks the user to confirm deleting a number of items and tells the host activity when they agree.
 * The caller creates the dialog with newInstance, sets the count with setItemCount, then shows it.
 * onCreateView picks the singular or plural message for that count and wires both buttons. The
 * count is kept across recreation through the saved state. The host activity must implement
 * DeleteDialogListener, and onAttach enforces this.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class DeletePermissionDialog extends BaseDialogFragment {

    public static final String TAG = DeletePermissionDialog.class
                    .getSimpleName();

    /**
     * Holds the number of items to delete, which is 0 until setItemCount is called. It is not
     * stored in the arguments, so it survives recreation only through onSaveInstanceState.
     */
    private int itemCount;

    /**
     * Creates a new instance of DeleteDialog.
     *
     * Sets the title, the affirmative action string and the dismissive action
     * string.
     *
     * @param title
     *            String
     * @param dismissiveAction
     *            String
     * @param affirmativeAction
     *            String
     * */
    public static DeletePermissionDialog newInstance(String title,
                    String dismissiveAction, String affirmativeAction) {
        DeletePermissionDialog frag = new DeletePermissionDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_dismissive_action", dismissiveAction);
        args.putString("key_dialog_affirmative_action", affirmativeAction);
        frag.setArguments(args);

        return frag;
    }

    /**
     *
     * Callback invoked when the user confirms the deletion.
     *
     * */
    public interface DeleteDialogListener {
        public void onDeleteConfirmed();
    }

    /** Listener notified when the deletion is confirmed. */
    public DeleteDialogListener listener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        if (!(activity instanceof DeleteDialogListener)) {
            // Throwing here fails as soon as the dialog attaches to a host that cannot receive the
            // confirmation, rather than later at the click.
            throw new ClassCastException("MainActivity must implement DeleteDialogListener");
        }
        listener = (DeleteDialogListener) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "items_restored" and read back in onCreateView.
        outState.putInt("items_restored", itemCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                    final Bundle savedInstanceState) {
        // Inflates the view
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // Make title visible
        titleView.setVisibility(View.VISIBLE);

        // Initialise view
        TextView messageView = (TextView) inflater.inflate(
                        R.layout.dialog_content_text_view, container);

        // The saved value replaces the count only when the fragment is recreated; on first
        // creation the value from setItemCount is used.
        if (savedInstanceState != null) {
            itemCount = savedInstanceState.getInt("items_restored");
        }

        // A count of exactly 1 uses the singular text with "1". Every other count, 0 included,
        // uses the plural text; for example, 3 fills it with "3".
        if (itemCount == 1) {
            messageView.setText(String.format(
                    getResources().getString(
                                    R.string.delete_confirmation_message_single),
                    String.valueOf(1)));
        } else {
            messageView.setText(String.format(
                    getResources().getString(
                                    R.string.delete_confirmation_message_multiple),
                    String.valueOf(itemCount)));
        }

        contentView.addView(messageView);

        // Affirmative action executed if button is clicked
        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The host is told before the dialog closes, while the dialog is still attached.
                listener.onDeleteConfirmed();

                DeletePermissionDialog.this.dismiss();
            }
        });

        // The dismissive button only closes the dialog and never calls the listener.
        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeletePermissionDialog.this.dismiss();
            }
        });

        return v;
    }

    /**
     * Call this before the dialog's view is created, since onCreateView builds the message from
     * the count only once.
     */
    public void setItemCount(int count) {
        this.itemCount = count;
    }

}
