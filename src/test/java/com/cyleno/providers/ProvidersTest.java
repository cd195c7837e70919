/*
 * Drives each network adapter directly, as the mediation does, with no instructions server. Every
 * test starts from resetSdk and a fresh Activity. A single RecordingListener collects the calls of
 * all adapters used in a test, so the asserted list also fixes their order. The tests cover
 * argument counts at init, error-code mapping, Facebook banner placement chosen by activity name,
 * Facebook interstitial throttling, Amazon's need for an Activity and an app key, and AppBrain
 * reporting its load at once.
 */
package com.cyleno.providers;

import static com.cyleno.CylenoTestSupport.resetSdk;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.ads.AdLayout;
import com.cyleno.RecordingListener;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.MediationException;
import com.cyleno.providers.admob.AdmobBannerProvider;
import com.cyleno.providers.admob.AdmobInterstitialProvider;
import com.cyleno.providers.amazon.AmazonBannerProvider;
import com.cyleno.providers.amazon.AmazonInterstitialProvider;
import com.cyleno.providers.appbrain.AppbrainInterstitialProvider;
import com.cyleno.providers.facebook.FacebookBannerProvider;
import com.cyleno.providers.facebook.FacebookErrorMapper;
import com.cyleno.providers.facebook.FacebookInterstitialProvider;
import com.cyleno.providers.facebook.FacebookNativeAdProvider;
import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The network adapters, as the mediation drives them: init, load, listener calls, show. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty call
     * list.
     */
    private final RecordingListener listener = new RecordingListener();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void initRejectsTheWrongNumberOfArguments() throws Exception {
        // Each adapter throws MediationException for a wrong argument count: AdMob banner with
        // one, AdMob interstitial with three, Amazon with one, AppBrain with none, Facebook banner
        // with three, Facebook interstitial with one, Facebook native with three.
        assertThrows(MediationException.class, () -> new AdmobBannerProvider().init("p"));
        assertThrows(MediationException.class, () -> new AdmobInterstitialProvider().init("p", "u", "x"));
        assertThrows(MediationException.class, () -> new AmazonBannerProvider().init("p"));
        assertThrows(MediationException.class, () -> new AmazonInterstitialProvider().init("p"));
        assertThrows(MediationException.class, () -> new AppbrainInterstitialProvider().init());
        assertThrows(MediationException.class, () -> new FacebookBannerProvider().init("s", "p", "Activity"));
        assertThrows(MediationException.class, () -> new FacebookInterstitialProvider().init("s"));
        assertThrows(MediationException.class, () -> new FacebookNativeAdProvider().init("s", "p", "x"));
        // Accepted counts: the Facebook banner takes a slot id, a default placement and
        // activity/placement pairs, and the Amazon banner accepts a third argument beside
        // placement and key.
        new FacebookBannerProvider().init("s", "p", "Activity", "p2");
        new AmazonBannerProvider().init("p", "key", "ignored");
    }

    @Test
    public void admobBannerMapsItsErrorCodes() throws Exception {
        AdmobBannerProvider banner = new AdmobBannerProvider();
        // An empty ad unit makes the load itself fail with INVALID_REQUEST, the first recorded
        // call.
        banner.init("p", "");
        banner.setListener(listener);

        banner.load(activity);
        waitFor(() -> listener.calls.size() == 1);
        for (int code : new int[]{0, 2, 3, 99}) {
            // Raw error codes go straight into the adapter's callback: 0 maps to INTERNAL_ERROR, 2
            // to NETWORK_ERROR, 3 to NO_FILL, and 99, which is unknown, to UNKNOWN.
            banner.onAdFailedToLoad(code);
        }

        assertEquals(Arrays.asList("failed:INVALID_REQUEST", "failed:INTERNAL_ERROR", "failed:NETWORK_ERROR",
                "failed:NO_FILL", "failed:UNKNOWN"), listener.calls);
    }

    @Test
    public void facebookErrorCodesMapToAdErrors() {
        // Paired by index: 1000 network, 1001 no fill, 1002 load too frequently, 2000 server, 2001
        // internal, and 0, which is unlisted, unknown.
        int[] codes = {1000, 1001, 1002, 2000, 2001, 0};
        AdError[] errors = {AdError.NETWORK_ERROR, AdError.NO_FILL, AdError.LOAD_TOO_FREQUENTLY, AdError.SERVER_ERROR,
                AdError.INTERNAL_ERROR, AdError.UNKNOWN};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(errors[i], FacebookErrorMapper.mapErrorCode(codes[i]));
        }
    }

    @Test
    public void facebookBannerUsesThePlacementOfItsActivity() throws Exception {
        // The pair for "Activity" names an empty placement, which can't fill.
        FacebookBannerProvider forThisActivity = new FacebookBannerProvider();
        forThisActivity.init("s", "123", "Activity", "");
        forThisActivity.setListener(listener);
        forThisActivity.load(activity);
        waitFor(() -> listener.calls.size() == 1);

        FacebookBannerProvider forOthers = new FacebookBannerProvider();
        // With no pair for this activity's name, the default placement 123 is used and the banner
        // loads.
        forOthers.init("s", "123", "OtherActivity", "");
        forOthers.setListener(listener);
        forOthers.load(activity);
        waitFor(() -> listener.calls.size() == 2);

        // Unlike mediated loads, a direct adapter load is labelled by the adapter's simple name
        // alone.
        assertEquals(Arrays.asList("failed:NO_FILL", "loaded:FacebookBannerProvider"), listener.calls);
        assertTrue(forOthers.getView().getAdView() instanceof AdView);
    }

    @Test
    public void facebookInterstitialThrottlesRequestsPerPlacement() throws Exception {
        FacebookInterstitialProvider first = new FacebookInterstitialProvider();
        first.init("s", "p1");
        first.setListener(listener);
        first.load(activity);
        waitFor(() -> listener.calls.size() == 1);
        // Showing succeeds, and the dismissed callback follows it.
        assertTrue(first.showInterstitial(activity));
        waitFor(() -> listener.calls.size() == 2);

        // Within 15 s: the first one's older ad was shown, so it fails at once, as does a new one.
        first.load(activity);
        FacebookInterstitialProvider second = new FacebookInterstitialProvider();
        second.init("s", "p1");
        second.setListener(listener);
        second.load(activity);

        assertEquals(Arrays.asList("loaded:FacebookInterstitialProvider", "dismissed",
                "failed:INVALID_REQUEST", "failed:INVALID_REQUEST"), listener.calls);
    }

    @Test
    public void amazonNeedsAnActivityAndAnAppKey() throws Exception {
        AmazonBannerProvider banner = new AmazonBannerProvider();
        banner.init("p", "key");
        banner.setListener(listener);
        // An Application context is not an Activity, so this load fails with UNKNOWN; the Activity
        // load that follows succeeds and yields an AdLayout.
        banner.load(RuntimeEnvironment.getApplication());
        banner.load(activity);
        waitFor(() -> listener.calls.size() == 2);
        assertTrue(banner.getView().getContentView() instanceof AdLayout);

        AmazonInterstitialProvider interstitial = new AmazonInterstitialProvider();
        // An empty app key makes the Amazon interstitial fail with INVALID_REQUEST.
        interstitial.init("p", "");
        interstitial.setListener(listener);
        interstitial.load(activity);
        waitFor(() -> listener.calls.size() == 3);

        assertEquals(Arrays.asList("failed:UNKNOWN", "loaded:AmazonBannerProvider", "failed:INVALID_REQUEST"), listener.calls);
    }

    @Test
    public void appbrainReportsLoadedAtOnceAndShows() throws Exception {
        AppbrainInterstitialProvider interstitial = new AppbrainInterstitialProvider();
        interstitial.init("s");
        interstitial.setListener(listener);

        // The loaded callback arrives inside load itself, so the assertion runs without waiting.
        interstitial.load(activity);

        assertEquals(Arrays.asList("loaded:AppbrainInterstitialProvider"), listener.calls);
        assertTrue(interstitial.showInterstitial(activity));
    }
}
