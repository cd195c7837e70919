/*
 * Runs on an executor thread at background priority, calls doInBackground with the stored params,
 * and posts the result to the main thread as a PostResultTask.
 */
package com.cyleno.common.android;

class TaskWorker implements Runnable {
    final BackgroundTask task;
    final Object[] params;

    TaskWorker(BackgroundTask task, Object[] params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Object result = task.doInBackground(params);
        task.handler.post(new PostResultTask(this, result));
    }
}
