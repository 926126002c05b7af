/*
 * Callback reporting whether loading a URL succeeded, failed or failed fatally.
 */
package com.selnobex.cache.image;

public interface OnCompleteListener {
    public enum LoadResult { LOAD_OK, LOAD_FAILED, LOAD_FATAL_ERROR };
    void onComplete(String url, LoadResult result);
}
