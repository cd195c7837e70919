/*
 * Storage, permission and share-dialog helpers for exporting edited images. createShareDialog
 * builds a save-to-gallery target, whose label and button SaveToGalleryHandler updates. It adds a
 * share-with-us target only when the config enables it, then wraps both in a photo ShareDialog.
 */
package com.ixneren.photosuite.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.MediaScanner;
import com.ixneren.common.android.SaveButton;
import com.ixneren.common.android.SaveState;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareHandler;
import com.ixneren.common.android.ShareMediaType;
import com.ixneren.common.android.ShareTarget;
import com.ixneren.photosuite.PhotoSuiteConfig;
import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;

import java.io.IOException;
import java.util.ArrayList;

public class ShareHelper {
  private static final String TAG = ShareHelper.class.getSimpleName();
  /**
   * Sent by requestPermission; the activity's onRequestPermissionsResult compares against it to
   * recognize this request.
   */
  static final int PERMISSION_REQUEST_CODE = 7;
  
  public static boolean hasEnoughSpace() {
    long freeSpace = ActivityViews.getAvailableStorage();
    // Strictly more than 10 * 1024 * 1024 = 10,485,760 bytes is required, so exactly that amount
    // returns false.
    return freeSpace > 10 * 1024 * 1024;
  }
  
  /**
   * Whether the program may write the exported images to shared storage.
   */
  public static boolean hasPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Asks the user for the storage permission; the answer comes to the activity's
   * onRequestPermissionsResult.
   */
  public static void requestPermission(Activity activity) {
    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
  }

  public static void showNoStorageError(Context context) {
    ActivityViews.showErrorDialog(context, StringIds.error_no_storage, StringIds.error_no_space_error);
  }
  
  /**
   * Scans the file for sharing and returns its Uri.
   */
  public static Uri getShareUri(Context context, String fullFileName) throws IOException {
    // Exports the file with its own extension and passes the result to MediaScanner.scanFile with
    // 5000L, returning the Uri it yields. An IOException from either step reaches the caller.
    return MediaScanner.scanFile(context, ActivityViews.exportFile(context, fullFileName, FileUtils.getExtension(fullFileName)), 5000L);
  }
  
  /**
   * @return null if none of the packages is installed, else the ApplicationInfo of the first installed one (in the order set by packageNames). 
   */
  public static ApplicationInfo findInstalledApp(Context context, String[] packageNames) {
    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo applicationInfo = null;
    // Packages are tried in array order, and the first lookup that succeeds ends the loop. An
    // empty array, or no installed package, leaves null.
    for (String packageName : packageNames) {
      try {
        applicationInfo  = packageManager.getApplicationInfo(packageName, 0);
        break;
      } catch (PackageManager.NameNotFoundException e) {
        // Not installed
      }
    }
    
    return applicationInfo;
  }

  public static ShareDialog createShareDialog(Activity context, ArrayList<Uri> mediaUris) {
    Resources resources = context.getResources();
    String marketLinkResName = "share_text_market_link";
    // Resolved by name in the app's own package at runtime, so each product must define this
    // string; getIdentifier returns 0 when it is absent.
    int marketLinkResId = resources.getIdentifier(marketLinkResName, "string", ActivityViews.getPackageName(context));
    Logger2.logIfEnabled(marketLinkResId != 0, "Product must define " + marketLinkResName + " string!");

    String shareTitle = resources.getString(StringIds.share_drawing);
    // The share_text template receives the app name, then the market link.
    String shareText = String.format(context.getString(StringIds.share_text), context.getString(StringIds.app_name), context.getString(marketLinkResId)); 


    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View shareTargetView = layoutInflater.inflate(Layout.common_code_item_save_to_gallery, null);
    TextView saveToGalleryLabel = (TextView) shareTargetView.findViewById(ViewIds.save_to_gallery_label);
    SaveButton saveToGalleryButton = (SaveButton) shareTargetView.findViewById(ViewIds.save_to_gallery_button);

    shareTargetView.setClickable(false);

    // Starts in the unsaved state; SaveToGalleryHandler switches the label and button after the
    // first save.
    saveToGalleryButton.setState(SaveState.SAVE);
    saveToGalleryLabel.setText(context.getString(StringIds.save_to_gallery));
    // More than one Uri selects plural wording; for example, 3 images show the plural saved
    // message.
    ShareHandler saveHandler = createSaveHandler(context, mediaUris.size() > 1, saveToGalleryLabel, saveToGalleryButton);
    ShareTarget saveTarget = new ShareTarget("save", shareTargetView, saveHandler);
    
    
    ShareTarget[] shareTargets;
    // The save target is always first; share-with-us is appended only when enabled.
    if (PhotoSuiteConfig.isShareWithUsEnabled()) {
      ShareTarget shareWithUsTarget = createShareWithUsOption(context);
      shareTargets = new ShareTarget[]{saveTarget, shareWithUsTarget};
    } else {
      shareTargets = new ShareTarget[]{saveTarget};
    }
    
    return ShareDialog.create(context, shareTargets, mediaUris, shareTitle, shareText, ShareMediaType.PHOTO);
    
  }

  private static ShareTarget createShareWithUsOption(Activity context) {
    return new ShareTarget("ixneren", StringIds.share_with_ixneren_title, DrawableIds.ic_podium_grey, new ShareWithUsHandler(context));
  }

 

  private static ShareHandler createSaveHandler(Activity context, boolean multi, TextView text, SaveButton saveButton) {
    return new SaveToGalleryHandler(saveButton, multi, text, context);
  }
}
