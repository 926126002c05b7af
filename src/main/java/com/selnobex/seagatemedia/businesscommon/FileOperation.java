/*
 * Drives one queued BatchFile through a single device request. start builds the request that
 * matches the batch action, marks the item IN_PROGRESS, registers this object as listener, locks
 * Wi-Fi and runs the request asynchronously. Results come back through the ResponseListener2
 * callbacks. For most actions the response only yields an operation id, which is stored on the
 * item, while renames and some playlist deletes finish the item at once. Errors, timeouts and
 * pause persist the item's final state, take it off the queue and remove it from the store.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.os.Bundle;
import android.text.TextUtils;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.DeleteDocAlbumRequest;
import com.selnobex.seagatemedia.data.request2.DeleteMusicAlbumRequest;
import com.selnobex.seagatemedia.data.request2.DeletePhotoAlbumRequest;
import com.selnobex.seagatemedia.data.request2.DeletePhotoPlaylistRequest;
import com.selnobex.seagatemedia.data.request2.DeletePhotoPlaylistRequest2;
import com.selnobex.seagatemedia.data.request2.DeletePlaylistByTypeRequest;
import com.selnobex.seagatemedia.data.request2.DeletePlaylistRequest;
import com.selnobex.seagatemedia.data.request2.DeletePlaylistRequest2;
import com.selnobex.seagatemedia.data.request2.DeleteVideoAlbumRequest;
import com.selnobex.seagatemedia.data.request2.FileOperationRequest;
import com.selnobex.seagatemedia.data.request2.FileOperationRequest2;
import com.selnobex.seagatemedia.data.request2.FileOperationRequest3;
import com.selnobex.seagatemedia.data.request2.FolderCreateRequest;
import com.selnobex.seagatemedia.data.request2.RenameFileOrFolderRequest;
import com.selnobex.seagatemedia.data.request2.RenamePhotoPlaylistRequest;
import com.selnobex.seagatemedia.data.request2.RenamePlaylistRequest;
import com.selnobex.seagatemedia.data.response.BatchResultResponse;
import com.selnobex.seagatemedia.data.response.BulkOperationResponse;
import com.selnobex.seagatemedia.data.response.OptIdAckResponse;
import com.selnobex.seagatemedia.data.response.OptIdFetchResponse;
import com.selnobex.seagatemedia.data.response.OptIdInfoResponse;
import com.selnobex.seagatemedia.data.response.OptIdLookupResponse;
import com.selnobex.seagatemedia.data.response.OptIdQueryResponse;
import com.selnobex.seagatemedia.data.response.OptIdReplyResponse;
import com.selnobex.seagatemedia.data.response.OptIdResponse;
import com.selnobex.seagatemedia.data.response.OptIdResultResponse;
import com.selnobex.seagatemedia.data.response.OptIdStatusResponse;
import com.selnobex.seagatemedia.data.response.OptIdValueResponse;
import com.selnobex.seagatemedia.data.response.OptionalIdAltResponse;
import com.selnobex.seagatemedia.data.response.OptionalIdPartResponse;
import com.selnobex.seagatemedia.data.response.OptionalIdResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.ui.enums.MediaType;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.logging.Level;

/**
 * Runs a queued batch file operation against the device and tracks its result.
 */
public class FileOperation implements TransferControl, ResponseListener2 {
    /**
     * Null until startOperation builds a request, null again after pause, and also null when the
     * action has no matching request; start only builds a request while it is null.
     */
    private ApiRequest operation;
    public BatchFile queueItem;

    @Override
    public void error(int taskId, Object response) {
        // Each callback casts to ApiResponse, so any other object passed in throws
        // ClassCastException.
        handleError(taskId, (ApiResponse) response);
    }

    @Override
    public void onResponseReceived(int taskId, Object response) {
        handleResponse(taskId, (ApiResponse) response);
    }

    @Override
    public void timeout(int taskId, Object response) {
        handleTimeout(taskId, (ApiResponse) response);
    }

    public FileOperation(BatchFile queueItem) {
        this.queueItem = queueItem;
    }

    @Override
    public ApiRequest getOperation() {
        return operation;
    }

