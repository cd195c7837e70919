/*
 * Runs one rendering job on the calling thread. It names the thread, records the job as the
 * service's current one, holds a partial wake lock, gets a renderer from the factory and maps the
 * renderer's integer result to a listener status. A result of 0 also starts frame validation on a
 * separate thread. A failure is reported as ERROR, logged with context to the message sink and
 * thrown as VideoRenderingException. On every path, the finally block clears the current job,
 * releases the wake lock if it is held, deletes the temporary file and asks the service to stop if
 * idle.
 */
package com.ixneren.video.rendering;

import android.content.Context;
import android.os.PowerManager;

import com.ixneren.common.android.InstallationId;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MessageSink;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoRenderingTask implements Callable {
  private VideoRenderingJob job;
  final VideoRenderingService service;
  /**
   * The counter is shared by all tasks, so thread names get a rising number, for example
   * VideoRenderingTask_1 and then VideoRenderingTask_2.
   */
  private static final AtomicInteger SHARED_TASK_COUNTER=new AtomicInteger(0);
  private AtomicInteger taskCounter;
  private Context context;

  @Override
  public Object call() throws VideoRenderingException {
    return render();
  }
  
  public VideoRenderingTask(VideoRenderingService videoRenderingService, Context context, VideoRenderingJob job) {
    this.service=videoRenderingService;
    this.taskCounter=SHARED_TASK_COUNTER;
    this.job=job;
    this.context=context;
  }

  /**
   * The instance lock only stops one task object from running render twice at the same time.
   * Different tasks do not share this lock.
   */
  public synchronized Integer render() throws VideoRenderingException {
    Thread.currentThread().setName("VideoRenderingTask_"+taskCounter.incrementAndGet());
    Logger2.logError(VideoRenderingService.TAG, "VideoRenderingTask: running job: "+job.getOutputFilename());
    service.currentJob.set(job.getId());

    PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VideoRendering");
    MessageSink sink=Logger.getSink();

    // This starts out true so that the finally block releases the lock. It is cleared only when
    // acquire throws SecurityException, so a lock that was never held is not released.
    boolean receivedWakeLock=true;
    try {
      try {
        Logger2.logError(VideoRenderingService.TAG, "Acquiring CPU wake lock for rendring");
        wakeLock.acquire();
      } catch (SecurityException e) {
        Logger2.logError("NO android.permission.WAKE_LOCK, phone may go to sleep while rendering.");
        receivedWakeLock=false;
      }

      VideoRenderer renderer = VideoRendererFactory.createRenderer(context);
      // The result codes are -2 for cancelled, -1 for error and 0 for success. Any other value is
      // only logged and is still returned.
      int returnValue = renderer.render(job, service.cancelRequestor);

      // attach feedback to active jobs
      switch (returnValue) {
      case -2:
        service.notifyListeners(job.getId(), RenderingStatus.CANCELLED, null, null);
        break;
      case -1:
        service.notifyListeners(job.getId(), RenderingStatus.ERROR, null, null);
        break;
      case 0:
        service.notifyListeners(job.getId(), RenderingStatus.FINISHED, null, null);
        // Validation starts only after FINISHED has been sent, and it runs on its own thread.
        Thread thread=new FrameValidationThread(job);
        thread.start();
        break;
      default:
        Logger2.logInfo("Illegal return value: "+returnValue);
        break;
      }

      return returnValue;
    } catch (VideoRenderingException e) {
      service.notifyListeners(job.getId(), RenderingStatus.ERROR, e, null);
      sink.logMessage("installationId: "+InstallationId.getId(service.getApplicationContext()));
      sink.logMessage("code: "+e.getErrorCode());
      sink.logMessage("reason: "+e.getErrorDetail());
      sink.logMessage("native command line: "+System.getenv("VIDEOKIT_CMDLINE"));
      sink.logMessage(job.toString());
      sink.logError(e);
      // The exception is rethrown unchanged after logging, so the caller still sees its code and
      // detail.
      throw e;
    } catch (Throwable t) {
      service.notifyListeners(job.getId(), RenderingStatus.ERROR, t, null);
      sink.logMessage("userId: "+InstallationId.getId(service.getApplicationContext()));
      sink.logMessage("native command line: "+System.getenv("VIDEOKIT_CMDLINE"));
      sink.logError(t);
      // Every other throwable is wrapped, so render and call throw only VideoRenderingException.
      throw new VideoRenderingException(t);
    } finally {
      service.currentJob.set(null);
      Logger2.logError(VideoRenderingService.TAG, "Cleaning up (temp) video only file");

      Logger2.logError(VideoRenderingService.TAG, "Releasing CPU weakelock");
      if (receivedWakeLock) {
        wakeLock.release();
      }

      // The temporary file is deleted on the success, cancel and error paths alike. The result of
      // delete is ignored.
      new File(job.getOutputTempFile()).delete();
      // This is called last, after currentJob has been cleared, so the service no longer sees this
      // job as running.
      service.stopSelfIfIdle(false);
    }
  }
}
