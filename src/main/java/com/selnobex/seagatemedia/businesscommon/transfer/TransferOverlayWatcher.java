/*
 * Keeps a batch file's overlay icon and file-operation message in step with its transfer state,
 * for batch files on the current server only. start and refreshOverlay lead to updateOverlay,
 * which picks an icon from the waiting flag and the action. Each non-waiting icon passes through
 * applyOverlayState, which acts on the state: it schedules registry registration while the
 * transfer is in progress. On finish or failure it writes the end message once, dispatches event
 * 96 and updates the status notifier. The shared notified flag makes the end-of-transfer work run
 * once, until the file goes back to waiting, not started or in progress.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import android.os.Handler;
import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction;
import com.selnobex.seagatemedia.businesscommon.BatchFileRegistry;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.display.FileOperationMessage;
import com.selnobex.seagatemedia.uicommon.display.OverlayIcon;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Transfer overlay watcher.
 * 
 */
public class TransferOverlayWatcher extends TransferTask {
	/** Batch file. */
	private BatchFile transfer;
	/** Is notified. */
	private boolean notified;

	/**
	 * Constructor.
	 * @param file
	 *            the batch file to watch
	 */
	public TransferOverlayWatcher(BatchFile file) {
		this.transfer = file;
		// The handler is bound to the main looper, so the delayed runnables posted in
		// applyOverlayState run on the main thread; each one then starts its own thread for the
		// registry or reload work.
		this.handler = new Handler(ServiceLocator.get(BusinessManager.class)
				.getContext().getMainLooper());
	}

	@Override
	public void start() {
		refreshOverlay();
	}

	/** Whether the batch file is waiting. */
	private boolean hasActiveTransfer() {
		// A null batch file counts as not waiting.
		return transfer != null && transfer.isWaiting();
	}

	public BatchFile getTransfer() {
		return transfer;
	}

	/** Show waiting overlay. */
	private OverlayIcon showWaitingOverlay() {
		// Clearing notified here lets a file that goes back to waiting report its next finish or
		// failure again.
		notified = false;
		applyTransferStatus(transfer.getState());
		return OverlayIcon.OVERLAY_WAITING;
	}

	/** Show move overlay. */
	private OverlayIcon showMoveOverlay() {
		applyOverlayState(OverlayIcon.OVERLAY_MOVE);
		return OverlayIcon.OVERLAY_MOVE;
	}

	/** Show copy overlay. */
	private OverlayIcon showCopyOverlay() {
		applyOverlayState(OverlayIcon.OVERLAY_COPY);
		return OverlayIcon.OVERLAY_COPY;
	}

	/** Show delete overlay. */
	private OverlayIcon showDeleteOverlay() {
		applyOverlayState(OverlayIcon.OVERLAY_DELETE);
		return OverlayIcon.OVERLAY_DELETE;
	}

	/** Show rename overlay. */
	private OverlayIcon showRenameOverlay() {
		applyOverlayState(OverlayIcon.OVERLAY_RENAME);
		return OverlayIcon.OVERLAY_RENAME;
	}

	/** Update overlay. */
	private void updateOverlay() {
		if (transfer != null) {
			OverlayIcon overlay = null;
			// A waiting file shows the waiting icon unless it is already in progress; an
			// in-progress file falls to the action switch, so its action icon shows while it runs.
			if (hasActiveTransfer()
					&& transfer.getState() != TransferControl.TransferState.IN_PROGRESS) {
				overlay = showWaitingOverlay();
			} else {
				// Actions not listed leave overlay null, and null is then set as the icon. For
				// example a waiting NOT_STARTED copy gets OVERLAY_WAITING, while the same file
				// once IN_PROGRESS gets OVERLAY_COPY.
				switch (transfer.getAction()) {
				case COPY_FILES_AND_FOLDERS:
					overlay = showCopyOverlay();
					break;
				case DELETE_FILES_AND_FOLDERS:
				case DELETE_MUSIC_ALBUMS:
				case DELETE_PHOTO_ALBUMS:
				case DELETE_VIDEO_ALBUMS:
				case DELETE_DOC_ALBUMS:
				case DELETE_MUSIC_PLAYLIST:
				case DELETE_PHOTO_PLAYLIST:
					overlay = showDeleteOverlay();
					break;
				case RENAME_FILES_AND_FOLDERS:
				case RENAME_MUSIC_PLAYLIST:
				case RENAME_PHOTO_PLAYLIST:
					overlay = showRenameOverlay();
					break;
				case MOVE_FILES_AND_FOLDERS:
					overlay = showMoveOverlay();
					break;
				}
			}
			transfer.setOverlayIcon(overlay);
		}
	}

	/** Refresh overlay. */
	public void refreshOverlay() {
		// Batch files of other servers are skipped, so this method leaves overlays and messages
		// alone for any server that is not the current one.
		if ((transfer != null)
				&& (transfer.getServerId()
						.equals(ServiceLocator
								.get(BusinessManager.class).appState
								.getCurrentServerId()))) {
			updateOverlay();
		}
	}

