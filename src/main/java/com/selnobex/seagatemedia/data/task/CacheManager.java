package com.selnobex.seagatemedia.data.task;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the network tasks. A task runs execute() and then notifies its listeners with its
 * response; an exception thrown by execute() is stored on the response first. Transfers queue
 * one at a time per kind (downloads, uploads, auto uploads, batches, chosen by the task's
 * priority); every other task runs at once on a shared pool. clearX drops the queued tasks of a
 * kind, cancelXCache stops the running ones too.
 */
public final class CacheManager {

    private enum Kind { DOWNLOAD, UPLOAD, AUTO_UPLOAD, BATCH, OPERATION }

    private static final Map<Kind, ExecutorService> EXECUTORS = new EnumMap<>(Kind.class);
    private static final Map<Kind, List<Entry>> ENTRIES = new EnumMap<>(Kind.class);

    static {
        for (Kind kind : Kind.values()) {
            EXECUTORS.put(kind, kind == Kind.OPERATION ? Executors.newCachedThreadPool()
                    : Executors.newSingleThreadExecutor());
            ENTRIES.put(kind, new ArrayList<Entry>());
        }
    }

    private static final class Entry {
        final NetworkTask<?> task;
        Future<?> future;

        Entry(NetworkTask<?> task) {
            this.task = task;
        }
    }

    private CacheManager() {
    }

    private static Kind kindOf(int priority) {
        switch (priority) {
            case NetworkTask.LAN_DOWNLOAD_TRANSFER_PRIORITY:
            case NetworkTask.WAN_DOWNLOAD_TRANSFER_PRIORITY:
                return Kind.DOWNLOAD;
            case NetworkTask.LAN_UPLOAD_TRANSFER_PRIORITY:
            case NetworkTask.WAN_UPLOAD_TRANSFER_PRIORITY:
                return Kind.UPLOAD;
            case NetworkTask.LAN_AUTO_UPLOAD_TRANSFER_PRIORITY:
            case NetworkTask.WAN_AUTO_UPLOAD_TRANSFER_PRIORITY:
                return Kind.AUTO_UPLOAD;
            case NetworkTask.LAN_BATCH_TRANSFER_PRIORITY:
            case NetworkTask.WAN_BATCH_TRANSFER_PRIORITY:
                return Kind.BATCH;
            default:
                return Kind.OPERATION;
        }
    }

    public static <T extends BaseResponse> Future<T> submit(final NetworkTask<T> task) {
        final Kind kind = kindOf(task.getPriority());
        final Entry entry = new Entry(task);
        Callable<T> run = new Callable<T>() {
            @Override
            public T call() {
                try {
                    try {
                        task.execute();
                    } catch (Exception e) {
                        if (task.getResponse() != null) {
                            task.getResponse().setErrorException(e);
                        }
                    }
                    T response = task.getResponse();
                    task.notifyListeners(response);
                    return response;
                } finally {
                    synchronized (ENTRIES) {
                        ENTRIES.get(kind).remove(entry);
                    }
                }
            }
        };
        synchronized (ENTRIES) {
            ENTRIES.get(kind).add(entry);
            Future<T> future = EXECUTORS.get(kind).submit(run);
            entry.future = future;
            return future;
        }
    }

    /** Drops the tasks of a kind that have not started; with stopRunning, stops the others too. */
    private static void cancel(Kind kind, boolean stopRunning) {
        List<Entry> entries;
        synchronized (ENTRIES) {
            entries = new ArrayList<>(ENTRIES.get(kind));
        }
        for (Entry entry : entries) {
            if (!entry.future.cancel(false) && stopRunning) {
                entry.task.stop();
            }
        }
        synchronized (ENTRIES) {
            for (Iterator<Entry> it = ENTRIES.get(kind).iterator(); it.hasNext(); ) {
                if (it.next().future.isCancelled()) {
                    it.remove();
                }
            }
        }
    }

    static void cancelAll() {
        for (Kind kind : Kind.values()) {
            cancel(kind, true);
        }
    }

    public static void clearDownloads() {
        cancel(Kind.DOWNLOAD, false);
    }

    public static void clearUploads() {
        cancel(Kind.UPLOAD, false);
    }

    public static void clearAutoUploads() {
        cancel(Kind.AUTO_UPLOAD, false);
    }

    public static void clearBatches() {
        cancel(Kind.BATCH, false);
    }

    public static void clearOperations() {
        cancel(Kind.OPERATION, false);
    }

    public static void clearAutoUploadCache() {
        cancel(Kind.AUTO_UPLOAD, true);
    }

    public static void clearBatchCache() {
        cancel(Kind.BATCH, true);
    }

    public static void cancelDownloadCache() {
        cancel(Kind.DOWNLOAD, true);
    }

    public static void cancelUploadCache() {
        cancel(Kind.UPLOAD, true);
    }

    public static void cancelBatchCache() {
        cancel(Kind.BATCH, true);
    }
}
