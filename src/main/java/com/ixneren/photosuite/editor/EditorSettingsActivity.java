/*
 * Settings screen for notifications, movie rendering options and ad removal, built on the billing
 * base activity. onCreate copies preferences into switches before attaching listeners, and hides
 * rows the config does not support. The small listener classes reach back into this activity's
 * fields to write preferences. Ad removal goes through billing: a tap, or an OPEN_IAP launch
 * extra, leads to a purchase. Either onPurchaseSucceeded or a restored purchase found in
 * onInventoryReceived then calls markAdsRemoved, which records the state through markRatedApp.
 * onResume locks the movie-banner switch while its removal is paid and ads are still shown.
 */
package com.ixneren.photosuite.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.billing.inapp.BillingActivity;
import com.ixneren.common.android.billing.inapp.BillingHelper;
import com.ixneren.common.android.billing.inapp.IabResult;
import com.ixneren.common.android.billing.inapp.Inventory;
import com.ixneren.common.android.billing.inapp.Purchase;
import com.ixneren.content.packs.PackPreferences;
import com.ixneren.photosuite.PhotoSuiteConfig;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.locator.ExtraLocator;
import com.ixneren.photosuite.editor.config.PurchaseConfig;

public class EditorSettingsActivity extends BillingActivity {
  private static final String logTag = EditorSettingsActivity.class.getSimpleName();
  /**
   * Read from ExtraLocator when the instance is constructed, so it is ready before onCreate builds
   * the billing key and product id from it.
   */
  final PurchaseConfig purchaseConfig = ExtraLocator.getExtra();

  private LinearLayout removeAdsLayout;
  /**
   * True only when the screen was first created with the OPEN_IAP extra and ad removal is offered.
   * It shows the progress layout in onStart and makes onInventoryReceived start a purchase when
   * nothing is restored. It makes a successful purchase close the screen, and is cleared after the
   * first inventory result.
   */
  private boolean iapRequested = false;
  
  CompoundButton movieBannerSwitch;
  CompoundButton renderAccelerationSwitch;

  private View progressLayout;
  private AdBanner adBanner;

  /**
   * Shared with NotificationSwitchListener and NotificationRowClickListener, which read and save
   * it through this field.
   */
  PackPreferences notificationPrefs;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Billing is set up with a key assembled from the three key parts of the purchase config;
    // inventory and purchase results later arrive in onInventoryReceived and onPurchaseSucceeded.
    super.onCreateBilling(savedInstanceState, BillingHelper.deobfuscateKey(this, purchaseConfig.getFirstKeyPart(), purchaseConfig.getSecondKeyPart(), purchaseConfig.getThirdKeyPart()));
    setContentView(Layout.photosuite_editor_activity_settings);

    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayHomeAsUpEnabled(true);
    supportActionBar.setTitle(StringIds.settings);

    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(this);