	/** Apply status to the batch file according to its state. */
	private void applyOverlayState(OverlayIcon overlay) {
		switch (transfer.getState()) {
		// A not-started file that is not waiting still keeps the action icon chosen by the caller;
		// the icon returned by showWaitingOverlay here is discarded, and the STARTED message is
		// written twice.
		case NOT_STARTED:
			notified = false;
			showWaitingOverlay();
			applyTransferStatus(transfer.getState());
			break;
		case IN_PROGRESS:
			notified = false;

			// Register the batch file after a delay when it has a target name
			if (!TextUtils.isEmpty(transfer.getTargetName())) {
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (transfer != null) {
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										ServiceLocator
												.get(BatchFileRegistry.class)
												.add(transfer);
									}
								});
								thread.start();
							}
						}
					}, 3000);
				}
			}
			applyTransferStatus(transfer.getState());
			break;
		case FINISHED:
			// The rename-history check runs before notified is set below, so it fires only on the
			// first FINISHED pass for a plain file rename; playlist renames are not included.
			// FINISHED has no break and continues into FAILED.
			if (!notified && transfer.getAction() == BatchAction.RENAME_FILES_AND_FOLDERS) {
				updateHistoryOnRename();
			}
		case FAILED:
			// notified makes this block run once per completion: a DELETE_MUSIC_ALBUMS file seen
			// FINISHED twice gets DELETE_ENDED and one delayed reload on the first pass, and only
			// the event and notifier update below on the second.
			if (!notified) {
				notified = true;
				applyTransferStatus(transfer.getState());
				// Reload playlists shortly after a finished non-copy operation
				if (this.transfer != null
						&& transfer.getState() == TransferState.FINISHED
						&& transfer.getAction() != BatchAction.COPY_FILES_AND_FOLDERS) {
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										ServiceLocator
												.get(BusinessManager.class)
												.uiStateController.reload();
									}
								});
								thread.start();
							}
						}, 3000);
					}
				}
			}
			// The event dispatch and status-notifier update run on every FINISHED or FAILED pass,
			// not only the first.
			if (transfer != null) {
				ServiceLocator.get(EventDispatcher.class).dispatch(96);
				ServiceLocator.get(BusinessManager.class).transferManager
						.getStatusNotifier().update(transfer);
			}
			break;
		default:
			break;
		}
	}

	/** Update history on rename. */
	public void updateHistoryOnRename() {
		// The history update runs on a new thread, so the caller does not wait for the store.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceLocator.get(DownloadFileStore.class)
						.updateTransferHistoryOnRename(transfer);
			}
		});
		thread.start();
	}

	/**  Apply transfer UI status to file. */
	private void applyTransferStatus(TransferState state) {
		// write copy status to files.
		if (transfer != null) {
			FileOperationMessage status = FileOperationMessage.NONE;
			// Actions outside the four groups keep NONE.
			switch (transfer.getAction()) {
			case COPY_FILES_AND_FOLDERS:
				status = copyMessage(state);
				break;

			case MOVE_FILES_AND_FOLDERS:
				status = moveMessage(state);
				break;
			case DELETE_FILES_AND_FOLDERS:
			case DELETE_MUSIC_ALBUMS:
			case DELETE_PHOTO_ALBUMS:
			case DELETE_VIDEO_ALBUMS:
			case DELETE_DOC_ALBUMS:
			case DELETE_MUSIC_PLAYLIST:
			case DELETE_PHOTO_PLAYLIST:
				status = deleteMessage(state);
				break;
			case RENAME_FILES_AND_FOLDERS:
			case RENAME_MUSIC_PLAYLIST:
			case RENAME_PHOTO_PLAYLIST:
				status = renameMessage(state);
				break;
			}
			transfer.setFileOperationMessage(status);
		}
	}

	/** Get copy message type accordingly. */
	private FileOperationMessage copyMessage(TransferState state) {
		// The four message helpers share one mapping: NOT_STARTED and IN_PROGRESS give the STARTED
		// message, FAILED gives FAILED, FINISHED gives ENDED, and any other state gives NONE.
		FileOperationMessage message = FileOperationMessage.NONE;

		if (state == TransferState.IN_PROGRESS || state == TransferState.NOT_STARTED) {
			message = FileOperationMessage.COPY_STARTED;
		} else if (state == TransferState.FAILED) {
			message = FileOperationMessage.COPY_FAILED;
		} else if (state == TransferState.FINISHED) {
			message = FileOperationMessage.COPY_ENDED;
		}

		return message;
	}

	/** Get move message status accordingly. */
	private FileOperationMessage moveMessage(TransferState state) {
		FileOperationMessage message = FileOperationMessage.NONE;
		// write move status to files.
		if (state == TransferState.IN_PROGRESS || state == TransferState.NOT_STARTED) {
			message = FileOperationMessage.MOVE_STARTED;
		} else if (state == TransferState.FAILED) {
			message = FileOperationMessage.MOVE_FAILED;
		} else if (state == TransferState.FINISHED) {
			message = FileOperationMessage.MOVE_ENDED;
		}

		return message;
	}

	/** Get delete message type accordingly. */
	private FileOperationMessage deleteMessage(TransferState state) {
		FileOperationMessage message = FileOperationMessage.NONE;

		if (state == TransferState.IN_PROGRESS || state == TransferState.NOT_STARTED) {
			message = FileOperationMessage.DELETE_STARTED;
		} else if (state == TransferState.FAILED) {
			message = FileOperationMessage.DELETE_FAILED;
		} else if (state == TransferState.FINISHED) {
			message = FileOperationMessage.DELETE_ENDED;
		}

		return message;
	}

	/** Get rename message accordingly. */
	private FileOperationMessage renameMessage(TransferState state) {
		FileOperationMessage message = FileOperationMessage.NONE;

		// write rename status to files.
		if (state == TransferState.IN_PROGRESS || state == TransferState.NOT_STARTED) {
			message = FileOperationMessage.RENAME_STARTED;
		} else if (state == TransferState.FAILED) {
			message = FileOperationMessage.RENAME_FAILED;
		} else if (state == TransferState.FINISHED) {
			message = FileOperationMessage.RENAME_ENDED;
		}

		return message;
	}
}
