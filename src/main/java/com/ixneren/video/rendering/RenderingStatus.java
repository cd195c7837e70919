package com.ixneren.video.rendering;

/**
 * Statuses sent to VideoRenderingService.notifyListeners. These calls pass a percent value only with
 * PROGRESS.
 */
enum RenderingStatus {
  FINISHED, CANCELLED, ERROR, PROGRESS
}
