/*
 * Share-dialog handler that asks before sending shared images to the developers. It shows a
 * support AlertDialog with a custom layout. The negative button dismisses it through
 * ShareWithUsCancelListener. The positive button hands the Uris to ShareWithUsConfirmListener,
 * which emails the first one.
 */
package com.ixneren.photosuite.editor;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;

import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareHandler;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;

import java.util.List;

final class ShareWithUsHandler implements ShareHandler {
  final Activity activity;

  ShareWithUsHandler(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void handle(ShareDialog parent, final List<Uri> uris) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

    LayoutInflater factory = activity.getLayoutInflater();
    builder.setView(factory.inflate(Layout.photosuite_share_with_ixneren_dialog, null));

    builder.setTitle(StringIds.share_with_ixneren_title);

    builder.setNegativeButton(StringIds.no_thanks, new ShareWithUsCancelListener(this));

    builder.setPositiveButton(StringIds.informal_confirm, new ShareWithUsConfirmListener(this, uris));

    // show creates and displays the dialog in one call; nothing here keeps a reference to it.
    builder.show();
  }
}
