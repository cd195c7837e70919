/*
 * Feeds install referrer broadcasts straight into the receiver's onReceive and reads back the
 * analytics hits it logs. Each test clears the log first, then counts and inspects the event hits
 * in the order they were logged.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The install referrer broadcast: installs that came from an offer are tracked. */
@RunWith(RobolectricTestRunner.class)
public class IxnerenAdsInstallReceiverTest {

  /**
   * Collects only lines marked as event hits, in logging order; any other lines under the same tag
   * are skipped.
   */
  private static List<String> events() {
    List<String> events = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsStandIn")) {
      if (item.msg.contains("type=event")) {
        events.add(item.msg);
      }
    }
    return events;
  }

  private static void receive(String referrer) {
    Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
    new IxnerenAdsInstallReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
  }

  @Test
  public void offerReferrerIsTrackedAsInstallAndConversion() {
    ShadowLog.clear();
    // The referrer arrives percent-encoded: %3D is an equals sign and %26 an ampersand, so it
    // reads as four utm pairs with medium app, campaign Offer and content 2.
    receive("utm_source%3DIxnerenAds_v6%26utm_medium%3Dapp%26utm_campaign%3DOffer%26utm_content%3D2");
    List<String> events = events();
    assertEquals(3, events.size());
    // The offer hit is the second event, and its expected value 2 matches the utm_content of the
    // referrer.
    String installed = events.get(1);
    assertEquals(true, installed.contains("category=Offer") && installed.contains("action=Installed")
        && installed.contains("value=2"));
    assertEquals(true, events.get(2).contains("category=Convertion") && events.get(2).contains("action=app"));
  }

  @Test
  public void otherReferrersOnlyCountTheInstall() {
    ShadowLog.clear();
    receive("utm_source=google&utm_medium=cpc");
    assertEquals(1, events().size());
    assertEquals(true, events().get(0).contains("category=ApplicationInstall"));
  }
}
