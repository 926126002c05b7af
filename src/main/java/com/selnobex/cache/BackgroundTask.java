package com.selnobex.cache;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An AsyncTask with the cache's own executors: THREAD_POOL_EXECUTOR for images (its core size is
 * changed by the tasks through threadPoolExecutor), DOWNLOAD_EXECUTOR for file downloads and
 * LOCAL_EXECUTOR for local file loads.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = pool();
    public static final Executor DOWNLOAD_EXECUTOR = pool();
    public static final Executor LOCAL_EXECUTOR = pool();

    protected final ThreadPoolExecutor threadPoolExecutor = THREAD_POOL_EXECUTOR;

    private static ThreadPoolExecutor pool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 8, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
