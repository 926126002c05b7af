/*
 * Holds incoming share intents keyed by a positive id, turns each into transfer items on a
 * background thread, and hands the chosen items to the UI as upload or download selections.
 * storeIntent records an intent and drops any items parsed earlier for that id. processShareIntent
 * then parses the intent once, reuses the cached items on later calls, and publishes them to the
 * UI state controller. saveItems walks the enabled items of an id, downloading shared items and
 * uploading local files while the source is available, and then removes the id and shows a toast.
 * intentsLock guards the pending intents and sessionsLock guards the parsed items; where both are
 * held, intentsLock is taken first.
 */
package com.selnobex.seagatemedia.business.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.data.beans.LocalFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.listing.LocalFileSource;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaTypeResolver;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

public class IncomingShareManager {

    /**
     * Outcome of handling one share: UNABLE_TO_PROCESS is the starting value, DATA_EXTRACTED means
     * items are cached for the id, and SAVE_STARTED means a transfer selection was posted.
     */
    private enum ProcessResult {
        UNABLE_TO_PROCESS, DATA_EXTRACTED, SAVE_STARTED
    }

    /**
     * Parses a share intent into transfer items; only extractItems calls it.
     */
    private ShareIntentResolver extractor;

    /**
     * Guards extractedItems; extractItems and removeExtractedData may take it while intentsLock is
     * already held, never the reverse.
     */
    private final Object sessionsLock = new Object();
    private final Object intentsLock = new Object();

    /**
     * Parsed items per share id, kept until the id is removed, stored again or cleared;
     * extractItems only adds non-empty lists.
     */
    private LinkedHashMap<Long, List<TransferItem>> extractedItems;
    /**
     * Pending share intents by id; getLatestId reads the insertion order to find the most recent
     * one.
     */
    private LinkedHashMap<Long, Intent> pendingIntents;

    public IncomingShareManager() {
        extractor = new ShareIntentResolver();
        extractedItems = new LinkedHashMap<Long, List<TransferItem>>();
        pendingIntents = new LinkedHashMap<Long, Intent>();
    }

    /**
     * Ids of zero or below are ignored, but the empty-state flag is still refreshed. Storing for
     * an id that already has an entry clears its cached items so the next processShareIntent
     * parses the new intent. The id keeps its original place in the LinkedHashMap order.
     */
    public void storeIntent(long id, Intent intent) {
        synchronized (intentsLock) {
            if (id > 0) {
                pendingIntents.put(id, intent);
                removeExtractedData(id);
            }
        }
        updateEmptyState();
    }

    /**
     * Copies the keys and returns the last one, so after storing ids 5 then 9 it returns 9; with
     * nothing pending it returns 0.
     */
    public long getLatestId() {
        synchronized (intentsLock) {
            final List<Long> intentIds = new ArrayList<Long>(pendingIntents.keySet());
            return intentIds.size() > 0 ? intentIds.get(intentIds.size() - 1) : 0;
        }
    }

    /**
     * intentsLock is released before removeExtractedData takes sessionsLock, so this call never
     * holds both locks.
     */
    public void removeIntent(long id) {
        synchronized (intentsLock) {
            pendingIntents.remove(id);
        }
        removeExtractedData(id);
        updateEmptyState();
    }

    private void removeExtractedData(long id) {
        synchronized (sessionsLock) {
            extractedItems.remove(id);
        }
    }

    /** Once connected to a drive, shares waiting for it are offered again. */
    public void checkPendingShares() {
        updateEmptyState();
    }

    public void updateEmptyState() {
        synchronized (intentsLock) {
            // True when no intent is pending; it is passed while intentsLock is still held so the
            // flag matches the map at that moment.
            final boolean empty = pendingIntents.size() > 0 ? false : true;
            final BusinessManager businessManager =
                    ServiceLocator.get(BusinessManager.class);
            businessManager.notificationCenter.updateIncomingShareAvailable(empty);
        }
    }

