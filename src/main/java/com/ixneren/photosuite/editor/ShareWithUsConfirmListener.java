/*
 * Confirm button of the share-with-us dialog. It opens an email through ActivityViews.sendEmail,
 * with subject, body and send label from resources. Only the first shared Uri is attached, so the
 * list needs at least one element.
 */
package com.ixneren.photosuite.editor;

import android.content.DialogInterface;
import android.net.Uri;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.photosuite.colors.StringIds;

import java.util.List;

class ShareWithUsConfirmListener implements DialogInterface.OnClickListener {
  final ShareWithUsHandler parent;
  final List uris;

  ShareWithUsConfirmListener(ShareWithUsHandler parent, List uris) {
    this.parent = parent;
    this.uris = uris;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ActivityViews.sendEmail(parent.activity, 
        parent.activity.getResources().getString(StringIds.share_with_ixneren_email_subject),
        parent.activity.getResources().getString(StringIds.share_with_ixneren_email_body), 
        (Uri)uris.get(0),
        parent.activity.getResources().getString(StringIds.send), 
        "feedback@mail.example");
  }
}
