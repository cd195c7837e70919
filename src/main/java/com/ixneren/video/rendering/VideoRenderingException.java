/*
 * Signals a failed render. It can carry a numeric error code and a detail string, which the
 * rendering task writes to the log sink.
 */
package com.ixneren.video.rendering;

public class VideoRenderingException extends Exception {
  /**
   * These stay zero and null unless the three-argument constructor is used.
   */
  private int errorCode = 0;
  private String errorDetail = null;

  public VideoRenderingException(String detailMessage) {
    super(detailMessage);
  }

  public VideoRenderingException(String detailMessage, int errorCode, String errorDetail) {
    super(detailMessage);
    this.errorCode = errorCode;
    this.errorDetail = errorDetail;
  }

  public VideoRenderingException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public VideoRenderingException(Throwable throwable) {
    super(throwable);
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorDetail() {
    return errorDetail;
  }
}
