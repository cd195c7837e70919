package com.ixneren.video.rendering;

/** Renders videos of any sort, should be used only inside rendering package. */
interface VideoRenderer {

  /** Allows aborting rendering operations. */
  public interface CancelRequestor {

    /**
     * Check if should abort operation, implementations should keep low overhead.
     *
     * @return true if operation should be aborted now, false otherwise
     */
    boolean shouldCancelNow();

  }

  /**
   * Render video.
   *
   * @param job job to render
   * @param cancelRequestor {@link VideoRenderer.CancelRequestor}
   * @return rendering status code
   */
  int render(VideoRenderingJob job, CancelRequestor cancelRequestor) throws VideoRenderingException;

}
