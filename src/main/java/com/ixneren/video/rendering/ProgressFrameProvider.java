/*
 * Wraps another frame provider, passing every property query straight through and reporting a
 * progress percentage to the service's listeners on each frame fetch. When reportsProgress is set,
 * frame progress is scaled into 0–92. Once the source returns null, a timer moves the value from
 * 92 toward 100 in half-second ticks across an estimated encoding time. The constructor already
 * reports 1 percent before any frame is fetched.
 */
package com.ixneren.video.rendering;

import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressFrameProvider implements FrameProvider {
  /**
   * This field is package-visible so that FrameValidationThread can unwrap it and read source
   * frames without sending progress.
   */
  FrameProvider delegate;
  String jobId;
  private boolean reportsProgress;
  private long startTime;
  final VideoRenderingService service;
  Timer timer;

  int tickCount;
  int expectedTicks;
  long progressStartTime;
  
  public ProgressFrameProvider(VideoRenderingService service, String jobId, FrameProvider frameProvider, boolean reportsProgress) {
    this.service = service;
    this.jobId = jobId;
    this.delegate = frameProvider;
    this.reportsProgress = reportsProgress;
    startTime = System.currentTimeMillis();
    progressStartTime = System.currentTimeMillis();
    service.notifyListeners(jobId, RenderingStatus.PROGRESS, Integer.valueOf(1), 0L);
  }

  @Override
  public int getFrameWidth() {
    return delegate.getFrameWidth();
  }

  @Override
  public int getFrameHeight() {
    return delegate.getFrameHeight();
  }

  @Override
  public int getFramesPerSecond() {
    return delegate.getFramesPerSecond();
  }

  @Override
  public int getFrameProgress() {
    return delegate.getFrameProgress();
  }

  @Override
  public int getBitRate() {
    return delegate.getBitRate();
  }

  @Override
  public Bitmap getFrame(final int frameNum) {
    Bitmap frame = delegate.getFrame(frameNum);
    int progress=getFrameProgress();
    if (reportsProgress) {
      // For example, a frame progress of 50 becomes 46. The last 8 percent is held back for
      // encoding.
      progress = (int) (0.92f * progress);
    }
    service.notifyListeners(jobId, RenderingStatus.PROGRESS, Integer.valueOf(progress), System.currentTimeMillis() - progressStartTime);

    if (frame == null && reportsProgress) {
      // no more frames: estimate the encoding time and move progress from 92 to 100 meanwhile
      int encodingTime = (int) ((System.currentTimeMillis() - startTime) / 0.92f * (1f - 0.92f));
      expectedTicks = encodingTime / 500;
      tickCount = 0;
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          // When the estimate is under 500 ms, expectedTicks is 0, so the first tick cancels the
          // timer without reporting anything.
          if (tickCount >= expectedTicks) {
            timer.cancel();
          } else {
            float p = tickCount;
            // Tick i of n reports 92 + 8*i/n. Because i stops at n-1, the value stays below 100.
            int tickProgress = (int) (8f / expectedTicks * p + 92f); // [92, 100]
            service.notifyListeners(jobId, RenderingStatus.PROGRESS, Integer.valueOf(tickProgress), System.currentTimeMillis() - progressStartTime);
            tickCount++;
          }
        }
      }, 0, 500);
    }

    return frame;
  }
}
