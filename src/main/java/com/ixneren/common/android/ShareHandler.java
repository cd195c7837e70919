/*
 * Action run when a custom share target is chosen, given the open dialog and the URIs.
 */
package com.ixneren.common.android;

import android.net.Uri;

import java.util.List;

public interface ShareHandler {
  public void handle(ShareDialog shareDialog, List<Uri> imageUris);
}
