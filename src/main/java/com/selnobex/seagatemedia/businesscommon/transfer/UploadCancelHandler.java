/*
 * Carries out upload cancel commands: CANCEL stops one upload and CANCEL_ALL asks the inherited
 * mediator to cancel all uploads, each on a new background thread so handleCommand returns at
 * once. Other command values are ignored.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.request2.HttpUploadTask;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Handles cancel commands for uploads.
 * 
 */
public class UploadCancelHandler extends BaseController {
	public void handleCommand(final TransferCommand command,
			final TransferControl control) {
		switch (command.getCommand()) {
		case CANCEL:
			cancelTransfer(command, control);
			break;
		case CANCEL_ALL:
			cancelAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancel single transfer.
	 * @param command
	 *            Transfer command
	 * @param control
	 *            Transfer control
	 */
	private void cancelTransfer(final TransferCommand command,
			final TransferControl control) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				UploadFile file = null;
				// The upload file comes from the controller's holder when a controller is given,
				// otherwise from the command's task holder; a given controller must be an
				// UploadController for the cast to succeed.
				if (control != null) {
					file = (UploadFile) ((UploadController) control)
							.getHolder();
				} else {
					file = (UploadFile) command.getTaskHolder();
				}
				if (file != null
						&& ServiceLocator.get(UploadFileStore.class)
								.isCancelable(file)) {
					// A cancel is carried out as a pause, and only when the store reports the file
					// cancelable; without a controller a new UploadController is built for the
					// file.
					if (control != null) {
						control.pause();
					} else {
						UploadController ctr = new UploadController(file);
						ctr.pause();
					}
				}
				HttpUploadTask task = null;
				if (control != null) {
					task = (HttpUploadTask) control.getOperation();
				}

				// The HTTP task is reset on yet another thread, and event 96 is dispatched whether
				// or not anything was paused or reset.
				if (task != null) {
					final HttpUploadTask task2 = task;
					Thread thread1 = new Thread(
							new Runnable() {
								@Override
								public void run() {
									task2.resetTransfer();
								}
							});
					thread1.start();
				}
				ServiceLocator.get(EventDispatcher.class).dispatch(96);
			}
		});
		thread.start();
	}

	/** Cancel all the transfers. */
	private void cancelAll() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				mediator.cancelUploads();
			}
		});
		thread.start();
	}

}
