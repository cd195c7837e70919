/*
 * Holds the inputs and destinations of one render: an id that routes listener notifications, the
 * frame source, optional audio settings, a temporary file path and the final output path. Every
 * field is set only in the constructor, and there are no setters. The rendering task deletes the
 * temporary file after each run. FrameValidationThread reads the output file back to compare its
 * first frame.
 */
package com.ixneren.video.rendering;

public class VideoRenderingJob {
  private com.ixneren.common.Pair<Long, Long> audioFadeStartSecondAndDuration;
  private String audioFilename;
  private Integer audioSampleRate;
  private Long durationMs;
  /**
   * This may be a ProgressFrameProvider that wraps the real source. FrameValidationThread unwraps
   * it before reading frame 0.
   */
  FrameProvider frameProvider;
  private String id;
  private String outputFilename;
  private String outputTempFile;

  public VideoRenderingJob(String id,
      FrameProvider frameProvider,
      String audioFilename,
      Integer audioSampleRate,
      String outputTempFile,
      String outputFilename,
      Long durationMs,
      com.ixneren.common.Pair<Long, Long> audioFadeStartSecondAndDuration) {
    this.id = id;
    this.frameProvider = frameProvider;
    this.audioFilename = audioFilename;
    this.audioSampleRate = audioSampleRate;
    this.outputTempFile = outputTempFile;
    this.outputFilename = outputFilename;
    this.durationMs = durationMs;
    this.audioFadeStartSecondAndDuration = audioFadeStartSecondAndDuration;
  }

  public String getId() {
    return id;
  }

  public FrameProvider getFrameProvider() {
    return frameProvider;
  }

  public String getAudioFilename() {
    return audioFilename;
  }

  public Integer getAudioSampleRate() {
    return audioSampleRate;
  }

  public String getOutputTempFile() {
    return outputTempFile;
  }

  public String getOutputFilename() {
    return outputFilename;
  }

  public Long getDurationMs() {
    return durationMs;
  }

  public com.ixneren.common.Pair<Long, Long> getAudioFadeStartSecondAndDuration() {
    return audioFadeStartSecondAndDuration;
  }

  /**
   * The rendering task logs this string when a VideoRenderingException occurs. Boxed fields that
   * are absent print as null.
   */
  @Override
  public String toString() {
    return String.format(
            "VideoRenderingJob [id=%s, frameProvider=%s, audioFilename=%s, audioSampleRate=%s, " +
            "outputTempFile=%s, outputFilename=%s, durationMs=%s, audioFadeStartSecondAndDuration=%s]",
            id, frameProvider, audioFilename, audioSampleRate, outputTempFile, outputFilename, durationMs,
            audioFadeStartSecondAndDuration);
  }
}
