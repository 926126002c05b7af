/*
 * Deletes the local files of the selected entries on a worker thread, then reports counts and may
 * dispatch event 57. Before deleting an existing file, it checks that entry's download and upload
 * history. A record from the current server has its transfer paused, through the stored task or a
 * newly built one. A record from another server has its offline entry removed. Files that no
 * longer exist are counted as missing. Once the loop ends, a toast is posted on the UI thread.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.widget.Toast;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.display.FileOperationMessage;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

public class DeleteFilesTask extends BaseTask {

	@Override
	public void perform() {
			// Only the list reference is captured, not a copy, so the thread reads whatever the
			// list holds when it runs.
			final List<FileEntry> items = this.selectedItems;			
			new Thread(new Runnable() {				
				@Override
				public void run() {
					// resultCount starts at the total and drops by one per missing file, while
					// missingCount rises by one.
					int resultCount = items.size();
					int missingCount = 0;
					boolean toRefresh = false;
					for (int i = 0; i < items.size(); i++) {
						FileEntry key = items.get(i);
						String filePath = key.getPath();
						File f = new File(filePath);
						if (f.exists()) {
							AppLogger.getInstance().logWithLevel(Level.INFO, "file exists - delete local file ");
							
							try {
							//verify if is downloaded or uploaded
							DownloadFile dfile = ServiceLocator.get(DownloadFileStore.class).getDownloadTransferHistory(key);
							UploadFile ufile = ServiceLocator.get(UploadFileStore.class).getUploadTransferHistory(key);
							// A record whose server id matches the current one may still have a
							// live transfer here, so it is paused; a record from another server
							// only loses its offline entry.
							if (dfile != null && dfile.getServerId().equals(ServiceLocator.get(BusinessManager.class).appState.getServerId())) {
								TransferControl transferTaskDownload = ServiceLocator.get(DownloadFileStore.class).getTask(dfile);
								if (transferTaskDownload != null) {
									transferTaskDownload.pause();
								} else {
									DownloadTask downTask = new DownloadTask(dfile);
									downTask.pause();
								}
							} else {
								if (dfile != null && !dfile.getServerId().equals(ServiceLocator.get(BusinessManager.class).appState.getServerId())) {
									ServiceLocator.get(DownloadFileStore.class).removeOffline(dfile);
								}
							}
							if (ufile != null && ufile.getServerId().equals(ServiceLocator.get(BusinessManager.class).appState.getServerId())) {							
								TransferControl transferTaskUpload = ServiceLocator.get(UploadFileStore.class).getTask(ufile);
								if (transferTaskUpload != null) {
									transferTaskUpload.pause();
								} else {
									UploadController upTaskController = new UploadController(ufile);
									upTaskController.pause();
								}
							}else if (ufile != null && !ufile.getServerId().equals(ServiceLocator.get(BusinessManager.class).appState.getServerId())) {
								ServiceLocator.get(UploadFileStore.class).removeOffline(ufile);
							}
							} finally {
								f.delete();
								// This reduces to i being the last index, for example i == 2 with
								// three entries.
								if (items.size() == 1 || (items.size() > 1 && (i == (items.size() - 1)))) {
									toRefresh = true;
								}
							}
						} else {
							resultCount = resultCount - 1;
							missingCount = missingCount + 1;
							// A missing last entry sets the flag only if some earlier file
							// existed; for example, with 2 entries, the first present and the
							// second missing, resultCount is 1, so it is set.
							if (items.size() > 1 && (i == (items.size() - 1)) && (resultCount > 0)) {
								toRefresh = true;
							}
							AppLogger.getInstance().logWithLevel(Level.WARNING, "could not delete file,file does not exist ");
						}
					}

					// The ended toast needs every file present, as in 3 of 3. Otherwise the failed
					// toast reports the missing count, as in 1 for 3 selected with 1 gone. An
					// empty list shows no toast.
					if (resultCount > 0 && (resultCount == items.size())) {
						showResultToast(FileOperationMessage.DELETE_ENDED, resultCount);
					} else if (missingCount > 0) {
						showResultToast(FileOperationMessage.DELETE_FAILED, missingCount);
					}
					// Event 57 is dispatched only after the toasts are posted, and only when
					// toRefresh was set.
					if(toRefresh){
						messageBus.dispatch(57);
					}
					
				}
			}).start();
			
			

	}

	/**
	 * Formats the result's message resource with the given count; it does nothing if there is no
	 * current screen.
	 */
	public void showResultToast(final FileOperationMessage result, final int useful) {
		final Activity activity = BaseActivity.getCurrentScreen();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String toastMessage = activity.getResources().getString(result.getMessageResId());
					toastMessage = String.format(toastMessage, useful);
					Toast toast = Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
	}
}
