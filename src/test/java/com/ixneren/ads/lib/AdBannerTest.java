/*
 * Tests that AdBanner.create attaches an AdView as the last child of the activity's content frame
 * and gives the content a bottom margin equal to the banner's height. AdsConfig can hide and show
 * banners already on screen, and disableAds hides the banner and removes the margin. destroy
 * empties the AdView. The @After method clears the private static adsDisabled flag through
 * reflection, since disableAds would otherwise stay set for later tests.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixneren.ads.AdType;
import com.ixneren.ads.AdsConfig;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen's banner: below its content, loaded through Google Mobile Ads, hidden when ads go, and
 * the content takes the whole screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

  @After
  public void adsBackOn() throws Exception {
    // set(null, ...) works because the field is static, and setAccessible allows writing the
    // private field.
    Field disabled = AdsConfig.class.getDeclaredField("adsDisabled");
    disabled.setAccessible(true);
    disabled.set(null, false);
  }

  @Test
  public void hidingBannersHidesTheOnesOnScreenUntilShownAgain() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    AdBanner banner = AdBanner.create(activity);
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    // The banner's view is the last child added to the content frame.
    View adView = content.getChildAt(content.getChildCount() - 1);

    AdsConfig.hideBanners();
    assertEquals(View.GONE, adView.getVisibility());
    AdsConfig.showBanner(AdType.BANNER, true);
    assertEquals(View.VISIBLE, adView.getVisibility());
    banner.destroy();
  }

  @Test
  public void bannerShowsAnAdUntilAdsAreRemoved() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    View screen = new View(activity);
    activity.setContentView(screen);
    AdBanner banner = AdBanner.create(activity);
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    AdView adView = (AdView) content.getChildAt(content.getChildCount() - 1);
    // Idling the main looper lets the posted load complete, after which the AdView holds the ad's
    // text view.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());
    ViewGroup.MarginLayoutParams screenParams = (ViewGroup.MarginLayoutParams) screen.getLayoutParams();
    // The content keeps a bottom margin as high as the banner; once ads are disabled the margin
    // returns to 0 and the content fills the screen again.
    assertEquals(adView.getHeight(), screenParams.bottomMargin);
    // pause and resume run without an assertion; the banner must come through them unchanged.
    banner.pause();
    banner.resume();

    AdsConfig.disableAds();
    assertEquals(View.GONE, adView.getVisibility());
    assertEquals(0, screenParams.bottomMargin);
    banner.destroy();
    // destroy removes the ad's child views from the AdView.
    assertEquals(0, adView.getChildCount());
  }
}
