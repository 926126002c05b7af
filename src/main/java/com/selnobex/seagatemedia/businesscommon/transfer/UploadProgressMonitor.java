/*
 * Copies an upload's state into the upload file's progress and completion fields, for uploads on
 * the current server only. start and refreshProgress lead to updateUploadState, which works from
 * the file's state. Paused and in-progress uploads get a percentage and flags. Finished uploads,
 * and failed ones that were not cancelled, dispatch event 96 and update the status notifier; when
 * reportTraffic is on, they also send size and duration to the log and analytics.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * Upload progress monitor.
 * 
 */
public class UploadProgressMonitor extends TransferTask {
	/** UploadFile. */
	private UploadFile uploadTask;

	/**
	 * Constructor.
	 * @param uploadTask
	 *            the upload file to monitor
	 */
	public UploadProgressMonitor(UploadFile uploadTask) {
		this.uploadTask = uploadTask;
	}

	@Override
	public void start() {
		refreshProgress();
	}

	/** Refresh progress. */
	public void refreshProgress() {
		if ((this.uploadTask != null)
				&& (this.uploadTask.getServerId()
						.equals(ServiceLocator
								.get(BusinessManager.class).appState
								.getCurrentServerId()))) {
			updateUploadState(false);
		}
	}

	/** Update upload progress and status with data from task. */
	private void updateUploadState(boolean cancel) {
		TransferState state = uploadTask.getState();
		long total = uploadTask.getSize();
		switch (state) {
		case PAUSED:
			// The percentage is offset*100/total with integer division, 0 when total is not
			// positive, and is stored through setRetryCount. For example offset 512 of total 2048
			// gives 25; offset 5 of 1000 gives 0, but the offset check still marks it not
			// completed and paused.
			int progr = 0;
			if (uploadTask != null && total > 0) {
				progr = (int) ((uploadTask.getOffset() * 100) / total);
			}
			uploadTask.setRetryCount(progr);
			if (progr > 0 || (uploadTask != null && uploadTask.getOffset() > 0)) {
				uploadTask.setCompleted(false);
				paused = true;
				uploadTask.setPaused(paused);
			} else {
				uploadTask.setCompleted(true);
			}
			break;

		case IN_PROGRESS:
			int progress = 0;
			if (this.uploadTask != null && total > 0) {
				progress = (int) ((uploadTask.getOffset() * 100) / total);
			}
			uploadTask.setRetryCount(progress);

			// An upload with some bytes sent is passed to recordProgress; one with offset 0 is
			// marked completed.
			if (progress > 0
					|| (this.uploadTask != null && uploadTask.getOffset() > 0)) {
				uploadTask.setCompleted(false);
				recordProgress(uploadTask);
			} else {
				if (this.uploadTask != null) {
					uploadTask.setCompleted(true);
				}
			}
			break;
		case FAILED:
			// A cancelled failure stops here; any other failure falls through into the FINISHED
			// branch.
			if (uploadTask.isCancelled()) {
				break;
			}
		case FINISHED:
			if (this.uploadTask != null) {
				ServiceLocator.get(EventDispatcher.class).dispatch(96);
				ServiceLocator.get(BusinessManager.class).transferManager
						.getStatusNotifier().update(this.uploadTask);
				// Traffic is reported only when the last-update value is positive. Size is
				// total/1024 and duration is lastUpdate/1000, both truncated: 3145728 and 45500
				// give 3072 and 45. These go as separate size and duration events to the primary
				// tracker and Answers, and as a "3072 45" label to the secondary tracker.
				if (reportTraffic && uploadTask.getLastUpdate() > 0) {
					long size = total / 1024;
					long duration = uploadTask.getLastUpdate() / 1000;
					AppLogger.getInstance().logWithClassName(
							UploadProgressMonitor.class, Level.INFO,
							size + " " + duration);

					ServiceLocator.get(TrackerHolder.class).getPrimaryTracker()
							.send(new HitBuilders.EventBuilder().setCategory("Traffic Monitoring")
									.setAction("Upload Size").setValue(size).build());
					Answers.getInstance().logCustom(
							new CustomEvent("Traffic Monitoring")
									.putCustomAttribute("Upload Size", size));
					ServiceLocator.get(TrackerHolder.class).getPrimaryTracker()
							.send(new HitBuilders.EventBuilder()
									.setCategory("Traffic Monitoring")
									.setAction("Upload Duration").setValue(duration).build());
					Answers.getInstance().logCustom(
							new CustomEvent("Traffic Monitoring")
									.putCustomAttribute("Upload Duration",
											duration));
					ServiceLocator
							.get(TrackerHolder.class)
							.getSecondaryTracker()
							.send(new HitBuilders.EventBuilder()
									.setCategory("Traffic Monitoring")
									.setAction("Upload Size Upload Duration")
									.setLabel(size + " " + duration).build());
					EventTracker.sendEvent("upload");
					Answers.getInstance().logCustom(
							new CustomEvent("Traffic Monitoring")
									.putCustomAttribute(
											"Upload Size Upload Duration", size
													+ " " + duration));
				}
			}
			break;
		default:
			break;
		}
	}
}
