/*
 * Runs user file actions by getting an operation object from OperationFactory, configuring it from
 * the caller's arguments and calling execute. While a scan is below 100 percent, executeAction
 * refuses actions whose operation needs a destination. Otherwise it drops items whose transfer
 * task is still active, then sets names, playlist details or share items according to the types
 * the operation implements. Feedback is shown as long Toasts posted to the main looper. The last
 * operation built stays in currentView, and hasBlockedItems is shared with a posted Runnable.
 */
package com.selnobex.seagatemedia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.actions.CreateFolderOperation;
import com.selnobex.seagatemedia.ui.actions.CreatePlaylistTask;
import com.selnobex.seagatemedia.ui.actions.FileOperation;
import com.selnobex.seagatemedia.ui.actions.NameCallback;
import com.selnobex.seagatemedia.ui.actions.OperationFactory;
import com.selnobex.seagatemedia.ui.actions.PlaylistUpdater;
import com.selnobex.seagatemedia.ui.actions.RenameAction;
import com.selnobex.seagatemedia.ui.actions.ShareAction;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.Collection2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.FileItem;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ActionExecutor {
    private BusinessManager business;

    /**
     * The most recently built operation; each createFolder or executeAction call replaces it.
     */
    private FileOperation currentView;

    /**
     * Set during filtering when any item has an active task, and read again later inside the
     * posted Runnable rather than captured as a value.
     */
    private boolean hasBlockedItems;

    public ActionExecutor(BusinessManager manager) {
        business = manager;
    }

    /**
     * Builds a CREATE_FOLDER operation with no list type, and only when it is a
     * CreateFolderOperation passes the path parts and local flag and executes it; returns true
     * whether or not anything ran.
     */
    public boolean createFolder(List<String> pathParts, boolean isLocal) {
        currentView = OperationFactory.createOperation(ItemAction.CREATE_FOLDER, null);

        if (currentView instanceof CreateFolderOperation) {
            ((CreateFolderOperation) currentView).setFolders(pathParts, isLocal);
            currentView.execute();
        }
        return true;
    }

    public boolean executeAction(DocumentLists<FileEntry> source, ItemAction action, String name, String path,
                                 ContentListType type, SortOrder mode, ContentArguments context) {

        currentView = OperationFactory.createOperation(action, type);
        boolean success = false;

        ScannerStatusDetails status = ServiceLocator
                .get(BusinessManager.class).appState.getScanStatus();
        // A null status counts as not scanning; progress 99 counts as scanning and blocks, 100
        // allows.
        boolean isScanning = status != null && status.getProgress() < 100;
        // Only operations that require a destination are held back during a scan; the user sees
        // option_not_available and the method returns false.
        if (currentView != null && action != null && isScanning
                && currentView.requiresDestination()) {
            // Toasts are shown on a looper thread, so each message is posted to the main looper
            // instead of being shown from the calling thread.
            if (Looper.getMainLooper() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                ServiceLocator
                                        .get(SMApplication.class)
                                        .getApplicationContext(),
                                R.string.option_not_available,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (currentView != null && action != null) {
            // An empty source goes to the else branch below, which shows no_items_supported for
            // PLAY and a generic error message for any other action, returning false.
            if (source.getItems().size() > 0) {
                try {
                    List<FileEntry> filtered = new ArrayList<FileEntry>();
                    hasBlockedItems = false;

                    // Items that already have a running task are skipped
                    for (FileEntry entry : source.getItems()) {
                        // Each entry is checked on its own: a list of three with one busy entry
                        // gives a filtered list of two and sets hasBlockedItems.
                        if (business.transferManager
                                .isTaskActive(entry)) {
                            hasBlockedItems = true;
                        } else {
                            filtered.add(entry);
                        }
                    }
                    // Final so the Runnable can capture it; with items present it is true only
                    // when every entry had an active task.
                    final boolean allBlocked = filtered.size() == 0;
                    // The blocking message appears when some or all items are busy; the operation
                    // still runs on the remaining items unless none are left.
                    if (allBlocked || hasBlockedItems) {
                        if (Looper.getMainLooper() != null) {
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context ctx = ServiceLocator
                                                    .get(SMApplication.class)
                                                    .getApplicationContext();
                                            Toast.makeText(
                                                    ctx,
                                                    R.string.blocking_operation_in_progress,
                                                    Toast.LENGTH_LONG).show();
                                            if (allBlocked && !hasBlockedItems) {
                                                Toast.makeText(
                                                        ctx,
                                                        R.string.messageHolder_player_alert_error_dialog_message,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    });
                        }
                    }
                    // Nothing left to act on, so return false before the operation receives items
                    // or executes.
                    if (allBlocked) {
                        return false;
                    }
                    currentView.setItems(filtered);

                    // Name setters apply only to background operations: name goes to
                    // NameCallback.onNameChosen, while path becomes the name for the ui.actions
                    // ItemAction type (not the ItemAction enum used as action) and for
                    // RenameAction, and the playlist name for CreatePlaylistTask, created
                    // non-public with the current list type.
                    if (currentView.runsInBackground()) {
                        if (currentView instanceof NameCallback) {
                            ((NameCallback) currentView)
                                    .onNameChosen(name);
                        }
                        if (currentView instanceof com.selnobex.seagatemedia.ui.actions.ItemAction) {
                            ((com.selnobex.seagatemedia.ui.actions.ItemAction) currentView)
                                    .setName(path);
                        }
                        if (currentView instanceof RenameAction) {
                            ((RenameAction) currentView).setName(path);
                        }

                        if (currentView instanceof CreatePlaylistTask) {
                            ((CreatePlaylistTask) currentView).setPlaylistName(path);
                            ((CreatePlaylistTask) currentView).setPlaylistType(type);
                            ((CreatePlaylistTask) currentView).setIsPublic(false);
                        }
                    }

                    // Playlist operations take the source's async items, not the filtered list, as
                    // their playlists, and mode is passed to setListener.
                    if (currentView instanceof PlaylistUpdater) {
                        // Any action other than these three cases leaves the PlaylistUpdater
                        // without playlist settings.
                        switch (action) {
                            case ADD_TO_PLAYLIST:
                                ((PlaylistUpdater) currentView).setOperation(action);
                                ((PlaylistUpdater) currentView).setPlaylists(source.getAsyncItems());
                                ((PlaylistUpdater) currentView).setSourceType(type);
                                ((PlaylistUpdater) currentView).setListener(mode);

                                break;
                            case DELETE:
                                ((PlaylistUpdater) currentView).setOperation(action);
                                ((PlaylistUpdater) currentView).setPlaylists(source.getAsyncItems());
                                // The list type is inferred from the first async item: a FileItem
                                // gives MUSIC_PLAYLISTS, a Collection2 gives PHOTO_PLAYLISTS, and
                                // anything else keeps the caller's type; an empty async list makes
                                // get(0) throw, which the catch below reports.
                                if (source.getAsyncItems().get(0) instanceof FileItem) {
                                    type = ContentListType.MUSIC_PLAYLISTS;
                                } else if (source.getAsyncItems().get(0) instanceof Collection2) {
                                    type = ContentListType.PHOTO_PLAYLISTS;
                                }
                                ((PlaylistUpdater) currentView).setSourceType(type);
                                ((PlaylistUpdater) currentView).setListener(mode);
                                ((PlaylistUpdater) currentView).setCacheArgs(context);
                                break;
                            case REORDER_PLAYLIST:
                                ((PlaylistUpdater) currentView).setOperation(action);
                                ((PlaylistUpdater) currentView).setPlaylists(source.getAsyncItems());
                                ((PlaylistUpdater) currentView).setSourceType(type);
                                ((PlaylistUpdater) currentView).setListener(mode);
                                ((PlaylistUpdater) currentView).setCacheArgs(context);
                                break;
                        }
                    }

                    // Shares receive the filtered list a second time, through setItemsToShare.
                    if (currentView instanceof ShareAction) {
                        ((ShareAction) currentView).setItemsToShare(filtered);
                    }

                    // Runs only after all configuration; success becomes true only when execute
                    // returns without throwing.
                    currentView.execute();
                    success = true;
                } catch (Exception e) {
                    AppLogger.getInstance().logThrowableWithStack(Level.INFO, e);
                    if (Looper.getMainLooper() != null) {
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                ServiceLocator
                                                        .get(SMApplication.class)
                                                        .getApplicationContext(),
                                                R.string.turn_pass_on_unsuccessful_message,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
            } else {
                if (Looper.getMainLooper() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Context ctx = ServiceLocator
                                    .get(SMApplication.class)
                                    .getApplicationContext();
                            if (action == ItemAction.PLAY) {
                                Toast.makeText(ctx, R.string.no_items_supported,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(
                                        ctx,
                                        R.string.messageHolder_player_alert_error_dialog_message,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
        return success;
    }
}
