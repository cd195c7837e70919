/*
 * Exports a list of image paths off the main thread, then either shares them or returns the first
 * result to the caller. onPreExecute locks orientation, shows progress and pauses the ad.
 * doInBackground exports each path in order, publishing one progress line per file and attaching a
 * share URI. onPostExecute restores the UI, drops results whose file is missing, and reports full
 * or partial failure before sharing or finishing.
 */
package com.ixneren.photosuite.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.photosuite.colors.StringIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ExportImagesTask
  extends AsyncTask<Void, String, List<ExportResult>> {
  final EditorActivity editorActivity;
  List<String> paths;
  ExportSize exportOptions;
  boolean returnsResult;

  ExportImagesTask(EditorActivity editorActivity,
                    List<String> paths,
                    ExportSize exportOptions,
                    boolean returnsResult) {
    this.editorActivity = editorActivity;
    this.paths = paths;
    this.exportOptions = exportOptions;
    this.returnsResult = returnsResult;
  }

  protected void onPreExecute() {
    ActivityViews.lockOrientation(this.editorActivity);
    this.editorActivity.showProgressDialog();
    this.editorActivity.getAdBanner().pause();
  }

  protected List<ExportResult> doInBackground(Void... params) {
    List<ExportResult> allResults = new ArrayList<ExportResult>(this.paths.size());

    for (int i = 0; i < this.paths.size(); i++) {
      String path = (String)this.paths.get(i);
      // With one path the plain message is used; otherwise the index is shown 1-based, so the
      // third of five paths formats with 3 and 5.
      String progressTxt = (String)(this.paths.size() == 1 ? this.editorActivity.getString(StringIds.preparing_file) : this.editorActivity.getString(StringIds.preparing_file_X, new Object[] { Integer.valueOf(i+ 1), Integer.valueOf(this.paths.size()) }));
      publishProgress(new String[] { progressTxt });
      ExportResult exportResult = null;
      try {
        exportResult = ImageExporter.export(this.editorActivity, path, this.exportOptions);
        // A null export ends the whole task with null, discarding results gathered so far;
        // onPostExecute then shows the full error toast.
        if (exportResult == null) {
          return null;
        }
        Uri shareUri = ShareHelper.getShareUri(this.editorActivity, exportResult.getPath());
        exportResult.setUri(shareUri);
        allResults.add(exportResult);
      } catch (IOException e) {
        Logger.getSink().logError(e);
        Logger2.logError(EditorActivity.TAG, "Error exporting image: ", e);
        exportResult = null;
      }
      Logger2.logError(EditorActivity.TAG, (new StringBuilder()).append("Image created in: ").append(exportResult).toString());
    }
    return allResults;
  }

  protected void onProgressUpdate(String... values) {
    this.editorActivity.setProgressMessage(values[0]);
  }

  protected void onPostExecute(List<ExportResult> result) {
    // The pre-execute steps are undone before the destroyed check, so dialog, ad and orientation
    // are restored even when no result is delivered.
    this.editorActivity.hideProgressDialog();
    this.editorActivity.getAdBanner().resume();
    ActivityViews.unlockOrientation(this.editorActivity);
    if (ActivityViews.isActivityDestroyed(this.editorActivity)) {
      Logger2.logWarn(EditorActivity.TAG, "activity finishing or destroyed");
      return;
    }
    ArrayList<Uri> uris = null;
    ExportResult firstResult = null;
    if (result != null) {
      uris = new ArrayList<Uri>(result.size());
      for (ExportResult exportResult : result) {
        // A result counts only if its file still exists on disk; the first surviving one is kept
        // for the result intent.
        if ((exportResult == null) || (!FileUtils.exists(exportResult.getPath()))) {
          Logger2.logWarn(EditorActivity.TAG, "failed exporting image");
        } else {
          if (firstResult == null) {
            firstResult = exportResult;
          }
          uris.add(exportResult.getUri());
        }
      }
    }
    if ((uris == null) || (uris.isEmpty())) {
      // The 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.editorActivity, StringIds.error_saving_to_gallery, 1).show();
    } else {
      // Example: three paths with one failure leave two URIs, so the partial toast appears and the
      // share dialog still gets those two.
      if (uris.size() < this.paths.size()) {
        Toast.makeText(this.editorActivity, StringIds.partial_error_saving_to_gallery, 1).show();
      }
      // firstResult is non-null here because uris is non-empty.
      if (this.returnsResult) {
        // Sends the first exported result's URI back with RESULT_OK (-1) and adds the first path to
        // the gallery.
        Intent intent = new Intent("com.ixneren.faceeditor.RESULT_ACTION", firstResult.getUri());
        this.editorActivity.setResult(-1, intent);
        EditorFiles.addToGallery(this.editorActivity, (String)this.paths.get(0));
        this.editorActivity.finish();
        this.editorActivity.intentSource = EditorIntentSource.MAIN;
      } else {
        this.editorActivity.shareDialog = ShareHelper.createShareDialog(this.editorActivity, uris);
      }
    }
  }

}
