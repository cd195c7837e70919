package com.ixneren.video.rendering;

/**
 * Listens to the status of the jobs of the VideoRenderingService
 */
public interface RenderListener {
  /**
   * Callbacks for one VideoRenderingService job, identified by jobId.
   */
  public void onFinished(String jobId);
  public void onProgress(String jobId, int percent, long estimatedRemainingMillis);
  public void onError(String jobId, Throwable t);
  public void onCancelled(String jobId);
}
