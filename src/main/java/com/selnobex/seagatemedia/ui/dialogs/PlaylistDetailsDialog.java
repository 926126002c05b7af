/*
 * Asks for a playlist or slideshow name, validates it as it is typed, and passes it on when the
 * user confirms. newInstance stores the name, type and labels in the arguments. onCreateView
 * merges those with restored state and builds the views. onStart applies the hint, filters and
 * text watcher. If setSelectedItems was called, confirming posts an items-selected UI event that
 * creates a playlist from those items. Otherwise it calls the host activity's Listener with the
 * name and the playlist set through setPlaylist. The name typed so far is kept in playlistName, so
 * it survives the save and restore through BundleUtils.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.model.Displayable;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.List;

/**
 * Dialog with an input field for the playlist name.
 */
public class PlaylistDetailsDialog extends BaseDialogFragment {

    public static final String TAG = "PlaylistDetailsDialog";

    private EditText nameEditText;
    private Listener listener;

    /**
     * These annotated fields are the state written by putAnnotatedFields in onSaveInstanceState
     * and read back by restoreAnnotatedFields in onCreateView.
     */
    @RuntimeMarker
    private String playlistName;
    @RuntimeMarker
    private Displayable playlist;
    @RuntimeMarker
    private boolean nameAlreadyExists;
    @RuntimeMarker
    private boolean photoPlaylist;
    @RuntimeMarker
    private List<FileEntry> selectedItems;
    @RuntimeMarker
    private ContentListType playlistType;

    /**
     * isPhoto picks both the list type and the title, for example PHOTO_PLAYLISTS with the
     * new-slideshow title.
     */
    public static PlaylistDetailsDialog newInstance(String name, boolean nameExists, boolean isPhoto,
                                                    Context context) {
        PlaylistDetailsDialog dialog = new PlaylistDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("playlistName", name);
        bundle.putSerializable("mType", isPhoto ? ContentListType.PHOTO_PLAYLISTS :
                ContentListType.MUSIC_PLAYLISTS);
        bundle.putBoolean("key_name_already_exists", nameExists);
        bundle.putBoolean("photo_playlist_dialog", isPhoto);
        bundle.putString("key_dialog_title",
                context.getString(isPhoto ? R.string.new_slideshow_title : R.string.new_playlist_title));
        bundle.putString("key_dialog_affirmative_action",
                context.getString(R.string.ok));
        bundle.putString("key_dialog_dismissive_action",
                context.getString(R.string.cancel));
        bundle.putBoolean("key_add_dialog_dismissive_action", true);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        BundleUtils.restoreAnnotatedFields(this, savedBundle);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A name restored from saved state, which may already hold the user's edits, takes
            // priority over the initial name in the arguments.
            if (TextUtils.isEmpty(this.playlistName)) {
                this.playlistName = bundle.getString("playlistName");
            }
            this.playlistType = (ContentListType) bundle.getSerializable("mType");
            this.nameAlreadyExists = getArguments().getBoolean("key_name_already_exists", false);
            this.photoPlaylist = bundle.getBoolean("photo_playlist_dialog", false);
        }
        // Asks for the keyboard to be shown when the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View view = super.onCreateView(inflater, container, savedBundle);
        View contentView = inflater.inflate(R.layout.playlist_details_dialog, null);

        initViews(contentView);

