package org.fenlador.carguide.utils;

import android.os.AsyncTask;

/**
 * Runs tasks on the thread pool, so that a screen's loaders run side by side instead of one
 * after another.
 */
public class AsyncTaskExecutor {

    public static <T> void executeTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        // Plain execute() queues tasks on one serial executor; this pool runs them concurrently.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
