/*
 * Selects which renderer implementation VideoRendererFactory builds.
 */
package com.ixneren.video.rendering;

public enum RendererType {
  FFMPEG,
  MEDIA_CODEC,
}