        this.contentView.addView(contentView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        nameEditText.setHint(getNameHintResId());
        nameEditText.requestFocus();
        // OK starts enabled only when the field already has text; the text watcher updates it from
        // then on.
        this.affirmativeButton.setEnabled(nameEditText.getText().length() > 0);
        configureNameInput();
        // The keyboard is shown explicitly only when a name is prefilled.
        if(!TextUtils.isEmpty(this.playlistName)) {
            DialogUtils.showSoftInput(getActivity(), nameEditText);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener; attaching to any other activity fails right
        // away.
        if (!(activity instanceof Listener)) {
            throw new ClassCastException("MainActivity must implement PlaylistDetailsDialogListener");
        }
        this.listener = (Listener) activity;
    }


    /**
     * A slideshow dialog uses slideshow strings and any other uses playlist strings; getTitleResId
     * is applied only when renaming an existing playlist.
     */
    protected int getNameHintResId() {
        return this.photoPlaylist ? R.string.slideshow_name_hint : R.string.playlist_name_hint;
    }

    protected int getTitleResId() {
        return this.photoPlaylist ? R.string.rename_slideshow_title : R.string.rename_playlist_title;
    }

    private void initViews(View contentView) {
        nameEditText = (EditText) contentView.findViewById(R.id.dialogPlaylistName);
        if(!TextUtils.isEmpty(this.playlistName)) {
            nameEditText.setText(this.playlistName);
        }
        // configureNameInput runs later in onStart and replaces this title with the rename title
        // whenever a playlist is set.
        if (nameAlreadyExists) {
            titleView.setText(R.string.duplicate_list_title);
        }
        this.affirmativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && nameEditText != null) {
                    // Both the selected items and the list type are needed to build the
                    // create-playlist event; without them the name goes to the listener.
                    if (selectedItems != null && playlistType != null) {
                        DocumentLists<FileEntry> selectedDocuments = new DocumentLists<>();
                        selectedDocuments.setItems(selectedItems);
                        Bundle eventArgs = new Bundle();
                        eventArgs.putInt(getString(R.string.param_current_data_type),
                                playlistType.ordinal());
                        eventArgs.putInt(getString(R.string.param_selected_action_for_items),
                                ItemAction.CREATE_PLAYLIST.ordinal());
                        eventArgs.putSerializable(getString(R.string.param_selected_items_for_action),
                                selectedDocuments);
                        eventArgs.putString(getString(R.string.param_new_filename), nameEditText.getText().toString());
                        BaseActivity.getCurrentScreen().dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, eventArgs);
                    } else {
                        // playlist is null unless setPlaylist was called before confirming.
                        listener.onChangesSaved(nameEditText.getText().toString(), playlist);
                    }
                }
                DialogUtils.hideSoftInput(getActivity(), nameEditText);
                dismiss();
            }
        });
    }

    public void setPlaylist(Displayable playlist) {
        this.playlist = playlist;
    }


    public void setSelectedItems(List<FileEntry> selectedItems) {
        this.selectedItems = selectedItems;
    }

    private void configureNameInput() {
        nameEditText.setText(playlistName);
        // The whole name is selected, so typing replaces it instead of adding to it.
        nameEditText.selectAll();
        nameEditText.requestFocus(View.FOCUS_DOWN);

        if (titleView != null && playlist != null) {
            titleView.setText(getTitleResId());
        }

        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The validity check looks at the whole inserted text, not at character i, so the
                // loop decides on its first pass. Invalid input shows the first inserted character
                // in the error.
                for (int i = start; i < end; i++) {
                    if (!DialogUtils.isValidFileName(source.toString(), dest.toString())) {
                        if (nameEditText != null) {
                            nameEditText.setError(
                                    String.format(getResources()
                                            .getString(R.string.rename_invalid_char), source.charAt(i)));
                        }
                        // Returning "" throws away the whole insertion, while null at the end
                        // accepts it unchanged.
                        return "";
                    } else {
                        nameEditText.setError(null);
                    }

                }
                return null;
            }
        };
        // Names are capped at 127 characters; this filter runs after the character filter.
        InputFilter lengthFilter = new InputFilter.LengthFilter(127);
        nameEditText.setFilters(new InputFilter[]{charFilter, lengthFilter});

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (getDialog() != null) {
                    String newPlaylistName = charSequence.length() > 0 ? charSequence.toString() : "";
                    // OK is enabled only for a non-empty, valid name that differs from the current
                    // playlist label while ignoring case. Renaming "Road Trip" to "road trip"
                    // therefore leaves it disabled.
                    if (charSequence.length() > 0 && !newPlaylistName.equalsIgnoreCase(
                            playlist != null ? playlist.getLabel() : "")) {
                        if (nameEditText != null && !TextUtils.isEmpty(nameEditText.getText())
                                && DialogUtils.isValidFileName(nameEditText.getText().toString())) {
                            if (affirmativeButton != null) {
                                affirmativeButton.setEnabled(true);
                            }
                        } else {
                            if (affirmativeButton != null) {
                                affirmativeButton.setEnabled(false);
                            }
                        }
                    } else {
                        if (affirmativeButton != null) {
                            affirmativeButton.setEnabled(false);
                        }
                    }
                    // Keeps the typed name in the annotated field, so it is saved and wins over
                    // the argument name after a restore.
                    playlistName = nameEditText.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the annotated fields after the base state, so onCreateView can restore the name,
        // type and selections.
        BundleUtils.putAnnotatedFields(this, outState);
    }

    /**
     * Implemented by the host activity; it receives the entered name and the playlist being
     * renamed, or null.
     */
    public interface Listener {
        void onChangesSaved(String name, Displayable folder);
    }
}
