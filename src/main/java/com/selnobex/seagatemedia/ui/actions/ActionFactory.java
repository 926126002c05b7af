/*
 * Chooses which handler opens or plays a file entry. Each non-remote create method first runs
 * validateSelection, which takes either the given target or the fragment's current selection. It
 * shows a toast and rejects the selection when types are mixed, when folders and other entries
 * clash, or when every item is busy in a transfer. Only then is the first entry's runtime class
 * mapped to a handler. The remote variants skip that check and return a slide-show handler
 * directly, and createCastAction picks between cast and local video playback.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.TransferManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.ui.playback.actions.CastSlideShowAction;
import com.selnobex.seagatemedia.ui.playback.actions.MusicPlaybackHandler;
import com.selnobex.seagatemedia.ui.playback.actions.QueueAction;
import com.selnobex.seagatemedia.ui.playback.actions.VideoPlaybackHandler;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.Collection2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.FileItem;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory used to create proper handler to open or initiate playback of the file.
 *
 */
public class ActionFactory {

    /**
     * Create proper opener action depending on the selection
     * or null if there is no suitable action.
     *
     * @param fragment - current fragment that contains needed files.
     * @param target   - target file.
     * @return proper handler or null if there is no suitable action.
     */
    @SuppressWarnings("unchecked")
    public static ActionHandler createAction(DataFragment fragment, FileEntry target) {
        // validateSelection fills selectedItems, and an empty selection also yields false, so the
        // early return comes before get(0) could fail.
        List<FileEntry> selectedItems = new ArrayList<>();
        if (!validateSelection(selectedItems, new ArrayList<>(), fragment, target)) {
            return null;
        }
        // Mixed types were rejected above, so the first entry's class stands for the whole
        // selection. The checks run in order and the first match wins, so if one of these types
        // extends another the earlier branch takes it; an entry of none of these types gets null.
        FileEntry entry = selectedItems.get(0);
        if (entry instanceof VideoItem) {

            return new VideoPlayAction2(fragment);
        } else if (entry instanceof ImageFile) {
            return new VideoPlayAction(fragment);
        } else if (entry instanceof AudioFile) {
            return new AudioFileAction(fragment);
        } else if (entry instanceof FileItem) {
            return new MusicPlayAction(fragment);
        } else if (entry instanceof Collection2) {
            return new PhotoSlideShowAction(fragment);
        } else if (entry instanceof CloudDocument) {
            return new DocumentOpener(fragment);
        } else if (entry instanceof HtmlItem) {
            return new OpenItemAction(fragment);
        } else {
            return null;
        }
    }

    /**
     * Runs the same check as createAction but maps to the queue-based playback handlers: video,
     * audio and image entries each get one, and any other type gets null.
     */
    @SuppressWarnings("unchecked")
    public static QueueAction createPlayerAction(DataFragment fragment, FileEntry target) {
        List<FileEntry> selectedItems = new ArrayList<>();
        if (!validateSelection(selectedItems, new ArrayList<>(), fragment, target)) {
            return null;
        }
        FileEntry entry = selectedItems.get(0);
        if (entry instanceof VideoItem) {
            return new VideoPlaybackHandler(fragment);
        } else if (entry instanceof AudioFile) {
            return new MusicPlaybackHandler(fragment);
        } else if (entry instanceof ImageFile) {
            return new CastSlideShowAction(fragment);
        }
        return null;
    }

    /**
     * When remote, no selection check is made and the target is ignored.
     */
    public static ActionHandler createActionOrRemote(DataFragment fragment, FileEntry target, boolean isRemote) {
        if (isRemote) {
            return new SlideShowAction(fragment);
        } else {
            return createAction(fragment, target);
        }
    }

    public static QueueAction createPlayerActionOrRemote(DataFragment fragment, FileEntry target, boolean isRemote) {
        if (isRemote) {
            // Qualified by package because the simple name SlideShowAction resolves to the class
            // in this package, which createActionOrRemote returns as an ActionHandler.
            return new com.selnobex.seagatemedia.ui.playback.actions.SlideShowAction(fragment);
        } else {
            return createPlayerAction(fragment, target);
        }
    }

