/*
 * Base for API requests that carry named parameters and report progress. Subclasses can fill the
 * params map, and listeners registered with addProgressListener receive each notifyProgress value
 * and the final notifyFinished total, in the order they were added.
 */
package com.selnobex.seagatemedia.data.request;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class ApiRequestWithParams<T extends ApiResponse> extends ApiRequest<T>{

    /**
     * A TreeMap keeps the parameters sorted by name, so they iterate in key order.
     */
    protected TreeMap<String, String> params = new TreeMap<String, String>();

    private List<ProgressListener> listeners = new ArrayList<ApiRequestWithParams.ProgressListener>();

    /** Protect constructor from outside access */ 
    protected ApiRequestWithParams() {};

    public interface ProgressListener {
        void onProgress(long progress);

        void onFinished(long length);
    }

    /**
     * Adds an additional listener to the listeners collection
     * @param listener new listener
     */
    public void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void notifyFinished(long total) {
        for (ProgressListener listener : listeners) {
            listener.onFinished(total);
        }
    }

    public void notifyProgress(long progress) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }
}