    notificationPrefs = PackPreferences.getInstance(this);
    CompoundButton notificationSwitch = (CompoundButton)findViewById(ViewIds.enable_notifications);
    // The checked state is set before the listener is attached, so loading the stored value does
    // not fire a save.
    notificationSwitch.setChecked(notificationPrefs.isShowNotifications());
    notificationSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(this));

    findViewById(ViewIds.enable_notifications_row).setOnClickListener(new NotificationRowClickListener(this, notificationSwitch));

    // The rated-app flag doubles as the ads-removed flag, since markAdsRemoved sets it through
    // markRatedApp; once set, the remove-ads row stays hidden.
    boolean showRemoveAds= !prefs.isRatedApp(); 

    removeAdsLayout = (LinearLayout)findViewById(ViewIds.remove_ads_layout);
    removeAdsLayout.setVisibility(showRemoveAds ? View.VISIBLE : View.GONE);
    if (showRemoveAds){
      removeAdsLayout.setOnClickListener(new RemoveAdsClickListener(this));
      // Read only on first creation, so recreating the activity, for example after rotation, does
      // not request the purchase again.
      if (savedInstanceState == null) {
        iapRequested = getIntent().getBooleanExtra("OPEN_IAP", false);
      }
    }

    renderAccelerationSwitch = (CompoundButton)findViewById(ViewIds.movie_render_enable_acceleration);
    movieBannerSwitch = (CompoundButton)findViewById(ViewIds.show_movie_banner);

    // Requires movies, API level 18 (JELLY_BEAN_MR2) or higher, and the config flag; if any check
    // fails, the whole row wrapper is hidden.
    boolean canUseAcceleratedRendering = PhotoSuiteConfig.isMoviesEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && PhotoSuiteConfig.isAcceleratedRenderingEnabled();

    boolean canDisableMovieBanner = PhotoSuiteConfig.isMoviesEnabled();
    if (canUseAcceleratedRendering) {
      // The switch shows the inverse of the HD export preference: with HD export on, acceleration
      // appears off.
      renderAccelerationSwitch.setChecked(!prefs.isUseHdExport());
      renderAccelerationSwitch.setOnCheckedChangeListener(new RenderAccelerationSwitchListener(this));
      findViewById(ViewIds.movie_render_row).setOnClickListener(new RenderAccelerationRowClickListener(this));
    } else {
      findViewById(ViewIds.movie_render_row_wrapper).setVisibility(View.GONE);
    }

    if (canDisableMovieBanner) {
      movieBannerSwitch.setChecked(prefs.isUseExtendedTemplates());
      movieBannerSwitch.setOnCheckedChangeListener(new MovieBannerSwitchListener(this));
      findViewById(ViewIds.movie_banner_row).setOnClickListener(new MovieBannerRowClickListener(this));
    } else {
      findViewById(ViewIds.movie_banner_row_wrapper).setVisibility(View.GONE);
    }


    progressLayout = findViewById(ViewIds.progress_bar_layout);

    // adBanner is used unguarded in onPause, onResume and onDestroy, so it must be assigned here.
    adBanner = BannerAds.loadBanner(this);
  }

  /**
   * Shows a wait message instead of purchasing while billing is not supported; otherwise the
   * result of purchase comes back in onPurchaseSucceeded.
   */
  final void onRemoveAdsClicked() {
    if (!isBillingSupported()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(StringIds.wait_for_iap);
      builder.setPositiveButton(android.R.string.ok, null);
      builder.create().show();
      return;
    }

    purchase(purchaseConfig.getRemoveAdsProductId()); 
  }

  /**
   * Enables or disables the switch and its row together, so neither a direct tap nor a row tap can
   * change the preference while locked.
   */
  private void setMovieBannerEnabled(boolean isAdsRemoved) {
    movieBannerSwitch.setEnabled(isAdsRemoved);
    movieBannerSwitch.setClickable(isAdsRemoved);
    findViewById(ViewIds.movie_banner_row).setEnabled(isAdsRemoved);
  }
  
  private void setPayHintVisible(boolean payHintVisible) {
    findViewById(ViewIds.pay_to_enable_textview).setVisibility(payHintVisible ? View.VISIBLE: View.GONE);
  }

  @Override
  public void onStart() {
    super.onStart();

    AnalyticsFactory.getAnalytics().startSession(this);
    if (iapRequested) {
      showProgress();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    AnalyticsFactory.getAnalytics().endSession(this);
  }

  @Override
  public void onPause() {
    adBanner.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    adBanner.resume();
    // Re-evaluated on every resume, so the lock follows the ads-removed state even after it
    // changes while the screen is away.
    if (PhotoSuiteConfig.isMovieBannerRemovalPaid() && !PhotoSuitePrefs.getInstance(this).isRatedApp()) {
      setMovieBannerEnabled(false);
      setPayHintVisible(true);
    } else {
      setMovieBannerEnabled(true);
      setPayHintVisible(false);
    }
  }

  @Override
  public void onDestroy() {
    adBanner.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }

    return ret;
  }

  @Override
  public void onPurchaseSucceeded(Purchase purchase) {
    Logger2.logError(logTag, "onProductPurchaseConfirmed: " + purchase);

    AnalyticsFactory.getAnalytics().trackEventWithParams("iap_ads", new String[]{"confirmed"});
    
    if (!purchase.getProductId().equals(purchaseConfig.getRemoveAdsProductId())) {
      return;
    }
    markAdsRemoved(this);
    showAdsRemoved();
    if (iapRequested){
      finish();
    } else{
      // markAdsRemoved has just set extended templates to false, so the switch turns off; this
      // also fires MovieBannerSwitchListener, which saves false again.
      movieBannerSwitch.setChecked(PhotoSuitePrefs.getInstance(this).isUseExtendedTemplates());
    }
  }

  /**
   * Restores only when the query succeeded, the inventory holds the product and ads are not
   * already marked removed, so a second call returns false. Returns true exactly when it marked
   * ads removed.
   */
  public static boolean restoreAdsPurchase(Context context, String removeAdsProductId, IabResult result, Inventory inventory) {
    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(context);
    if (result.isSuccess() && 
        inventory != null && 
        inventory.hasPurchase(removeAdsProductId) &&
        !prefs.isRatedApp()) {
      Logger2.logError(logTag, "Restoring Ads Removal");
      AnalyticsFactory.getAnalytics().trackEventWithParams("iap_ads", new String[]{"restored"});

      markAdsRemoved(context);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onInventoryReceived(IabResult result, Inventory inventory) {
    hideProgress();

    Logger2.logError(logTag, "onQueryInventoryFinished: " + result + " inventory: " + inventory);

    if (restoreAdsPurchase(this, purchaseConfig.getRemoveAdsProductId(), result, inventory)) {
      showAdsRemoved();

    } else {
      if (iapRequested) {
        onRemoveAdsClicked();
      }
    }

    iapRequested = false;
  }

  /**
   * Marks removal, turns extended templates off and saves synchronously before AdsConfig.refresh,
   * so the refreshed config reads the stored state.
   */
  private static void markAdsRemoved(Context context) {
    Logger2.logError(logTag, "Marking ads for removal");
    AnalyticsFactory.getAnalytics().trackEventWithParams("iap_ads", new String[]{"removed"});

    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(context);
    prefs.markRatedApp();
    prefs.setUseExtendedTemplates(false);
    prefs.save();

    AdsConfig.refresh();
  }

  /**
   * Updates the UI in place without recreating the screen: the banner and remove-ads row disappear
   * and the movie-banner switch unlocks.
   */
  private void showAdsRemoved() {
    adBanner.hide();
    removeAdsLayout.setVisibility(View.GONE);
    Toast.makeText(this, StringIds.ads_removed_successfully, Toast.LENGTH_LONG).show();
    setMovieBannerEnabled(true);
    setPayHintVisible(false);
  }

  private void showProgress() {
    progressLayout.setVisibility(View.VISIBLE);
  }

  private void hideProgress() {
    progressLayout.setVisibility(View.GONE);
  }
}
