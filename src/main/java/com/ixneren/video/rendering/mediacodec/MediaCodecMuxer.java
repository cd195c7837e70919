package com.ixneren.video.rendering.mediacodec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxes the video track of one file and the audio track of another into an MP4 with MediaMuxer.
 * The audio must already be encoded in a form MP4 holds (e.g. AAC in .m4a); MediaMuxer takes no
 * WAV.
 */
@TargetApi(18)
public class MediaCodecMuxer {

  /** Samples later than durationMs are left out; null keeps both tracks whole. */
  public static void mux(String videoFile, String audioFile, String outputFile, Long durationMs) throws IOException {
    long limitUs = durationMs == null ? Long.MAX_VALUE : durationMs * 1000;
    MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    MediaExtractor video = new MediaExtractor();
    MediaExtractor audio = new MediaExtractor();
    try {
      int videoTrack = muxer.addTrack(selectTrack(video, videoFile, "video/"));
      int audioTrack = muxer.addTrack(selectTrack(audio, audioFile, "audio/"));
      muxer.start();
      copySamples(video, muxer, videoTrack, limitUs);
      copySamples(audio, muxer, audioTrack, limitUs);
      muxer.stop();
    } finally {
      muxer.release();
      video.release();
      audio.release();
    }
  }

  private static MediaFormat selectTrack(MediaExtractor extractor, String file, String mimePrefix) throws IOException {
    extractor.setDataSource(file);
    for (int i = 0; i < extractor.getTrackCount(); i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      if (format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
        extractor.selectTrack(i);
        return format;
      }
    }
    throw new IOException("No " + mimePrefix + " track in " + file);
  }

  private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long limitUs) {
    ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    int size;
    while ((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= limitUs) {
      int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
      info.set(0, size, extractor.getSampleTime(), flags);
      muxer.writeSampleData(track, buffer, info);
      extractor.advance();
    }
  }
}
