package com.ixneren.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.ViewGroup;

import com.ixneren.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers around the app's package, its activities and views, storage and intents.
 */
public class ActivityViews {

  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.getSink().logError(e);
      return null;
    }
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? -1 : info.versionCode;
  }

  public static String getVersionName(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? "" : info.versionName;
  }

  /**
   * The date this build was installed or last updated, as a short date.
   */
  public static String getBuildDate(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(info.lastUpdateTime));
  }

  /**
   * The app's package name; it is also the app's identifier in referrers (utm_medium) and the
   * host of its ixneren:// links.
   */
  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  public static String getHostName(Context context) {
    return context.getPackageName();
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static Iterable<String> getInstalledPackages(Context context) {
    List<String> names = new ArrayList<String>();
    for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
      names.add(app.packageName);
    }
    return names;
  }

  public static boolean isPlayServicesAvailable(Context context) {
    return isPackageInstalled(context, "com.google.android.gms");
  }

  public static String getPlusOneUrl(Context context) {
    return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
  }

  public static void launchApp(Activity activity, String packageName, int intentFlags) {
    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent != null) {
      intent.addFlags(intentFlags);
      activity.startActivity(intent);
    }
  }

  /**
   * Opens the store page of the package; the suffix (e.g. "&referrer=...") is appended to the url.
   */
  public static void openStorePage(Activity activity, String packageName, String referrerSuffix) {
    String suffix = referrerSuffix == null ? "" : referrerSuffix;
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + suffix)));
    } catch (ActivityNotFoundException e) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + suffix)));
    }
  }

  public static boolean hasCamera(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
  }

  public static boolean canResolveIntent(Context context, Intent intent) {
    return intent.resolveActivity(context.getPackageManager()) != null;
  }

  /**
   * The external cache directory, or the internal one when there is no external storage.
   */
  public static File getCacheDirectory(Context context) {
    File dir = context.getExternalCacheDir();
    return dir != null ? dir : context.getCacheDir();
  }

  /**
   * The app's folder in the public pictures directory, created when missing.
   */
  public static File getDefaultStorageDir(Context context) throws IOException {
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Can't create " + dir);
    }
    return dir;
  }

  /**
   * Copies the file into the app's public pictures folder under a new name with the given
   * extension, and returns the copy's path.
   */
  public static String exportFile(Context context, String srcPath, String extension) throws IOException {
    File target = new File(getDefaultStorageDir(context), "IMG_" + System.currentTimeMillis() + "." + extension);
    FileUtils.copyFile(srcPath, target.getPath());
    return target.getAbsolutePath();
  }

  /**
   * Bytes the heap can still grow by.
   */
  public static long getAvailableMemory() {
    Runtime runtime = Runtime.getRuntime();
    return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
  }

  /**
   * Free bytes on the external storage, 0 when it is not mounted.
   */
  public static long getAvailableStorage() {
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      return 0;
    }
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    return stat.getAvailableBytes();
  }

  public static boolean isStorageAvailable(Context context) {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public static float getDensity() {
    return Resources.getSystem().getDisplayMetrics().density;
  }

  /**
   * A secret that stays the same for this device and app: the Android id, or the package name
   * where the device has none.
   */
  public static String getSecret(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return androidId != null ? androidId : context.getPackageName();
  }

  /**
   * The system's http agent followed by the app's package and version, and the tag when given.
   */
  public static String getUserAgent(Context context, String tag) {
    String agent = System.getProperty("http.agent", "Android") + " " + context.getPackageName() + "/" + getVersionName(context);
    return tag == null ? agent : agent + " (" + tag + ")";
  }

  public static boolean isTestEnvironment() {
    return "robolectric".equals(Build.FINGERPRINT);
  }

  public static boolean isActivityDestroyed(Activity activity) {
    return activity.isFinishing() || activity.isDestroyed();
  }

  /**
   * Keeps the activity in its current orientation until unlockOrientation.
   */
  public static void lockOrientation(Activity activity) {
    int orientation = activity.getResources().getConfiguration().orientation;
    activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  public static void unlockOrientation(Activity activity) {
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  /**
   * The activity's content frame, or null before a content view is set.
   */
  public static ViewGroup getContentGroup(Activity activity) {
    return (ViewGroup) activity.findViewById(android.R.id.content);
  }

  public static Intent createImageIntent(Activity activity, ArrayList<Uri> uris, String text) {
    return createSendIntent(uris, text, "image/*");
  }

  public static Intent createVideoIntent(Activity activity, ArrayList<Uri> uris, String text) {
    return createSendIntent(uris, text, "video/*");
  }

  private static Intent createSendIntent(ArrayList<Uri> uris, String text, String type) {
    Intent intent;
    if (uris.size() == 1) {
      intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    } else {
      intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    if (text != null) {
      intent.putExtra(Intent.EXTRA_TEXT, text);
    }
    intent.setType(type);
    return intent;
  }

  public static void sendEmail(Activity activity, String subject, String body, Uri attachment, String chooserTitle, String to) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    if (attachment != null) {
      intent.putExtra(Intent.EXTRA_STREAM, attachment);
    }
    activity.startActivity(Intent.createChooser(intent, chooserTitle));
  }

  public static void showDialog(Activity activity, String title, String message) {
    new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  public static void showError(Activity activity, int messageResId) {
    new AlertDialog.Builder(activity).setMessage(messageResId)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  public static void showErrorDialog(Context context, int titleResId, int messageResId) {
    new AlertDialog.Builder(context).setTitle(titleResId).setMessage(messageResId)
        .setPositiveButton(android.R.string.ok, null).show();
  }
}
