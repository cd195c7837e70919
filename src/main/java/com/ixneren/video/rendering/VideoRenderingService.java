/*
 * Bound and started Android service that renders VideoRenderingJobs one at a time on a single
 * worker thread and reports status to listeners on the main thread. submitJob wraps each job's
 * frame provider for progress and queues a VideoRenderingTask. requestCancel or the CANCEL
 * broadcast sets a flag that the running renderer polls through cancelRequestor. Bind and unbind
 * counts, the queue and the worker's activity decide when stopSelfIfIdle stops the service.
 */
package com.ixneren.video.rendering;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixneren.common.android.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/*
 * This class does the main work.
 * If you want to get a callback whenever a rendering job finishes or gets cancelled then you should implement the RenderListener interface
 * and use addListener to actually get a callback. You should make sure to removeListener as well.
 */

public class VideoRenderingService extends Service {

  final static String TAG = VideoRenderingService.class.getSimpleName();

  /**
   * Only touched by cancelReceiver, which removes it from the listeners and clears it.
   */
  RenderListener currentListener;

  private final IBinder binder = new VideoRenderingBinder(this);
  /**
   * Copy-on-write, so notifyListeners can iterate while a listener is added or removed; adds and
   * removes are posted to the main thread as well.
   */
  List<RenderListener> listeners = new CopyOnWriteArrayList<RenderListener>();
  AtomicReference<String> currentJob = new AtomicReference<String>();
  private ThreadPoolExecutor executor;
  private int clientCount;
  AtomicBoolean cancelRequested = new AtomicBoolean();
  /**
   * Handed to renderers, which poll it. It reads the shared flag, so a cancel reaches whichever
   * job is running.
   */
  VideoRenderer.CancelRequestor cancelRequestor = new VideoRenderer.CancelRequestor() {
    @Override public boolean shouldCancelNow() {
      return cancelRequested.get();
    }
  };

  /**
   * One core thread, one max thread and an unbounded queue: jobs run one at a time in submit
   * order, and submit rejects no job until the service is destroyed.
   */
  public VideoRenderingService() {
    // allows only one thread in the pool so jobs are queued in FIFO manner.
    executor = new ThreadPoolExecutor(1, 1, 0L,
        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
      // A cancel is aimed at the job running when it comes, so each job starts uncancelled.
      @Override protected void beforeExecute(Thread t, Runnable r) {
        cancelRequested.set(false);
      }
    };
  }

  @Override public void onCreate() {
    Logger2.logError(TAG, "Service created.");
    // Registered here and unregistered in onDestroy, so the broadcast is heard only while the
    // service exists.
    registerReceiver(cancelReceiver, new IntentFilter(
        "com.ixneren.video.rendering.CANCEL"));
    super.onCreate();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Logger2.logError(TAG, "Service onStartCommand.");
    // START_STICKY asks the system to recreate the service if it is killed after being started.
    return START_STICKY;
  }

  @Override public void onDestroy() {
    Logger2.logError(TAG, "Service destroyed.");
    unregisterReceiver(cancelReceiver);
    // shutdown rejects new submissions, but jobs already queued still run.
    executor.shutdown();
    super.onDestroy();
  }

  @Override public IBinder onBind(Intent intent) {
    clientCount++;
    Logger2.logError(TAG, "onBind, now have: " + clientCount + " clients bound.");
    return binder;
  }

  @Override public boolean onUnbind(Intent intent) {
    clientCount--;
    Logger2.logError(TAG, "onUnbind, now have: " + clientCount + " clients bound.");
    // prevent self stop when nobody is connected but there's  rendering in queue
    stopSelfIfIdle(true);
    return super.onUnbind(intent);
  }

  /**
   * Stops only with no bound clients and an empty queue and, when checkRendering is true, no
   * active worker. With false, a running job does not keep the service up.
   */
  synchronized void stopSelfIfIdle(boolean checkRendering) {
    boolean hasClients = (clientCount != 0);
    boolean queueIsEmpty = executor.getQueue().isEmpty();
    boolean isRendering = checkRendering && executor.getActiveCount() > 0;
    if (!hasClients && queueIsEmpty && !isRendering) {
      Logger2.logError(TAG, "stopping self [queue is empty, no more bound clients]");
      stopSelf();
    } else {
      StringBuilder message = new StringBuilder();
      message.append("not stopping self: ");
      if (hasClients) {
        message.append(" bound client exist");
      }
      if (!queueIsEmpty) {
        message.append(" queue is not empty");
      }
      if (isRendering) {
        message.append(" rendering still in progress");
      }
      Logger2.logError(TAG, message.toString());
    }
  }

  public void addListener(final RenderListener listener) {
    runOnMainThread(new Runnable() {
      @Override public void run() {
        listeners.add(listener);
      }
    });
  }

  public void removeListener(final RenderListener listener) {
    runOnMainThread(new Runnable() {
      @Override public void run() {
        Logger2.logError(TAG, "REMOVING LISTENER");
        listeners.remove(listener);
      }
    });
  }

  /**
   * Replaces the job's frame provider with a ProgressFrameProvider around it before queueing,
   * passing whether a fade is set. The returned Future yields the task's result; after onDestroy
   * the executor rejects the submit.
   */
  public Future<Integer> submitJob(Context context, VideoRenderingJob job) {
    Logger2.logError(TAG, "submitting job: " + job.getId());
    FrameProvider frameProvider = job.getFrameProvider();
    job.frameProvider = new ProgressFrameProvider(this, job.getId(), frameProvider,
        job.getAudioFadeStartSecondAndDuration() != null);
    return executor.submit(new VideoRenderingTask(this, context, job));
  }

  public int renderJobBlocking(Context context, VideoRenderingJob job) throws InterruptedException, ExecutionException {
    Logger2.logError(TAG, "blocking-rendering job: " + job.getId());
    // Blocks the caller until this job is done, which includes waiting for every job queued before
    // it.
    return submitJob(context, job).get();
  }

  /**
   * Affects only the job running now, because beforeExecute clears the flag before the next job
   * starts.
   */
  public void requestCancel() {
    cancelRequested.set(true);
  }

  private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

    // Removes the current listener, raises the cancel flag and drops the foreground notification.
    @Override public void onReceive(Context context, Intent intent) {
      removeListener(currentListener);
      requestCancel();
      stopForeground(true);
      currentListener = null;
    }
  };

  /**
   * Each status reads its own arguments. ERROR casts arg1 to Throwable, PROGRESS casts arg1 to
   * Integer and arg2 to Long, and FINISHED and CANCELLED ignore both; a wrong type throws
   * ClassCastException on the main thread.
   */
  final void notifyListeners(final String jobId, final RenderingStatus status, final Object arg1, final Object arg2) {
    runOnMainThread(new Runnable() {
      @Override public void run() {
        for (RenderListener listener : listeners) {
          switch (status) {
            case ERROR:
              listener.onError(jobId, (Throwable) arg1);
              break;
            case FINISHED:
              listener.onFinished(jobId);
              break;
            case CANCELLED:
              listener.onCancelled(jobId);
              break;
            case PROGRESS:
              listener.onProgress(jobId, (Integer) arg1,  (Long) arg2);
              break;
          }
        }
      }
    });
  }

  /**
   * Runs r inline when already on the main thread, otherwise posts it, so callers on other threads
   * return before it runs.
   */
  private static void runOnMainThread(Runnable r) {
    final Looper mainLooper = Looper.getMainLooper();
    if (Looper.myLooper() == mainLooper) {
      r.run();
    } else {
      new Handler(mainLooper).post(r);
    }
  }
}