    /**
     * Create handler for proper video playback method depending on state of cast and local file.
     *
     * @param activity - from which action is initiated.
     * @return proper videoplayer.
     */
    public static ActionHandler createCastAction(Activity activity, FileEntry target) {
        // Only video entries get a handler. Casting is used only when a cast session is connected
        // and the file is not on a local path; otherwise the local video player is returned.
        if (target != null && target instanceof VideoItem) {
            if (CastLaunchManager.getInstance().isConnected() && !target.isLocalPath()) {
                return new VideoPlaybackHandler(activity);
            } else {
                return new VideoPlayAction2(activity);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true when the selection can be handed to a handler, with toasts explaining any
     * rejection. Reassigning entriesInSelectedFolders below changes only the local variable, so
     * the caller's list is never filled.
     */
    private static boolean validateSelection(List<FileEntry> selectedItems, List<FileEntry> entriesInSelectedFolders, DataFragment fragment, FileEntry target) {
        int notSubmissived = 0;
        boolean result = true;
        SMApplication application = ServiceLocator.get(SMApplication.class);
        Context context1 = application.getApplicationContext();
        // An explicit target is the whole selection and the folder list stays empty, so none of
        // the four folder branches can fire. Without a target, the data view receives
        // selectedItems and returns the list that the folder checks examine.
        if (target != null) {
            selectedItems.add(target);
        } else {
            entriesInSelectedFolders = fragment.getDataView().getSelectedItemsOfType(TypeMarker.class, selectedItems);
        }
        //selection should not contain mixed types since they require
        //different handlers
        if (ActionFactory.hasMixedTypes(selectedItems)) {
            Toast.makeText(context1, context1.getString(R.string.actions_play_mixed_content), Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            //if there is a mixed selection of folders and other items let user know
            if (entriesInSelectedFolders.size() > 0 && ActionFactory.containsFolder(entriesInSelectedFolders) &&
                    selectedItems.size() > 0) {
                Toast.makeText(context1, String.format(context1.getString(R.string.actions_play_folders_excluded),
                        selectedItems.size()), Toast.LENGTH_SHORT).show();
            } else if (entriesInSelectedFolders.size() > 0 && !ActionFactory.containsFolder(entriesInSelectedFolders) &&
                    selectedItems.size() > 0) {
                // The remaining three cases reject the selection: other non-folder entries beside
                // playable items count as mixed content, folders alone mean nothing is playable,
                // and non-folder entries alone mean the item cannot be played.
                Toast.makeText(context1, context1.getString(R.string.actions_play_mixed_content), Toast.LENGTH_SHORT).show();
                return false;
            } else if (entriesInSelectedFolders.size() > 0 && ActionFactory.containsFolder(entriesInSelectedFolders) &&
                    selectedItems.size() == 0) {
                Toast.makeText(context1, context1.getString(R.string.actions_play_nothing_playable), Toast.LENGTH_SHORT).show();
                return false;
            } else if (entriesInSelectedFolders.size() > 0 && !ActionFactory.containsFolder(entriesInSelectedFolders) &&
                    selectedItems.size() == 0) {
                Toast.makeText(context1, context1.getString(R.string.actions_play_item_not_playable), Toast.LENGTH_SHORT).show();
                return false;
            }
            // An entry counts as busy when the transfer manager has an active task for it and its
            // holder is a BatchFile whose action is anything but COPY_FILES_AND_FOLDERS. Only the
            // size of tmpList affects the result.
            List<FileEntry> tmpList = new ArrayList<>();
            TransferManager transferManager = ServiceLocator.get(BusinessManager.class).transferManager;
            for (FileEntry entry : selectedItems) {
                TaskHolder holder = entry.getTaskHolder();
                boolean isInTransfer = transferManager.isTaskActive(entry) &&
                        holder instanceof BatchFile &&
                        ((BatchFile) holder).getBatchAction() !=
                                BatchFile.BatchAction.COPY_FILES_AND_FOLDERS;

                if (isInTransfer) {
                    ++notSubmissived;
                } else {
                    tmpList.add(entry);
                }
            }
            // Example: three selected entries with one busy leave two in tmpList, so result stays
            // true and notSubmissived is 1. If all three are busy, result becomes false.
            if (tmpList.size() == 0) {//all files are in transfer
                result = false;
            }

            if (!result || notSubmissived > 0) {
                // A rejected selection, including an empty one, gets two long toasts. An accepted
                // selection with some busy entries gets only the blocking-operation toast.
                if (!result) {
                    Toast.makeText(context1, R.string.blocking_operation_in_progress, Toast.LENGTH_LONG).show();
                    Toast.makeText(context1, R.string.messageHolder_player_alert_error_dialog_message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context1, R.string.blocking_operation_in_progress, Toast.LENGTH_LONG).show();
                }
            }
        }
        return result;
    }

    /**
     * Check if all items are of the same class.
     *
     * @param items - items to check.
     */
    public static boolean hasMixedTypes(List<FileEntry> items) {
        // Compares the exact runtime classes of neighbouring entries, so a subclass counts as a
        // different type; because class equality is transitive, matching neighbours mean all
        // entries match. For [A, A, B] the pair at index 1 differs and true is returned; empty and
        // one-item lists give false.
        boolean result = false;
        for (int i = 0; i < items.size(); i++) {
            if (i + 1 < items.size()) {
                if (!items.get(i).getClass().equals(items.get(i + 1).getClass())) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true at the first directory; an empty list gives false.
     */
    private static boolean containsFolder(List<FileEntry> items) {
        boolean result = false;
        for (FileEntry entry : items) {
            if (entry.isDirectory()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
