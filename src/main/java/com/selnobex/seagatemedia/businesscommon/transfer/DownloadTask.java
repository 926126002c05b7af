/*
 * Reacts to one download's state when the task is started. A download for another server is
 * flagged manually paused, and a pending one only gets its percentage refreshed. Any other
 * download goes through a state switch that stores the percentage, sets the active and paused
 * flags and feeds speed samples to the inherited recordProgress. On finish or failure, the switch
 * also updates the download's transfer batch, shares an incoming-share download, dispatches event
 * 96, refreshes the status notifier and may send traffic analytics. The paused and cancelled flags
 * are shared with TransferTask.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferBatch;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.logging.Level;

/**
 * Tracks the state and download speed of a download item
 */
public class DownloadTask extends TransferTask {

	// Download file information
	private DownloadFile download;

	/**
	 * True while the last state handled was in progress. It is cleared on finish or failure, and
	 * on a pause only when the download is resumable. Only handleState writes it.
	 */
	private boolean inProgress;

	/**
	 * Constructor
	 * @param download Download item
	 */
	public DownloadTask(DownloadFile download) {
		this.download = download;
	}

	@Override
	public void start() {
		refreshIfCurrent();
	}

	// Check if the task is active
	private boolean isTaskActive() {
		// A pending download counts as active. A null download never does.
		return download != null && download.isPending();
	}

	/**
	 * Set task paused or resumed
	 */
	public void setPaused(boolean paused) {
		// Requires a non-null download. refreshIfCurrent checks for null before calling this.
		download.setManuallyPaused(paused);
	}

	// Update items progress
	private void updateProgress() {
		// Percentage of bytes received, or 0 when the size is not positive. For example, offset
		// 300 of size 1200 gives 25.
		int progress = (download != null && download.getSize() > 0) ?
				(int) ((download.getOffset() * 100) / download.getSize()) : 0;
		// The percentage is stored through setRetryCount; the progress field marks a download
		// made for an incoming share.
		download.setRetryCount(progress);
		download.setActive(false);
	}


	// Refreshes the task when its download belongs to the current server,
	// otherwise marks it as manually paused
	public void refreshIfCurrent() {
		if (null == download) 
			return;
		// Only downloads of the current server are un-paused and refreshed. Any other download is
		// flagged manually paused.
		if ( download.getServerId().equals(
				ServiceLocator.get(BusinessManager.class).appState.getCurrentServerId()) )
		{
			setPaused(false);
			if (isTaskActive()) {
				updateProgress();
			} else {
				handleState(false);
			}
		} else if (download != null) {
			setPaused(true);
		}
	}


	// Update file progress, and send updates to the status notifier
	private void handleState(boolean restore) {
		TransferControl.TransferState state = download.getState();
		int progress =0;
		switch (state) {
			case IN_PROGRESS:
				inProgress = true;
				progress =0;
				if (download != null && download.getSize() > 0) {
					progress = (int) ((download.getOffset() * 100) / download.getSize());
				}
				download.setRetryCount(progress);
				// Bytes received count as started even when the percentage rounds down to 0. Only
				// then is the download marked inactive and a speed sample recorded.
				if (progress > 0 || (download != null && download.getOffset() > 0)) {
					download.setActive(false);
					recordProgress(download);
				} else {
					if (download != null && !download.isPending()) {
						download.setActive(true);
					}
				}
				break;
			case PAUSED:
				if (download != null && download.isResumable()) {
					inProgress = false;
				}
				progress =0;
				if (download != null && download.getSize() > 0) {
					progress = (int) ((download.getOffset() * 100) / download.getSize());
				}
				download.setRetryCount(progress);
				if (progress > 0 || (download != null && download.getOffset() > 0)) {
					download.setActive(false);
					// The inherited paused flag is also set, so recordProgress can clear it once
					// the average speed recovers.
					paused = true;
					download.setPaused(paused);
				} else {
					download.setActive(true);
				}
				break;
			case FINISHED:
			case FAILED:
				inProgress = false;
				if (download != null) {
					// A failed download that was deleted skips every step below: batch, share,
					// event, notifier and analytics.
					if (state == TransferControl.TransferState.FAILED && download.isDeleted())
						break;
					// The error code serves as the batch key here, and -1 means the download
					// belongs to no batch. A key with no matching batch is ignored.
					if (download.getErrorCode() != -1) {
						TransferBatchManager batchManager = ServiceLocator.get(TransferBatchManager.class);
						// Search for batch and perform actions if needed
						TransferBatch batch = batchManager.getBatch(download.getErrorCode());
						if (batch != null) {
							if (state == TransferControl.TransferState.FINISHED) {
								// Check that all batch file are finished and send notify
								batch.notifyIfReady();
							} else {
								// Remove transfer task in case of the transfer error
								batch.removeByOperation(download);
							}
						}
					}

					// Failed downloads are never shared, and a progress value of -1 excludes the
					// download from sharing altogether.
					if (download.getProgress() != -1) {
						// Share finished download
						IncomingShareManager shareManager = ServiceLocator.get(IncomingShareManager.class);
						if (state == TransferControl.TransferState.FINISHED) {
							shareManager.shareFile(download);
						}
					}
					// Dispatch document event
					EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
					dispatcher.dispatch(96);
					//Update status notifications
					BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
					businessManager.transferManager.getStatusNotifier().update(download);

					// Google Analtytics
					if (cancelled && download.getLastModified() > 0) {
						long size = download.getSize() / 1024;
						long duration = download.getLastModified() / 1000;
						AppLogger.getInstance().logWithClassName(DownloadTask.class, Level.INFO, size + " " + duration);
						ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Traffic Monitoring")
								.setAction("Download Size")
								.setValue(size)
								.build());
						Answers.getInstance().logCustom(new CustomEvent("Traffic Monitoring")
								.putCustomAttribute("Download Size", size));

						ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Traffic Monitoring")
								.setAction("Download Duration")
								.setValue(duration)
								.build());
						Answers.getInstance().logCustom(new CustomEvent("Traffic Monitoring")
								.putCustomAttribute("Download Duration", duration));

						ServiceLocator.get(TrackerHolder.class).getSecondaryTracker().send(new HitBuilders.EventBuilder()
								.setCategory("Traffic Monitoring")
								.setAction("Download Size Download Duration")
								.setLabel(size + " " + duration)
								.build());
						EventTracker.sendEvent("download");
						Answers.getInstance().logCustom(new CustomEvent("Traffic Monitoring")
								.putCustomAttribute("Download Size Download Duration", size + " " + duration));
					}
				}
				break;
			default:
				break;
		}
	}
}
