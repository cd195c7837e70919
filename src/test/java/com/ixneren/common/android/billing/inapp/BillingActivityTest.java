/*
 * Tests billing through ShopActivity, a BillingActivity subclass that stores its inventory and
 * purchase callbacks in fields for assertions. BillingTestSupport.setPaid selects whether a
 * purchase is answered as paid; it is reset after each test because the flag is static. The tests
 * check the unavailable dialog shown before setup, the inventory delivered after resume, unpaid
 * and paid purchase answers, and the wait dialog restored from saved state.
 */
package com.ixneren.common.android.billing.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AnalyticsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

  /**
   * Records the last callback values so the tests can assert on them after the looper runs.
   */
  public static class ShopActivity extends BillingActivity {
    IabResult inventoryResult;
    Inventory inventory;
    Purchase purchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // Passing savedInstanceState through lets billing reopen the wait dialog after recreation,
      // as the last test checks.
      onCreateBilling(savedInstanceState, "not-a-key");
    }

    @Override
    public void onInventoryReceived(IabResult result, Inventory inventory) {
      this.inventoryResult = result;
      this.inventory = inventory;
    }

    @Override
    public void onPurchaseSucceeded(Purchase info) {
      purchased = info;
    }
  }

  @Before
  public void setUp() {
    // The analytics factory is static and shared across tests, so a tracker is installed only when
    // none exists yet.
    if (AnalyticsFactory.getAnalytics() == null) {
      AnalyticsFactory.setAnalytics(new AnalyticsTracker(RuntimeEnvironment.getApplication(), "test"));
    }
  }

  @After
  public void tearDown() {
    // Resets the static paid flag so that a paid answer in one test cannot leak into the next.
    BillingTestSupport.setPaid(false);
  }

  @Test
  public void setsUpListsNothingOwnedAndAPurchaseIsAnsweredUnpaid() {
    ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class);
    ShopActivity activity = controller.get();
    // Only create is run, so billing setup has not finished when purchase is called next.
    controller.create();

    // Billing is not set up yet: a tap shows the can't-purchase dialog and starts nothing.
    activity.purchase("remove_ads");
    AlertDialog noBilling = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(noBilling);
    assertTrue(noBilling.isShowing());
    assertEquals(BillingStrings.billingUnavailableTitle, shadowOf(noBilling).getTitle().toString());
    noBilling.dismiss();

    // Start, resume and an idle looper complete billing setup, after which the inventory callback
    // has run.
    controller.start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isBillingSupported());
    assertTrue(activity.inventoryResult.isSuccess());
    assertFalse(activity.inventory.hasPurchase("remove_ads"));

    activity.purchase("remove_ads");
    Dialog wait = ShadowDialog.getLatestDialog();
    assertTrue(wait.isShowing());
    // The unpaid answer arrives through the looper: it closes the wait dialog without calling
    // onPurchaseSucceeded.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(activity.purchased);
    assertFalse(wait.isShowing());

    controller.pause().stop().destroy();
  }

  @Test
  public void aPaidAnswerReachesTheActivity() {
    BillingTestSupport.setPaid(true);
    // setup runs create, start and resume, and the idle that follows finishes billing setup before
    // the purchase.
    ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    activity.purchase("remove_ads");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("remove_ads", activity.purchased.getProductId());
  }

  @Test
  public void theWaitDialogComesBackAfterRecreation() {
    ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    controller.get().purchase("remove_ads");
    Bundle state = new Bundle();
    // While the wait dialog is open, saving state records purchaseDialogOpen as true.
    controller.saveInstanceState(state);
    assertTrue(state.getBoolean("purchaseDialogOpen"));

    // A new activity created from that bundle shows the wait dialog again without a new purchase
    // call.
    Robolectric.buildActivity(ShopActivity.class).create(state);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
