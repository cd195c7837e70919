/*
 * Tests mediated ads and the instructions loader against a local /mi server. The handler records
 * each request's slot id, plus the If-None-Match value when sent, and answers with the body stored
 * for that slot. Every answer carries ETag e1, a Cache-Control value the tests can change, and a
 * country header. A revalidation with e1 gets 304 while status is 200; otherwise the configured
 * status is returned. The tests cover provider fallback, failure when no provider fills, disabled
 * ads, banner refresh from cached instructions, interstitial show and dismiss, max-age caching
 * with ETag revalidation, stale instructions while the server fails, a truncated cache info file,
 * a body that is not instructions, and back-off after invalid instructions.
 */
package com.cyleno.mediation;

import static com.cyleno.CylenoTestSupport.json;
import static com.cyleno.CylenoTestSupport.respond;
import static com.cyleno.CylenoTestSupport.startSdk;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.cyleno.AdsSettings;
import com.cyleno.PiqPreferences;
import com.cyleno.RecordingListener;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    /**
     * Single-quoted JSON template for one Facebook native provider, with two %s slots for its two
     * arguments; it passes through json() before use.
     */
    private static final String FAN_NATIVE = "{'provider':'com.cyleno.providers.facebook.FacebookNativeAdProvider','args':['%s','%s']}";

    /**
     * Maps a slot id to the body the server returns for it; read on the server thread.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
    /** Requests to /mi: the slot id, and the If-None-Match header when sent. */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Volatile so a change made by a test is seen by the server thread; the default 300 s keeps
     * instructions fresh for a whole test.
     */
    private volatile String cacheControl = "max-age=300";
    private volatile int status = 200;
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startSdk(app, "/mi", exchange -> {
            // Keeps only the slotId value, up to the next '&' or the end; for example
            // "a=1&slotId=n&v=2" gives "n". A query without slotId is left whole.
            String slot = exchange.getRequestURI().getQuery().replaceAll(".*slotId=([^&]*).*", "$1");
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            requests.add(slot + (etag == null ? "" : " If-None-Match:" + etag));
            exchange.getResponseHeaders().add("ETag", "e1");
            exchange.getResponseHeaders().add("Cache-Control", cacheControl);
            exchange.getResponseHeaders().add("X-piq-country", "DE");
            // 304 is sent only when the client revalidates with the current tag and the server is
            // healthy, so a 500 reaches the client even on revalidation.
            respond(exchange, "e1".equals(etag) && status == 200 ? 304 : status, bodies.get(slot));
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Takes arguments as pairs of provider id and placement; for example ("a","","b","1") gives
     * two provider entries joined by a comma inside one providers array.
     */
    private static String nativeInstructions(String... slotAndPlacementPairs) {
        StringBuilder providers = new StringBuilder();
        for (int i = 0; i < slotAndPlacementPairs.length; i += 2) {
            providers.append(i == 0 ? "" : ",").append(String.format(FAN_NATIVE, slotAndPlacementPairs[i], slotAndPlacementPairs[i + 1]));
        }
        return json("{'providers':[" + providers + "]}");
    }

    @Test
    public void nativeAdFallsBackToTheNextProviderAndExposesItsFields() throws Exception {
        // The first provider has an empty placement and cannot fill; the second has placement 123
        // and loads, so the ad falls back to it.
        bodies.put("n", nativeInstructions("n-fan1", "", "n-fan2", "123"));
        NativeAd ad = new NativeAd(app, "n");
        RecordingListener listener = new RecordingListener();
        ad.setListener(listener);

        ad.loadAd();
        waitFor(ad::isReady);

        // The first provider's failure does not reach the listener; only the final load is
        // reported, labelled MediatedProvider:: plus the adapter's simple name.
        assertEquals(Arrays.asList("loaded:MediatedProvider::FacebookNativeAdProvider"), listener.calls);
        assertEquals("Ad", ad.getTitle());
        assertEquals("Open", ad.getCallToAction());
        assertEquals(50, ad.getIcon().getWidth());
        assertEquals("123", ad.getProviderSpecificSlotId());
        assertTrue(ad.getProviderSpecificNativeAdInstance() instanceof com.facebook.ads.NativeAd);
        // The country comes from the X-piq-country header of the instructions response.
        assertEquals("DE", PiqPreferences.getInstance(app).getUserCountryCode());

        View adView = new View(app);
        ad.registerView(adView);
        // A click on the registered view is forwarded to the listener after the earlier loaded
        // call.
        adView.performClick();
        assertEquals("clicked", listener.calls.get(1));
    }

    @Test
    public void nativeAdFailsWhenEveryProviderFails() throws Exception {
        // The only provider has an empty placement, so the load ends in NO_FILL with nothing ready
        // and no title.
        bodies.put("n", nativeInstructions("n-fan1", ""));
        NativeAd ad = new NativeAd(app, "n");
        RecordingListener listener = new RecordingListener();
        ad.setListener(listener);

        ad.loadAd();
        waitFor(() -> !listener.calls.isEmpty());

        assertEquals(Arrays.asList("failed:NO_FILL"), listener.calls);
        assertFalse(ad.isReady());
        assertEquals(null, ad.getTitle());
    }

    @Test
    public void noAdLoadsWhileAdsAreDisabled() throws Exception {
        bodies.put("n", nativeInstructions("n-fan1", "123"));
        // With ads disabled, loadAd must not even fetch instructions.
        AdsSettings.setAdsEnabled(false);
        NativeAd ad = new NativeAd(app, "n");

        ad.loadAd();
        // The sleep gives any background request time to happen, and waitFor(() -> true) idles the
        // main looper once before checking.
        Thread.sleep(200);
        waitFor(() -> true);

        assertTrue(requests.isEmpty());
        assertFalse(ad.isReady());
    }

    @Test
    public void bannerIsReloadedAtTheInstructedRefreshRate() throws Exception {
        // A 1 s refresh rate makes the banner reload during the test.
        bodies.put("b", json("{'options':{'bannerRefreshRateSeconds':1},'providers':[{'provider':'com.cyleno.providers.admob.AdmobBannerProvider','args':['b-admob','unit-1']}]}"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediatedBannerProvider banner = new MediatedBannerProvider(activity, "b");
        RecordingListener listener = new RecordingListener();
        banner.setListener(listener);

        banner.load(activity);
        waitFor(() -> listener.calls.size() == 1);
        View view = banner.getView().getAdView();
        assertTrue(view instanceof AdView);
        // After the first load the AdMob view holds exactly one child.
        assertEquals(1, ((AdView) view).getChildCount());

        // The refresh timer reloads it a second later, with the instructions from the cache.
        waitFor(() -> listener.calls.size() == 2);
        // The refresh puts a new view in place and empties the old one; there is still a single
        // request for "b", because the reload reused the cached instructions, which are still
        // within max-age=300.
        assertTrue(banner.getView().getAdView() != view);
        assertEquals(0, ((AdView) view).getChildCount());
        banner.destroy();
        assertEquals("loaded:MediatedProvider::AdmobBannerProvider", listener.calls.get(1));
        assertEquals(Arrays.asList("b"), requests);
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        bodies.put("i", json("{'providers':[{'provider':'com.cyleno.providers.admob.AdmobInterstitialProvider','args':['i-admob','unit-2']}]}"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        Interstitial interstitial = new Interstitial(activity, "i");
        RecordingListener listener = new RecordingListener();
        interstitial.setListener(listener);

        interstitial.loadAd();
        waitFor(interstitial::isReady);
        interstitial.show();
        // show leads to a dismissed callback, and after showing, the interstitial is no longer
        // ready.
        waitFor(() -> listener.calls.size() == 2);

        assertEquals(Arrays.asList("loaded:MediatedProvider::AdmobInterstitialProvider", "dismissed"), listener.calls);
        assertFalse(interstitial.isReady());
    }

    /**
     * First fetch: a request for "c". Second: served from the cache within max-age=300, no
     * request. After max-age=0 and clearCache, the third fetch asks plainly and caches an entry
     * that expires at once. The fourth revalidates with If-None-Match:e1 and gets 304, so the
     * cached body is returned.
     */
    @Test
    public void instructionsAreCachedForMaxAgeThenRevalidatedWithTheirEtag() throws Exception {
        String body = nativeInstructions("c-fan", "1");
        bodies.put("c", body);
        MediationInstructionsLoader loader = new MediationInstructionsLoader(app, "c");

        assertEquals(body, loader.fetchInstructions());
        assertEquals(body, loader.fetchInstructions());
        cacheControl = "max-age=0";
        loader.clearCache();
        loader.fetchInstructions();
        assertEquals(body, loader.fetchInstructions());

        assertEquals(Arrays.asList("c", "c", "c If-None-Match:e1"), requests);
    }

    @Test
    public void expiredInstructionsServeWhileTheServerFails() throws Exception {
        String body = nativeInstructions("c-fan", "1");
        bodies.put("c", body);
        cacheControl = "max-age=0";
        MediationInstructionsLoader loader = new MediationInstructionsLoader(app, "c");
        loader.fetchInstructions();

        status = 500;
        assertEquals(body, loader.fetchInstructions());
        loader.clearCache();
        assertThrows(IOException.class, loader::fetchInstructions);
    }

    @Test
    public void anEmptyCacheInfoFileIsDroppedAndTheInstructionsFetchedAgain() throws Exception {
        String body = nativeInstructions("c-fan", "1");
        bodies.put("c", body);
        MediationInstructionsLoader loader = new MediationInstructionsLoader(app, "c");
        loader.fetchInstructions();
        // A write that failed (e.g. on a full disk) leaves the cache info file empty.
        for (File file : new File(app.getCacheDir(), "piq/mediation_instructions").listFiles((dir, name) -> name.startsWith("C"))) {
            new FileOutputStream(file).close();
        }

        // The fetch runs on another thread, limited to 20 s, so a hang fails the test instead of
        // blocking it. The two plain "c" requests show that the empty info file led to a full
        // refetch, not a revalidation.
        assertEquals(body, Executors.newSingleThreadExecutor().submit(loader::fetchInstructions).get(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("c", "c"), requests);
    }

    @Test
    public void aBodyThatIsNoInstructionsIsABadFile() {
        // A body that is not instructions must give a validation exception that reports a bad
        // file.
        bodies.put("c", "<html>maintenance</html>");
        MediationInstructionsLoader loader = new MediationInstructionsLoader(app, "c");

        InstructionsValidationException e = assertThrows(InstructionsValidationException.class, loader::fetchInstructions);
        assertTrue(e.isBadFile());
    }

    @Test
    public void instructionsWithASyntaxErrorBackOff() throws Exception {
        // A provider class that does not exist makes the instructions invalid, and the load fails
        // with UNKNOWN.
        bodies.put("x", json("{'providers':[{'provider':'com.example.NoSuchAdapter','args':[]}]}"));
        NativeAd ad = new NativeAd(app, "x");
        RecordingListener listener = new RecordingListener();
        ad.setListener(listener);

        ad.loadAd();
        waitFor(() -> listener.calls.size() == 1);
        // The second load falls within the back-off, so it fails at once without asking the
        // server.
        ad.loadAd();
        waitFor(() -> listener.calls.size() == 2);

        assertEquals(Arrays.asList("failed:UNKNOWN", "failed:UNKNOWN"), listener.calls);
        // The second load came within the back-off: no request.
        assertEquals(Arrays.asList("x"), requests);
    }
}
