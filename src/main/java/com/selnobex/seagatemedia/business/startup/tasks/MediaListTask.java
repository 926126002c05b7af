/*
 * Requests per-category media counts and packs the video, photo, music, document, recent and
 * moment counts into an ApMode stored in appState. It then refreshes uiStateController. Each
 * outcome reports to the callback unless the task was cancelled. On timeout or error the stored
 * counts are left as they were. getTimeout returns five minutes, so hasTimeout is true.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.calls.CategoryCountRequest;
import com.selnobex.seagatemedia.data.response.CategoryCountResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation;
import com.selnobex.seagatemedia.uicommon.args.ApMode;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Fetches per-category media counts into appState. It has no dependency check and never sets
 * completed.
 */
public class MediaListTask extends StartupTask {
    public MediaListTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {

        DisplayOrientation displayOrientation = ServiceLocator.get(DisplayOrientation.class);
        task = new CategoryCountRequest(20);
        task.addListener(new ResponseListener2<CategoryCountResponse>() {
            @Override
            public void onResponseReceived(int requestType, final CategoryCountResponse response) {
                if (!cancelled) {
                    // The argument order must match ApMode's constructor: video, photo, music,
                    // document, recent, moment.
                    ApMode newMode = new ApMode(response.getVideoCount(),
                            response.getPhotoCount(),
                            response.getMusicCount(),
                            response.getDocumentCount(),
                            response.getRecentCount(),
                            response.getMomentCount());

                    businessManager.appState.setCategoryCounts(newMode);

                    // The refresh runs only after the new counts are stored.
                    businessManager.uiStateController.refresh();
                    callback.finished(MediaListTask.this);
                }
            }

            @Override
            public void timeout(int requestType, CategoryCountResponse response) {
                if (!cancelled) {
                    callback.finished(MediaListTask.this);
                }
            }

            @Override
            public void error(int requestType, CategoryCountResponse error) {
                if (!cancelled) {
                    callback.finished(MediaListTask.this);
                }
            }
        });

        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        return businessManager.appState.hasData(CategoryCountRequest.class);
    }

    @Override
    public long getTimeout() {
        // 300000 ms is five minutes.
        return 300000L;
    }
}
