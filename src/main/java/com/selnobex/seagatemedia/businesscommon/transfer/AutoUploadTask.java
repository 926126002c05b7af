/*
 * Reacts to the current state of one upload item when the task is started, but only if the item
 * belongs to the application's current server. It stores a progress percentage, sets the completed
 * and paused flags, and feeds speed samples to the inherited recordProgress. When the upload has
 * finished or failed, it dispatches event 96, refreshes the status notifier, tells the auto upload
 * service about a finished file and may send traffic analytics. The paused and cancelled flags are
 * shared with TransferTask: recordProgress may reset paused, and stop sets cancelled.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.AutoUploadController;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.logging.Level;

/**
 * Tracks the state and progress of an auto upload item
 */
public class AutoUploadTask extends TransferTask {

    /**
     * The item whose state drives all handling. It may be null, in which case refreshIfCurrent
     * returns without doing anything.
     */
    private UploadFile item;

    /**
     * Constructor
     *
     * @param item Upload item
     */
    public AutoUploadTask(UploadFile item) {
        this.item = item;
    }

    @Override
    public void start() {
        refreshIfCurrent();
    }


    // Handles the item's state only when it belongs to the current server
    public void refreshIfCurrent() {
    	if (null == item) 
    		return;
    	
    	// Items queued for another server are left untouched. The item's server id must be
    	// non-null here, or the equals call throws.
    	if ( item.getServerId().equals(
    			ServiceLocator.get(BusinessManager.class).appState.getCurrentServerId() ) )
    	{
    	    handleState(false);
        }
    }


    // Update item progress, and send updates to the status notifier
    private void handleState(boolean restore) {
        // State and size are read once, so every branch below works on the same snapshot.
        TransferControl.TransferState state = item.getState();
        long size = item.getSize();
        switch (state) {
            case IN_PROGRESS:
                int progress = 0;
                if (item != null && size > 0)
                    progress = (int) ((item.getOffset() * 100) / size);
                item.setRetryCount(progress);
                // Any bytes sent count as started even when the percentage rounds down to 0, such
                // as offset 100 of size 1000000. Speed samples are recorded only in that case.
                if (progress > 0 || (item != null && item.getOffset() > 0)) {
                    item.setCompleted(false);
                    recordProgress(item);
                } else {
                    if (item != null) {
                        item.setCompleted(true);
                    }
                }
                break;
            case PAUSED:
                progress = 0;
                if (item != null && size > 0) {
                    progress = (int) ((item.getOffset() * 100) / size);
                }
                item.setRetryCount(progress);
                if (progress > 0 || (item != null && item.getOffset() > 0)) {
                    item.setCompleted(false);
                    // The inherited paused flag is also set here. recordProgress clears it later
                    // once a full round of samples averages at or above its minimal speed.
                    paused = true;
                    item.setPaused(paused);
                } else {
                    item.setCompleted(true);
                }
                break;
            case FINISHED:
            case FAILED:
                if (item != null) {
                    // A failed upload that was cancelled skips everything below: no event, no
                    // notifier update and no analytics.
                    if (state == TransferControl.TransferState.FAILED && item.isCancelled())
                        break;
                    // Dispatch document event
                    EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
                    dispatcher.dispatch(96);
                    //Update status notifications
                    BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                    businessManager.transferManager.getStatusNotifier().update(item);


                    // Only a finished upload is reported to the auto upload service, by file path
                    // and server id. A null service is skipped.
                    if (state == TransferControl.TransferState.FINISHED) {
                        // Notify service
                        AutoUploadService service = ServiceLocator.get(AutoUploadController.class).getService();
                        if (service != null) {
                            service.onUploadFinished(item.getFilePath(), item.getServerId());
                        }
                    }

                    // Google Analtytics
                    if (cancelled && item.getLastUpdate() > 0) {
                        // Size becomes whole kilobytes and the last update value is divided by
                        // 1000. For example, 3145728 bytes gives 3072 and 45000 gives 45. That
                        // pair goes to the log, to two primary-tracker events, to a
                        // secondary-tracker label and to matching custom events.
                        long size1 = size / 1024;
                        long duration = item.getLastUpdate() / 1000;
                        AppLogger.getInstance().logWithClassName(AutoUploadTask.class, Level.INFO, size1 + " " + duration);

                        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Traffic Monitoring")
                                .setAction("Auto Upload Size")
                                .setValue(size1)
                                .build());
                        Answers.getInstance().logCustom(new CustomEvent("Traffic Monitoring")
                                .putCustomAttribute("Auto Upload Size", size1));

                        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Traffic Monitoring")
                                .setAction("Auto Upload Duration")
                                .setValue(duration)
                                .build());
                        Answers.getInstance().logCustom(new CustomEvent("Traffic Monitoring")
                                .putCustomAttribute("Auto Upload Duration",duration));

                        ServiceLocator.get(TrackerHolder.class).getSecondaryTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Traffic Monitoring")
                                .setAction("Auto Upload Size Auto Upload Duration")
                                .setLabel(size1 + " " + duration)
                                .build());
                        Answers.getInstance().logCustom(new CustomEvent("Traffic Monitoring")
                                .putCustomAttribute("Auto Upload Size Auto Upload Duration", size1 + " " + duration));
                    }
                }
                break;
            default:
                break;
        }
    }

    //return upload item
    UploadFile getItem() {
        return item;
    }
}
