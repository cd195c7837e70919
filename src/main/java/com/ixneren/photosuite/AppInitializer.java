/*
 * Runs the suite's one-time start-up and lets other threads wait for it to finish. initialize
 * claims the only run through an atomic flag. It then sets up shared services and installs the
 * shipped catalog when it is absent. Only after every step does it set the initialized flag and
 * release the latch that await() blocks on. A second or concurrent call returns at once, before
 * set-up has finished, so code that needs the finished state should call await() or check
 * isInitialized().
 */
package com.ixneren.photosuite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.android.AnalyticsConfigBuilder;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.instagram.InstagramCredentials;
import com.ixneren.common.android.photoshoot.PhotoshootReceiver;
import com.ixneren.common.concurrent.LatchWaiter;
import com.ixneren.facebook.FacebookPermissions;
import com.ixneren.common.FileUtils;
import com.ixneren.content.catalog.CatalogFiles;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.content.packs.PackUnlockNotifier;
import com.ixneren.facedetection.FaceDatabase;
import com.ixneren.photosuite.editor.DiscoverTools;
import com.ixneren.photosuite.editor.EditorFiles;
import com.ixneren.photosuite.firebase.notifications.DocumentCounter;
import com.ixneren.photosuite.firebase.notifications.FcmMessagingService;
import com.ixneren.photosuite.editor.EditorTools;
import com.ixneren.photosuite.editor.config.PhotoSuitePurchaseConfig;
import com.ixneren.photosuite.editor.locator.ExtraLocator;
import com.ixneren.photosuite.editor.locator.NameHolder;
import com.ixneren.photosuite.editor.locator.NameLocator;
import com.ixneren.photosuite.editor.locator.EffectsLocator;
import com.ixneren.photosuite.editor.locator.ToolbarLocator;
import com.ixneren.photosuite.editor.locator.SocialLocator;
import com.ixneren.photosuite.editor.locator.SocialProvider;
import com.ixneren.photosuite.editor.locator.ToolProviderLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppInitializer {
  private static final String tag = AppInitializer.class.getSimpleName();

  /**
   * Flips to true on the first initialize call, before any work is done, so it marks a started
   * run, not a finished one.
   */
  private static AtomicBoolean initStarted = new AtomicBoolean(false);
  /**
   * Set only at the end of initialize, after every provider has been registered.
   */
  private static boolean initialized = false;

  /**
   * The latch that await() delegates to; initialize releases it as its last step.
   */
  private static LatchWaiter latch = new LatchWaiter();

  private static final String FLURRY_KEY = "PHOTOSUITE_FLURRY_KEY";
  private static final String ADS_APP_ID = "ca-app-pub-0000000000000000~0000000000";
  private static final String INSTAGRAM_CLIENT_ID = "PHOTOSUITE_INSTAGRAM_CLIENT_ID";
  private static final String INSTAGRAM_CLIENT_SECRET = "PHOTOSUITE_INSTAGRAM_CLIENT_SECRET";
  private static final String INSTAGRAM_REDIRECT_URL = "https://photosuite.example/instagram";

  /**
   * Remote-config values the suite reads, until a fetched config overrides them.
   */
  private static final String[] REMOTE_CONFIG_DEFAULTS = {
      "min_documents_for_showing_interstitials", "3",
      "export_size_small", "640",
      "export_size_medium", "1280",
      "post_share_wall_native_ad_placement", "post_share_wall",
      "terms_and_privacy_url", "https://terms.example/photosuite.html",
      "diffgame_json_filename", "diffgames.json",
      "diffgame_base_url", "https://games-cdn.example/",
      "quizzes_new_json_filename", "quizzes.json",
      "quizzes_base_url", "https://quiz-content.example/",
      "fb_quiz_activity", "quiz_activity",
      "content_packs_base_url", "https://packs.example/packs/",
  };

  /**
   * Blocks the calling thread on the latch that initialize releases; throws InterruptedException
   * if that thread is interrupted while waiting.
   */
  public static void await() throws InterruptedException {
    latch.await();
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * The suite's start-up work, run once per process from PhotoSuiteApplication: analytics with the
   * remote-config defaults, the cross-promotion ads, content packs and face database, the
   * photoshoot detector's receiver, the FCM topics and the providers behind the editor's locators.
   * Releases the latch.
   */
  public static void initialize(Context context) {
    // The check and the set happen as one atomic step, so if two threads call at once, exactly one
    // runs the body and the other returns immediately.
    if (!initStarted.compareAndSet(false, true)) {
      return;
    }

    // REMOTE_CONFIG_DEFAULTS is a flat array of key, value pairs, e.g. "export_size_small" then
    // "640"; PhotoSuitePrefs reads several of these keys back through RemoteConfigManager.
    com.ixneren.common.android.AppInitializer.initialize(context, new AnalyticsConfigBuilder()
        .withAnalytics(context, FLURRY_KEY)
        .setTrackingId(ADS_APP_ID)
        // setDefaults replaces the defaults, so the suite's and the ads library's go in one call.
        .setRemoteConfigDefaults(REMOTE_CONFIG_DEFAULTS, IxnerenAds.getRemoteConfigDefaultValues())
        .build());
    IxnerenAds.initApp(context);
    // The catalog shipped in the assets goes where CatalogManager reads it, unless one is there.
    String catalogPath = CatalogFiles.getCatalogJsonPath(context);
    // The copy happens only when no file exists at the catalog path, so a catalog already there
    // from an earlier launch is kept as it is.
    if (!FileUtils.exists(catalogPath)) {
      try {
        // The catalog directory is created first so that the write below has a parent directory to
        // write into.
        FileUtils.createDirectory(CatalogFiles.getCatalogDirPath(context), true);
        InputStream catalog = context.getAssets().open("catalog.json");
        try {
          FileUtils.writeStream(catalog, catalogPath);
        } finally {
          // Closing in finally releases the asset stream even when the write throws.
          catalog.close();
        }
      } catch (IOException e) {
        // A failed copy is only logged; start-up goes on, so the remaining steps still run and the
        // latch is still released.
        Logger2.logError(tag, "Could not put the shipped catalog in place", e);
      }
    }
    // The registry gets the remote-config key, not a URL; its default value comes from
    // REMOTE_CONFIG_DEFAULTS.
    ContentRegistry registry = ContentRegistry.initialize(context, "content_packs_base_url");
    new PackUnlockNotifier(new int[0], registry.getPackUnlocker(), null);
    FaceDatabase.initialize(context);

    // The photoshoots the detector service finds are only logged by the suite.
    PhotoshootReceiver.setResultReceiver(new ResultReceiver(new Handler(Looper.getMainLooper())) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        Logger2.logError2(tag, "photoshoots detected: " + resultData);
      }
    });

    // The document count is the number of entries EditorFiles.listLayouts yields, counted one by
    // one; with no layouts it is 0.
    FcmMessagingService.init(new DocumentCounter() {
      @Override
      public int countDocuments(Context context) {
        int count = 0;
        for (String documentId : EditorFiles.listLayouts(context)) {
          count++;
        }
        return count;
      }
    });

    // The picker asks Facebook and Instagram for the user's photos.
    SocialLocator.setSocial(new SocialProvider() {
      @Override
      public FacebookPermissions getContentProvider() {
        return new FacebookPermissions() {
          @Override
          public String[] getPermissions() {
            // These are the two Facebook permissions the picker's content provider asks for.
            return new String[] {"public_profile", "user_photos"};
          }
        };
      }

      @Override
      public InstagramCredentials getInstagramProvider() {
        return new InstagramCredentials() {
          @Override
          public String getClientId() {
            return INSTAGRAM_CLIENT_ID;
          }

          @Override
          public String getClientSecret() {
            return INSTAGRAM_CLIENT_SECRET;
          }

          @Override
          public String getRedirectUrl() {
            return INSTAGRAM_REDIRECT_URL;
          }
        };
      }
    });

    ToolProviderLocator.setToolProviders(new DiscoverTools());
    // One EditorTools instance backs both the effects and the toolbar locators, so both hand out
    // the same object.
    EditorTools editorTools = new EditorTools();
    EffectsLocator.setEffects(editorTools);
    ToolbarLocator.setToolbarProvider(editorTools);
    ExtraLocator.setExtra(new PhotoSuitePurchaseConfig());
    // Like the content registry, the name holder is given the remote-config key; its default is
    // set in REMOTE_CONFIG_DEFAULTS.
    NameLocator.setNameHolder(new NameHolder("terms_and_privacy_url"));

    // This flag is set only after every step above; the release that follows lets threads blocked
    // in await() continue.
    initialized = true;
    latch.release();
  }


}
