/*
 * Robolectric tests for the drawer's promo screens and for the receiver of package-added
 * broadcasts. Each movie promo is built from an intent whose "source" extra becomes the utm_source
 * of the store referrer. The main looper is idled so the movie starts, the download button is
 * tapped, and the intent it started is checked. The package is then installed in Robolectric's
 * shadow package manager, and a pause and resume makes the screen notice it. The application and
 * its package manager are shared by every step of a test, so an install stays visible to later
 * calls in the same test.
 */
package com.ixneren.photosuite.drawer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.ixneren.common.android.video.MoviePlayerView;
import com.ixneren.photosuite.colors.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {
  /**
   * The "source" value given here reappears URL-encoded as utm_source in the store URI checked by
   * checkMoviePromo.
   */
  private static Intent promoIntent(Class<? extends Activity> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("source", "photosuite_drawer");
  }

  /**
   * Adds only a PackageInfo to the shadow package manager, with no activities. That is enough for
   * a package-name lookup to find the app as installed.
   */
  private static void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /**
   * The movie is built and plays after the first layout; download opens the store page with the
   * referrer; once the app is installed the screen closes with RESULT_OK.
   */
  private static void checkMoviePromo(Class<? extends Activity> screen, String packageName) {
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, promoIntent(screen)).setup();
    // setup() runs the activity through create, start and resume. Idling then runs the work posted
    // for after the first layout, which is when the movie starts.
    shadowOf(Looper.getMainLooper()).idle();
    Activity activity = controller.get();
    assertFalse(((MoviePlayerView) activity.findViewById(ViewIds.movie_player)).isPaused());

    activity.findViewById(ViewIds.download).performClick();
    // getNextStartedActivity removes and returns the intent the click just started, so each call
    // sees a new one.
    Uri store = shadowOf(activity).getNextStartedActivity().getData();
    // The referrer is one encoded query value: utm_source from the extra, utm_medium naming this
    // app's package, and utm_campaign, which for these two screens equals the source.
    assertEquals("market://details?id=" + packageName
        + "&referrer=utm_source%3Dphotosuite_drawer%26utm_medium%3Dcom.ixneren.photosuite%26utm_campaign%3Dphotosuite_drawer",
        store.toString());

    install(packageName);
    // Installing sends nothing to the activity. Only the pause and resume cycle makes it check the
    // package again and finish with RESULT_OK.
    controller.pause().resume();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void faceEditorPromoPlaysItsMovieAndOpensTheStore() {
    checkMoviePromo(FaceEditorPromoActivity.class, "com.ixneren.faceeditor");
  }

  @Test
  public void faceChanger2PromoPlaysItsMovieAndOpensTheStore() {
    checkMoviePromo(FaceChanger2PromoActivity.class, "com.ixneren.facechanger2");
  }

  @Test
  public void photoCollageMakerPromoTakesItsSourceFromTheIntent() {
    // With source "test_source", utm_source follows the extra while utm_campaign stays the fixed
    // "PCMPromo", unlike the movie promos.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCollageMakerPromoActivity.class).putExtra("source", "test_source");
    Activity activity = Robolectric.buildActivity(PhotoCollageMakerPromoActivity.class, intent).setup().get();
    activity.findViewById(ViewIds.download).performClick();
    assertEquals("market://details?id=com.ixneren.collagemaker"
        + "&referrer=utm_source%3Dtest_source%26utm_medium%3Dcom.ixneren.photosuite%26utm_campaign%3DPCMPromo",
        shadowOf(activity).getNextStartedActivity().getData().toString());
    // Cancel only finishes the screen. No result code is checked here.
    activity.findViewById(ViewIds.cancel).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void packageAddedReachesTheManifestReceiver() {
    // The added package is named in the data URI with the "package:" scheme, as the platform's
    // broadcast names it.
    Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ixneren.faceeditor"));
    // queryBroadcastReceivers resolves against the manifest, so the first match being this
    // receiver shows it is declared for this action and scheme.
    assertEquals(PackageInstallationBroadcastReceiver.class.getName(), RuntimeEnvironment.getApplication()
        .getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
    install("com.ixneren.faceeditor");
    // There are no assertions after this point. The test passes if onReceive returns normally,
    // both for an installed suite package and for an unrelated one.
    new PackageInstallationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), added);
    new PackageInstallationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
        new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.other")));
  }
}
