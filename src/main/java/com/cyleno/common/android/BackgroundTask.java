package com.cyleno.common.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Minimal task in the style of {@link android.os.AsyncTask}: runs work on an executor
 * and posts the result back to the main thread.
 */
public abstract class BackgroundTask {
    private static final ThreadFactory threadFactory = new BackgroundThreadFactory();

    /**
     * Bounded to 10 waiting tasks. The pool grows past 5 threads only once the queue is full, and
     * rejects tasks when 128 threads are busy and the queue is full.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor threadPoolExecutor
            = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, workQueue, threadFactory);


    /**
     * Single thread, so tasks run one at a time in submission order.
     */
    public static final Executor serialExecutor = Executors.newFixedThreadPool(1);

    /**
     * When set, onCancelled receives the result instead of onPostExecute; the work itself is not
     * interrupted.
     */
    final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Bound to the main looper, so onPreExecute and the result callbacks run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable taskRunnable;

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    public void executeOnExecutor(Executor executor, Object... params) {
        // A task runs at most once; a second call throws.
        if (taskRunnable != null) {
            throw new IllegalStateException("SupportAsyncTask execute() already called.");
        }
        taskRunnable = new TaskWorker(this, params);
        // Posted, so onPreExecute runs on the main thread before the work is queued on the
        // executor.
        handler.post(new ExecuteRunnable(this, executor));

    }

    protected void onCancelled(Object result) {
    }

}
