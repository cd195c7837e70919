/*
 * Cancel button of the share-with-us dialog; it only dismisses it, and no email is sent.
 */
package com.ixneren.photosuite.editor;

import android.content.DialogInterface;

class ShareWithUsCancelListener implements DialogInterface.OnClickListener {
  final ShareWithUsHandler parent;

  ShareWithUsCancelListener(ShareWithUsHandler parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();

  }
}
