/*
 * Runs on the main thread, posted by TaskWorker, and delivers the result to onPostExecute, or to
 * onCancelled if the task's cancelled flag is set when it runs.
 */
package com.cyleno.common.android;

class PostResultTask implements Runnable {
    final TaskWorker worker;
    final Object result;

    PostResultTask(TaskWorker worker, Object result) {
        this.worker = worker;
        this.result = result;
    }

    @Override
    public void run() {
        if (!worker.task.cancelled.get()) {
            worker.task.onPostExecute(result);
        } else {
            worker.task.onCancelled(result);
        }
    }
}
