/*
 * Share-dialog handler for the save target. On the first call it switches the label and button to
 * their saved state and shows a toast. Calls after the button is SAVED do nothing.
 */
package com.ixneren.photosuite.editor;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.android.SaveButton;
import com.ixneren.common.android.SaveState;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareHandler;
import com.ixneren.photosuite.colors.StringIds;

import java.util.List;

final class SaveToGalleryHandler implements ShareHandler {
  final SaveButton saveButton;
  final boolean multiple;
  final TextView label; 
  final Activity activity;
  
  SaveToGalleryHandler(SaveButton saveButton, boolean multiple, TextView label, Activity activity) {
    this.saveButton = saveButton;
    this.multiple = multiple;
    this.label = label;
    this.activity = activity;
  }

  @Override
  public void handle(ShareDialog parent, List<Uri> uris) {
    // The state check makes the toast show once, however often the target is tapped.
    if (!saveButton.getState().equals(SaveState.SAVED)) {
      // Plural wording when the dialog shares more than one Uri.
      int savedTextResourceId = multiple ? StringIds.saved_to_gallery_plural : StringIds.saved_to_gallery;
      label.setText(StringIds.saved_to_gallery_short);
      saveButton.setState(SaveState.SAVED);
      
      Toast.makeText(activity, savedTextResourceId, Toast.LENGTH_SHORT).show();
    }
  }
}