    /**
     * Called from worker threads, so the toast is posted to the main looper, and the empty-state
     * flag is refreshed after it is shown.
     */
    private void showNotSupportedToast() {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    final SMApplication app =
                            ServiceLocator.get(SMApplication.class);
                    Context context = app.getApplicationContext();
                    Toast.makeText(context,
                            context.getString(R.string.incoming_share_toast_all_not_supported),
                            Toast.LENGTH_LONG).show();
                    updateEmptyState();
                }
            });
        }
    }

    /**
     * processing true shows the "processing all" message and false shows the not-supported
     * message; saveItems passes whether any transfer started.
     */
    private void showShareToast(final boolean processing) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    final SMApplication app =
                            ServiceLocator.get(SMApplication.class);
                    final Context context = app.getApplicationContext();
                    if (processing) {
                        Toast.makeText(context,
                                context.getString(R.string.incoming_share_toast_processing_all),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.incoming_share_toast_all_not_supported),
                                Toast.LENGTH_LONG).show();
                    }
                    updateEmptyState();
                }
            });
        }
    }

    /**
     * Each call starts a new thread. Cached items for the id skip parsing; otherwise the pending
     * intent is parsed while intentsLock is held, so storeIntent and removeIntent wait meanwhile.
     * An exception or a missing intent leaves the result at UNABLE_TO_PROCESS.
     */
    public void processShareIntent(final long id, final Context context) {
        final Thread worker = new Thread(new Runnable() {
            public void run() {
                ProcessResult result = ProcessResult.UNABLE_TO_PROCESS;
                Intent intent = null;
                boolean extracted;

                synchronized (sessionsLock) {
                    extracted =
                            extractedItems.get(id) != null && extractedItems.get(id).size() > 0;
                }

                if (extracted) {
                    result = ProcessResult.DATA_EXTRACTED;
                } else {
                    synchronized (intentsLock) {
                        try {
                            intent = pendingIntents.get(id);
                            if (intent != null) {
                                result = extractItems(id, intent, context);
                            }
                        } catch (Exception e) {
                            AppLogger.getInstance().logWithException(Level.WARNING,
                                    "Incoming Share Manager: error processing share intent id: ", e);
                        }
                    }
                }

                switch (result) {
                    case UNABLE_TO_PROCESS:
                        showNotSupportedToast();
                        // On this path nothing is cached for the id, so the UI receives an empty
                        // list with the shared flag false.
                        publishExtractedItems(id);
                        Answers.getInstance().logCustom(new CustomEvent("Share Target")
                                .putCustomAttribute("Data Extraction State", "Failed"));
                        break;
                    case DATA_EXTRACTED:
                        publishExtractedItems(id);
                        Answers.getInstance().logCustom(new CustomEvent("Share Target")
                                .putCustomAttribute("Data Extraction State", "Success"));
                        break;
                    // Covers SAVE_STARTED, which extraction never returns, so nothing is published
                    // for it.
                    default:
                        break;
                }
            }
        });
        worker.start();
    }

    /**
     * Copies the cached list so the UI gets its own list. The flag is true if any item is shared;
     * for example, one local and one shared item give true, and an unknown id gives an empty list
     * and false.
     */
    private void publishExtractedItems(long id) {
        synchronized (sessionsLock) {
            final List<TransferItem> exportedItems = new ArrayList<TransferItem>();
            boolean extractedData = false;
            final List<TransferItem> extracted = extractedItems.get(id);
            if (extracted != null) {
                for (TransferItem next : extracted) {
                    exportedItems.add(next);
                    if (next.isShared()) {
                        extractedData = true;
                    }
                }
            }
            final BusinessManager businessManager =
                    ServiceLocator.get(BusinessManager.class);
            businessManager.uiStateController.publishItems(exportedItems, extractedData);
        }
    }

    /**
     * Runs with intentsLock held by processShareIntent. Only a non-empty list for a positive id is
     * cached; a null or empty parse, or an id of zero or below, returns UNABLE_TO_PROCESS. The
     * logged session count is the number of ids holding cached items after this one is added.
     */
    private ProcessResult extractItems(long id, Intent intent, Context context) {
        ProcessResult result = ProcessResult.UNABLE_TO_PROCESS;
        final List<TransferItem> items = extractor.parseShareIntent(intent, context);

        if (items != null && items.size() > 0 && id > 0) {
            synchronized (sessionsLock) {
                extractedItems.put(id, items);
                result = ProcessResult.DATA_EXTRACTED;
                Answers.getInstance().logCustom(new CustomEvent("Share Target")
                        .putCustomAttribute("Sessions", MediaUtils2.truncateText(
                                String.valueOf(extractedItems.size()))));
            }
        }
        return result;
    }

    /**
     * Runs on a new thread and holds sessionsLock for the whole loop, so publishing or removing
     * items for any id waits until every transfer is posted. savingItems becomes true once any
     * item's transfer starts.
     */
    public void saveItems(final long id) {
        final Thread worker = new Thread(new Runnable() {
            public void run() {
                boolean savingItems = false;
                try {
                    synchronized (sessionsLock) {
                        final List<TransferItem> extracted = extractedItems.get(id);
                        if (extracted != null) {
                            ProcessResult result;
                            for (TransferItem next : extracted) {
                                // Items the user disabled are skipped and do not count toward
                                // savingItems.
                                if (next.isEnabled()) {
                                    // shared items are downloaded, local ones uploaded
                                    if (next.isShared()) {
                                        result = downloadItem(next);
                                    } else {
                                        result = uploadItem(next);
                                    }
                                    switch (result) {
                                        case SAVE_STARTED:
                                            savingItems = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logWithException(Level.WARNING,
                            "Incoming Share Manager: error processing share intents: ", e);
                } finally {
                    // Runs even after an exception, so the intent and its cached items are always
                    // dropped and a second saveItems for the id finds nothing to save.
                    removeIntent(id);
                    showShareToast(savingItems);
                }
            }
        });
        worker.start();
    }

    /**
     * Returns UNABLE_TO_PROCESS when the source is unavailable or createLocalItem rejects the
     * file. Otherwise the new entry is attached to the transfer item as its task and the upload
     * selection is posted.
     */
    private ProcessResult uploadItem(TransferItem next) {
        final BusinessManager businessManager =
                ServiceLocator.get(BusinessManager.class);
        final boolean mountStatus = businessManager.sourceHelper.isAvailable();
        ProcessResult result = ProcessResult.UNABLE_TO_PROCESS;

        if (mountStatus) {
            final List<FileEntry> items = new ArrayList<FileEntry>();
            FileEntry item = createLocalItem(next);
            if (item != null) {
                items.add(item);
                next.setTransferTask(item);
            }
            if (items.size() > 0) {
                sendUploadSelection(items);
                result = ProcessResult.SAVE_STARTED;
            } else {
                result = ProcessResult.UNABLE_TO_PROCESS;
            }
        }
        return result;
    }

    /**
     * Bundles the action and the entries under keys read from string resources and posts
     * UI_ITEMS_SELECTED from the main thread. The action travels as its ordinal, so receivers must
     * map it back using the same ItemAction order.
     */
    private synchronized void sendUploadSelection(final List<FileEntry> items) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    final DocumentLists handle = new DocumentLists();
                    handle.setItems(items);
                    final Bundle bundle = new Bundle();
                    final ItemAction action = ItemAction.UPLOAD;
                    final SMApplication app = ServiceLocator.get(SMApplication.class);
                    final Context context = app.getApplicationContext();
                    final String paramActionId = context.getString(
                            R.string.param_selected_action_for_items);
                    final String docListId = context.getString(
                            R.string.param_selected_items_for_action);
                    bundle.putInt(paramActionId, action.ordinal());
                    bundle.putSerializable(docListId, handle);
                    postUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);
                }
            });
        }
    }

    /**
     * Wraps the event and bundle in a DocumentRequest for subscribers of the default EventBus.
     */
    private static void postUiEvent(final BusEvents.UiEvent eventId, final Bundle bundle) {
        final DocumentRequest request = new DocumentRequest(eventId, bundle);
        EventBus.getDefault().post(request);
    }

    /**
     * Empties both maps but leaves the notification center's share flag as it was; callers that
     * need it refreshed must call updateEmptyState.
     */
    public void clearAll() {
        synchronized (sessionsLock) {
            extractedItems.clear();
        }
        synchronized (intentsLock) {
            pendingIntents.clear();
        }
    }

    /**
     * Needs the source to be available; createItem always returns an entry, so once the source is
     * up the download selection is posted and SAVE_STARTED is returned.
     */
    private ProcessResult downloadItem(TransferItem next) {
        final BusinessManager businessManager =
                ServiceLocator.get(BusinessManager.class);
        final boolean mountStatus = businessManager.sourceHelper.isAvailable();
        ProcessResult result = ProcessResult.UNABLE_TO_PROCESS;

        if (mountStatus) {
            final List<FileEntry> items = new ArrayList<FileEntry>();
            FileEntry item = createItem(next);
            items.add(item);
            next.setTransferTask(item);
            if (items.size() > 0) {
                sendDownloadSelection(items);
                result = ProcessResult.SAVE_STARTED;
            } else {
                result = ProcessResult.UNABLE_TO_PROCESS;
            }
        }
        return result;
    }

    private synchronized void sendDownloadSelection(final List<FileEntry> items) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    final DocumentLists handle = new DocumentLists();
                    handle.setItems(items);
                    final Bundle bundle = new Bundle();
                    final ItemAction action = ItemAction.DOWNLOAD;
                    final SMApplication app = ServiceLocator.get(SMApplication.class);
                    final Context context = app.getApplicationContext();
                    final String paramActionId = context.getString(
                            R.string.param_selected_action_for_items);
                    final String docListId = context.getString(
                            R.string.param_selected_items_for_action);
                    bundle.putInt(paramActionId, action.ordinal());
                    bundle.putSerializable(docListId, handle);
                    postUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);
                }
            });
        }
    }

    // builds a list item of the matching media kind for the shared item's path
    private FileEntry createItem(TransferItem source) {
        final String preview = Uri.parse(source.getPath()).getPath();
        final String filePath = source.getPath();
        final CloudProvider state = source.getState();
        final String fileName = MediaUtils2.getDecodedFileName(filePath);
        final String extension =
                MediaUtils2.getFileExtension(MediaUtils2.getDecodedFileName(filePath));
        final long timestamp = System.currentTimeMillis();

        FileEntry cloudItem = null;

        // The media kind comes from the extension of the decoded file name alone; any kind without
        // its own case becomes an HtmlItem.
        MediaCategory type = MediaTypeResolver.typeFromExtension(extension);

        switch (type) {
            case VIDEO:
                cloudItem =
                        new VideoItem(preview, filePath, state, "", fileName, "", "", "", 0,
                                extension, timestamp);
                break;
            case MUSIC:
                cloudItem =
                        new AudioFile(preview, filePath, state, "", fileName, "", null, null,
                                null, 0, extension, 0);
                break;
            case PHOTO:
                cloudItem =
                        new ImageFile(preview, filePath, state, "", fileName, "", 0, extension,
                                timestamp);
                break;
            case DOC:
                cloudItem =
                        new CloudDocument(preview, filePath, state, fileName, 0, extension,
                                timestamp);
                break;
            default:
                cloudItem =
                        new HtmlItem(preview, filePath, state, "", fileName, 0, extension, timestamp);
                break;
        }

        // Links the entry back to the transfer item's id.
        cloudItem.setTaskHolder(source.getId());

        return cloudItem;
    }

    /**
     * Returns null when the path is missing, is a directory, or is accepted by
     * MediaUtils2.isInStorageDir; otherwise it converts the file through a LocalFileSource built
     * on a new presenter.
     */
    private FileEntry createLocalItem(TransferItem next) {
        final ItemListPresenter<FileEntry, ?> entryPresenter =
                new ItemListPresenter<>();
        final LocalFileSource fileSource = new LocalFileSource(entryPresenter, null, false, null);
        final File source = new File(next.getPath());
        FileEntry entry = null;
        if (source.exists() && !source.isDirectory() &&
                !MediaUtils2.isInStorageDir(source.getAbsolutePath())) {
            entry = fileSource.toListItem(new LocalFile(source));
        }
        return entry;
    }

    /**
     * Posts an upload selection for a single file without checking source availability; nothing is
     * posted when createFileItem returns null.
     */
    public synchronized void shareFile(DownloadFile downloadFile) {
        FileEntry entry = createFileItem(downloadFile);
        if (entry != null) {
            final List<FileEntry> items = new ArrayList<FileEntry>();
            items.add(entry);
            sendUploadSelection(items);
        }
    }

    /**
     * Follows the same steps as createLocalItem but skips the isInStorageDir check, so only
     * missing paths and directories give null.
     */
    private FileEntry createFileItem(DownloadFile next) {
        final ItemListPresenter<FileEntry, ?> entryPresenter =
                new ItemListPresenter<>();
        final LocalFileSource fileSource = new LocalFileSource(entryPresenter, null, false, null);
        final File source = new File(next.getFilePath());
        FileEntry entry = null;
        if (source.exists() && !source.isDirectory()) {
            entry = fileSource.toListItem(new LocalFile(source));
        }
        return entry;
    }

}
