/*
 * Posted to the main thread by BackgroundTask.executeOnExecutor; it runs onPreExecute there and
 * only then hands the task's TaskWorker to the executor.
 */
package com.cyleno.common.android;

import java.util.concurrent.Executor;

class ExecuteRunnable implements Runnable {
    final BackgroundTask task;
    final Executor executor;

    ExecuteRunnable(BackgroundTask task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void run() {
        task.onPreExecute();
        executor.execute(task.taskRunnable);
    }
}