    @Override
    public void start() {
        // Any exception from building or launching the request is logged and turns into
        // handleFailure instead of reaching the caller.
        try {
            if (operation == null) {
                startOperation();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            handleFailure();
        }
    }

    private void handleFailure() {
        // The FAILED state is persisted before the item leaves the queue and the store. Event 64
        // is then dispatched, the same code that finishSuccessfully sends.
        queueItem.setState(TransferControl.TransferState.FAILED);
        queueItem.setInPending(false);
        queueItem.update();
        queueItem.removeFromQueue();

        queueItem.remove();
        EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
        dispatcher.dispatch(64);
    }

    private void startOperation() {
        // Counted once and passed to the requests that take an item count.
        int queueCount = queueItem.countItems();
        // Actions without a case, and playlist deletes on firmware that createPlaylistOperation
        // does not cover, leave operation null, so nothing is sent and the item's state is not
        // touched.
        switch (queueItem.getBatchAction()) {
            case MOVE_FILES_AND_FOLDERS:
                operation = new FileOperationRequest(queueCount, queueItem.getDestination(), false,
                        queueItem.getFileUrls(), queueItem.getFolderUrls());
                break;
            case COPY_FILES_AND_FOLDERS:
                operation = new FileOperationRequest2(queueCount, queueItem.getDestination(), false,
                        queueItem.getFileUrls(), queueItem.getFolderUrls());
                break;
            case DELETE_FILES_AND_FOLDERS:
                operation = new FileOperationRequest3(queueCount, queueItem.getFileUrls(),
                        queueItem.getFolderUrls());
                break;
            case RENAME_FILES_AND_FOLDERS:
                operation = new RenameFileOrFolderRequest(queueItem.getFileUrls(),
                        queueItem.getFolderUrls(), queueItem.getDestination());
                break;
            case CREATE_FOLDER:
                operation = new FolderCreateRequest(queueItem.getFolderUrls());
                break;
            case DELETE_MUSIC_ALBUMS:
                operation = new DeleteMusicAlbumRequest(queueCount, queueItem.getAlbumUrls());
                break;
            case DELETE_PHOTO_ALBUMS:
                operation = new DeletePhotoAlbumRequest(queueCount, queueItem.getAlbumUrls());
                break;
            case DELETE_VIDEO_ALBUMS:
                operation = new DeleteVideoAlbumRequest(queueCount, queueItem.getAlbumUrls());
                break;
            case DELETE_DOC_ALBUMS:
                operation = new DeleteDocAlbumRequest(queueCount, queueItem.getAlbumUrls());
                break;
            case RENAME_PHOTO_PLAYLIST:
                operation = new RenamePhotoPlaylistRequest(queueItem.getPlayListOwnerId(),
                        queueItem.getVersionNo(), queueItem.getFileUrls(),
                        queueItem.getDestination());
                break;
            case RENAME_MUSIC_PLAYLIST:
                operation = new RenamePlaylistRequest(queueItem.getPlayListOwnerId(),
                        queueItem.getVersionNo(), queueItem.getFileUrls(),
                        queueItem.getDestination());
                break;
            case DELETE_MUSIC_PLAYLIST:
                operation = createPlaylistOperation(queueItem.getBatchAction(),
                        queueItem.getPlayListUrls(), queueItem.getPlayListOwnerId(),
                        MediaType.MUSIC.toString(), queueItem.getVersionNo());
                break;
            case DELETE_PHOTO_PLAYLIST:
                operation = createPlaylistOperation(queueItem.getBatchAction(),
                        queueItem.getPlayListUrls(), queueItem.getPlayListOwnerId(),
                        MediaType.PHOTO.toString(), queueItem.getVersionNo());
                break;
            default:
                break;
        }

        // Only a built request moves the item to IN_PROGRESS, and the listener is added before the
        // request runs so its callbacks reach this object.
        if (operation != null) {
            queueItem.setState(TransferControl.TransferState.IN_PROGRESS);
            queueItem.setInPending(false);
            queueItem.update();

            operation.addListener(this);
            // Wi-Fi stays locked while requests run; pause releases it once the store reports no
            // queue in progress.
            WifiUtil.lockWifi();
            operation.executeTaskAsync();
        }
    }

    /**
     * Creates the request that deletes playlists, picked by the connected device's firmware.
     */
    private static ApiRequest createPlaylistOperation(BatchFile.BatchAction action,
            List<String> urls, String ownerId, String mediaType, int versionNo) {
        // Checks run in order and the first one that returns wins. On this first device check, the
        // photo action gets the photo playlist request and the music action the general one, both
        // carrying the owner id and version number.
        if (FirmwareManager.isSeagateNas()) {
            if (action == BatchFile.BatchAction.DELETE_PHOTO_PLAYLIST) {
                return new DeletePhotoPlaylistRequest(ownerId, versionNo, urls);
            }
            return new DeletePlaylistRequest(ownerId, versionNo, urls);
        } else if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                && FirmwareManager.isOlderThan(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            if (action == BatchFile.BatchAction.DELETE_PHOTO_PLAYLIST) {
                return new DeletePhotoPlaylistRequest(ownerId, versionNo, urls);
            }
            return new DeletePlaylistRequest(ownerId, versionNo, urls);
        } else if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            if (action == BatchFile.BatchAction.DELETE_PHOTO_PLAYLIST) {
                return new DeletePhotoPlaylistRequest2(urls.size(), ownerId, urls);
            }
            return new DeletePlaylistRequest2(urls.size(), ownerId, urls);
        } else if (FirmwareManager.isLacieFuel()) {
            AppConfig appConfig = ServiceLocator.get(AppConfig.class);
            String thirdVersion = appConfig.getThirdVersion();
            String version = FirmwareManager.getVersion();
            // Applies only when the firmware version is non-empty and equals the configured third
            // version; otherwise control falls through to the generation check below.
            if (!TextUtils.isEmpty(version) && thirdVersion.equals(version)) {
                if (action == BatchFile.BatchAction.DELETE_PHOTO_PLAYLIST) {
                    return new DeletePhotoPlaylistRequest2(urls.size(), ownerId, urls);
                }
                return new DeletePlaylistRequest2(urls.size(), ownerId, urls);
            }
        }
        // Reached only when no branch above returned. This is the one request built from
        // mediaType, and older firmware gets null, which startOperation treats as nothing to run.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_FORTH_GENERATION_FW)) {
            return new DeletePlaylistByTypeRequest(urls, mediaType, ownerId);
        } else {
            return null;
        }
    }

    @Override
    public synchronized void pause() {
        // Takes the item off the queue and out of the registry, then marks it canceled and
        // FINISHED and persists that before stopping the request.
        queueItem.removeFromQueue();
        BatchFileRegistry registry = ServiceLocator.get(BatchFileRegistry.class);
        registry.remove(queueItem);
        queueItem.setCanceled(true);
        queueItem.setState(TransferControl.TransferState.FINISHED);
        queueItem.setInPending(false);
        queueItem.update();
        try {
            if (operation != null) {
                operation.stop();
            }
        } finally {
            // The finally block runs even when stop throws, so the item is still removed and
            // operation cleared.
            queueItem.remove();
            // Event 64 is dispatched here only when no request had been built; stopping a running
            // request dispatches nothing from this method.
            if (operation == null) {
                EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
                dispatcher.dispatch(64);
            }
            operation = null;
            // Checked after operation is cleared; Wi-Fi is released only when the store reports no
            // queue in progress.
            boolean isInProgress = ServiceLocator.get(
                    BatchFileStore.class).isQueueInProgress();
            if (!isInProgress) {
                WifiUtil.releaseWifi();
            }
        }
    }

    /**
     * handle request response
     */
    public void handleResponse(int taskId, ApiResponse response) {
        // Each action expects its own response class, and the direct casts throw
        // ClassCastException if another type arrives. Actions handled through renameTo keep the
        // item IN_PROGRESS with the id saved, and this class does not finish the item for them.
        switch (queueItem.getBatchAction()) {
            case COPY_FILES_AND_FOLDERS:
                renameTo(((OptIdFetchResponse) response).getOptId());
                break;
            case MOVE_FILES_AND_FOLDERS:
                renameTo(((OptIdResponse) response).getOptId());
                break;
            case DELETE_FILES_AND_FOLDERS:
                renameTo(((OptIdReplyResponse) response).getOptId());
                break;
            case RENAME_FILES_AND_FOLDERS:
                if (response instanceof OptIdValueResponse) {
                    String optId = ((OptIdValueResponse) response).getOptId();
                    // An empty id finishes the item here, with both counts set to the item count,
                    // instead of failing it as renameTo would.
                    if (!TextUtils.isEmpty(optId)) {
                        renameTo(optId);
                    } else {
                        queueItem.setItemCount((long) queueItem.countItems());
                        queueItem.setTimestamp((long) queueItem.countItems());
                        finishSuccessfully();
                    }
                }
                break;
            case DELETE_MUSIC_ALBUMS:
                renameTo(((OptIdInfoResponse) response).getOptId());
                break;
            case DELETE_PHOTO_ALBUMS:
                renameTo(((OptionalIdResponse) response).getOptId());
                break;
            case DELETE_VIDEO_ALBUMS:
                renameTo(((OptionalIdAltResponse) response).getOptId());
                break;
            case DELETE_DOC_ALBUMS:
                renameTo(((OptIdLookupResponse) response).getOptId());
                break;
            case RENAME_PHOTO_PLAYLIST:
                if (response instanceof OptIdResultResponse) {
                    queueItem.setItemCount((long) queueItem.countItems());
                    queueItem.setTimestamp((long) queueItem.countItems());
                    finishSuccessfully();
                }
                break;
            case RENAME_MUSIC_PLAYLIST:
                if (response instanceof OptIdQueryResponse) {
                    queueItem.setItemCount((long) queueItem.countItems());
                    queueItem.setTimestamp((long) queueItem.countItems());
                    finishSuccessfully();
                }
                break;
            case DELETE_MUSIC_PLAYLIST:
                // In the playlist and rename cases, a response of any class not tested here falls
                // through without changing the item.
                if (response instanceof OptionalIdPartResponse) {
                    renameTo(((OptionalIdPartResponse) response).getOptId());
                } else if (response instanceof BulkOperationResponse) {
                    BulkOperationResponse bulkResponse = (BulkOperationResponse) response;
                    // Fails only when the total is above zero and every item failed. For example,
                    // total 5 with failed 5 fails and stores 5 and 5; total 5 with failed 2, or
                    // total 0, finishes successfully with both counts set to the total.
                    if (bulkResponse.getTotal() > 0
                            && bulkResponse.getTotal() == bulkResponse.getFailed()) {
                        queueItem.setItemCount((long) bulkResponse.getTotal());
                        queueItem.setTimestamp((long) bulkResponse.getFailed());
                        handleFailure();
                    } else {
                        queueItem.setItemCount((long) bulkResponse.getTotal());
                        queueItem.setTimestamp((long) bulkResponse.getTotal());
                        finishSuccessfully();
                    }
                } else if (response instanceof OptIdAckResponse) {
                    queueItem.setItemCount((long) queueItem.countItems());
                    queueItem.setTimestamp((long) queueItem.countItems());
                    finishSuccessfully();
                }
                break;
            case DELETE_PHOTO_PLAYLIST:
                if (response instanceof OptionalIdPartResponse) {
                    renameTo(((OptionalIdPartResponse) response).getOptId());
                } else if (response instanceof BatchResultResponse) {
                    BatchResultResponse batchResult = (BatchResultResponse) response;
                    if (batchResult.getTotal() > 0
                            && batchResult.getTotal() == batchResult.getFailed()) {
                        queueItem.setItemCount((long) batchResult.getTotal());
                        queueItem.setTimestamp((long) batchResult.getFailed());
                        handleFailure();
                    } else {
                        queueItem.setItemCount((long) batchResult.getTotal());
                        queueItem.setTimestamp((long) batchResult.getTotal());
                        finishSuccessfully();
                    }
                } else if (response instanceof OptIdStatusResponse) {
                    queueItem.setItemCount((long) queueItem.countItems());
                    queueItem.setTimestamp((long) queueItem.countItems());
                    finishSuccessfully();
                }
                break;
            default:
                break;
        }

    }

    /**
     * handle request time out
     */
    public void handleTimeout(int taskId, ApiResponse responseData) {
        // The toast is shown only for the rename response type, but every timeout then fails the
        // item.
        if (responseData instanceof OptIdValueResponse) {
            showRenameFailedToast();
        }
        handleFailure();
    }

    /**
     * handle request error
     */
    public void handleError(int taskId, ApiResponse responseData) {
        if (responseData instanceof OptIdValueResponse) {
            showRenameFailedToast();
        }
        handleFailure();
    }

    /**
     * Unlike handleFailure, this does not remove the item from the store, so its FINISHED record
     * stays.
     */
    private void finishSuccessfully() {
        queueItem.setState(TransferControl.TransferState.FINISHED);
        queueItem.setInPending(false);
        queueItem.update();
        queueItem.removeFromQueue();
        EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
        dispatcher.dispatch(64);
    }

    private void renameTo(String optId) {
        // A null or empty id counts as failure; otherwise only the id is stored, and the item
        // keeps its current state.
        if (!TextUtils.isEmpty(optId)) {
            queueItem.setOptId(optId);
            queueItem.update();
        } else {
            handleFailure();
        }
    }

    private void showRenameFailedToast() {
        Bundle b = new Bundle();
        // Posted on the default EventBus as a display-toast command, with the rename_failed string
        // resource under the eventbus_rename_files_folders key.
        b.putInt("eventbus_rename_files_folders", R.string.rename_failed);
        BusEvents.UiCommand cmd = BusEvents.UiCommand.CMD_DISPLAY_TOAST;
        EventBus.getDefault().post(new DocumentRequest(cmd, b));
    }

    /**
     * Does nothing, so a paused batch is not restarted through this method.
     */
    @Override
    public void resume() {
        // no implement
    }

    @Override
    public void cancel() {
        // no implement

    }

}
