/*
 * Robolectric tests of EditorActivity as it starts from the app's launch intent on a 360×640 dp
 * screen. Each test gets a fresh activity from startLauncher, with the main looper idled. The
 * tests then drive the tabs, the documents and Play pages, the games promo dialog, the drawer's
 * suite-app items, the post-share wall and the new-photo picker. Pages are reached through
 * findPage, which looks inside the child fragments of the discover container. Lifecycle steps go
 * through the kept controller, so a pause and resume re-runs the checks the activity makes on
 * resume.
 */
package com.ixneren.photosuite.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.ads.PostShareWallActivity;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.drawer.FaceEditorPromoActivity;
import com.ixneren.photosuite.drawer.PhotoCollageMakerPromoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorActivityTest {
  /**
   * The builder of the activity, kept so tests can drive lifecycle transitions such as pause,
   * stop, restart and resume.
   */
  private ActivityController<EditorActivity> controller;
  private EditorActivity activity;

  @Before
  public void startLauncher() {
    // The package manager's launch intent for this app carries the MAIN action and LAUNCHER
    // category, so the activity starts as it would from the launcher.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    controller = Robolectric.buildActivity(EditorActivity.class, launch).setup();
    activity = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void launcherShowsTabsDocumentsAndThePlayTab() throws Exception {
    // The tip is turned on here, and the test later shows that selecting the Play tab turns it
    // off.
    PhotoSuitePrefs.getInstance(activity).setPromoTipsEnabled(true);
    activity.setBottomBarVisible(true);
    TabLayout tabs = activity.getTabLayout();
    assertEquals(2, tabs.getTabCount());
    assertEquals("My photos", tabs.getTabAt(0).getText().toString());
    assertEquals("Play", tabs.getTabAt(1).getText().toString());
    ViewPager pager = (ViewPager) activity.findViewById(ViewIds.view_pager);
    assertEquals(0, pager.getCurrentItem());
    assertTrue(activity.getDoneButton().isShowing());
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.toolbar_tabs_play_promo).getVisibility());

    // A saved document shows as a cell under the header; a tap opens it in the editor.
    java.io.File photo = new java.io.File(activity.getCacheDir(), "photo.png");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
      android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
          .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    EditorFiles.createDocument(activity, photo.getPath());
    DocumentsPage documents = findPage(DocumentsPage.class);
    documents.refreshAll();
    shadowOf(Looper.getMainLooper()).idle();
    // Two items: the header and the one document created above. Position 1 is therefore the
    // document's cell, and its first child takes the tap.
    assertEquals(2, documents.gridView.getAdapter().getItemCount());
    ((ViewGroup) documents.gridView.findViewHolderForAdapterPosition(1).itemView)
        .getChildAt(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fragment_container_editor).getVisibility());
    // Closes the editor again, so the Play tab can be checked from the launcher state.
    activity.finishEditing(false, -1, false);

    tabs.getTabAt(1).select();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, pager.getCurrentItem());
    // On the Play tab the done button is hidden and the promo badge is gone, and selecting that
    // tab has also cleared the promo-tips preference.
    assertFalse(activity.getDoneButton().isShowing());
    assertEquals(View.GONE, activity.findViewById(ViewIds.toolbar_tabs_play_promo).getVisibility());
    assertFalse(PhotoSuitePrefs.getInstance(activity).isPromoTipsEnabled());
    PlayPage play = findPage(PlayPage.class);
    assertEquals(2, play.gridView.getAdapter().getItemCount());
  }

  @Test
  public void gamesPromoDialogOnceADocumentExistsOpensThePlayTab() {
    assertEquals(null, ShadowDialog.getLatestDialog());
    // The preferences live as long as the process, which these tests share.
    PhotoSuitePrefs.getInstance(activity).reset().setPromoTipsEnabled(true);
    // Any folder in the layouts dir counts as a saved document here. mkdirs fails the test if the
    // folder already exists.
    assertTrue(new java.io.File(EditorFiles.getLayoutsDir(activity), "doc1").mkdirs());
    // The dialog is not shown until the activity resumes with a document present, so a pause and
    // resume is needed.
    controller.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The positive button closes the dialog and moves the pager to the Play tab, index 1.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(dialog.isShowing());
    assertEquals(1, ((ViewPager) activity.findViewById(ViewIds.view_pager)).getCurrentItem());
  }

  @Test
  public void drawerPromotesMissingSuiteAppsAndLaunchesInstalledOnes() {
    NavigationView navigation = (NavigationView) activity.findViewById(ViewIds.navigation_view);
    ShadowActivity shadow = shadowOf(activity);

    // performIdentifierAction runs the drawer item's handler as a tap would, without the drawer
    // being open.
    navigation.getMenu().performIdentifierAction(ViewIds.drawer_fe, 0);
    Intent promo = shadow.getNextStartedActivity();
    assertEquals(FaceEditorPromoActivity.class.getName(), promo.getComponent().getClassName());
    assertEquals("photosuite_drawer", promo.getStringExtra("source"));

    navigation.getMenu().performIdentifierAction(ViewIds.drawer_pcm, 0);
    assertEquals(PhotoCollageMakerPromoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

    // No promo screen of its own: the store page, with the referrer.
    navigation.getMenu().performIdentifierAction(ViewIds.drawer_sm, 0);
    // This referrer carries source and medium but no utm_campaign, unlike the referrers of the
    // promo screens.
    assertEquals("market://details?id=com.ixneren.slideshow&referrer=utm_source%3Dphotosuite_drawer%26utm_medium%3Dcom.ixneren.photosuite",
        shadow.getNextStartedActivity().getData().toString());

    // Both an install and a LAUNCHER resolve entry for the package are registered. With them the
    // same drawer item starts that app instead of its promo screen.
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.ixneren.faceeditor";
    shadowOf(activity.getPackageManager()).installPackage(installed);
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = "com.ixneren.faceeditor";
    launcher.activityInfo.name = "com.ixneren.faceeditor.Main";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ixneren.faceeditor"), launcher);
    navigation.getMenu().performIdentifierAction(ViewIds.drawer_fe, 0);
    Intent launched = shadow.getNextStartedActivity();
    assertEquals("com.ixneren.faceeditor.Main", launched.getComponent().getClassName());
    // The launch intent has FLAG_ACTIVITY_SINGLE_TOP set.
    assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
  }

  @Test
  public void backFromASharedAppThePostShareWallFollowsWithItsRemoveAdsRow() {
    java.util.ArrayList<android.net.Uri> shared = new java.util.ArrayList<>();
    shared.add(android.net.Uri.parse("file:///sdcard/photo.png"));
    // A non-null shareDialog marks a share in progress. The full stop and restart cycle then
    // stands for coming back from the app the photo was shared to.
    activity.shareDialog = com.ixneren.common.android.ShareDialog.create(activity, null, shared, "subject", "text",
        com.ixneren.common.android.ShareMediaType.PHOTO);
    controller.pause().stop().restart().start().resume();

    // The wall's "koei" extra holds an intent for DownloadPacksActivity.
    Intent wall = shadowOf(activity).getNextStartedActivity();
    assertEquals(PostShareWallActivity.class.getName(), wall.getComponent().getClassName());
    assertEquals(com.ixneren.content.downloads.DownloadPacksActivity.class.getName(),
        ((Intent) wall.getParcelableExtra("koei")).getComponent().getClassName());
    // shareDialog is cleared once the wall starts, so the next resume no longer sees a share in
    // progress.
    assertEquals(null, activity.shareDialog);

    // Its remove-ads row shows the promotion; a tap opens the settings' purchase.
    PostShareWallActivity shown = Robolectric.buildActivity(PostShareWallActivity.class, wall).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView)
        ((ViewGroup) shown.findViewById(ViewIds.main_content_container)).getChildAt(0);
    // Position 3 of the wall's grid is the remove-ads row. A height above 0 shows it was laid out
    // and not collapsed.
    ViewGroup row = (ViewGroup) grid.findViewHolderForAdapterPosition(3).itemView;
    assertEquals("Remove ads", ((TextView) row.getChildAt(0)).getText().toString());
    assertTrue(row.getHeight() > 0);
    row.performClick();
    // The settings screen is started for a result, with OPEN_IAP true.
    Intent purchase = shadowOf(shown).getNextStartedActivityForResult().intent;
    assertEquals(EditorSettingsActivity.class.getName(), purchase.getComponent().getClassName());
    assertTrue(purchase.getBooleanExtra("OPEN_IAP", false));
  }

  @Test
  public void aPhotoPickedForANewDocumentOpensInTheEditor() throws Exception {
    ViewGroup fabContainer = (ViewGroup) activity.findViewById(ViewIds.fab_container);
    // The last child of the fab container is the new-photo button.
    fabContainer.getChildAt(fabContainer.getChildCount() - 1).performClick();
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(com.ixneren.photopicker.PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
    // The picker is asked with its "com.ixneren.photopicker.exni" extra set to 1.
    assertEquals(1, picker.intent.getIntExtra("com.ixneren.photopicker.exni", 0));

    java.io.File photo = new java.io.File(activity.getCacheDir(), "picked.png");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
      android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
          .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    java.util.ArrayList<String> images = new java.util.ArrayList<>();
    images.add(photo.getPath());
    // receiveResult delivers the result to the request the picker was started with. The "images"
    // list holds the picked file paths.
    shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fragment_container_editor).getVisibility());
    // A layout exists afterwards, so picking the photo created a document.
    assertTrue(EditorFiles.listLayouts(activity).iterator().hasNext());
  }

  /**
   * Looks through the child fragments of the fragment in the discover container and returns the
   * first one of the given type. If none is shown, it throws an AssertionError naming the type,
   * which fails the test.
   */
  private <T> T findPage(Class<T> type) {
    for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager()
        .findFragmentById(ViewIds.fragment_container_discover).getChildFragmentManager().getFragments()) {
      if (type.isInstance(f)) {
        return type.cast(f);
      }
    }
    throw new AssertionError(type.getSimpleName() + " not shown");
  }
}
